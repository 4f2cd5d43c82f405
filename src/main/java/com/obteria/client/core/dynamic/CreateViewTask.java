/*
 * Holds the arguments of a createView call and, once the delegate exists, puts the delegate's view
 * into the FrameLayout that LifecycleFragment already returned to the caller.
 */
package com.obteria.client.core.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Replaces the placeholder container's content with the delegate's view.
 *
 */
final class CreateViewTask implements LifecycleTask {
    private Bundle savedState;
    private ViewGroup parent;
    private LayoutInflater inflater;
    private FrameLayout container;
    private LifecycleFragment fragment;

    CreateViewTask(LifecycleFragment fragment, FrameLayout container, LayoutInflater inflater,
                          ViewGroup parent, Bundle savedState) {
        this.fragment = fragment;
        this.container = container;
        this.inflater = inflater;
        this.parent = parent;
        this.savedState = savedState;
    }

    @Override
    public int getStage() {
        // Stage 2 means onDestroy drops a queued view task, while onStop and onPause keep it.
        return 2;
    }

    @Override
    public void run() {
        // Clears the availability error panel shown while the delegate was missing, so only the
        // delegate's view remains.
        this.container.removeAllViews();
        this.container.addView(this.fragment.delegate
            .onCreateView(this.inflater, this.parent, this.savedState));
    }
}
