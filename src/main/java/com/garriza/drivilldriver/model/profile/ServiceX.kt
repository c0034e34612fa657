/*
 * Holds one provider's vehicle service record as read-only values, with no logic of its own.
 */
package com.garriza.drivilldriver.model.profile

/**
 * As a data class, equals, hashCode and copy use every property; the Any-typed service_ fields
 * have no fixed type, so readers must check or cast them before use.
 */
data class ServiceX(
    val brand: String,
    val category: String,
    val fitness_certificate_pic: String,
    val fitness_number: String,
    val handicap: String,
    val id: Int,
    val insurance_number: String,
    val insurance_pic: String,
    val model: String,
    val model_year: String,
    val online_time: String,
    val provider_id: Int,
    val region: String,
    val service_doors: Any,
    val service_image: Any,
    val service_make: Any,
    val service_milage: Any,
    val service_model: Any,
    val service_number: Any,
    val service_style: Any,
    val service_type_id: String,
    val service_year: Any,
    val status: String,
    val tax_token_number: String,
    val vehicle_number: String,
    val vehicle_pic: String,
    val vehicle_region: String
)
