package com.pelrelio.activity.play;

import android.os.SystemClock;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Test support: a fresh SDK (as in a new process) with an account logged in. The SDK answers on
 * the main looper, so each step runs it.
 */
public final class PlayScreens {

    private static class Answer implements OnXmListener<Object>, OnXmSimpleListener {
        @Override
        public void onSuc(Object value) {
        }

        @Override
        public void onSuc() {
        }

        @Override
        public void onErr(XmErrInfo errInfo) {
        }
    }

    /**
     * account null logs in as the demo user. The host's clock (which android.text.format.Time
     * reads) is set to the wall clock that the app's own classes read.
     */
    public static IXmSystem login(String account, String password) throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Field field = XmSystemProvider.class.getDeclaredField("system");
        field.setAccessible(true);
        field.set(null, null);
        IXmSystem system = XmSystemProvider.getSystem();
        system.xmInit(RuntimeEnvironment.getApplication(), "CN", new Answer());
        ShadowLooper.idleMainLooper();
        if (account == null) {
            system.xmLoginDemo((OnXmListener) new Answer());
        } else {
            system.xmAmazonLogin(account, password, "", 0, (OnXmListener) new Answer());
        }
        ShadowLooper.idleMainLooper();
        return system;
    }
}
