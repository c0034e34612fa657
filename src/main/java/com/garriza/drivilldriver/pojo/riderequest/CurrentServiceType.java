package com.garriza.drivilldriver.pojo.riderequest;

/**
 * An item of the status' "current_service_type" list; nothing in the app reads its fields.
 */
public class CurrentServiceType {
}
