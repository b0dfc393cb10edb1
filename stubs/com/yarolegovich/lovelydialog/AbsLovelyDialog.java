/*
 * Stand-in for the LovelyDialog library (com.yarolegovich:lovely-dialog), which no registry here
 * serves: the members the program calls, built on the platform's AlertDialog, with the icon and
 * title on a band of the top colour above the message.
 */
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public abstract class AbsLovelyDialog<T extends AbsLovelyDialog<T>> {

    protected final Context context;
    protected final AlertDialog.Builder builder;
    protected int buttonsColor = Color.BLACK;
    protected AlertDialog dialog;
    private int topColor = Color.TRANSPARENT;
    private int iconRes;
    private CharSequence title;

    public AbsLovelyDialog(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setTopColor(int color) {
        topColor = color;
        return self();
    }

    public T setTopColorRes(int colorRes) {
        return setTopColor(context.getResources().getColor(colorRes));
    }

    public T setIcon(int iconRes) {
        this.iconRes = iconRes;
        return self();
    }

    public T setTitle(CharSequence title) {
        this.title = title;
        builder.setTitle(title);
        return self();
    }

    public T setTitle(int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public T setMessage(CharSequence message) {
        builder.setMessage(message);
        return self();
    }

    public T setMessage(int messageRes) {
        return setMessage(context.getString(messageRes));
    }

    public T setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return self();
    }

    public AlertDialog show() {
        // Without an icon, this stub builds no top band, so the top colour is dropped and the
        // title stays the builder's plain title. The library itself colours its top area whether
        // or not an icon is set.
        if (iconRes != 0) {
            TextView top = new TextView(context);
            top.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            top.setText(title);
            top.setTextColor(Color.WHITE);
            top.setGravity(Gravity.CENTER);
            top.setBackgroundColor(topColor);
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            top.setPadding(padding, padding, padding, padding);
            builder.setCustomTitle(top);
        }
        dialog = builder.create();
        dialog.show();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which) != null) {
                dialog.getButton(which).setTextColor(buttonsColor);
            }
        }
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
