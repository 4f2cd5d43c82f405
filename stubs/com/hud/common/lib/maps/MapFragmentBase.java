// Plain stand-in for the map library's map fragment (the real map renderer cannot be had here).
// Its view comes from a LifecycleFragment whose delegate is made once the fragment has an activity.
package com.hud.common.lib.maps;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obteria.client.core.dynamic.HudCommands;
import com.obteria.client.core.dynamic.LifecycleFragment;

import io.support.core.lifecycle.LifecycleFragmentDelegate;

public class MapFragmentBase extends Fragment {
    private final MapController controller = new MapController();
    private final MapLifecycle lifecycle = new MapLifecycle();

    public MapController getController() {
        return controller;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        lifecycle.onInflate(getActivity(), null, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        controller.attach(context);
        lifecycle.createDelegate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return lifecycle.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycle.onResume();
    }

    @Override
    public void onPause() {
        lifecycle.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycle.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        lifecycle.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifecycle.onSaveInstanceState(outState);
    }

    /** Holds the calls until the fragment has an activity, then makes the map delegate. */
    private final class MapLifecycle extends LifecycleFragment {
        private HudCommands creator;

        @Override
        protected void initDelegate(HudCommands creator) {
            this.creator = creator;
            createDelegate();
        }

        void createDelegate() {
            if (creator != null && getDelegate() == null && getActivity() != null) {
                creator.onDelegateReady(new MapDelegate());
            }
        }
    }

    /** Builds the map view: map (id 1) and compass control (id 2) in one RelativeLayout. */
    private final class MapDelegate implements LifecycleFragmentDelegate {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            RelativeLayout layout = new RelativeLayout(context);
            MapView map = new MapView(context, controller, false);
            map.setId(1);
            layout.addView(map, new RelativeLayout.LayoutParams(-1, -1));
            MapView compass = new MapView(context, controller, true);
            compass.setId(2);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(48, 48);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addView(compass, params);
            controller.setViews(map, compass);
            return layout;
        }

        @Override
        public void onInflate(Activity activity, Bundle attrs, Bundle savedInstanceState) {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }
    }
}
