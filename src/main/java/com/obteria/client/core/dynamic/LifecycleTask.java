package com.obteria.client.core.dynamic;

/**
 * A lifecycle call held back until the delegate exists.
 *
 */
interface LifecycleTask {
    int getStage();

    void run();
}
