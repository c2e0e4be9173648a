package com.talviren.bluervoice.utils;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Does nothing on click; passing it still gets a button added.
 */
class AlertUtilsNoOpListener2 implements OnClickListener {
    @Override
    public void onClick(DialogInterface arg0, int arg1) {

    }

}
