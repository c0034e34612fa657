// Stands in for MPAndroidChart's Description (not served here): whether the chart's description is shown.
package com.github.mikephil.charting.components;

/**
 * Keeps only the shown flag; MPAndroidChart's Description also carries its text, font and
 * position.
 */
public class Description {
    private boolean enabled = true;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
