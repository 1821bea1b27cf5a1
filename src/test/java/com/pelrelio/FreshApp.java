/*
 * A JUnit rule that resets the static state the app keeps between tests, plus static helpers that
 * build a new SDK, log an account into it, or send one SDK call to test code. Every reset goes
 * through clear, which writes a private static field by reflection, so a renamed field surfaces
 * only at run time as NoSuchFieldException.
 */
package com.pelrelio;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;
import com.pelrelio.db.FreshDatabase;
import com.pelrelio.notify.NotifyServiceProxy;
import com.pelrelio.service.XmInitMsgService;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/**
 * Each test runs as in a new process: the notify client, the init service's once-a-process flag
 * and the database, which Robolectric keeps in static fields from test to test, are dropped before
 * and after the test. The SDK is dropped after it only, since the application, made before the
 * test, has already registered on it; an account still logged in from an earlier test class is
 * logged out before.
 */
public class FreshApp extends ExternalResource {

    @Override
    protected void before() throws Exception {
        FreshDatabase.reset();
        clear(NotifyServiceProxy.class, "instance", null);
        clear(XmInitMsgService.class, "initTriggered", false);
        IXmSystem sdk = XmSystemProvider.getSystem();
        // Logout answers on the main looper, which runs here so the test starts with no account.
        if (sdk.xmGetCurAccount() != null) {
            sdk.xmLogout(new Answer<Void>());
            ShadowLooper.idleMainLooper();
        }
    }

    @Override
    protected void after() {
        try {
            // newProcess also sets the provider's system field to null, which before() leaves as
            // it is.
            newProcess();
            FreshDatabase.reset();
        } catch (Exception e) {
            // Wrapped because ExternalResource.after() may not throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /** What a new process starts without: the SDK, the notify client and the init flag. */
    public static void newProcess() throws Exception {
        clear(XmSystemProvider.class, "system", null);
        clear(NotifyServiceProxy.class, "instance", null);
        clear(XmInitMsgService.class, "initTriggered", false);
    }

    /**
     * As in a new process, the SDK starts over and is inited; the application's listener, made
     * before, is not on it. It answers on the main looper, which each step runs.
     */
    public static IXmSystem newSdk() throws Exception {
        // Only the SDK field is cleared here. The notify client and the init flag stay as they
        // are.
        clear(XmSystemProvider.class, "system", null);
        IXmSystem system = XmSystemProvider.getSystem();
        system.xmInit(RuntimeEnvironment.getApplication(), "CN", new Answer<Void>());
        ShadowLooper.idleMainLooper();
        return system;
    }

    /** A new SDK with the account (null: the demo user) logged in. */
    public static IXmSystem login(String account, String password) throws Exception {
        IXmSystem system = newSdk();
        // A null account means the demo login. Otherwise an empty token and 0 are passed as the
        // last two login arguments.
        if (account == null) {
            system.xmLoginDemo(new Answer<XmAccount>());
        } else {
            system.xmAmazonLogin(account, password, "", 0, new Answer<XmAccount>());
        }
        ShadowLooper.idleMainLooper();
        return system;
    }

    /** From now on the app gets sdk, except that the named call goes to answer, with its arguments. */
    public static void replaceCall(final IXmSystem sdk, final String name, final Consumer<Object[]> answer)
            throws Exception {
        // The proxy is written into the provider's system field. Every overload with the given
        // name hands its arguments to answer and returns null, which fits void methods. All other
        // calls go to sdk by reflection.
        clear(XmSystemProvider.class, "system", Proxy.newProxyInstance(IXmSystem.class.getClassLoader(),
                new Class<?>[]{IXmSystem.class}, (proxy, method, args) -> {
                    if (method.getName().equals(name)) {
                        answer.accept(args);
                        return null;
                    }
                    return method.invoke(sdk, args);
                }));
    }

    /**
     * Field.set with a null instance works only for static fields, so this helper can change
     * static state only. setAccessible lets it reach private fields.
     */
    private static void clear(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
