package com.pelrelio.activity.play;

import com.pelrelio.base.BaseActivity;

/**
 * Holds the screen that shows the timeline's one-time guide.
 */
public class GuideHelper {

    private final BaseActivity activity;

    public GuideHelper(BaseActivity activity) {
        this.activity = activity;
    }
}
