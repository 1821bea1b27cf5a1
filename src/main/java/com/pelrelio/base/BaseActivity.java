/*
 * Base of every screen. Each screen joins the shared AppManager in onCreate and leaves it in
 * onDestroy, while a static count of started screens answers isAppVisible. sharedPrefs is only set
 * in onCreate, so subclasses must call super.onCreate before reading preferences. Clicks flow from
 * bindClick to onClick to handleViewClick, which subclasses override. Each screen has one loading
 * dialog, created on first use and reused. Showing and hiding are posted to the main thread so any
 * thread may call them. Permission answers go to the listener given with the latest request.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.listener.ActionListener;
import com.pelrelio.myutil.permission.PermissionResultListener;
import com.pelrelio.myutil.permission.PermissionUtil;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.HandlerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. It hands the SDK, the app's preferences and main-thread handlers to the
 * screens, binds clicks to the screen's hook, and shows titles, loading dialogs, permission
 * requests and transitions.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Keeps the open screens, so the app can be left from any of them.
     */
    public static class AppManager {
        /**
         * Held in one static instance, so it lists the open screens of the whole process, in the
         * order they were created.
         */
        private final List<Activity> activities = new ArrayList<>();

        void add(Activity activity) {
            activities.add(activity);
        }

        void remove(Activity activity) {
            activities.remove(activity);
        }

        public void exitApp() {
            // Loops over a copy so that removals during the loop can't disturb the iteration.
            for (Activity activity : new ArrayList<>(activities)) {
                activity.finish();
            }
        }
    }

    /**
     * One per process, reached from every screen through appManager.
     */
    private static final AppManager APP_MANAGER = new AppManager();
    /**
     * Screens between onStart and onStop.
     */
    private static int visibleCount;

    /**
     * Set in a field initializer, so the SDK is available before onCreate runs.
     */
    protected IXmSystem xmSystem = XmSystemProvider.getSystem();

    /**
     * The "SHAREDPERENCES_NAME" file that LoginStateListener and the services write; set in
     * onCreate.
     */
    protected SharedPreferences sharedPrefs;

    /**
     * Posts to the main thread, whatever thread the code that uses it runs on.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());

    private HandlerManager.MessageCallback messageCallback;
    /**
     * Hands its messages to the callback given to setHandlerCallback, on the main thread.
     */
    protected Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // With no callback set, or one that declines, the message counts as unhandled.
            return messageCallback != null && messageCallback.handleMessage(BaseActivity.this, msg);
        }
    });

    protected AppManager appManager = APP_MANAGER;

    private PermissionResultListener permissionListener;
    private LoadingDialog loadingDialog;

    public static boolean isAppVisible() {
        // Going from screen A to screen B runs B's onStart before A's onStop, so the count stays
        // at 1 or more and the app doesn't look hidden in between.
        return visibleCount > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is MODE_PRIVATE; before this line sharedPrefs is null.
        sharedPrefs = getSharedPreferences("SHAREDPERENCES_NAME", 0);
        appManager.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        visibleCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        visibleCount--;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appManager.remove(this);
        // Dismissed here so no dialog outlives its screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public Context getContext() {
        return this;
    }

    protected <T> void setHandlerCallback(HandlerManager.MessageCallback<T> callback) {
        messageCallback = callback;
    }

    /**
     * The screen's handler of SDK errors. The screens handle their errors in their handleError
     * overrides, so nothing is kept.
     */
    protected void setActionListener(ActionListener listener) {
    }

    protected void registerListener(Object listener) {
    }

    protected void unregisterListener(Object listener) {
    }

    // permissions

    /**
     * Asks for the permissions of the type; the answer comes to listener.onPermissionResult with
     * requestCode.
     */
    protected void requestPermission(PermissionResultListener listener, PermissionUtil.Type type, int requestCode) {
        // Only the latest listener is kept: a second request before the first answer replaces it,
        // and the answer carries requestCode to tell them apart.
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, type.getPermissions(), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result counts as denied, which happens when a request is cancelled. Any single
        // denial makes the whole answer false; for example, [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (permissionListener != null) {
            permissionListener.onPermissionResult(granted, requestCode);
        }
    }

    // clicks

    /**
     * Finds the view and sends its clicks to onClick.
     */
    protected View bindClick(int id) {
        // The id must be in the current layout; a missing one makes setOnClickListener fail on
        // null.
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * A click goes to the screen's hook, handleViewClick.
     */
    @Override
    public void onClick(View v) {
        handleViewClick(v.getId());
    }

    protected void handleViewClick(int viewId) {
    }

    // titles

    /**
     * Writes the title of the title bar (common_title_bar) and binds its back button.
     */
    protected void setBarTitle(String title) {
        // The title bar is optional; the text is set and the back button bound only when the views
        // exist.
        TextView titleView = (TextView) findViewById(R.id.tv_bar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (findViewById(R.id.btn_bar_back) != null) {
            bindClick(R.id.btn_bar_back);
        }
    }

    protected void setBarTitle(int resId) {
        setBarTitle(getString(resId));
    }

    // error hook: not handled unless a screen overrides it

    public boolean handleError(int errId, int errCode) {
        // Returning false means not handled; an override returns true for the errors it takes.
        return false;
    }

    // loading dialog: callable from any thread

    private void openLoading(final String message, final boolean cancelable, final LoadingDialog.CancelListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing screen gets no dialog, so none is shown on a screen that is going
                // away.
                if (isFinishing()) {
                    return;
                }
                // One dialog per screen is reused, and each call overwrites its message,
                // cancelability and cancel listener.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(BaseActivity.this);
                }
                loadingDialog.setMessage(message);
                loadingDialog.setCancelable(cancelable);
                loadingDialog.setCancelListener(listener);
                loadingDialog.show();
            }
        });
    }

    protected void showLoading() {
        // The cast picks the listener overload: the default message, cancelable, with no cancel
        // listener.
        showLoading((LoadingDialog.CancelListener) null);
    }

    protected void showLoading(LoadingDialog.CancelListener listener) {
        openLoading(getString(R.string.base_loading), true, listener);
    }

    /**
     * The third argument is not used (every caller passes 0).
     */
    public void showLoading(int msgRes, boolean cancelable, int unused) {
        openLoading(getString(msgRes), cancelable, null);
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding before any dialog was shown does nothing.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    protected void hideLoading(LoadingDialog.CancelListener listener) {
        // The listener is ignored; this behaves exactly like hideLoading().
        hideLoading();
    }

    /**
     * A confirm dialog, not yet shown. Null button texts keep OK and Cancel.
     */
    protected ConfirmDialog createConfirmDialog(int titleRes, int msgRes, Integer confirmRes, Integer cancelRes,
                                                ConfirmDialog.ConfirmListener confirmListener,
                                                ConfirmDialog.CancelListener cancelListener) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setDialogTitle(titleRes)
                .setPositiveButton(confirmRes != null ? confirmRes : R.string.base_dialog_ok, confirmListener)
                .setNegativeButton(cancelRes != null ? cancelRes : R.string.base_dialog_cancel, cancelListener)
                .setMessage(msgRes);
        return dialog;
    }

    protected void showTip(String tip) {
        ToastUtils.show(this, tip);
    }

    // preferences

    protected String getSpString(String key, String defValue) {
        return sharedPrefs.getString(key, defValue);
    }

    public HighLight getHighLight() {
        return new HighLight(this);
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        return sharedPrefs.getBoolean(key, defValue);
    }

    public void putBooleanPref(String key, boolean value) {
        // apply writes to disk in the background; the new value can be read back right away.
        sharedPrefs.edit().putBoolean(key, value).apply();
    }

    protected void jumpToActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
        // The enter transition follows startActivity so it applies to the screen being opened.
        startActivityAnim();
    }

    // keyboard and status bar

    protected void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        // With nothing focused, the decor view's window token is used so the keyboard can still be
        // closed.
        hideSoftInput(focus != null ? focus : getWindow().getDecorView());
    }

    protected void setStatusBarVisible(boolean visible) {
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // transitions: enter after starting a screen, exit after finishing one

    protected void startActivityAnim() {
        overridePendingTransition(R.anim.base_slide_in_right, R.anim.base_slide_out_left);
    }

    protected void playExitAnim() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
