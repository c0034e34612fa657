/*
 * Holds one flat record whose fields all have defaults, so it can be built with no arguments and
 * filled in later; being Serializable, it is written out whole, nested members included.
 */
package com.garriza.drivilldriver.model

import java.io.Serializable

/**
 * As a data class, equals and hashCode cover every field, members too, so changing an instance
 * kept in a hash set or map breaks lookups; isBlocked defaults to true.
 */
data class DataArrayPojo (
    var id:String = "",
    var type:String = "",
    var location : String = "",
    var image:String = "",
    var fullName:String ="",
    var username:String ="",
    var email:String ="",
    var profilePic:String ="",
    var distance: String = "",
    var model_id: String = "",
    var name: String = "",
    var modelname: String = "",
    var isSelected:Boolean = false,
    var region:String = "",
    var category:String = "",
    var address_name:String = "",
    var group_type:String = "",
    var created_at:String = "",
    var createdAt:String = "",
    var invite_code:String = "",
    var file:String = "",
    var activity_name:String = "",
    var level:String = "",
    var activity_type:String = "",
    var time:String = "",
    var date:String = "",
    var isBlocked:Boolean = true,
    var status:String = "",
    var message:String = "",
    var members: ArrayList<DataArrayPojo> = arrayListOf(),
    var isNotification:Boolean? = null

) : Serializable
