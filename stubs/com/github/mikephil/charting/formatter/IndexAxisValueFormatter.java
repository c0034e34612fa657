// Stands in for MPAndroidChart's IndexAxisValueFormatter (not served here): the label of an x value is the one at
// that index of the given list, none outside it.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter {
    private final List<String> values = new ArrayList<>();

    public IndexAxisValueFormatter(Collection<String> values) {
        if (values != null) this.values.addAll(values);
    }

    public String getFormattedValue(float value) {
        // Rounds, so 1.6 gives the label at 2; MPAndroidChart's gives "" when rounding and
        // truncating differ.
        int index = Math.round(value);
        return index >= 0 && index < values.size() ? values.get(index) : "";
    }
}
