package com.garriza.drivilldriver.model

/**
 * The backend's reply envelope for lists: result, message and the rows.
 */
data class ResponseArrayPojo(val result: Boolean = false, val message: String = "", val data: ArrayList<DataArrayPojo> = ArrayList())
