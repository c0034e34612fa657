/*
 * Response wrapper holding a numeric code, message and result text beside a DataX payload.
 */
package com.garriza.drivilldriver.model.profile

data class ResultProfileData(
    val code: Int,
    val `data`: DataX,
    val message: String,
    val result: String
)
