/*
 * Builds a confirm dialog from its layout and offers chained setters that fill in the title,
 * message, buttons and input before show. The confirm button dismisses before it calls its
 * listener. The cancel button calls cancel(), so it and the back key both reach the one
 * OnCancelListener set in the constructor, which passes the cancel on to the cancel listener.
 * getInputText reads the input whether or not input mode is on.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrelio.R;
import com.nordaren.utils.filter.DigitsFilter;
import com.nordaren.utils.filter.MaxLengthFilter;

/**
 * A dialog with a title, a message or a text input, and confirm and cancel buttons. Confirm
 * closes it and tells the confirm listener; cancel (the button or the back key) closes it and
 * tells the cancel listener.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final EditText inputView;
    private final Button confirmButton;
    private final Button cancelButton;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    public ConfirmDialog(Context context) {
        super(context);
        // The window title is turned off before setContentView, because Dialog needs window
        // features to be requested before content is added; the layout's own title view is used
        // instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = (TextView) findViewById(R.id.tv_confirm_title);
        messageView = (TextView) findViewById(R.id.tv_confirm_message);
        inputView = (EditText) findViewById(R.id.et_confirm_input);
        confirmButton = (Button) findViewById(R.id.btn_confirm_ok);
        cancelButton = (Button) findViewById(R.id.btn_confirm_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the listener open another dialog or read getInputText
                // while this one is no longer showing; dismiss does not fire the cancel listener.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() is used rather than dismiss() so that the button takes the same path as
                // the back key.
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public ConfirmDialog setDialogTitle(String title) {
        titleView.setText(title);
        // Visibility is turned on only here, so a dialog with no title set keeps the layout's own
        // visibility for that view.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setDialogTitle(int resId) {
        return setDialogTitle(getContext().getString(resId));
    }

    public ConfirmDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setMessage(int resId) {
        return setMessage(getContext().getString(resId));
    }

    public ConfirmDialog setPositiveButton(String text, ConfirmListener listener) {
        confirmButton.setText(text);
        confirmListener = listener;
        return this;
    }

    public ConfirmDialog setPositiveButton(int resId, ConfirmListener listener) {
        return setPositiveButton(getContext().getString(resId), listener);
    }

    public ConfirmDialog setNegativeButton(int resId, CancelListener listener) {
        // Unlike setPositiveButton, this takes the text only as a resource id, and it makes the
        // button visible again after hideCancelButton.
        cancelButton.setText(resId);
        cancelButton.setVisibility(View.VISIBLE);
        cancelListener = listener;
        return this;
    }

    public void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Shows a text input holding text, which takes at most maxLength characters and only those in
     * digits (any when digits is empty); hint shows while it is empty.
     */
    public ConfirmDialog setInputMode(boolean inputMode, String text, int maxLength, String digits, String hint) {
        // Visibility follows inputMode, but the text, hint and filters are applied either way.
        inputView.setVisibility(inputMode ? View.VISIBLE : View.GONE);
        inputView.setText(text);
        inputView.setHint(hint);
        InputFilter lengthFilter = new MaxLengthFilter(maxLength);
        // setFilters replaces any filters set before, so calling setInputMode again does not stack
        // up length limits.
        if (TextUtils.isEmpty(digits)) {
            inputView.setFilters(new InputFilter[]{lengthFilter});
        } else {
            inputView.setFilters(new InputFilter[]{lengthFilter, new DigitsFilter(digits)});
        }
        return this;
    }

    public String getInputText() {
        return inputView.getText().toString();
    }
}
