/*
 * Stands in for the Android host in app-level tests. It inits the shared SDK and logs an account
 * in, and after each step it runs every looper and turns each service start the app requested into
 * a Robolectric ServiceController that it keeps. Tests fetch a running service by type with
 * service() and end them all with stop(). The host is its own SDK listener, so any SDK error fails
 * the test at once.
 */
package com.pelrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part around the app in tests: Android creates the services the app starts, and
 * the user's login goes to the SDK as the login screen sends it. The SDK answers on the main
 * looper, which each step runs.
 */
public class AppHost implements OnXmListener<XmAccount>, OnXmSimpleListener {

    public final Application app = RuntimeEnvironment.getApplication();
    public final IXmSystem system = XmSystemProvider.getSystem();
    /**
     * Every service created by idle(), in creation order. service() and stop() both walk this
     * list.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** The SDK is inited (the app then starts its services) and the account logs in. */
    public AppHost login(String username, String password) throws Exception {
        system.xmInit(app, "CN", this);
        // The init answer comes through the loopers, so they run before the login is sent.
        idle();
        system.xmAmazonLogin(username, password, "xgToken", 1, this);
        idle();
        return this;
    }

    public void logout() {
        system.xmLogout(this);
        idle();
    }

    /**
     * Runs what is queued on the main thread and on the app's own looper threads (which the
     * legacy looper mode leaves to the test), and creates the services the app asked to start.
     */
    @SuppressWarnings("unchecked")
    public void idle() {
        // The main looper runs both before and after the other loopers, so work those threads post
        // back to the main thread also runs.
        ShadowLooper.idleMainLooper();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();
        Intent intent;
        // Empties the queue of started services. A service that starts another while being created
        // is picked up by the same loop, because the main looper runs after each one.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // The start id is the list size plus one, so the services get ids 1, 2, 3 in
                // creation order.
                services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Returns the first kept service that is an instance of type, subclasses included, or null
     * when none was started.
     */
    public <T extends Service> T service(Class<T> type) {
        for (ServiceController<? extends Service> controller : services) {
            if (type.isInstance(controller.get())) {
                return type.cast(controller.get());
            }
        }
        return null;
    }

    /** Android ends the services. */
    public void stop() {
        for (ServiceController<? extends Service> controller : services) {
            controller.destroy();
        }
    }

    @Override
    public void onSuc(XmAccount account) {
    }

    @Override
    public void onSuc() {
    }

    @Override
    public void onErr(XmErrInfo errInfo) {
        // Throwing from the callback fails the test at the step whose SDK call failed.
        throw new AssertionError("SDK error " + errInfo.errCode);
    }
}
