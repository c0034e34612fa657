/*
 * Draws a horizontal row of step columns in code and rebuilds every child view on each change
 * instead of updating them. Each setter stores its value and then calls render, so the setters can
 * be called in any order. The count comes from whichever of setStepsNumber or setSteps ran last. A
 * column's colour and mark follow from its index compared with currentStep, and from the done
 * flag.
 */
package com.garriza.drivilldriver.ui.stepview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of numbered steps, each with a label and a detail line below it; the steps before the current one (and all,
 * once done) are marked reached.
 */
public class StepView extends LinearLayout {

    private static final int COLOR_REACHED = Color.parseColor("#2E7D32");
    private static final int COLOR_CURRENT = Color.parseColor("#1565C0");
    private static final int COLOR_AHEAD = Color.parseColor("#9E9E9E");

    private int stepCount;
    private List<String> steps = new ArrayList<>();
    private List<String> stepDetails = new ArrayList<>();
    private int currentStep;
    private boolean done;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStepsNumber(int number) {
        stepCount = number;
        currentStep = 0;
        done = false;
        render();
    }

    public void setSteps(List<String> steps) {
        this.steps = new ArrayList<>(steps);
        stepCount = steps.size();
        render();
    }

    public void setStepDetails(List<String> details) {
        stepDetails = new ArrayList<>(details);
        render();
    }

    public void go(int step, boolean animate) {
        // An index outside 0 to stepCount - 1 is ignored and leaves the current step unchanged.
        // Going to a valid step also clears done.
        if (step < 0 || step >= stepCount) return;
        currentStep = step;
        done = false;
        render();
    }

    public void done(boolean isDone) {
        done = isDone;
        render();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public int getStepCount() {
        return stepCount;
    }

    private void render() {
        removeAllViews();
        for (int i = 0; i < stepCount; i++) {
            // With currentStep 2 of 4 and done false, columns 0 and 1 get COLOR_REACHED, column 2
            // gets COLOR_CURRENT and column 3 gets COLOR_AHEAD. With done true, all four are
            // reached.
            int color = done || i < currentStep ? COLOR_REACHED : i == currentStep ? COLOR_CURRENT : COLOR_AHEAD;
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            column.addView(text(done || i < currentStep ? "\u2713" : String.valueOf(i + 1), color));
            // The label and detail lists may be shorter than stepCount; a missing entry shows as
            // an empty line, so every column keeps three rows.
            column.addView(text(i < steps.size() ? steps.get(i) : "", color));
            column.addView(text(i < stepDetails.size() ? stepDetails.get(i) : "", color));
            // A width of 0 with weight 1 splits the row's width equally among the columns.
            addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private TextView text(String value, int color) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
