package com.garvivex.newyadeatest.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

    public static ProgressDialog createProgressDialog(String message, Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back and outside taps don't close it; the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }
}
