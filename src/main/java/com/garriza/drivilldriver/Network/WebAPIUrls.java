/*
 * Holds a base URL that can change at runtime; because it is not final, it is read when used
 * rather than inlined.
 */
package com.garriza.drivilldriver.Network;

public class WebAPIUrls {

    public static String BASE_URL = "https://dev-api.example/api/";
}
