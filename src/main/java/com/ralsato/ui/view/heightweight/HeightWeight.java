/*
 * Hosts a height-and-weight editor that switches between an imperial form and a metric form. At
 * construction it shows the view_height_weight layout. setUnitType then builds the matching
 * HeightWeightView subclass and replaces that content with it. The setters, getters and isValid
 * all forward to that editor, so values pass in centimetres and kilograms whatever units the user
 * sees. setUnitType must run before any of them, because the editor field is only assigned there.
 */
package com.ralsato.ui.view.heightweight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsato.AppPreferencesManager;
import com.ralsato.R;

public class HeightWeight extends LinearLayout {
    private static final String TAG = HeightWeight.class.getCanonicalName();
    /**
     * Editor chosen by setUnitType. It is null until then, so every forwarding method fails if
     * called earlier.
     */
    private HeightWeightView hwv;
    private View view;

    public HeightWeight(Context context) {
        super(context);
        initialize();
    }

    public HeightWeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HeightWeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {

            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                    1.0f
            );
            //Inflate the layout into the view
            view = inflater.inflate(R.layout.view_height_weight, null);
            view.setLayoutParams(params);
            addView(view);
        }
    }

    /**
     * Any value other than imperial, including null, selects the metric editor. Each call swaps in
     * a new, empty editor, so heights and weights must be set again afterwards.
     */
    public void setUnitType(AppPreferencesManager.Units units){
        HeightWeightView hwv;
        if (units == AppPreferencesManager.Units.imperial){
            hwv = new ImperialHeightWeight(getContext());
        } else {
            hwv = new MetricHeightWeight(getContext());
        }
        setView(hwv);
    }

    private void setView(HeightWeightView hwv) {
        // This container holds the inflated layout or an earlier editor. removeAllViews therefore
        // drops that content before the chosen editor fills the space.
        removeAllViews();
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                1.0f
        );
        addView(hwv, params);
        this.hwv = hwv;
    }

    public void setHeightInCm(float heightInCm) {
        hwv.setHeightInCm(heightInCm);
    }

    public void setWeightInKg(float weightInKg) {
        hwv.setWeightInKg(weightInKg);
    }

    public double getHeightInCm() {
        return hwv.getHeightInCm();
    }

    public double getWeightInKg() {
        return hwv.getWeightInKg();
    }

    public boolean isValid() {
        return hwv.isValid();
    }
}
