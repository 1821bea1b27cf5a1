/*
 * Shows toasts from any thread, posting to the main looper when needed. Every public show method
 * funnels into the private show, which builds the toast with makeToast, and makeToast searches the
 * inflated layout depth-first with findTextView. The layout id is shared static state read when
 * each toast is built, so setDefaultLayout affects only toasts built after the call.
 */
package com.nordaren.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts from any thread. With a default layout set, the toast shows that layout with the text in
 * its first TextView; without one (or if it cannot be inflated) it is the system toast.
 */
public class ToastUtils {
    /**
     * 0 means no custom layout. Any other value is used as a layout resource id.
     */
    private static int defaultLayout;
    /**
     * The handler is bound to the main looper, so posted toasts are always built and shown on the
     * UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setDefaultLayout(int layoutId) {
        defaultLayout = layoutId;
    }

    public static void show(Context context, int resId) {
        // The string resource is resolved on the calling thread, before any posting.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String text, final int duration) {
        // The application context is captured, so a posted toast does not hold the caller's
        // Activity.
        final Context appContext = context.getApplicationContext();
        // On the main thread the toast shows at once. From any other thread it is posted, and
        // appears when the main queue reaches it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(appContext, text, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    makeToast(appContext, text, duration).show();
                }
            });
        }
    }

    private static Toast makeToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // The system toast from makeText is the fallback. setView replaces its look only when the
        // layout has a TextView.
        if (defaultLayout != 0) {
            try {
                // Inflating with a null parent leaves the root view's layout params unset.
                View view = LayoutInflater.from(context).inflate(defaultLayout, null);
                TextView textView = findTextView(view);
                if (textView != null) {
                    textView.setText(text);
                    toast.setView(view);
                }
            } catch (Exception e) {
                // no usable layout: the system toast stays
            }
        }
        return toast;
    }

    /**
     * Searches depth-first with children in order, so the first TextView in layout order wins. A
     * Button or EditText also counts, since both extend TextView.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
