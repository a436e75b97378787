/*
 * Adapter for the country-code spinner that draws each entry from a list of Country objects. The
 * closed spinner shows only the dialling code through the phone_number_dropdown string. The open
 * list shows code and name through phone_number_list.
 */
package com.ralsato.ui.view.phonetext;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralsato.R;
import com.ralsato.model.Country;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<String> {

    private final List<Country> countries;
    private final Context context;
    private final LayoutInflater layoutInflater;

    /**
     * The list goes only to the countries field, not to the ArrayAdapter base, so getCount and
     * both view methods read it directly.
     */
    CountryAdapter(Context context, int resource, List<Country> countries) {
        super(context, resource);
        this.context = context;
        this.countries = countries;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is returned only if inflation
        // yields null.
        TextView countryView = (TextView) layoutInflater.inflate(R.layout.spinner_item_layout, parent, false);
        if (countryView == null) {
            return convertView;
        }
        countryView.setText(context.getString(R.string.phone_number_list, countries.get(position).getCode(), countries.get(position).getName()));
        return countryView;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView spinnerText;
        // A row handed back by the spinner is reused, which avoids a new inflation.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.spinner_item_layout, parent, false);
        }
        spinnerText = (TextView) convertView;
        spinnerText.setText(context.getString(R.string.phone_number_dropdown, countries.get(position).getCode()));
        return convertView;
    }
}
