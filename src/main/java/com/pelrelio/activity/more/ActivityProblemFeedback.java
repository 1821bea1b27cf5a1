/*
 * Takes a typed problem description and uploads it with every row the log provider returns. send
 * checks the text, shows a loading dialog and picks the notify client for the stored country. It
 * then runs both the log query and the upload on a pool thread. The upload callback moves back to
 * the main thread to hide the dialog, then either closes the screen or stays with a failure toast.
 * buildUpload is the only place the log rows are read and turned into the request body.
 */
package com.pelrelio.activity.more;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.logging.LogJsonBuilder;
import com.pelrelio.notify.NotifyService;
import com.pelrelio.notify.NotifyServiceProxy;
import com.pelrelio.provider.XmLogProvider;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.thread.ThreadPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Problem feedback: the user writes what went wrong and sends it, with the app's log (the tb_log
 * rows), to the log server through the notify client's uploadLog. The upload is
 * {"feedback":text,"log":[rows as LogJsonBuilder gives them]}.
 */
public class ActivityProblemFeedback extends BaseActivity {

    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_feedback);
        setBarTitle(R.string.login_problem_feedback);
        feedbackText = findViewById(R.id.et_feedback);
        // Only the send button is bound here; the back button was bound by setBarTitle just above
        // when the layout has one.
        bindClick(R.id.btn_feedback_send);
    }

    @Override
    protected void handleViewClick(int viewId) {
        switch (viewId) {
            // finish comes before playExitAnim so the overridden transition applies to this screen
            // closing.
            case R.id.btn_bar_back:
                finish();
                playExitAnim();
                break;
            case R.id.btn_feedback_send:
                send();
                break;
        }
    }

    private void send() {
        // Trimmed first, so text of only spaces counts as empty and nothing is sent.
        final String feedback = feedbackText.getText().toString().trim();
        if (TextUtils.isEmpty(feedback)) {
            ToastUtils.show(this, R.string.feedback_empty);
            return;
        }
        // This dialog is cancelable, so the user can dismiss it; the upload still runs and its
        // callback still hides the dialog and may finish the screen.
        showLoading();
        String country = getSpString("keyCountryPolitical", "");
        // No stored country, or an empty one, falls back to "CN".
        final NotifyService uploader = NotifyServiceProxy.getInstance(this, TextUtils.isEmpty(country) ? "CN" : country);
        // buildUpload is called inside run, so the content-provider query happens on the pool
        // thread, not on the main thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                uploader.uploadLog(buildUpload(feedback), new NotifyService.DownloadCallback() {
                    @Override
                    public void onResult(final boolean isSuc, String res) {
                        // The toasts and finish touch the UI, so the result is handed to the main
                        // thread whatever thread the callback came on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                if (isSuc) {
                                    ToastUtils.show(ActivityProblemFeedback.this, R.string.feedback_sent);
                                    finish();
                                    playExitAnim();
                                } else {
                                    ToastUtils.show(ActivityProblemFeedback.this, R.string.feedback_failed);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private String buildUpload(String feedback) {
        String rows = "";
        // No selection and no sort order, so every tb_log row is read in the provider's own order.
        Cursor cursor = getContentResolver().query(XmLogProvider.CONTENT_URI,
                new String[]{"id", "occurredTime", "actionType", "actionJson", "phoneEnvJson", "isExceptionOption"},
                null, null, null);
        // A null cursor leaves rows as "", which becomes an empty "log" array below.
        if (cursor != null) {
            rows = LogJsonBuilder.build(cursor, this);
            cursor.close();
        }
        JSONObject upload = new JSONObject();
        try {
            upload.put("feedback", feedback);
            // "feedback" is put first, so if rows fails to parse as a JSON array the body still
            // carries the text, just without "log".
            upload.put("log", TextUtils.isEmpty(rows) ? new JSONArray() : new JSONArray(rows));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return upload.toString();
    }
}
