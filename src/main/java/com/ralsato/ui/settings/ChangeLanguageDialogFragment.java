/*
 * Shows a list dialog of languages passed in through the fragment arguments. When the user picks
 * one, it posts a DeviceEvent.LanguageChanged for that language on the injected Otto bus and
 * dismisses itself. newInstance stores the array as a Serializable argument, and onCreate fills
 * the bus through the application's injector. onCreateDialog reads the array back and turns it
 * into display names in the same order, so a clicked index selects the matching Language.
 */
package com.ralsato.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralsato.RalsaToApplication;
import com.ralsato.R;
import com.ralsato.model.Language;
import com.ralsato.service.event.DeviceEvent;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class ChangeLanguageDialogFragment extends DialogFragment {
    public static final  String ARG_LANGUAGES = "theLanguages";
    @Inject Bus bus;
    /**
     * Read from the arguments in onCreateDialog; its indexes line up with the dialog's item
     * positions.
     */
    private Language[] theLanguages;

    public static DialogFragment newInstance(final Language[] languages) {
        ChangeLanguageDialogFragment fragment = new ChangeLanguageDialogFragment();

        Bundle args = new Bundle();
        // Kept in the arguments bundle rather than only in a field, so the array survives the
        // system recreating the fragment.
        args.putSerializable(ARG_LANGUAGES, languages);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection happens after super and before onCreateDialog, so bus is set before any item
        // click can post to it.
        super.onCreate(savedInstanceState);
        ((RalsaToApplication) getActivity().getApplication()).inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        theLanguages = (Language[]) getArguments().get(ARG_LANGUAGES);
        final String[] languages = toStringArray();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.watch_settings_language))
               .setItems(languages, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       // which is the tapped row's position in the names array, built in the same
                       // order as theLanguages; tapping the second row posts theLanguages[1].
                       bus.post(new DeviceEvent.LanguageChanged(theLanguages[which]));
                       dismiss();
                   }
               });
        return builder.create();
    }

    /**
     * Produces one display name per language in array order; an empty array gives a dialog with no
     * items.
     */
    private String[] toStringArray() {
        String[] displayNames = new String[theLanguages.length];
        for (int i = 0; i < theLanguages.length; i++) {
            displayNames[i] = theLanguages[i].getName();
        }
        return displayNames;
    }
}
