/*
 * Plays a one-second full turn of the dustbin image and dismisses itself when the turn ends;
 * setCancelable(false) keeps a back press from closing it earlier.
 */
package com.torroren.goldt.mywifi.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.torroren.goldt.mywifi.R;

/**
 * Shows the dustbin taking in the junk, then closes itself.
 */
public class DustbinDialog extends Dialog {

    public DustbinDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dustbin);
        setCancelable(false);
        findViewById(R.id.iv_dustbin).animate().rotation(360f).setDuration(1000)
                .withEndAction(this::dismiss);
    }
}
