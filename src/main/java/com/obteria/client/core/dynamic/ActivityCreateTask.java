/*
 * Holds the arguments of an onInflate call so LifecycleFragment can replay them on the delegate
 * once it exists; its stage 0 is below every stage removeTasksFrom is called with, so a queued
 * inflate is never dropped.
 */
package com.obteria.client.core.dynamic;

import android.app.Activity;
import android.os.Bundle;

/**
 * Handle {@link io.support.core.lifecycle.LifecycleFragmentDelegate#onInflate} events.
 *
 */
final class ActivityCreateTask implements LifecycleTask {
    private Bundle savedState;
    private Bundle attrs;
    private Activity activity;
    private LifecycleFragment fragment;

    ActivityCreateTask(LifecycleFragment fragment, Activity activity,
                              Bundle attrs, Bundle savedState) {
        this.fragment = fragment;
        this.activity = activity;
        this.attrs = attrs;
        this.savedState = savedState;
    }

    @Override
    public int getStage() {
        return 0;
    }

    @Override
    public void run() {
        // Reads fragment.delegate at run time, so the delegate must be set before the task runs,
        // as onDelegateReady does.
        this.fragment.delegate
            .onInflate(this.activity, this.attrs, this.savedState);
    }
}
