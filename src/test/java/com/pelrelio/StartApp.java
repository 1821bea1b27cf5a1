/*
 * Starts the app inside Robolectric as the launcher would. It looks up the package's launcher
 * activity, takes it through setup, runs every service it asked to start, and lets the main looper
 * run for one second. It then draws the decor view into a bitmap saved as a PNG and prints the
 * visible texts. A local notify stub server runs for the whole start and is stopped at the end.
 */
package com.pelrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.stub.notify.NotifyStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The app's start, with Robolectric as the host: the launcher activity named in the manifest is
 * started as Android starts it, the services it starts are run, its window is saved as
 * target/start-screen.png and the texts it shows are printed. Run alone (see the README); the
 * normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotifyStubServer notifyServer = NotifyStubServer.start(app); // the announcement server, on this machine
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The query covers only the app's own package and the first match is used, so with several
        // launcher activities the package manager's order decides which one starts.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        String name = found.get(0).activityInfo.name;
        // The explicit class name makes the started activity receive the launch intent itself.
        launch.setClassName(app, name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                .setup().get();
        runStartedServices();
        // Advances the main looper by one second of simulated time, so delayed posts from startup
        // also run before the screen is drawn.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        // The decor view has its size from setup: 360 by 640 dp at xhdpi, twice that in pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist
        // or the stream cannot be opened.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + "; screen saved as " + file.getAbsolutePath());
        printTexts(root);
        notifyServer.stop();
    }

    /** Android runs each service an app starts: create, start command, destroy once it stops itself. */
    public static void runStartedServices() throws Exception {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // Each started intent is taken off the queue once. Services started while another is
        // created join the queue and run in the same loop.
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Every service gets start id 1. One that stopped itself during its start is destroyed
            // at once, and the others keep running.
            ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
            }
        }
    }

    /**
     * Walks the visible tree depth first. isShown is false for a view inside a hidden parent, and
     * the return comes before the children, so a hidden view's subtree is skipped. A TextView with
     * empty text prints its hint instead, and an ImageView prints only when it has a content
     * description.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  " + text.getHint() + " (hint)");
            }
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  " + view.getContentDescription() + " (picture)");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
