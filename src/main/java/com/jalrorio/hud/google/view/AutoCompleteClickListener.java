package com.jalrorio.hud.google.view;

import android.view.View;

/**
 * A tap on the search box shows the search-word history.
 */
final class AutoCompleteClickListener implements View.OnClickListener
{
	private MainActivity activity;

	AutoCompleteClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onClick(View view)
	{
		// Opens the history list without waiting for typed text.
		activity.searchEdit.showDropDown();
	}
}
