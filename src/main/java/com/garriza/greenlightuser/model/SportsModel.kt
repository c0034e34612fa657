/*
 * Serializable data holder pairing an id and name with a mutable selection flag.
 */
package com.garriza.greenlightuser.model

import java.io.Serializable

data class SportsModel(
    var _id:String,
    var name:String,
    var is_selected:Boolean
): Serializable
