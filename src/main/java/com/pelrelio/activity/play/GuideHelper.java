/*
 * Takes the screen and keeps nothing; building one has no effect.
 */
package com.pelrelio.activity.play;

import com.pelrelio.base.BaseActivity;

/**
 * Made by the timeline for its screen; the timeline's one-time guide reads the screen's HighLight
 * itself, so nothing here is kept.
 */
public class GuideHelper {

    public GuideHelper(BaseActivity activity) {
    }
}
