package com.garriza.drivilldriver.model

import java.io.Serializable

/**
 * One welcome slide: its image URL, text and title.
 */
data class WelcomeScreenResponse(val image: String, val detail: String, val title: String) : Serializable
