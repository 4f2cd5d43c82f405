package com.jalrorio.hud.google.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hud.common.lib.maps.MapFragmentBase;

/**
 * Map fragment that moves one built-in map control to the top-right corner.
 */
public class MapFragment extends MapFragmentBase {
	// Moves the map's built-in control (internal view ids 1 and 2) from the bottom to the top
	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = super.onCreateView(layoutInflater, viewGroup, bundle);
		// This relies on the map library's internal view ids and tree shape; a null result here
		// causes a NullPointerException.
		View control = ((View)view.findViewById(1).getParent()).findViewById(2);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) control.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		// The rule value 0 above removes bottom alignment.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layoutParams.setMargins(0, 40, 25, 0);
		return view;
	}
}
