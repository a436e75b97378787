package com.ralsato.ui.view.heightweight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * An editor of a height and a weight in one system of units. Values go in and out in centimetres
 * and kilograms whatever the units shown.
 */
public abstract class HeightWeightView extends LinearLayout {

    public HeightWeightView(Context context) {
        super(context);
    }

    public HeightWeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightWeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract double getHeightInCm();

    public abstract double getWeightInKg();

    public abstract void setHeightInCm(float heightInCm);

    public abstract void setWeightInKg(float weightInKg);

    /**
     * True when the fields hold values the getters can read.
     */
    public abstract boolean isValid();
}
