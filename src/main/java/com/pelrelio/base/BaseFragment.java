/*
 * Base fragment giving subclasses the hosting BaseActivity, app-wide objects, a main-thread
 * handler and an optional worker handler. A worker is created by startWorker or
 * startWorkerWithCallback, each of which first quits any previous worker's looper, and onDestroy
 * drops the worker's pending messages and quits it. isAlive, the HandlerHost answer, turns false
 * for good once onDetach runs.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nordaren.core.sys.XmSystemProvider;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.handler.HandlerHost;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.handler.WorkerHandlers;

public class BaseFragment extends Fragment implements View.OnClickListener, HandlerHost {

    protected boolean detached = false;

    /**
     * A static nested handler class, so it holds no implicit reference to the fragment.
     */
    protected Handler fragmentHandler = new FragmentHandler(this);
    protected Handler workHandler = null;

    /**
     * Read during construction, so PelrelioApplication.onCreate must already have set its
     * instance, otherwise this is null.
     */
    protected PelrelioApplication app = PelrelioApplication.getInstance();
    protected BaseActivity activity;

    protected IXmSystem system = XmSystemProvider.getSystem();

    /**
     * Searches the whole activity layout, not just this fragment's view; before attach
     * getActivity() is null and this throws.
     */
    protected View findView(int id) {
        return getActivity().findViewById(id);
    }

    /**
     * The view gets this fragment as its click listener, and onClick here is empty, so subclasses
     * override it; an unknown id gives a null view and a NullPointerException.
     */
    protected View findClickableView(int id) {
        View v = getActivity().findViewById(id);
        v.setOnClickListener(this);
        return v;
    }

    public void startWorkerWithCallback(WorkerHandlers.WorkCallback callback) {
        // Quitting the old looper ends its thread and discards its queued messages, so only one
        // worker exists at a time.
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }
        workHandler = WorkerHandlers.create(this, callback);
    }

    public void startWorker() {
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }
        workHandler = WorkerHandlers.create(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity is a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (workHandler != null) {
            // Pending work is removed before the looper quits, and the field is nulled so a later
            // start call doesn't quit it again.
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;
    }

    @Override
    public boolean isAlive() {
        return !detached;
    }

    private static class FragmentHandler extends WeakHandler<BaseFragment> {
        FragmentHandler(BaseFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleOwnerMessage(BaseFragment thiz, Message msg) {
            super.handleOwnerMessage(thiz, msg);
        }
    }
}
