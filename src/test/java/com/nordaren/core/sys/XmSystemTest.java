/*
 * Exercises the SDK through IXmSystem: init, the login calls, logout, password change, device
 * lookup and the permission check, along with the PermissionHandler chain and the
 * LoginStateListener that react to it. Calls return at once and their answers arrive later, so
 * each step makes a call, runs the main looper, then reads what an Answer collected or asks the
 * system for its current account or last error. The first two tests build their own XmSystem. The
 * third uses the shared one from XmSystemProvider, so it logs out at the end and restores the
 * password it changed.
 */
package com.nordaren.core.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordaren.core.exception.XmLoginException;
import com.nordaren.core.exception.XmNotReadyException;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.permission.DemoPermissionHandler;
import com.nordaren.core.permission.DevicePermissionHandler;
import com.nordaren.core.permission.PermissionHandler;
import com.nordaren.core.permission.PermissionRequest;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.LoginStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK answers on the main looper, so each step runs the looper before looking at the result.
 */
@RunWith(RobolectricTestRunner.class)
public class XmSystemTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * One listener for both callback kinds: onSuc(T) keeps the value, onErr keeps the error and
     * the bare onSuc is ignored. Both fields stay null until the looper delivers an answer.
     */
    private static class Answer<T> implements OnXmListener<T>, OnXmSimpleListener {
        T value;
        XmErrInfo err;

        @Override
        public void onSuc(T t) {
            value = t;
        }

        @Override
        public void onSuc() {
        }

        @Override
        public void onErr(XmErrInfo errInfo) {
            err = errInfo;
        }
    }

    /**
     * Runs the looper before handing the answer back, so a call's result can be checked in one
     * expression.
     */
    private static <T> Answer<T> answered(Answer<T> answer) {
        ShadowLooper.idleMainLooper();
        return answer;
    }

    /**
     * The init answer is not checked. Only the looper is run, so init has finished before the test
     * logs in.
     */
    private IXmSystem initedSystem(IXmSystem system) {
        system.xmInit(context, "CN", new Answer<Void>());
        ShadowLooper.idleMainLooper();
        return system;
    }

    @Test
    public void loginAnswersAndErrorCodes() throws Exception {
        IXmSystem system = new XmSystem();
        // Before xmInit, login throws XmNotReadyException at once instead of answering through the
        // listener.
        try {
            system.xmAmazonLogin("alice@example.com", "alice123", "xgToken", 1, new Answer<XmAccount>());
            fail("login before init");
        } catch (XmNotReadyException expected) {
        }
        initedSystem(system);

        // An unknown user is answered with 102 and a known user with a wrong password with 104.
        // The failed login also stores the error on the system and leaves no account current.
        Answer<XmAccount> unknown = new Answer<>();
        system.xmAmazonLogin("nobody@example.com", "alice123", "xgToken", 1, unknown);
        assertEquals(102, answered(unknown).err.errCode);
        Answer<XmAccount> wrongPsw = new Answer<>();
        system.xmAmazonLogin("alice@example.com", "alice124", "xgToken", 1, wrongPsw);
        assertEquals(104, answered(wrongPsw).err.errCode);
        assertEquals(104, system.xmGetErrInfo().errCode);
        assertNull(system.xmGetCurAccount());

        // the SDK builds its account key: case and spaces do not matter
        Answer<XmAccount> ok = new Answer<>();
        system.xmAmazonLogin(" Alice@Example.com ", "alice123", "xgToken", 1, ok);
        assertEquals(1001, answered(ok).value.getmUserId());
        // The account delivered to the listener is the same object the system then reports as
        // current, and device lookup finds only that account's cameras: 102 is there, 201 is not.
        assertSame(ok.value, system.xmGetCurAccount());
        assertEquals("Garage", system.xmFindDevice(102).getmName());
        assertNull(system.xmFindDevice(201));
        // While an account is current, another login, the demo one included, throws
        // XmLoginException rather than replacing it.
        try {
            system.xmLoginDemo(new Answer<XmAccount>());
            fail("second login while one is current");
        } catch (XmLoginException expected) {
        }
    }

    @Test
    public void permissionRulesThroughTheChain() throws Exception {
        IXmSystem system = initedSystem(new XmSystem());
        system.xmLoginDemo(new Answer<XmAccount>());
        ShadowLooper.idleMainLooper();
        assertTrue(system.xmGetCurAccount().isDemo());
        // The demo account is refused playback on camera 900.
        assertFalse(system.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, 900));

        // After logout there is no current account, and the check refuses talk on the same camera.
        system.xmLogout(new Answer<Void>());
        ShadowLooper.idleMainLooper();
        assertFalse(system.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, 900));

        system.xmAmazonLogin("bob@example.com", "bob12345", "xgToken", 1, new Answer<XmAccount>());
        ShadowLooper.idleMainLooper();
        // camera 101 is alice's, shared with bob; 201 is bob's own
        assertEquals("Living room@alice@example.com", system.xmFindDevice(101).getmName());
        assertFalse(system.xmCheckPermisson(XmPermissonAction.Set_Brightness, 101));
        assertTrue(system.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, 101));
        assertTrue(system.xmCheckPermisson(XmPermissonAction.Set_Brightness, 201));

        // a handler linked third is consulted too
        PermissionHandler chain = new DemoPermissionHandler();
        // The three handlers are linked in order, and the third refuses every request, so the
        // chain refuses the brightness request on camera 201 that the system allowed just above.
        chain.setNext(new DevicePermissionHandler()).setNext(new PermissionHandler() {
            @Override
            protected boolean checkPermission(PermissionRequest request) {
                return false;
            }
        });
        assertFalse(chain.isAllowed(new PermissionRequest(XmPermissonAction.Set_Brightness,
                system.xmGetCurAccount(), system.xmFindDevice(201))));
    }

    @Test
    public void loginStateListenerKeepsItsPreferences() throws Exception {
        // Uses the provider's shared system, which is the one LoginStateListener registers on. The
        // preferences file is then read directly to see what the listener wrote.
        IXmSystem system = initedSystem(XmSystemProvider.getSystem());
        new LoginStateListener(context).registerListeners();
        SharedPreferences sp = context.getSharedPreferences("SHAREDPERENCES_NAME", 0);

        system.xmAmazonLogin("alice@example.com", "alice123", "xgToken", 1, new Answer<XmAccount>());
        ShadowLooper.idleMainLooper();
        // A successful login turns auto-login on and stores the account name.
        assertTrue(sp.getBoolean(AppConstants.autoLoginKey, false));
        assertEquals("alice@example.com", sp.getString(AppConstants.lastLoginAccountKey, ""));

        system.xmLogout(new Answer<Void>());
        ShadowLooper.idleMainLooper();
        // Logout turns auto-login off.
        assertFalse(sp.getBoolean(AppConstants.autoLoginKey, true));

        system.xmAmazonLogin("alice@example.com", "alice123", "xgToken", 1, new Answer<XmAccount>());
        // Login and password change are both queued before the looper runs, so their answers come
        // in one idle. A password change leaves auto-login off.
        system.xmModifyPsw("alice123", "alice456", new Answer<Void>());
        ShadowLooper.idleMainLooper();
        assertFalse(sp.getBoolean(AppConstants.autoLoginKey, true));
        // The old password is set back and the account logged out, so the shared system ends with
        // its first password and no current account.
        system.xmModifyPsw("alice456", "alice123", new Answer<Void>());
        system.xmLogout(new Answer<Void>());
        ShadowLooper.idleMainLooper();

        // the local account "_local_" leaves both preferences as they were
        Answer<XmAccount> local = new Answer<>();
        system.xmLocalLogin(local);
        assertTrue(answered(local).value.isLocal());
        assertFalse(sp.getBoolean(AppConstants.autoLoginKey, true));
        assertEquals("alice@example.com", sp.getString(AppConstants.lastLoginAccountKey, ""));
        // Logging out here leaves the shared system with no current account.
        system.xmLogout(new Answer<Void>());
        ShadowLooper.idleMainLooper();
    }
}
