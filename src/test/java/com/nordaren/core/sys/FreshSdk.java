package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each test meets the SDK as a new process would. The provider's object is kept in a static field
 * across Robolectric tests: after a test it is dropped, so the next test's application makes a
 * new one (with a new cloud stand-in); one an earlier test left logged in is logged out first.
 */
public class FreshSdk extends ExternalResource {

    @Override
    protected void before() {
        IXmSystem system = XmSystemProvider.getSystem();
        if (system.xmGetCurAccount() != null) {
            system.xmLogout(new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                }
            });
            ShadowLooper.idleMainLooper();
        }
    }

    @Override
    protected void after() {
        try {
            java.lang.reflect.Field field = XmSystemProvider.class.getDeclaredField("system");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
