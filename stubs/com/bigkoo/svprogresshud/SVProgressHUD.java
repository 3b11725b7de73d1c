package com.bigkoo.svprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

/** Stand-in for the SVProgressHUD library: a plain progress dialog. */
public class SVProgressHUD {

    public enum SVProgressHUDMaskType {
        Black
    }

    private final ProgressDialog mDialog;

    public SVProgressHUD(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /** Shows the message; the stand-in dims the screen behind it for every mask type. */
    public void showWithProgress(String message, SVProgressHUDMaskType maskType) {
        mDialog.setMessage(message);
        show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
