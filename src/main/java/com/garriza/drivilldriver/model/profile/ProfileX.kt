/*
 * Immutable profile record of licence, passport, vehicle, service and settings fields, each set
 * only through the constructor.
 */
package com.garriza.drivilldriver.model.profile

/**
 * Fields typed Any have no fixed type, so readers must check or cast them before use; only the
 * String and Int fields can be read directly.
 */
data class ProfileX(
    val address: Any,
    val address_secondary: Any,
    val city: Any,
    val country: Any,
    val id: Int,
    val language: Any,
    val licence_no: String,
    val license_card: Any,
    val license_expiration: Any,
    val license_expiry_date: String,
    val license_for: Any,
    val license_pic: String,
    val license_type: Any,
    val notification: Any,
    val passport_exp: String,
    val passport_expiry_date: String,
    val passport_no: String,
    val passport_pic: String,
    val postal_code: Any,
    val provider_id: Int,
    val service_class: String,
    val service_location: String,
    val sounds: Any,
    val state: Any,
    val units: Any,
    val vehicle_type: String,
    val voice_navigation: Any
)
