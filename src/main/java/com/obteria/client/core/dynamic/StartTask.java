/*
 * Replays onStart on the delegate once it exists; at stage 3, onStop or onDestroy drops it while
 * it is still queued.
 */
package com.obteria.client.core.dynamic;

/**
 * Handle {@link io.support.core.lifecycle.LifecycleFragmentDelegate#onStart} events.
 *
 */
final class StartTask implements LifecycleTask {

    private LifecycleFragment fragment;

    StartTask(LifecycleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getStage() {
        return 3;
    }

    @Override
    public void run() {
        this.fragment.delegate.onStart();
    }
}
