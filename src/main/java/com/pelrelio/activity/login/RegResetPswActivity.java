/*
 * Checks the account and password locally, then calls xmResetPsw or xmRegister with one shared
 * listener. Success returns both values so the caller can log in; failure maps the error code to a
 * toast.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;

/**
 * Registers a new account ("tag" 2) or sets a new password for an account ("tag" 1) through the
 * SDK. On success it returns result 101 with the account (INTENT_KEY_STRING) and the password
 * (INTENT_KEY_REGISTER_SUC_PASSWORD), which LoginActivity then logs in with.
 */
public class RegResetPswActivity extends BaseActivity {

    private static final int TAG_RESET_PSW = 1;
    private static final int TAG_REGISTER = 2;

    private int tag;
    private EditText accountText;
    private PasswordText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_reset_psw);
        // A missing tag means registration; only 1 selects the password reset.
        tag = getIntent().getIntExtra("tag", TAG_REGISTER);
        setBarTitle(tag == TAG_RESET_PSW ? R.string.reset_psw_title : R.string.reg_title);
        accountText = findViewById(R.id.et_reg_account);
        passwordText = findViewById(R.id.et_reg_password);
        Button submitButton = (Button) bindClick(R.id.btn_reg_submit);
        submitButton.setText(tag == TAG_RESET_PSW ? R.string.reset_psw_submit : R.string.reg_submit);
    }

    @Override
    protected void handleViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_bar_back:
                finish();
                playExitAnim();
                break;
            case R.id.btn_reg_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // The account is trimmed, but the password is kept exactly as typed, spaces included.
        final String account = accountText.getText().toString().trim();
        final String password = passwordText.getText().toString();
        // Either an e-mail address or a phone number passes; anything else stops with a tip and
        // sends no request.
        if (!StringUtil.isEmail(account) && !StringUtil.isPhoneNumber(account)) {
            showTip(getString(R.string.account_format_error));
            return;
        }
        // Counts characters, so a five-character password is refused before any request.
        if (password.length() < 6) {
            ToastUtils.show(this, R.string.reg_password_short);
            return;
        }
        showLoading();
        // Both requests share this listener, so a reset and a registration show the same messages.
        OnXmSimpleListener listener = new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                hideLoading();
                Intent data = new Intent();
                data.putExtra("INTENT_KEY_STRING", account);
                data.putExtra("INTENT_KEY_REGISTER_SUC_PASSWORD", password);
                setResult(101, data);
                finish();
                playExitAnim();
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                hideLoading();
                // 102 shows the_account_is_not_exist and 103 shows reg_account_exists; any other
                // code shows reg_failed.
                switch (errInfo.errCode) {
                    case 102:
                        ToastUtils.show(RegResetPswActivity.this, R.string.the_account_is_not_exist);
                        break;
                    case 103:
                        ToastUtils.show(RegResetPswActivity.this, R.string.reg_account_exists);
                        break;
                    default:
                        ToastUtils.show(RegResetPswActivity.this, R.string.reg_failed);
                        break;
                }
            }
        };
        if (tag == TAG_RESET_PSW) {
            xmSystem.xmResetPsw(account, password, listener);
        } else {
            xmSystem.xmRegister(account, password, listener);
        }
    }
}
