/*
 * Imperial form of the height-and-weight editor. Height is picked with a feet spinner and an
 * inches spinner, and weight is typed in pounds into a FormEditText. Each getter and setter
 * converts at the boundary, using 2.54 cm per inch and 0.453592 kg per pound, so callers only see
 * centimetres and kilograms. The constructors inflate view_height_weight_imperial, and every
 * accessor looks its widgets up in that layout on each call.
 */
package com.ralsato.ui.view.heightweight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.andreabaccega.widget.FormEditText;
import com.ralsato.R;

import java.text.DecimalFormat;

public class ImperialHeightWeight extends HeightWeightView {
    private static final String TAG = ImperialHeightWeight.class.getCanonicalName();
    private View view;

    public ImperialHeightWeight(Context context) {
        super(context);
        initialize();
    }

    public ImperialHeightWeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ImperialHeightWeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    public void initialize() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            //Inflate the layout into the view
            view = inflater.inflate(R.layout.view_height_weight_imperial, null);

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
        Spinner heightFtSpinner = (Spinner) view.findViewById(R.id.height_ft);
        Spinner heightInSpinner = (Spinner) view.findViewById(R.id.height_inches);

        // Spinner items are read as text and parsed, so 5 ft and 6 in give (5 × 12 + 6) × 2.54 =
        // 167.64 cm.
        return ((Integer.parseInt(heightFtSpinner.getSelectedItem().toString()) * 12) + Integer.parseInt(heightInSpinner.getSelectedItem().toString()))  * 2.54;
    }

    @Override
    public double getWeightInKg() {
        FormEditText weightEdit = (FormEditText) view.findViewById(R.id.weight);
        // Double.parseDouble throws a NumberFormatException on empty or non-numeric text. For
        // example, 154 lb gives about 69.85 kg.
        return Double.parseDouble(weightEdit.getText().toString()) * .453592;
    }

    @Override
    public void setHeightInCm(float heightInCm) {
        // Both parts are floored, not rounded. 170 cm is 66.93 in, which gives 5 ft with a
        // remainder of 6.93, shown as 6 in.
        double heightIn = heightInCm / 2.54;
        double heightFt = (int)Math.floor(heightIn / (double)12);
        double remainder = heightIn - heightFt * 12;
        double heightIn2 = (int)Math.floor(remainder);

        Spinner heightFtSpinner = (Spinner) view.findViewById(R.id.height_ft);
        Spinner heightInSpinner = (Spinner) view.findViewById(R.id.height_inches);

        // Feet start at 1 and inches at 0, so 5 ft and 6 in select positions 4 and 6.
        heightFtSpinner.setSelection((int)heightFt -1);
        heightInSpinner.setSelection((int)heightIn2);
    }

    @Override
    public void setWeightInKg(float weightInKg) {
        double weightLbs = weightInKg / .453592;
        FormEditText weightEdit = (FormEditText) view.findViewById(R.id.weight);
        // The "#0" pattern prints no decimals and rounds, so 70 kg (154.32 lb) is shown as 154.
        weightEdit.setText(new DecimalFormat("#0").format(weightLbs));
    }

    @Override
    public boolean isValid() {
        // Only the typed weight is checked, because the height is picked from spinners rather than
        // typed.
        FormEditText pounds = (FormEditText) this.findViewById(R.id.weight);
        return pounds.testValidity();
    }
}
