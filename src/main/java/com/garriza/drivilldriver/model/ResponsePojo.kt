package com.garriza.drivilldriver.model

/**
 * The backend's reply envelope: result, message and the data object.
 */
data class ResponsePojo(val result: Boolean = false, val message: String = "", val data: DataPojo? = null)
