/*
 * Metric form of the height-and-weight editor, with centimetres and kilograms typed into two
 * FormEditText fields from view_height_weight_metric. These are already the units callers use. The
 * getters therefore parse the text as it stands, and the setters write it back with no conversion
 * except dropping the fraction. Widgets are looked up in the inflated layout on each call.
 */
package com.ralsato.ui.view.heightweight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

public class MetricHeightWeight extends HeightWeightView {
    private static final String TAG = MetricHeightWeight.class.getCanonicalName();
    private View view;

    public MetricHeightWeight(Context context) {
        super(context);
        initialize();
    }

    public MetricHeightWeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MetricHeightWeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    public void initialize() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            //Inflate the layout into the view
            view = inflater.inflate(R.layout.view_height_weight_metric, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f
            );

            view.setLayoutParams(params);
            addView(view);
        }
    }

    @Override
    public double getHeightInCm() {
        FormEditText heightEdit = (FormEditText) view.findViewById(R.id.height);
        // Empty or non-numeric text makes Double.parseDouble throw a NumberFormatException.
        return Double.parseDouble(heightEdit.getText().toString());
    }

    @Override
    public double getWeightInKg() {
        FormEditText weightEdit = (FormEditText) view.findViewById(R.id.weight);
        return Double.parseDouble(weightEdit.getText().toString());
    }

    @Override
    public void setHeightInCm(float heightInCm) {
        FormEditText heightEdit = (FormEditText) view.findViewById(R.id.height);
        // The int cast truncates toward zero, so 172.9 cm is shown as 172.
        heightEdit.setText(Integer.toString((int)heightInCm));
    }

    @Override
    public void setWeightInKg(float weightInKg) {
        FormEditText weightEdit = (FormEditText) view.findViewById(R.id.weight);
        // Truncated like the height, so 68.7 kg becomes 68.
        weightEdit.setText(Integer.toString((int)weightInKg));
    }

    @Override
    public boolean isValid() {
        FormEditText kilograms = (FormEditText) this.findViewById(R.id.weight);
        FormEditText cm = (FormEditText) this.findViewById(R.id.height);
        // Height is tested first and && short-circuits. When the height fails, the weight field is
        // not tested and shows no error of its own.
        return cm.testValidity() && kilograms.testValidity();
    }
}
