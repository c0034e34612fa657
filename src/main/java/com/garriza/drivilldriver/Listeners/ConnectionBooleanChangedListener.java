/*
 * A listener with one no-argument callback, so the changed value has to be read separately.
 */
package com.garriza.drivilldriver.Listeners;

public interface ConnectionBooleanChangedListener {
    void OnMyBooleanChanged();
}
