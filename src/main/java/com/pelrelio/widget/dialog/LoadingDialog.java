/*
 * A progress dialog that a touch outside cannot close. The back key still cancels it, and the
 * cancel hook passes that on to the listener together with this dialog, so one listener can serve
 * several dialogs.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.pelrelio.R;

/**
 * A progress dialog with a message. When the user cancels it (back key), the cancel listener is
 * told.
 */
public class LoadingDialog extends Dialog {

    public interface CancelListener {
        void onCancel(LoadingDialog dialog);
    }

    private final TextView messageView;
    private CancelListener cancelListener;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.tv_loading_message);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    // LoadingDialog.this is passed because, inside the anonymous class, this would
                    // be the OnCancelListener itself.
                    cancelListener.onCancel(LoadingDialog.this);
                }
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelListener(CancelListener listener) {
        // The listener can be set at any time before the cancel; null stops the passing on.
        cancelListener = listener;
    }
}
