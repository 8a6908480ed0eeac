package com.garvovan.easy;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner entries in the order MainActivity_New reads them: 0 user apps, 1 system apps, 2 all apps.
 */
public class SpinnerAdapter_New extends ArrayAdapter<CharSequence> {

    public SpinnerAdapter_New(Context context) {
        super(context, android.R.layout.simple_spinner_item, context.getResources().getTextArray(R.array.app_lists));
        // Positions 0, 1 and 2 follow the order of R.array.app_lists, so reordering that array
        // changes which list each position selects.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
