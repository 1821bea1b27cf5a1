/*
 * Runs the sign-in screen. It loads saved accounts from the account DAO, may log in automatically,
 * and runs account, demo and local logins. Each login retries through delayed handler messages
 * until it succeeds, hits a known error, is cancelled or runs out of time. Button clicks pass
 * location and phone permission checks, and permission results resume the same flows by request
 * code. Delayed messages on messageHandler reach LoginHandlerCallback, which starts each attempt,
 * while success messages on handler reach LoginHandler, which saves the account and opens the main
 * screen; fields such as cancelled, errorStartTime, retryStartTime, autoLoginPending and
 * suppressTextWatcher carry state between these callbacks.
 */
package com.pelrelio.activity.login;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BrandUtils;
import com.pelrelio.base.listener.ActionListener;
import com.pelrelio.db.DaoManager;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.myutil.UpgradeUtil;
import com.pelrelio.myutil.permission.PermissionResultListener;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.notify.NotifyService;
import com.pelrelio.notify.NotifyServiceProxy;
import com.pelrelio.region.RegionUtil;
import com.pelrelio.service.XmInitMsgService;
import com.pelrelio.service.XmLogUploadService;
import com.pelrelio.service.test.EmptyLoginListener;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.xm.logger_lib.KeyValue;
import com.xm.logger_lib.LogModule;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.exception.XmLoggedElsewhereException;
import com.nordaren.core.exception.XmLoginException;
import com.nordaren.core.exception.XmNotReadyException;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetworkUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.SystemUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.async.AsyncTaskRunner;
import com.nordaren.utils.async.BackgroundJob;
import com.nordaren.utils.async.TaskCallback;
import com.nordaren.utils.async.TaskResult;
import com.nordaren.utils.handler.HandlerManager;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.XmLog;
import com.nordaren.utils.timer.BackPressTimer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Views wired with bindClick in initViews are dispatched to onClick below, and requests made with
 * requestPermission come back through onPermissionResult.
 */
public class LoginActivity extends BaseActivity implements ActionListener, PermissionResultListener {

    private SurfaceView videoView;
    private PasswordText passwordText;

    private AutoCompleteTextView accountText;

    private Button loginButton;
    private ImageButton clearButton; // 右侧X button
    private ImageButton accountSpinner;// 右侧下拉按钮

    /**
     * True while the password is shown as plain text; it is flipped only by the cb_see_psw click.
     */
    private boolean showPassword;
    private IAccountDao accountDao;
    /**
     * Rows from accountDao, filled by queryAccounts; index i here matches index i in accountNames,
     * which AccountDeleteListener relies on when it removes by position. Stays null until the
     * background query finishes, or if the query returns null.
     */
    private List<DbXmAccount> accounts;

    private AccountAdapter accountAdapter;
    private View showPasswordView;
    private ConfirmDialog upgradeDialog;
    private ConfirmDialog settingsDialog;

    private MediaPlayer mediaPlayer;
    /**
     * Asset opened by playVideo; if it cannot be opened, openFd throws IOException, which
     * surfaceCreated only logs, and no video plays.
     */
    private String videoFileName = "login_vedio.mp4";

    private boolean showDialogOnResume = false;

    private LinearLayout bottomLayout;
    private View alphaView;
    private LinearLayout demoLoginLayout;
    private LinearLayout localLoginLayout;
    /**
     * Receives success results: what 1 saves the account and opens the main screen, what 3 only
     * opens it. Its handleMessage is given the activity as a parameter.
     */
    private Handler handler = new LoginHandler(this);

