package com.garriza.drivilldriver.model

/**
 * A cancel or help reason row.
 */
data class CancelData(var id: Int? = null, var reasons: String? = null, var status: Int? = null)
