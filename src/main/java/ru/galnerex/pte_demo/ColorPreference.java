/*
 * A dialog preference lists the colour names and stores an int colour when one is tapped. The
 * tapped position indexes R.array.color_values, so that array must match R.array.color_names in
 * order and length.
 */
package ru.galnerex.pte_demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Offers the named colours of R.array.color_names and stores the chosen one as an int.
 */
public class ColorPreference extends DialogPreference {

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final int[] colors = getContext().getResources().getIntArray(R.array.color_values);
        builder.setItems(R.array.color_names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, tapping the third name (which = 2) stores colors[2].
                persistInt(colors[which]);
            }
        });
        // With no positive button, only tapping a name writes a value, and dismissing the dialog
        // keeps the old one.
        builder.setPositiveButton(null, null);
    }
}
