/*
 * Makes onTick abstract again, so each subclass must define what one tick does.
 */
package com.nordaren.utils.timer;

/**
 * A BackPressTimer whose subclass must say what each tick does.
 */
public abstract class LoopTimer extends BackPressTimer {
    public LoopTimer(boolean inWorkerThread) {
        super(inWorkerThread);
    }

    @Override
    public abstract void onTick();
}
