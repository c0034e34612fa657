package com.garriza.drivilldriver.model

/**
 * The code and message of a reply.
 */
data class CancelReasonsPojo(var code: Int? = null, var message: String? = null)
