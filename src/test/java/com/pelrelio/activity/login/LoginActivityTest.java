/*
 * Runs the login screen under Robolectric and checks each of its jobs as the user meets them:
 * typing and clicking, then reading the latest toast, dialog or started activity. start builds the
 * screen, and settle advances the main looper, runs started services and gives background threads
 * a moment, so asynchronous work finishes before any assertion. waitFor repeats settle for steps
 * that take longer. NotifyStubServer is started for the feedback and upgrade tests and stopped in
 * finally blocks, so a failed assertion does not leave it running. nextActivity consumes the queue
 * entry it reads, so each test checks a started screen only once.
 */
package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.FreshApp;
import com.pelrelio.R;
import com.pelrelio.StartApp;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.db.DaoManager;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.stub.notify.NotifyStubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Each job of the login screen as a user does it: type, click, then read the toast or the next screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A JUnit rule wrapping every test; its static helpers newProcess and replaceCall are used
     * below.
     */
    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so only a test that denies these permissions again goes through the
     * request flow.
     */
    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // the phone knows where it is
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
    }

    @Test
    public void cloudLoginSavesTheAccountAndLogsInByItselfNextStart() throws Exception {
        LoginActivity login = start();
        // The account is typed in mixed case and stored in lower case.
        logIn(login, "Alice@Example.com", "alice123");
        assertEquals(V2MainActivity.class.getName(), nextActivity(login));
        List<DbXmAccount> saved = DaoManager.getAccountDao(app).queryForAllAccount();
        assertEquals("alice@example.com", saved.get(0).getUserName());

        // After a new process, the new screen fills in the saved account and moves on to the main
        // screen without any click.
        FreshApp.newProcess();
        LoginActivity again = start();
        assertEquals("alice@example.com", text(again, R.id.et_login_account));
        assertEquals(V2MainActivity.class.getName(), nextActivity(again));
    }

    @Test
    public void aFirstLoginAsksForLocationThenPhone() throws Exception {
        // Undoes the grants made in the @Before method, so the login has to ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = start();
        logIn(login, "bob@example.com", "bob12345");
        // grantAsked asserts the latest request code, so the two requests must arrive in this
        // order, each answered before the next one appears.
        grantAsked(login, 1002);
        grantAsked(login, 1016);
        settle();
        assertEquals(V2MainActivity.class.getName(), nextActivity(login));
    }

    @Test
    public void wrongPasswordUnknownAccountAndBadFormatAreToasted() throws Exception {
        LoginActivity login = start();
        logIn(login, "alice@example.com", "wrong-password");
        // Each failure toasts its own message and the screen stays put, as the null next activity
        // at the end shows.
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        logIn(login, "nobody@example.com", "alice123");
        assertEquals("The account does not exist", ShadowToast.getTextOfLatestToast());
        logIn(login, "alice-at-example", "alice123");
        assertEquals("Please enter a valid e-mail address or phone number", ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity(login));
    }

    @Test
    public void noSavedAccountStartsNoLogin() throws Exception {
        // Preferences name an account and ask for auto-login, but the account database has no such
        // row, so the screen must neither fill in the account nor log in.
        app.getSharedPreferences("SHAREDPERENCES_NAME", 0).edit()
                .putString("SP_KEY_LAST_LOGIN_ACCOUNT", "gone@example.com")
                .putBoolean("SP_KEY_AUTO_LOGIN", true).commit();
        LoginActivity login = start();
        assertEquals("", text(login, R.id.et_login_account));
        assertNull(nextActivity(login));
        assertNull(XmSystemProvider.getSystem().xmGetCurAccount());
    }

    @Test
    public void demoLogin() throws Exception {
        LoginActivity login = start();
        // The experience button logs in without any typed account.
        login.findViewById(R.id.btn_login_experience).performClick();
        settle();
        assertEquals(V2MainActivity.class.getName(), nextActivity(login));
    }

    @Test
    public void localLoginAfterFiveTapsOnTheLogo() throws Exception {
        LoginActivity login = start();
        // The local-login area becomes visible only after five taps on the logo.
        for (int i = 0; i < 5; i++) {
            login.findViewById(R.id.tap).performClick();
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.local_login).getVisibility());
        login.findViewById(R.id.btn_local_login).performClick();
        settle();
        assertEquals(V2MainActivity.class.getName(), nextActivity(login));
    }

    /** A refusal such as a wrong password is told once, not asked again. */
    @Test
    public void refusedLocalLoginIsNotRetried() throws Exception {
        // A one-element array serves as a counter that the lambda can change.
        final int[] tries = {0};
        // The replaced xmLocalLogin counts its calls and answers each one with an error through
        // the listener passed as its first argument; the error carries the call count and code
        // 104.
        FreshApp.replaceCall(XmSystemProvider.getSystem(), "xmLocalLogin", args -> {
            tries[0]++;
            ((OnXmListener<?>) args[0]).onErr(new XmErrInfo(tries[0], 104));
        });
        LoginActivity login = start();
        for (int i = 0; i < 5; i++) {
            login.findViewById(R.id.tap).performClick();
        }
        login.findViewById(R.id.btn_local_login).performClick();
        settle();
        // A single call proves the refusal was not retried; the toast shows the incorrect-password
        // text and the latest dialog is closed.
        assertEquals(1, tries[0]);
        assertEquals(app.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savedAccountsDropDownFillsAndDeletes() throws Exception {
        // Two saved accounts, listed in the drop-down with bob at row 0 and carol at row 1, as the
        // assertions expect.
        DaoManager.getAccountDao(app).insertAccount(new DbXmAccount("bob@example.com", "bob12345", 1, 1002));
        DaoManager.getAccountDao(app).insertAccount(new DbXmAccount("carol@example.com", "carol123", 1, 1003));
        LoginActivity login = start();
        login.findViewById(R.id.account_spinner).performClick();
        ListView rows = dropDown(login);
        // Picking row 1 fills both fields from carol's saved entry.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals("carol@example.com", text(login, R.id.et_login_account));
        assertEquals("carol123", text(login, R.id.et_login_password));

        login.findViewById(R.id.account_spinner).performClick();
        // The delete button in row 0 removes bob from the database, not just from the list.
        dropDown(login).getChildAt(0).findViewById(R.id.btn_account_delete).performClick();
        List<DbXmAccount> saved = DaoManager.getAccountDao(app).queryForAllAccount();
        assertEquals(1, saved.size());
        assertEquals("carol@example.com", saved.get(0).getUserName());
    }

    @Test
    public void showHidePasswordAndTheLoginButton() throws Exception {
        LoginActivity login = start();
        EditText password = (EditText) login.findViewById(R.id.et_login_password);
        password.setText("abc");
        // Three characters leave the login button unclickable, while six make it clickable.
        assertFalse(login.findViewById(R.id.btn_login_login).isClickable());
        password.setText("abcdef");
        assertTrue(login.findViewById(R.id.btn_login_login).isClickable());
        // Each tap on the check box switches the field between visible text and masked password
        // input types.
        login.findViewById(R.id.cb_see_psw).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        login.findViewById(R.id.cb_see_psw).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void registerReturnsTheNewAccountAndLogsIn() throws Exception {
        LoginActivity login = start();
        login.findViewById(R.id.btn_login_register).performClick();
        // Register opens RegResetPswActivity with tag 2; submitting an existing account toasts and
        // keeps that screen open.
        RegResetPswActivity register = submitRegResetPsw(login, 2, "alice@example.com", "secret99");
        assertEquals("This account already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        // The second submit reads the same pending request, because submitRegResetPsw only peeks
        // at it.
        register = submitRegResetPsw(login, 2, "erin@example.com", "secret99");
        // The finished screen's result is handed back to the login screen, which logs in with the
        // new account and saves it.
        returnResult(login, register);
        assertEquals(V2MainActivity.class.getName(), nextActivity(login));
        assertEquals("erin@example.com", DaoManager.getAccountDao(app).queryForAllAccount().get(0).getUserName());
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() throws Exception {
        LoginActivity login = start();
        login.findViewById(R.id.btn_login_forget_psw).performClick();
        // Forgot password opens the same screen with tag 1, and an unknown account is refused.
        RegResetPswActivity reset = submitRegResetPsw(login, 1, "nobody@example.com", "newpass1");
        assertEquals("The account does not exist", ShadowToast.getTextOfLatestToast());

        reset = submitRegResetPsw(login, 1, "bob@example.com", "newpass1");
        returnResult(login, reset);
        assertEquals(V2MainActivity.class.getName(), nextActivity(login));
        // After the reset and login, the saved password is the new one.
        assertEquals("newpass1", DaoManager.getAccountDao(app).queryForAllAccount().get(0).getPassword());
    }

    @Test
    public void problemFeedbackIsSentWithTheLog() throws Exception {
        NotifyStubServer server = NotifyStubServer.start(app);
        try {
            LoginActivity login = start();
            // The feedback screen is built from the captured intent, so it gets the extras the
            // login screen gave it.
            login.findViewById(R.id.btn_login_problem_feedback).performClick();
            Intent opened = shadowOf(login).getNextStartedActivity();
            assertEquals(ActivityProblemFeedback.class.getName(), opened.getComponent().getClassName());
            final ActivityProblemFeedback feedback = Robolectric.buildActivity(ActivityProblemFeedback.class, opened).setup().get();
            // Sending with an empty description only toasts.
            feedback.findViewById(R.id.btn_feedback_send).performClick();
            assertEquals("Please describe the problem", ShadowToast.getTextOfLatestToast());

            ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The video stops & starts");
            feedback.findViewById(R.id.btn_feedback_send).performClick();
            // Sending finishes asynchronously, so the test settles until the screen finishes
            // itself.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return feedback.isFinishing();
                }
            });
            assertEquals("Thank you, your feedback was sent", ShadowToast.getTextOfLatestToast());
            JSONObject sent = null;
            // Scans everything the stub server logged and keeps the last entry that carries a
            // feedback key, then parses it as the JSON body that was sent.
            for (String log : server.getLogs()) {
                if (log.contains("\"feedback\"")) {
                    sent = new JSONObject(log);
                }
            }
            // The text arrives unchanged, ampersand included, and a log array goes with it.
            assertEquals("The video stops & starts", sent.getString("feedback"));
            assertTrue(sent.getJSONArray("log") != null);
        } finally {
            server.stop();
        }
    }

    @Test
    public void forcedUpgradeDialogShowsTheServersAppLog() throws Exception {
        NotifyStubServer server = NotifyStubServer.start(app);
        try {
            // The server is given a notice with a title and a message, and the app-version
            // preference is set before the screen starts.
            server.setNotice("applog", null, true, "Version 2.0", "Please upgrade to log in");
            app.getSharedPreferences("SHAREDPERENCES_NAME", 0).edit().putString("APP_VERSION", "2.0").commit();
            // An activity is registered for market links so that the view intent started by the OK
            // button can resolve.
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelrelio"));
            ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
            IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
            marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
            marketLinks.addDataScheme("market");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, marketLinks);
            final LoginActivity login = start();
            // The notice arrives asynchronously; waiting until the latest dialog is showing and
            // has a title view tells it apart from any other dialog.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                            && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_title) != null;
                }
            });
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Version 2.0", ((TextView) dialog.findViewById(R.id.tv_confirm_title)).getText().toString());
            assertEquals("Please upgrade to log in", ((TextView) dialog.findViewById(R.id.tv_confirm_message)).getText().toString());
            ((TextView) dialog.findViewById(R.id.btn_confirm_ok)).performClick();
            // OK starts the store page for this package; only the intent's data is compared.
            assertEquals(market.getData(), shadowOf(app).getNextStartedActivity().getData());
        } finally {
            server.stop();
        }
    }

    @Test
    public void backTwiceWithinTwoAndAHalfSecondsLeaves() throws Exception {
        LoginActivity login = start();
        pressBack(login);
        // The first back press only warns.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // Three seconds runs past the 2.5-second window, so the next press starts over: it warns
        // again and does not finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        pressBack(login);
        assertFalse(login.isFinishing());
        // A third press within the window finishes the screen.
        pressBack(login);
        assertTrue(login.isFinishing());
    }

    /**
     * Builds and resumes the screen, then settles so that its startup work, such as auto-login,
     * has already run.
     */
    private LoginActivity start() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        return login;
    }

    /** The host runs: services started, main-looper tasks due within 2 s, background threads. */
    private static void settle() throws Exception {
        // Each of the twenty rounds runs started services and advances the main looper by 100 ms,
        // 2 s in all. The 5 ms real sleeps, about 100 ms in total, let background threads post
        // their results for the next round.
        for (int i = 0; i < 20; i++) {
            StartApp.runStartedServices();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition before each of up to 500 settles, about 1000 s of looper time, then
        // asserts once more so that a timeout fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            settle();
        }
        assertTrue(condition.call());
    }

    private static void logIn(LoginActivity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        // The click goes through the screen's own validation, and settle lets the answer and any
        // next screen arrive.
        login.findViewById(R.id.btn_login_login).performClick();
        settle();
    }

    /** The user allows what the screen asked for with this request code. */
    private void grantAsked(LoginActivity login, int requestCode) {
        // Reads the last permission request the screen made and checks its code before granting.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        login.onRequestPermissionsResult(requestCode, asked.requestedPermissions, granted);
    }

    private static String nextActivity(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the
        // following start or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView dropDown(LoginActivity login) throws Exception {
        AutoCompleteTextView account = (AutoCompleteTextView) login.findViewById(R.id.et_login_account);
        assertTrue(account.isPopupShowing());
        // The drop-down list lives in AutoCompleteTextView's private mPopup field, which is read
        // through reflection; the popup must already be showing.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        // settle lets the list lay out its rows before the caller uses getChildAt.
        settle();
        return ((ListPopupWindow) popup.get(account)).getListView();
    }

    /** Opens RegResetPswActivity as LoginActivity asked for it, types and submits. */
    private static RegResetPswActivity submitRegResetPsw(LoginActivity login, int tag, String account, String password)
            throws Exception {
        // Peeking leaves the request in the queue, so a repeated submit and returnResult can read
        // it again.
        ShadowActivity.IntentForResult asked = shadowOf(login).peekNextStartedActivityForResult();
        assertEquals(RegResetPswActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The tag extra says which job was asked for; 0 means the extra was missing.
        assertEquals(tag, asked.intent.getIntExtra("tag", 0));
        RegResetPswActivity screen = Robolectric.buildActivity(RegResetPswActivity.class, asked.intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_reg_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_reg_password)).setText(password);
        screen.findViewById(R.id.btn_reg_submit).performClick();
        settle();
        return screen;
    }

    private static void returnResult(LoginActivity login, RegResetPswActivity screen) throws Exception {
        assertTrue(screen.isFinishing());
        // Here the request is taken off the queue, and the screen's result code and intent are
        // delivered to the login screen as its activity result.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    private static void pressBack(LoginActivity login) {
        // A key-down followed by a key-up makes one full press, which is how the screen receives a
        // hardware back press.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
