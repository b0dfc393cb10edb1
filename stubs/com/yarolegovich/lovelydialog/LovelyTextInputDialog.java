/*
 * Stand-in for the LovelyDialog library's text input dialog (see AbsLovelyDialog): a message, a
 * text field and a confirm button. The button passes the text on and closes the dialog only when
 * the filter accepts it; otherwise the error message shows under the field and the dialog stays.
 */
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyTextInputDialog extends AbsLovelyDialog<LovelyTextInputDialog> {

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    public interface TextFilter {
        boolean check(String text);
    }

    private final EditText input;
    private final TextView error;
    private TextFilter filter;
    private OnTextInputConfirmListener confirmListener;

    public LovelyTextInputDialog(Context context) {
        super(context);
        input = new EditText(context);
        input.setSingleLine(true);
        error = new TextView(context);
        error.setTextColor(Color.RED);
        error.setVisibility(View.GONE);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        body.setPadding(pad, 0, pad, 0);
        body.addView(input);
        body.addView(error);
        builder.setView(body);
    }

    public LovelyTextInputDialog setConfirmButton(String text, OnTextInputConfirmListener listener) {
        confirmListener = listener;
        builder.setPositiveButton(text, null);
        return this;
    }

    public LovelyTextInputDialog setConfirmButton(int textRes, OnTextInputConfirmListener listener) {
        return setConfirmButton(context.getString(textRes), listener);
    }

    public LovelyTextInputDialog setInputFilter(String errorMessage, TextFilter filter) {
        this.filter = filter;
        error.setText(errorMessage);
        return this;
    }

    public LovelyTextInputDialog setInputFilter(int errorMessageRes, TextFilter filter) {
        return setInputFilter(context.getString(errorMessageRes), filter);
    }

    public LovelyTextInputDialog setInitialInput(String text) {
        input.setText(text);
        input.setSelection(input.length());
        return this;
    }

    public LovelyTextInputDialog setHint(String hint) {
        input.setHint(hint);
        return this;
    }

    /** Shows the dialog; the confirm button checks the input before it closes anything. */
    @Override
    public AlertDialog show() {
        AlertDialog shown = super.show();
        View confirm = shown.getButton(DialogInterface.BUTTON_POSITIVE);
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString();
                    if (filter != null && !filter.check(text)) {
                        error.setVisibility(View.VISIBLE);
                        return;
                    }
                    dismiss();
                    if (confirmListener != null) {
                        confirmListener.onTextInputConfirmed(text);
                    }
                }
            });
        }
        return shown;
    }
}
