/*
 * Holds one flat, mutable record of mostly string values with empty defaults, plus three lists of
 * DataArrayPojo and one list of strings. Because the class implements java.io.Serializable, an
 * instance can go through Java object serialization, which succeeds only if DataArrayPojo is
 * serializable too.
 */
package com.garriza.drivilldriver.model

import java.io.Serializable

/**
 * Only screen lacks a default, so it is the one required argument. DataPojo(screen = "x") leaves
 * every other string empty, every list new and empty, and driver_service_type at "0". The
 * properties lastName and last_name, and firstName and first_name, are separate and never kept in
 * sync.
 */
data class DataPojo(var device_id: String = "", var gender: String = "", var date_of_birth: String = "",
                    var mobile: String = "", var device_token: String = "", var name: String = "", var bkash:String = "",
                    var email: String="", var message: String="", var rating: String="", var islogin:String="",
                    var passcode: String="", var avatar: String="", var first_name: String="",
                    var token_type: String="", var access_token: String="", var provider_code: String="",
                    var provider_referral: String="", var id: String="", var last_name: String="",
                    var company_country_name: String = "", var company_state: String = "", var alert_notification: String="",
                    var completion_rate: String="", var acceptance_rate: String="", var total_hours:String="",
                    var company_state_name:String="", var company_zip:String="", var c_code:String="",
                    var company_idenitification_no:String="", var product_name:String="", var category_id:String="",
                    var category_name:String="", var sub_category_name:String="", var device_type:String="",
                    var product_price:String="", var sale_price:String="", var quantity:String=""
                    , var lastName: String="", var screen: String,var category: ArrayList<DataArrayPojo> = ArrayList(),var region: ArrayList<DataArrayPojo> = ArrayList(),
                    var year: ArrayList<String> = ArrayList(), var firstName: String="",var model: ArrayList<DataArrayPojo> = ArrayList(),
                    var driver_service_type:String="0") : Serializable