    /**
     * Shrinks the local-login entry to nothing and then takes it out of the layout. The animator
     * is built once and reused; the started/running check turns repeated five-tap bursts during
     * the 500 ms animation into no-ops instead of restarts.
     */
    private void hideLocalLogin() {
        if (hideAnimator == null) {
            PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
            PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
            hideAnimator = ValueAnimator.ofPropertyValuesHolder(pvh1, pvh2);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Both values come from the same animator, so width and height shrink in step
                    // along the decelerating curve.
                    Float scaleX = (Float) animation.getAnimatedValue("scaleX");
                    Float scaleY = (Float) animation.getAnimatedValue("scaleY");
                    localLoginLayout.setScaleX(scaleX);
                    localLoginLayout.setScaleY(scaleY);
                }
            });
            hideAnimator.setInterpolator(new DecelerateInterpolator(2f));
            hideAnimator.setDuration(500);
            hideAnimator.setTarget(localLoginLayout);
        }
        if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
            hideAnimator.start();
            // GONE is applied at 400 ms, 100 ms before the animation ends; with
            // DecelerateInterpolator(2f) the progress at 0.8 of the time is 1 − 0.2⁴ ≈ 0.998, so
            // the scale is already about 0.002 when the view disappears.
            localLoginLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    localLoginLayout.setVisibility(View.GONE);
                }
            }, 400);
        }
    }

    /**
     * Without a network it only shows a toast and never shows loading. Otherwise it shows the
     * cancellable loading dialog and calls xmLocalLogin. Success opens the main screen directly,
     * not through LoginHandler.
     */
    private void localLogin() {
        if(!networkUtil.isHaveAvailableNet()) {
            ToastUtils.show(getContext(), R.string.your_phone_have_no_net);
        }else {
            showLoading(cancelListener);
            try {
                xmSystem.xmLocalLogin(new OnXmListener<XmAccount>() {
                    @Override
                    public void onErr(com.nordaren.core.model.XmErrInfo error) {
                        hideLoading(cancelListener);
                        // a known error such as a wrong password stays, so it is not retried
                        if (!handleError(error.errId, error.errCode) && !cancelled) {
                            scheduleLocalLogin();
                        }
                    }

                    @Override
                    public void onSuc(XmAccount suc) {
                        hideLoading(cancelListener);
                        goToMain();
                    }
                });
            }
            catch (XmNotReadyException e) {
                // A core that is not ready is retried through message 4 after 20 ms unless the
                // user cancelled; these local retries have no time window, unlike the account and
                // demo logins.
                if (!cancelled) {
                    scheduleLocalLogin();
                } else {
                    hideLoading(cancelListener);
                }
                e.printStackTrace();
            } catch (XmLoginException e) {
                hideLoading(cancelListener);
                e.printStackTrace();
            } catch (XmLoggedElsewhereException e) {
                hideLoading(cancelListener);
                ToastUtils.show(this, R.string.this_account_has_been_logged_on_another_device);
                e.printStackTrace();
            }
        }
    }

    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;

    /**
     * Static so it holds no implicit reference to the activity; the activity arrives with each
     * message instead.
     */
    private static class LoginHandler extends WeakHandler<LoginActivity> {

        LoginHandler(LoginActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(LoginActivity activity, Message msg) {
            switch (msg.what) {
                case 1:
                    Credentials credentials = (Credentials) msg.obj;
                    // arg1 holds the user id from onSuc and obj the credentials the attempt used.
                    // Saving comes first, so the account is in the DAO before goToMain finishes
                    // this screen.
                    activity.saveAccount(msg.arg1, credentials.username, credentials.password);
                    activity.goToMain();
                    break;
                case 3:
                    activity.goToMain();
                    break;
            }
        }
    }

    /**
     * navigating is raised first so a later back press in onKeyUp cannot call exitApp while the
     * main screen starts; finish() then removes the login screen from the back stack.
     */
    private void goToMain() {
        navigating = true;
        // a tapped notification's "detail" tells the main screen what to open
        startActivity(new Intent(this, V2MainActivity.class).putExtra("detail", getIntent().getStringExtra("detail")));
        startActivityAnim();
        finish();
    }

    /**
     * First demo attempt after 20 ms, through the same message path that retries use.
     */
    private void scheduleDemoLogin() {
        postDemoLogin(20);
    }

    /**
     * Clears an earlier cancel and queues message 4, which LoginHandlerCallback turns into a
     * localLogin call.
     */
    private void scheduleLocalLogin() {
        cancelled = false;
        messageHandler.sendEmptyMessageDelayed(4, 20);
    }

    /**
     * Always ends in the upgrade dialog. A fetch failure, or a result with upgrade false, shows
     * the generic dialog_title and upgrade_tip text; only upgrade true uses the fetched title and
     * message. Loading is hidden first in both callbacks.
     */
    private void checkUpgrade() {
        notifyService.fetchAppLog(new NotifyService.AnnouncementCallback() {
            @Override
            public void onFailure() {
                hideLoading();
                // The dialog is built in a Runnable on uiHandler, so it runs on that handler's
                // looper whichever thread delivers the callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpgradeDialog(getString(R.string.dialog_title), getString(R.string.upgrade_tip));
                    }
                });
            }

            @Override
            public void onResult(final boolean upgrade, final String title, final String message) {
                hideLoading();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (upgrade) {
                            showUpgradeDialog(title, message);
                        } else {
                            showUpgradeDialog(getString(R.string.dialog_title), getString(R.string.upgrade_tip));
                        }
                    }
                });
            }
        });
    }

    /**
     * Installed with setHandlerCallback in onCreate and fed by messageHandler. what 2 runs a demo
     * attempt, what 0 an account attempt with the Credentials in obj, and what 4 a local attempt.
     * It returns false for every message, including the ones it acted on.
     */
    private static class LoginHandlerCallback implements HandlerManager.MessageCallback<LoginActivity> {
        @Override
        public boolean handleMessage(LoginActivity activity, Message msg) {
            switch (msg.what) {
                case 2:
                    activity.loginDemo();
                    break;
                case 0:
                    Credentials credentials = (Credentials) msg.obj;
                    activity.amazonLogin(credentials.username, credentials.password);
                    break;
                case 4:
                    activity.localLogin();
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Carries account and password in Message.obj from postLogin through the retry loop to
     * LoginHandler. The fields are never reassigned, so every retry reuses exactly the first
     * attempt's credentials.
     */
    private static class Credentials {
        String username;
        String password;

        Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    private LoginHandlerCallback handlerCallback = new LoginHandlerCallback();

    private EmptyLoginListener emptyLoginListener = new EmptyLoginListener() {
    };

    /**
     * Checks for a forced upgrade first, then calls xmLoginDemo; success goes to LoginHandler as
     * what 3. Errors follow the same rules as amazonLogin without the 1201 case: a known error, no
     * network or a cancel ends the run, anything else retries within 20 s of the first error.
     */
    private void loginDemo() {
        long time = System.currentTimeMillis();
        try {
            if (checkVersionValid()) {
                checkUpgrade();
            } else {
                xmSystem.xmLoginDemo(new OnXmListener<XmAccount>() {

                    @Override
                    public void onErr(com.nordaren.core.model.XmErrInfo error) {
                        // errorStartTime is set only by the first error of a run and reset to 0
                        // whenever the run ends, so one 20 s window covers all retries. Example: a
                        // first error at t = 0 and errors at 5 s and 19 s retry; an error at 20.1
                        // s hides loading and shows a toast.
                        if (errorStartTime == 0) {
                            errorStartTime = System.currentTimeMillis();
                        }
                        if (handleError(error.errId, error.errCode)) {
                            errorStartTime = 0;
                            hideLoading(cancelListener);
                        } else {
                            if (!networkUtil.isHaveAvailableNet()) {
                                errorStartTime = 0;
                                hideLoading(cancelListener);
                                ToastUtils.show(LoginActivity.this.getContext(), R.string.your_phone_have_no_net);
                            } else if (!cancelled) {
                                if (System.currentTimeMillis() - errorStartTime >= 20000) {
                                    hideLoading(cancelListener);
                                    if (!handleError(error.errId, error.errCode)) {
                                        ToastUtils.show(LoginActivity.this.getContext(), R.string.login_exception_err);
                                    }
                                    errorStartTime = 0;
                                } else {
                                    // The next delay equals how long this attempt took, but 300 ms
                                    // or more collapses to 10 ms. Example: an attempt of 120 ms
                                    // retries after 120 ms, one of 450 ms after 10 ms.
                                    long duration = System.currentTimeMillis() - time;
                                    if (duration >= 300) {
                                        duration = 10;
                                    }
                                    postDemoLogin(duration);
                                }
                            } else {
                                hideLoading(cancelListener);
                                errorStartTime = 0;
                                if (!handleError(error.errId, error.errCode)) {
                                    ToastUtils.show(LoginActivity.this.getContext(), R.string.login_exception_err);
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuc(XmAccount suc) {
                        hideLoading(cancelListener);
                        handler.sendEmptyMessage(3);
                    }
                });
            }
        }
        catch (Exception e) {
            // Exceptions thrown by the call itself use the same delay rule but ignore
            // errorStartTime, so they keep retrying until the network drops or the user cancels.
            if (!networkUtil.isHaveAvailableNet()) {
                hideLoading(cancelListener);
                ToastUtils.show(getContext(), R.string.your_phone_have_no_net);
            } else if (!cancelled) {
                long interval = System.currentTimeMillis() - time;
                if (interval >= 300) {
                    interval = 10;
                }
                postDemoLogin(interval);
            } else {
                hideLoading(cancelListener);
                ToastUtils.show(getContext(), R.string.login_exception_err);
            }
        }
    }

    /**
     * Raises cancelled when the loading dialog is cancelled. Every post method lowers it again, so
     * a cancel only stops retries that are decided after it.
     */
    private CancelDialogListener cancelListener = new CancelDialogListener();

    /**
     * Set only by goToMain; onKeyUp reads it to block exiting the app once the main screen is on
     * its way.
     */
    boolean navigating = false;

    /**
     * Start of the 14 s window in which error 1201 is retried every second; 0 means no window is
     * open.
     */
    private long retryStartTime = 0;
    /**
     * Start of the 20 s window for other retried errors; 0 means no window is open.
     */
    private long errorStartTime = 0;
    /**
     * True after the user cancels the loading dialog; every retry branch checks it before
     * reposting.
     */
    private boolean cancelled = false;

    /**
     * Runs only with a DAO. If the last logged-in name is not in the DAO, loading is shown only to
     * open the upgrade dialog, or it is hidden again and auto login is dropped. If the name is
     * found, fillAccountByName has already put the saved password in the field, and login starts
     * when autoLoginKey was stored as true.
     */
    private void autoLogin() {
        if (accountDao != null) {
            autoLoginPending = sharedPrefs.getBoolean(AppConstants.autoLoginKey, false);
            String account = sharedPrefs.getString(AppConstants.lastLoginAccountKey, "");
            if (!fillAccountByName(account)) {
                showLoading(cancelListener);
                if (checkVersionValid()) {
                    checkUpgrade();
                } else {
                    hideLoading();
                    autoLoginPending = false;
                }
            } else {
                if (autoLoginPending) {
                    showLoading(cancelListener);
                    XmLogger.begin(LogModule.Login, new KeyValue[]{
                            new KeyValue("username", accountText.getText().toString())
                            , new KeyValue("log","#auto login begin!")});
                    login(accountText.getText().toString(), passwordText.getText().toString());
                }
            }
        }
    }

    /**
     * Queries the DAO on a background job and rebuilds the drop-down in the callback. accountNames
     * is cleared either way, but a new adapter is made only when accounts is non-null. The job's
     * TaskResult is not read; the callback uses the field.
     */
    private void loadAccounts() {
        AsyncTaskRunner.run(new BackgroundJob() {
            @Override
            public TaskResult doInBackground(TaskResult.Param param) {
                LoginActivity.this.queryAccounts();
                if (accounts == null) {
                    return TaskResult.fail();
                } else {
                    return TaskResult.success();
                }
            }
        }, new TaskCallback() {
            @Override
            public void onResult(TaskResult.Data result) {
                accountNames.clear();
                if (accounts != null) {
                    for (int i = 0; i < accounts.size(); i++) {
                        accountNames.add(accounts.get(i).getUserName());
                    }
                    accountAdapter = new AccountAdapter(getContext(), accountNames, deleteListener);
                    accountText.setAdapter(accountAdapter);
                }
            }
        }, null);
    }

    /**
     * Replaces accounts with a fresh list; used by the background job and by saveAccount.
     */
    private void queryAccounts() {
        accounts = accountDao.queryForAllAccount();
    }

    private NotifyService notifyService;

    /**
     * 检查账号格式是否正确
     *
     */
    private boolean validateInput() {
        // Only the trimmed account is checked: it must look like an email or a phone number, or
        // showTip reports the format error. The password is not checked here; the login button
        // becomes clickable only at 6 or more characters.
        boolean flag = true;
        String accountStr = accountText.getText().toString().trim();
        String passwordStr = passwordText.getText().toString().trim();
        if (!StringUtil.isEmail(accountStr)
                && !StringUtil.isPhoneNumber(accountStr)) {
            flag = false;
            showTip(getString(R.string.account_format_error));
        }
        return flag;
    }

    /**
     * Display names for the drop-down, kept index-aligned with accounts.
     */
    private List<String> accountNames = new ArrayList<String>();
    private AccountDeleteListener deleteListener = new AccountDeleteListener();

    /**
     * Deletes the row at position from storage and from both lists. When the deleted name is the
     * saved last-login name or the one in the field, that value is cleared. The adapter is then
     * rebuilt over the shortened list.
     */
    private class AccountDeleteListener implements AccountAdapter.AccountAdapterListener {

        @Override
        public void onAccountDelete(View view, int position) {
            if (accounts.get(position).getUserName()
                    .equals(sharedPrefs.getString(AppConstants.lastLoginAccountKey, ""))) {
                // commit() writes synchronously, so the cleared last-login key is stored before
                // this method returns.
                sharedPrefs.edit().putString(AppConstants.lastLoginAccountKey, null).commit();
            }
            if (accountText.getText().toString().trim()
                    .equals(accounts.get(position).getUserName())) {
                accountText.setText("");
                passwordText.setText("");
            }
            accountDao.deleteAccount(accounts.get(position));
            // Both lists drop the same index, keeping names and rows aligned for the next delete.
            accountNames.remove(position);
            accounts.remove(position);
            accountAdapter = new AccountAdapter(getContext(), accountNames, deleteListener);
            accountText.setAdapter(accountAdapter);
            accountAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True means a forced upgrade is due: the stored APP_VERSION is non-empty, the installed
     * version is lower than it, and UpgradeUtil reports that upgrading is supported. Callers then
     * skip logging in and show the upgrade dialog. An empty APP_VERSION always gives false.
     */
    private boolean checkVersionValid() {
        boolean valid = false;
        String minVersion = getSpString("APP_VERSION", "");
        if (StringUtil.isNotEmpty(minVersion) && SystemUtil.isAppVersionLower(this, minVersion)) {
            if (UpgradeUtil.isUpgradeSupported(this)) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Runs one account login attempt after the forced-upgrade check. It resolves the login type
     * and token from stored settings and calls xmAmazonLogin. On success it hands the credentials
     * and user id to LoginHandler as what 1; every failure either reposts through postLogin or
     * ends the XmLogger Login session and hides loading.
     */
    private void amazonLogin(String username, String password) {
        long time = System.currentTimeMillis();
        try {
            if (checkVersionValid()) {
                // The Login logging session is closed before the dialog, so a forced upgrade never
                // leaves it open.
                XmLogger.record(LogModule.Login
                        , new KeyValue("log", "#check app force update suc!"));
                XmLogger.end(LogModule.Login, true, new KeyValue[0]);
                checkUpgrade();
            } else {
                int type = resolveLoginType();
                String token = getLoginToken(type);

                xmSystem.xmAmazonLogin(username, password, token, type, new OnXmListener<XmAccount>() {

                    @Override
                    public void onErr(com.nordaren.core.model.XmErrInfo error) {
                        if (retryStartTime == 0) {
                            retryStartTime = System.currentTimeMillis();
                        }
                        if (errorStartTime == 0) {
                            errorStartTime = System.currentTimeMillis();
                        }
                        // Error 1201 is retried every 1000 ms until 14 s have passed since its
                        // first occurrence; only then does handleError show its logged-elsewhere
                        // toast. Example: 1201 at t = 0 and at 13.5 s both retry; at 14.2 s the
                        // window closes and retryStartTime goes back to 0.
                        if (error.errCode == 1201
                                && System.currentTimeMillis() - retryStartTime < 14000) {
                            postLogin(username, password, 1000);
                        } else {
                            retryStartTime = 0;
                            if (handleError(error.errId, error.errCode)) {
                                hideLoading(cancelListener);
                                XmLogger.end(LogModule.Login, true, new KeyValue[0]);
                                errorStartTime = 0;
                            } else {
                                if (!networkUtil.isHaveAvailableNet()) {
                                    XmLogger.record(LogModule.Login
                                            , new KeyValue("log", "#isHaveAvailableNet check false!"));
                                    hideLoading(cancelListener);
                                    ToastUtils.show(LoginActivity.this.getContext(), R.string.your_phone_have_no_net);
                                    XmLogger.end(LogModule.Login, true, new KeyValue[0]);
                                    errorStartTime = 0;
                                } else if (!cancelled) {
                                    // Same 20 s window and delay rule as loginDemo; each ending
                                    // branch also closes the Login logging session.
                                    if (System.currentTimeMillis() - errorStartTime >= 20000) {
                                        hideLoading(cancelListener);
                                        if (!handleError(error.errId, error.errCode)) {
                                            ToastUtils.show(LoginActivity.this.getContext(), R.string.login_exception_err);
                                        }
                                        XmLogger.end(LogModule.Login, true, new KeyValue[0]);
                                        errorStartTime = 0;
                                    } else {
                                        long duration = System.currentTimeMillis() - time;
                                        if (duration >= 300) {
                                            duration = 10;
                                        }
                                        postLogin(username, password, duration);
                                    }
                                } else {
                                    XmLogger.end(LogModule.Login, true, new KeyValue[0]);
                                    hideLoading(cancelListener);
                                    if (!handleError(error.errId, error.errCode)) {
                                        ToastUtils.show(LoginActivity.this.getContext(), R.string.login_exception_err);
                                    }
                                    errorStartTime = 0;
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuc(XmAccount suc) {
                        XmLogger.end(LogModule.Login, false
                                , new KeyValue[]{new KeyValue("userid", "" + suc.getmUserId())});
                        hideLoading(cancelListener);
                        // Obtained from and sent through handler, so LoginHandler, not
                        // LoginHandlerCallback, receives what 1.
                        Message msg = handler.obtainMessage(1);
                        msg.obj = new Credentials(username, password);
                        msg.arg1 = suc.getmUserId();
                        handler.sendMessage(msg);
                    }
                });
            }
        }
        catch (Exception e) {
            // Exceptions from the call retry with the same delay rule and no time window until the
            // network drops or the user cancels.
            if (!networkUtil.isHaveAvailableNet()) {
                XmLogger.record(LogModule.Login
                        , new KeyValue("log", "#isHaveAvailableNet check false!"));
                XmLogger.end(LogModule.Login, true, new KeyValue[0]);
                hideLoading(cancelListener);
                ToastUtils.show(LoginActivity.this.getContext(), R.string.your_phone_have_no_net);
            } else if (!cancelled) {
                long duration = System.currentTimeMillis() - time;
                if (duration >= 300) {
                    duration = 10;
                }
                postLogin(username, password, duration);
            } else {
                XmLogger.record(LogModule.Login
                        , new KeyValue("log", "#isCanceledlogin check true!"));
                XmLogger.end(LogModule.Login, true, new KeyValue[0]);
                hideLoading(cancelListener);
                ToastUtils.show(LoginActivity.this.getContext(), R.string.login_exception_err);
            }
        }
    }

    /**
     * Read by autoLogin to decide whether to log in by itself. saveAccount and fillFromIntent set
     * it; onRestart, a manual pick from the drop-down and a failed lookup clear it; autoLogin
     * overwrites it from autoLoginKey.
     */
    private boolean autoLoginPending;

    /**
     * The account list loads in the background while autoLogin queries the DAO itself, so
     * autoLogin does not wait for accounts.
     */
    private void initLoginData() {
        loadAccounts();
        autoLogin();
    }

    /**
     * Picks the login type passed to xmAmazonLogin and getLoginToken. Country and server code come
     * from the core and fall back to stored settings; an empty server code is then looked up per
     * country. Server code "sh" gives 1. Otherwise region and which push entries still hold the
     * "androidErrorToken" default decide. Example: no code and country "CN" give 1; no code,
     * country "DE" and a non-Europe user give 3; a Europe user with both entries stored gives 2.
     */
    private int resolveLoginType() {
        boolean isEuropeUser = RegionUtil.getInstance().isEuropeUser(this);
        String loginCountry = xmSystem.xmGetUserLoginCountry();
        String serverCode = xmSystem.xmGetServerCode();

        if (!StringUtil.isNotEmpty(loginCountry)) {
            loginCountry = getSpString("keyCountryPolitical", "");
        }
        if (!StringUtil.isNotEmpty(serverCode)) {
            serverCode = getSpString("keyServerCodeDev", "");
            if (!StringUtil.isNotEmpty(serverCode)) {
                serverCode = getSpString("keycountry2servecode" + loginCountry, "");
            }
        }

        int type = -1;

        if (StringUtil.isNotEmpty(serverCode)) {
            if (serverCode.equals("sh")) {
                type = 1;
            } else {
                if (!isEuropeUser) {
                    type = 3;
                } else if (loginCountry.equals("CN")) {
                    if (getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("sp_key_gcm_token", "androidErrorToken").equals("androidErrorToken")) {
                        type = 3;
                    } else if (getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("sp_key_baidu_userid", "androidErrorToken").equals("androidErrorToken")) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                } else {
                    if (getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("sp_key_gcm_token", "androidErrorToken").equals("androidErrorToken")) {
                        type = 3;
                    } else if (getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("sp_key_baidu_userid", "androidErrorToken").equals("androidErrorToken")) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                }
            }
        } else {
            // With no server code, an empty or "CN" country gives 1 before the region is
            // consulted.
            if (!StringUtil.isNotEmpty(loginCountry)) {
                type = 1;
            } else if (loginCountry.equals("CN")) {
                type = 1;
            } else if (!isEuropeUser) {
                type = 3;
            } else if (getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("sp_key_gcm_token", "androidErrorToken").equals("androidErrorToken")) {
                type = 3;
            } else if (getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("sp_key_baidu_userid", "androidErrorToken").equals("androidErrorToken")) {
                type = 1;
            } else {
                type = 2;
            }
        }
        return type;
    }

    /**
     * Type 1 sends the fixed string "xgToken", type 2 the stored sp_key_gcm_token, type 3 the
     * stored user id and channel id joined as "id/channel". Any other type, including the -1 start
     * value, gives null. Missing entries read as "androidErrorToken", so type 3 can send
     * "androidErrorToken/androidErrorToken".
     */
    private String getLoginToken(int type) {
        String token = null;
        String gcmToken = getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("sp_key_gcm_token", "androidErrorToken");
        String baiduId = getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("sp_key_baidu_userid", "androidErrorToken");
        String baiduChannelId = getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("sp_key_baidu_channelid", "androidErrorToken");
        switch (type) {
            case 1:
                token = "xgToken";
                break;
            case 2:
                token = gcmToken;
                break;
            case 3:
                token = baiduId + "/" + baiduChannelId;
                break;
        }
        return token;
    }

    /**
     * Finds and wires every view. The background video and its overlay views are looked up only
     * when BrandUtils.isPelrelioChinese is true, so videoView stays null otherwise. The clear and
     * spinner listeners read accountText only when clicked, so it is fine that accountText is
     * found after they are set.
     */
    private void initViews() {
        if (getWindow().getAttributes().softInputMode == 0) {
        }
        if (BrandUtils.isPelrelioChinese(this)) {
            videoView = findViewById(R.id.login_video);
            videoView.getHolder().setKeepScreenOn(true);
            videoView.getHolder().addCallback(new VideoSurfaceCallback());
            alphaView = findViewById(R.id.view_alpha_view);
            bottomLayout = findViewById(R.id.lin_bottom);
        }

        demoLoginLayout = findViewById(R.id.demo_login);
        // The demo entry is always hidden; the local-login entry is shown and hidden by the
        // five-tap gesture on R.id.tap.
        demoLoginLayout.setVisibility(View.GONE);
        localLoginLayout = findViewById(R.id.local_login);



        bindClick(R.id.tap);
        loginButton = (Button) bindClick(R.id.btn_login_login);
        // Starts disabled; the password watcher enables it once the password reaches 6 characters.
        loginButton.setClickable(false);
        bindClick(R.id.btn_login_experience);
        bindClick(R.id.btn_local_login);
        bindClick(R.id.btn_login_register);
        bindClick(R.id.btn_login_forget_psw);

        bindClick(R.id.btn_login_problem_feedback);
        showPasswordView = bindClick(R.id.cb_see_psw);
        //账号清除按钮
        clearButton = findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountText.setText("");
                passwordText.setText("");

            }
        });
        // account spinner
        accountSpinner = findViewById(R.id.account_spinner);
        accountSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With text already typed, the adapter's filter is run with no constraint and the
                // adapter reattached before the list opens; with an empty field, or before
                // loadAccounts has built an adapter, the list is opened as it is.
                if (accountAdapter != null && StringUtil.isNotEmpty(accountText.getText().toString())) {
                    accountAdapter.getFilter().filter(null);
                    accountText.setAdapter(accountAdapter);
                    accountText.showDropDown();
                } else {
                    accountText.showDropDown();
                }
            }
        });


        passwordText = findViewById(R.id.et_login_password);
        showPassword = false;
        // showPassword was just set false, so the masked input type is always the starting state.
        if (showPassword) {
            passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordText.addTextChangedListener(new TextWatcher() {
            // appended holds what the user typed after an autofilled password; previous holds the
            // password text just before that edit.
            private String appended = "";
            private String previous = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only while suppressTextWatcher is set (right after an autofill) is the old text
                // recorded, so the new keystrokes can be isolated below.
                if (suppressTextWatcher) {
                    previous = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (suppressTextWatcher) {
                    String current = s.toString();
                    // Only a pure append is captured. If the user deletes or edits inside the
                    // autofilled text, current no longer starts with previous, appended stays
                    // empty and the field ends up cleared. Example: autofill "secret12" and typing
                    // "x" gives current "secret12x" and appended "x".
                    if (current.startsWith(previous)) {
                        appended = current.substring(previous.length(), current.length());
                    }
                }
                // This 6-character rule is the only password gate before login.
                if (s.length() >= 6) {
                    loginButton.setClickable(true);
                    loginButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button));
                } else {
                    loginButton.setClickable(false);
                    loginButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button_disable));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (suppressTextWatcher) {
                    // The flag is lowered before s.clear() and s.append(), whose change events
                    // re-enter this watcher; with the flag already false, those nested calls only
                    // move the cursor. The first keystroke after an autofill therefore replaces
                    // the saved password with just what was typed, and the eye icon returns.
                    suppressTextWatcher = false;
                    s.clear();
                    s.append(appended);
                    appended = "";
                    if (s instanceof Spannable) {
                        Selection.setSelection(s, s.length());
                    }
                    showPasswordView.setVisibility(View.VISIBLE);
                } else {
                    // Keeps the cursor at the end after every ordinary edit.
                    if (s instanceof Spannable) {
                        Selection.setSelection(s, s.length());
                    }
                }
            }
        });

        accountText = findViewById(R.id.et_login_account);
        // The clear button shows only while the account field has both focus and text.
        accountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(accountText.getText().toString())) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        accountText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                    }
                }
                return false;
            }
        });
        accountText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen name is looked up again in the DAO so its saved password fills in;
                // auto login is turned off because the user picked the account by hand.
                TextView account = view.findViewById(R.id.tv_account);
                fillAccountByName(account.getText().toString());
                autoLoginPending = false;
                // editable stays null when the field lacks focus, and a null instanceof test is
                // false, so the cursor moves only for a focused field.
                Editable editable = null;
                if (accountText.isFocused()) {
                    editable = accountText.getText();
                }
                if (editable instanceof Spannable) {
                    Selection.setSelection(editable, editable.length());
                }
                hideSoftKeyboard();
            }
        });
        accountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    if (accountText.hasFocus()) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
                // account edited after auto fill: clear the filled password
                if (suppressTextWatcher) {
                    // Relies on the flag that fillAccountByName and fillFromIntent raise; lowering
                    // it afterwards means only the first account edit clears the password.
                    passwordText.setText("");
                    suppressTextWatcher = false;
                }
            }
        });
    }

    /**
     * True from an autofill of the password until the first edit of either field; both field
     * watchers read and lower it.
     */
    private boolean suppressTextWatcher;

    /**
     * 填充account数据
     *
     * @param accountName
     * @return true：通过accountName获取账号密码信息成功，且将密码和账号的editText显示真实数据
     */
    private boolean fillAccountByName(String accountName) {
        // Matches case-insensitively against a fresh DAO query rather than accounts, so it works
        // before loadAccounts finishes; accountDao must be non-null. On the first match it writes
        // accountName as given, masks the password and hides the eye icon before filling the
        // stored password. A null list or no match gives false and leaves the fields alone.
        boolean found = false;
        List<DbXmAccount> list = accountDao.queryForAllAccount();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUserName().toLowerCase().equals(accountName.toLowerCase())) {
                    accountText.setText(accountName);
                    passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordView.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                    showPasswordView.setVisibility(View.INVISIBLE);
                    String password = list.get(i).getPassword();
                    // The flag is lowered while setText runs so the fill is not treated as a user
                    // edit, then raised so the next edit in either field is.
                    suppressTextWatcher = false;
                    passwordText.setText(password);
                    suppressTextWatcher = true;
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    /**
     * Does nothing without a DAO or an account list. An exact, case-sensitive name match updates
     * that row's password; otherwise a new row is inserted with the user id from xmGetCurAccount.
     * Finally raises autoLoginPending.
     */
    private void saveAccount(int id, String username, String password) {
        if (accountDao == null) {
            return;
        }
        if (accounts == null) {
            queryAccounts();
        }
        if (accounts == null) {
            return;
        }
        DbXmAccount existedAccount = null;
        for (DbXmAccount account : accounts) {
            if (account.getUserName().equals(username)) {
                existedAccount = account;
                break;
            }
        }
        if (existedAccount != null) {
            existedAccount.setUserName(username);
            existedAccount.setPassword(password);
            accountDao.updateAccount(existedAccount);
        } else {
            DbXmAccount account = new DbXmAccount(username, password, 1,
                    xmSystem.xmGetCurAccount().getmUserId());
            accountDao.insertAccount(account);
        }
        autoLoginPending = true;
    }

    /**
     * Clears any earlier cancel and queues message 2 after delay ms; LoginHandlerCallback then
     * calls loginDemo.
     */
    private void postDemoLogin(long delay) {
        cancelled = false;
        messageHandler.sendEmptyMessageDelayed(2, delay);
    }

    private class CancelDialogListener implements LoadingDialog.CancelListener {

        @Override
        public void onCancel(LoadingDialog dialog) {
            cancelled = true;
        }
    }

    /**
     * Ties the player's lifetime to the surface: a new MediaPlayer is made each time the surface
     * is created and released when it is destroyed.
     */
    private class VideoSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                playVideo();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    // release() follows stop() to free the player; the field keeps the released
                    // object until the next surfaceCreated replaces it.
                    mediaPlayer.release();
                }
                catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plays the asset muted and looping on videoView's surface. The descriptor is closed once
     * setDataSource returns, which MediaPlayer allows. prepare() is synchronous, so the calling
     * thread waits until the file is ready.
     */
    private void playVideo() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        AssetFileDescriptor fileDescriptor = getAssets().openFd(videoFileName);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                fileDescriptor.getStartOffset(), fileDescriptor.getLength());
        fileDescriptor.close();
        mediaPlayer.setDisplay(videoView.getHolder());
        mediaPlayer.setLooping(true);
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    /**
     * True for 2.5 s after a back press; a second press inside that time exits the app.
     */
    private boolean exitPending = false;

    /**
     * Uptimes of the last five taps on R.id.tap, oldest first; zeros until five taps have been
     * made.
     */
    private long[] tapTimes = new long[5];

    private void onTapLogo() {
        // 在 1 秒内点击 5 次
        System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
        tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
        // The oldest of the five taps must be no more than 1000 ms before now. Example: taps at
        // 100, 300, 500, 700 and 900 ms give tapTimes[0] = 100 ≥ 900 − 1000, so the entry toggles;
        // five taps spread over 1.2 s do not. The array is zeroed before toggling, so the next
        // toggle needs five fresh taps.
        if (tapTimes[0] >= SystemClock.uptimeMillis() - 1000) {
            if (localLoginLayout.getVisibility() == View.VISIBLE) {
                // 已经是显示状态，隐藏
                tapTimes = new long[5];
                hideLocalLogin();
            } else {
                // 显示隐藏的入口
                tapTimes = new long[5];
                showLocalLoginLayout();
            }
        }
    }

    /**
     * Starts the log upload service, builds notifyService for the stored country or "CN", and
     * installs handlerCallback before anything can post to messageHandler. If the core already has
     * an account it goes straight to the main screen. Otherwise, with location permission, the
     * init service starts and saved accounts load, unless AppConstants.panoIndex is 2. Without
     * that permission nothing loads here, and the buttons request it later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, XmLogUploadService.class));
        String country = getSharedPreferences("SHAREDPERENCES_NAME", 0).getString("keyCountryPolitical", "");
        notifyService = NotifyServiceProxy.getInstance(this, TextUtils.isEmpty(country) ? "CN" : country);
        networkUtil = new NetworkUtil(this);
        setHandlerCallback(handlerCallback);

        if (BrandUtils.isPelrelioChineseLocale(this)) {
            setContentView(R.layout.activity_login_v2);
        } else {
            setContentView(R.layout.activity_login_custom);
        }
        accountDao = DaoManager.getAccountDao(this);
        initViews();

        if(xmSystem.xmGetCurAccount()!=null)
        {
            goToMain();
        }
        else
        {
            registerListener(this);
            if(PermissionUtil.hasPermission(this, PermissionUtil.Type.Location))
            {
                startService(new Intent(this, XmInitMsgService.class));
                if(AppConstants.panoIndex==2) {
                    XmLog.debug("TestService","@LoginActivity==bindService==");
                }
                else
                {
                    initLoginData();
                }
            }

        }
    }

    /**
     * Undoes the registerListener call made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListener(this);
    }

    /**
     * The first back press shows a warning and opens a 2.5 s window; a second press inside it
     * exits the app, unless goToMain has already run. Every press restarts the timer. Returning
     * true consumes every key-up, not only back.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending && !navigating) {
                appManager.exitApp();
            }
            ToastUtils.show(this, getResources().getString(R.string.exit_warn));
            exitPending = true;
            backPressTimer.stop();
            backPressTimer.start(2500L, false);
        }
        return true;
    }

    /**
     * Lowers exitPending when the 2.5 s window started in onKeyUp runs out.
     */
    BackPressTimer backPressTimer = new BackPressTimer(false) {

        @Override
        public void onTimeout() {
            exitPending  = false;
        }
    };

    /**
     * setIntent makes goToMain forward the new intent's "detail" extra instead of the one from
     * launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (xmSystem.xmGetCurAccount() != null) {
            goToMain();
       }

    }

    /**
     * Returning to this screen does not start auto login again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        autoLoginPending = false;
    }

    @Override
    protected void onResume() {
        if (showDialogOnResume) {
            upgradeDialog.show();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private NetworkUtil networkUtil;

    /**
     * Reverse of hideLocalLogin, growing the scale from 0 to 1. The view is made visible before
     * the animation starts so the growth is drawn; nothing happens when the entry is already
     * visible or an animation is in progress.
     */
    private void showLocalLoginLayout() {
        if (showAnimator == null) {
            PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
            PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);
            showAnimator = ValueAnimator.ofPropertyValuesHolder(pvh1, pvh2);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float scaleX = (Float) animation.getAnimatedValue("scaleX");
                    Float scaleY = (Float) animation.getAnimatedValue("scaleY");
                    localLoginLayout.setScaleX(scaleX);
                    localLoginLayout.setScaleY(scaleY);
                }
            });
            showAnimator.setInterpolator(new DecelerateInterpolator(2f));
            showAnimator.setDuration(500);
            showAnimator.setTarget(localLoginLayout);
        }
        if (!showAnimator.isStarted() && !showAnimator.isRunning()) {
            if (localLoginLayout.getVisibility() != View.VISIBLE) {
                localLoginLayout.setVisibility(View.VISIBLE);
                showAnimator.start();
            }
        }
    }

    /**
     * Launches RegResetPswActivity with tag 2; request code 100 brings its result back to
     * onActivityResult, where result 101 logs in with the returned account.
     */
    private void openRegister() {
        Intent intent = new Intent(this, RegResetPswActivity.class);
        intent.putExtra("tag", 2);
        startActivityForResult(intent, 100);
        startActivityAnim();
    }

    /**
     * One settings dialog is reused and only its message changes. Its single button opens the
     * app's system settings, and touching outside does not close it.
     */
    private void showPermissionDialog(int msgId) {
        if (settingsDialog == null) {
            settingsDialog = new ConfirmDialog(this);
            settingsDialog.setPositiveButton(R.string.go_to_settings, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    SystemUtil.openAppSettings(LoginActivity.this);
                }
            });
            settingsDialog.hideCancelButton();
            settingsDialog.setCanceledOnTouchOutside(false);
        }
        settingsDialog.setMessage(msgId);
        settingsDialog.show();
    }

    /**
     * Builds a new dialog on each call; back does not close it and it has no cancel button, so the
     * market button is its only action.
     */
    private void showUpgradeDialog(String title, String content) {
        hideLoading();
        upgradeDialog = new ConfirmDialog(this);
        upgradeDialog.setCancelable(false);
        upgradeDialog.hideCancelButton();
        upgradeDialog.setDialogTitle(title)
                .setMessage(content)
                .setPositiveButton(getResources().getString(R.string.upgrade_app_yes), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        UpgradeUtil.openMarket(getContext());
                    }
                });
        upgradeDialog.show();
    }

    /**
     * Same launch as openRegister but with tag 1; a 101 result is handled the same way.
     */
    private void openForgetPassword() {
        Intent intent = new Intent(this, RegResetPswActivity.class);
        intent.putExtra("tag", 1);
        startActivityForResult(intent, 100);
        startActivityAnim();
    }

    //检测通过会登陆
    private void loginWithInput() {

        if (validateInput()) {
            showLoading(cancelListener);
            // The account is lowercased before sending, so saveAccount later stores and matches
            // the lowercase form.
            final String account = accountText.getText().toString().toLowerCase();
            String password = passwordText.getText().toString();
            XmLogger.begin(LogModule.Login, new KeyValue[]{
                    new KeyValue("username", account)
                    ,new KeyValue("log","#user click login begin!")});
            login(account, password);
        }
    }

    /**
     * Lowers cancelled, then sends what 0 with the credentials after delay ms. The message is
     * obtained from handler but sent through messageHandler, and sending sets its target to
     * messageHandler, so LoginHandlerCallback receives it and calls amazonLogin.
     */
    private void postLogin(final String account, final String passwd, long delay) {
        cancelled = false;
        Credentials credentials = new Credentials(account, passwd);
        Message msg = handler.obtainMessage(0);
        msg.obj = credentials;
        messageHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * First account attempt after 20 ms, through the same path that retries use.
     */
    private void login(final String account, String passwd) {
        postLogin(account, passwd, 20);
    }
    /**
     * Resumes the action whose request code onClick used: 1001 demo, 1003 register, 1004 forgot
     * password, 1016 account login. 1002 is the location step of account login and chains on to
     * the phone request with 1016. 1005 only starts the init service, so local login runs on the
     * next tap. A denial does nothing.
     */
    @Override
    public void onPermissionResult(boolean isGranted, int permissionType) {
        switch (permissionType) {
            case 1001:
                if (isGranted) {
                    startService(new Intent(this, XmInitMsgService.class));
                    showLoading(cancelListener);
                    scheduleDemoLogin();
                }
                break;
            case 1002:
                if (isGranted) {
                    requestPermission(this, PermissionUtil.Type.Phone,
                            1016);
                }
                break;
            case 1003:
                if (isGranted) {
                    startService(new Intent(this, XmInitMsgService.class));
                    openRegister();
                }
                break;
            case 1004:
                if (isGranted) {
                    startService(new Intent(this, XmInitMsgService.class));
                    openForgetPassword();
                }
                break;
            case 1005:
                if (isGranted) {
                    startService(new Intent(this, XmInitMsgService.class));
                }
                break;
            case 1016:
                if (isGranted) {
                    startService(new Intent(this, XmInitMsgService.class));
                    loginWithInput();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps 102, 104 and 1201 to toasts and returns true for them, which callers treat as final.
     * Any other code returns false with no toast.
     */
    @Override
    public boolean handleError(int errId, int errCode) {
        boolean handled = true;
        switch (errCode) {
            case 102:
                ToastUtils.show(this, R.string.the_account_is_not_exist);
                break;
            case 104:
                ToastUtils.show(this, R.string.incorrect_password);
                break;
            case 1201:
                ToastUtils.show(this, R.string.this_account_has_been_logged_on_another_device);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    // 注册成功后带回账号密码并自动登录
    private void fillFromIntent(Intent intent) {
        // Reads the account and password extras from the returned intent and fills them the way
        // fillAccountByName does. Login starts at once when both are non-blank.
        autoLoginPending = true;
        String account = intent.getStringExtra("INTENT_KEY_STRING");
        accountText.setText(account);
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPasswordView.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
        showPasswordView.setVisibility(View.INVISIBLE);
        suppressTextWatcher = false;
        String password = intent.getStringExtra("INTENT_KEY_REGISTER_SUC_PASSWORD");
        passwordText.setText(password);
        suppressTextWatcher = true;
        if (StringUtil.isNotEmpty(accountText.getText().toString().trim())
                && StringUtil.isNotEmpty(passwordText.getText().toString().trim())) {
            showLoading(cancelListener);
            XmLogger.begin(LogModule.Login, new KeyValue[]{
                    new KeyValue("username", accountText.getText().toString())
                    , new KeyValue("log", "#auto login begin!")});
            login(accountText.getText().toString(), passwordText.getText().toString());
        }
    }

    /**
     * Only request 100 with result 101 acts. The fill is posted to uiHandler, so it runs after
     * this callback returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case 101:
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                fillFromIntent(data);
                            }
                        });
                        break;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The login, register, forgot-password, demo and local buttons all need location permission
     * first, and account login also needs phone permission. When SystemUtil.isMiui() is true, a
     * settings dialog replaces the runtime request. The request codes tie each request to its
     * follow-up in onPermissionResult.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        boolean hasPermission;
        switch (v.getId()) {
            case R.id.cb_see_psw:
                // Toggles between masked and visible input and swaps the eye icon to match.
                if (showPassword) {
                    v.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                    passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPassword = false;
                } else if (!showPassword) {
                    v.setBackground(getResources().getDrawable(R.drawable.showpsw));
                    passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPassword = true;
                }
                break;

            case R.id.btn_login_login: // Login
                hasPermission = PermissionUtil.hasPermission(this,
                        PermissionUtil.Type.Location);
                if (hasPermission) {
                    boolean hasPermissionPhone = PermissionUtil
                            .hasPermission(this, PermissionUtil.Type.Phone);
                    if (hasPermissionPhone) {
                        // For account login the init service starts only when isMiui is true and
                        // the core is not inited; the other buttons start it whenever the core is
                        // not inited.
                        if(SystemUtil.isMiui()&&!xmSystem.isInited()) {
                            startService(new Intent(this, XmInitMsgService.class));
                        }
                        loginWithInput();
                    } else {
                        if(SystemUtil.isMiui()) {
                            showPermissionDialog(R.string.miui_permission_ask_tip);
                        }
                        else {
                            requestPermission(this, PermissionUtil.Type.Phone,
                                    1016);
                        }
                    }
                } else {
                    if(SystemUtil.isMiui()) {
                        showPermissionDialog(R.string.miui_permission_ask_tip);
                    }
                    else {
                        requestPermission(this, PermissionUtil.Type.Location,
                                1002);
                    }
                }
                break;
            case R.id.btn_login_register: ////注册功能 Register
                hasPermission = PermissionUtil.hasPermission(this,
                        PermissionUtil.Type.Location);
                if (hasPermission) {
                    if(!xmSystem.isInited()){startService(new Intent(this, XmInitMsgService.class));}
                    openRegister();
                } else {
                    if(SystemUtil.isMiui()) {
                        showPermissionDialog(R.string.permission_location);
                    }
                    else {
                        requestPermission(this, PermissionUtil.Type.Location,
                                1003);
                    }
                }
                break;
            case R.id.btn_login_forget_psw: ///忘记密码 reset password
                hasPermission = PermissionUtil.hasPermission(this,
                        PermissionUtil.Type.Location);
                if (hasPermission) {
                    if(!xmSystem.isInited()){startService(new Intent(this, XmInitMsgService.class));}
                    openForgetPassword();
                } else {
                    if(SystemUtil.isMiui()) {
                        showPermissionDialog(R.string.permission_location);
                    }
                    else {
                        requestPermission(this, PermissionUtil.Type.Location,
                                1004);
                    }
                }
                break;

            case R.id.btn_login_experience: // Experiencing
                hasPermission = PermissionUtil.hasPermission(this,
                        PermissionUtil.Type.Location);
                if (hasPermission) {
                    if(!xmSystem.isInited()){startService(new Intent(this, XmInitMsgService.class));}
                    showLoading(cancelListener);
                    scheduleDemoLogin();
                } else {
                    if(SystemUtil.isMiui()) {
                        showPermissionDialog(R.string.permission_location);
                    }
                    else {
                        requestPermission(this, PermissionUtil.Type.Location,
                                1001);
                    }
                }
                break;
            case R.id.btn_local_login:
                hasPermission = PermissionUtil.hasPermission(this,
                        PermissionUtil.Type.Location);
                if (hasPermission) {
                    if(!xmSystem.isInited()){startService(new Intent(this, XmInitMsgService.class));}
                    localLogin();
                } else {
                    if(SystemUtil.isMiui()) {
                        showPermissionDialog(R.string.permission_location);
                    }
                    else {
                        requestPermission(this, PermissionUtil.Type.Location,
                                1005);
                    }
                }
                break;
            case R.id.btn_login_problem_feedback: //问题反映 Feedback
                startActivity(new Intent(this, ActivityProblemFeedback.class));
                startActivityAnim();
                break;

            case R.id.tap:
                onTapLogo();
                break;
        }
    }
}
