package com.byh.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

/** Stand-in for the base library's dialog built from a layout. */
public class AlertDialog extends Dialog {

    private AlertDialog(Context context, int layoutId, boolean center) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        if (center) {
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    public View getView(int viewId) {
        return findViewById(viewId);
    }

    public static class Builder {
        private final Context mContext;
        private int mLayoutId;
        private boolean mCenter;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(int layoutId) {
            mLayoutId = layoutId;
            return this;
        }

        public Builder showInCenter(boolean center) {
            mCenter = center;
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(mContext, mLayoutId, mCenter);
            dialog.show();
            return dialog;
        }
    }
}
