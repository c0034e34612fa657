// Stands in for the Sinch Android SDK's ClientRegistration (com.sinch.android.rtc.ClientRegistration).
package com.sinch.android.rtc;

/** Asked for only by a client that signs in with tokens; the in-process stand-in never asks. */
public interface ClientRegistration {
}
