// Stand-in for the auth SDK's loading dialog (com.alipay.sdk.widget.a): a ProgressDialog with a
// message; a() shows it, b() dismisses it.
package com.alipay.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class a {
    private final ProgressDialog dialog;

    public a(Context context, String message) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
    }

    /** Shows the dialog. */
    public void a() {
        dialog.show();
    }

    /** Dismisses the dialog. */
    public void b() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
