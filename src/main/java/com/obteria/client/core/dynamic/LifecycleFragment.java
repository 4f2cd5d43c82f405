/*
 * Stands in for a fragment whose work is done by a LifecycleFragmentDelegate that may not exist
 * yet. Each lifecycle call either goes straight to the delegate or is wrapped in a staged
 * LifecycleTask and queued, and every queuing call asks the subclass again for the delegate.
 * Pause, stop and destroy without a delegate trim queued tasks from the tail instead. Once the
 * subclass hands a delegate to HudCommands.onDelegateReady, the queue is replayed in order and
 * cleared. Saved bundles are merged while waiting so they can be passed on if state is saved
 * before then.
 */
package com.obteria.client.core.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.client.core.common.PlayServicesUtil;

import io.support.core.lifecycle.LifecycleFragmentDelegate;

import java.util.LinkedList;

/**
 * Queues lifecycle calls until the delegate has been created, then forwards them to it.
 *
 */
public abstract class LifecycleFragment {
    /**
     * Null until onDelegateReady sets it; queued tasks read it when they run.
     */
    LifecycleFragmentDelegate delegate;
    /**
     * Tasks in call order, created on first enqueue; stages are 0 inflate, 1 create, 2 view, 3
     * start and 4 resume.
     */
    LinkedList pendingTasks;
    /**
     * Merged copy of the saved bundles seen while no delegate existed; cleared by onDelegateReady.
     */
    Bundle savedState;

    private final HudCommands helper = new HudCommands(this);

    public final LifecycleFragmentDelegate getDelegate() {
        return this.delegate;
    }

    public final View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedState) {
        final FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        // Queued before the check below: with a delegate present the task runs at once and fills
        // frameLayout, so the fallback panel is skipped.
        this.enqueue(savedState, new CreateViewTask(this, frameLayout, inflater,
                container, savedState));
        // Without a delegate the container shows the availability status text until CreateViewTask
        // later clears it.
        if (this.delegate == null) {
            final Context context = frameLayout.getContext();
            final int connectionStatus = PlayServicesUtil.getAvailability(context);
            final String errorText = PlayServicesUtil.getErrorMessage(context, connectionStatus);
            String buttonText = PlayServicesUtil.getErrorButtonText(context, connectionStatus);
            LinearLayout panel = new LinearLayout(frameLayout.getContext());
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            frameLayout.addView(panel);

            TextView view = new TextView(frameLayout.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            view.setText(errorText);
            panel.addView(view);
            // A button appears only when PlayServicesUtil returns text for it, and tapping it
            // starts the resolution intent for the same status.
            if (buttonText != null) {
                Button button = new Button(context);
                FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                button.setLayoutParams(buttonParams);
                button.setText(buttonText);
                panel.addView(button);
                button.setOnClickListener(new ErrorClickListener(context, connectionStatus));
            }
        }
        return frameLayout;
    }

    public final void onInflate(Activity activity, Bundle attrs, Bundle savedInstanceState) {
        this.enqueue(savedInstanceState, new ActivityCreateTask(this, activity, attrs, savedInstanceState));
    }

    public final void onCreate(Bundle savedInstanceState) {
        this.enqueue(savedInstanceState, new SaveStateTask(this, savedInstanceState));
    }

    public final void onStart() {
        this.enqueue(null, new StartTask(this));
    }

    public final void onSaveInstanceState(Bundle outState) {
        if (this.delegate != null) {
            this.delegate.onSaveInstanceState(outState);
        } else if (this.savedState != null) {
            // Without a delegate, the merged bundles are copied forward so that state survives
            // another save.
            outState.putAll(this.savedState);
        }
    }

    public final void onResume() {
        if (this.delegate != null) {
            this.delegate.onResume();
        } else {
            // held back like the start, one stage after it
            this.enqueue(null, new LifecycleTask() {
                public int getStage() {
                    return 4;
                }

                public void run() {
                    delegate.onResume();
                }
            });
        }
    }

    public final void onPause() {
        if (this.delegate != null) {
            this.delegate.onPause();
        } else {
            // Drops a queued resume (stage 4) and keeps earlier stages.
            this.removeTasksFrom(4);
        }
    }

    public final void onStop() {
        if (this.delegate != null) {
            this.delegate.onStop();
        } else {
            // Drops a queued start and resume (stages 3 and up).
            this.removeTasksFrom(3);
        }
    }

    public final void onDestroy() {
        if (this.delegate != null) {
            this.delegate.onDestroy();
        } else {
            // Drops every queued task except an inflate (stage 0).
            this.removeTasksFrom(1);
        }
    }

    /**
     * Called on each enqueue while no delegate exists; a subclass delivers the delegate through
     * creator.onDelegateReady.
     */
    protected abstract void initDelegate(HudCommands creator);

    /**
     * Removes only from the tail and stops at the first task with a lower stage, e.g. a queue with
     * stages 0, 1, 2, 3, 4 trimmed from 3 keeps 0, 1, 2.
     */
    private void removeTasksFrom(int stage) {
        while (!this.pendingTasks.isEmpty()
                && ((LifecycleTask) this.pendingTasks.getLast()).getStage() >= stage) {
            this.pendingTasks.removeLast();
        }
    }

    /**
     * Runs the task now if the delegate exists; otherwise queues it, merges its bundle and asks
     * the subclass for the delegate.
     */
    private void enqueue(Bundle savedInstanceState, LifecycleTask task) {
        if (this.delegate != null) {
            task.run();
        } else {
            if (this.pendingTasks == null) {
                this.pendingTasks = new LinkedList();
            }

            this.pendingTasks.add(task);
            if (savedInstanceState != null) {
                if (this.savedState == null) {
                    // The first bundle is cloned so later merges go into a separate bundle, not
                    // the caller's.
                    this.savedState = (Bundle) savedInstanceState.clone();
                } else {
                    this.savedState.putAll(savedInstanceState);
                }
            }

            // Called after queuing, so if the delegate arrives during this call, onDelegateReady
            // replays this task too.
            this.initDelegate(this.helper);
        }
    }

}
