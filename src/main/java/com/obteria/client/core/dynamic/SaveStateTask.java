/*
 * Replays onCreate with its saved bundle on the delegate; stage 1 means onDestroy drops it while
 * queued, and onStop and onPause keep it.
 */
package com.obteria.client.core.dynamic;

import android.os.Bundle;

/**
 * Handle {@link io.support.core.lifecycle.LifecycleFragmentDelegate#onCreate} events.
 *
 */
final class SaveStateTask implements LifecycleTask {
    private Bundle savedInstanceState;
    private LifecycleFragment fragment;

    SaveStateTask(LifecycleFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public int getStage() {
        return 1;
    }

    @Override
    public void run() {
        this.fragment.delegate
            .onCreate(this.savedInstanceState);
    }
}
