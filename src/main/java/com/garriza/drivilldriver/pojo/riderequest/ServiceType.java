package com.garriza.drivilldriver.pojo.riderequest;

/**
 * An item of the status' "service_types" list; nothing in the app reads its fields.
 */
public class ServiceType {
}
