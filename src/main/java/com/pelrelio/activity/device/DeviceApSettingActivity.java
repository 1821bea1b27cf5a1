/*
 * Changes the device's access-point password from two entry fields. Each field has a show/hide
 * toggle, and a confirm button sends the new password to the device. onCreate resolves infoManager
 * from the device id before initViews wires the listeners that use it. A save closes the screen on
 * success; on failure it stays open and shows a toast unless handleError reports the error as
 * handled.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.TextChecker;
import com.nordaren.utils.ToastUtils;

/**
 *用于修改原始ap的密码
 */
public class DeviceApSettingActivity extends BaseActivity {
	private int deviceId;
	private IXmInfoManager infoManager;
	private PasswordText newPasswordInput, confirmPasswordInput;
	private Button confirmButton;
	/**
	 * Whether each field currently shows its text; passwordVisible1 also starts false by default.
	 */
	private boolean passwordVisible2 = false;
	private boolean passwordVisible1;
	/**
	 * The eye buttons become visible once their field gets any text; clearing the field does not
	 * hide them again.
	 */
	private View showPswButton1, showPswButton2;
	
	private void initViews() {
		setBarTitle(R.string.device_ap_psw);
		showPswButton1 = bindClick(R.id.btn_see_psw1);
		showPswButton2 = bindClick(R.id.btn_see_psw2);
		showPswButton1.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
		showPswButton2.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
		newPasswordInput = findViewById(R.id.et_reset_psw);
		confirmPasswordInput = findViewById(R.id.et_reset_psw_re);
		confirmButton = findViewById(R.id.btn_makesure);
		newPasswordInput.setHint(getResources().getString(R.string.consists_of_8_18_characters_or_numbers));
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The match check runs before the format check, so two different inputs get the
				// mismatch message even if both are malformed.
				if(!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
					ToastUtils.show(DeviceApSettingActivity.this, R.string.the_password_does_not_match);
					return;
				}
				if(!TextChecker.isValidPassword(newPasswordInput.getText().toString())) {
					ToastUtils.show(DeviceApSettingActivity.this, R.string.psw_format_error);
					return;
				}
				// Sends the text of the first field; after the match check it equals the
				// confirmation text.
				infoManager.xmSetApPsw(newPasswordInput.getText().toString(), new OnXmSimpleListener() {
					
					@Override
					public void onSuc() {
						finish();
						playExitAnim();
					}
					
					@Override
					public void onErr(XmErrInfo err) {
						// On failure the screen stays open, so the user can edit the fields and
						// try again.
						if(!handleError(err.errId, err.errCode)){
							ToastUtils.show(DeviceApSettingActivity.this, R.string.operate_err);
						}
					}
				});
			}
		});
		
		newPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0){
                	showPswButton1.setVisibility(View.VISIBLE);
                }
                // Moves the cursor to the end of the text after each edit.
                if (s instanceof Spannable) {
                    Selection.setSelection((Spannable) s, s.length());
                }

            }
        });
		
		confirmPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0){
                	showPswButton2.setVisibility(View.VISIBLE);
                }
                if (s instanceof Spannable) {
                    Selection.setSelection((Spannable) s, s.length());
                }

            }
        });
		
		bindClick(R.id.btn_bar_back);
	}
	
	/**
	 * Calls BaseActivity.onClick first, then handles back and the two visibility toggles for the
	 * fields.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.btn_bar_back:
			finish();
			playExitAnim();
			break;
		case R.id.btn_see_psw1:
			// Hidden mode uses the text class with the password variation, shown mode the text
			// class with the visible-password variation. The flag tracks which one is active, and
			// the background image swaps to match.
			if (passwordVisible1) {
                v.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordVisible1 = false;
            } else {
                if (!passwordVisible1) {
                    v.setBackground(getResources().getDrawable(R.drawable.showpsw));
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible1 = true;
                }
            }
			break;
		case R.id.btn_see_psw2:
			// Same toggle for the confirmation field, tracked by its own flag.
			if (passwordVisible2) {
                v.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordVisible2 = false;
            } else {
                if (!passwordVisible2) {
                    v.setBackground(getResources().getDrawable(R.drawable.showpsw));
                    confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible2 = true;
                }
            }
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_ap_setting);
		// The device id defaults to 0 when the extra is missing; infoManager must be set before
		// initViews, since the confirm handler uses it.
		deviceId = getIntent().getIntExtra("device_camera_id", 0);
		infoManager = xmSystem.xmGetInfoManager(deviceId);
		initViews();
	}

}
