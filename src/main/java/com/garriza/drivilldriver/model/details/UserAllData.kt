/*
 * Response wrapper holding a numeric code, message and result text beside a Data payload.
 */
package com.garriza.drivilldriver.model.details

data class UserAllData(
    val code: Int,
    val `data`: Data,
    val message: String,
    val result: String
)
