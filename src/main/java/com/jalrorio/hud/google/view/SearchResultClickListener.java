package com.jalrorio.hud.google.view;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalrorio.hud.google.R;

/**
 * Handles the search result panel; almost every action first requires appData.state to be both
 * loaded and ready.
 */
final class SearchResultClickListener implements View.OnClickListener
{
	private MainActivity activity;

	SearchResultClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onClick(View view)
	{
		switch (view.getId())
		{
			default:
			{
				return;
			}
			case R.id.view_searchresult_but_clear_all:
			{
				if (!activity.appData.state.isLoaded || !activity.appData.state.isReady)
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), 0).show();
				}
				else
				{
					// Origin and destination text are reset to empty strings, not null, because
					// later checks call equalsIgnoreCase("") on them.
					activity.appData.trip.originText = "";
					activity.appData.origin.text = "";
					activity.appData.trip.destinationText = "";
					activity.originTextView.setText(activity.getString(R.string.view_search_result_text_origin_address_example));
					activity.destinationTextView.setText(activity.getString(R.string.view_search_result_text_destination_address_example));
					activity.appData.trip.waypoints.clear();
					// trimToSize also shrinks the capacity of the emptied waypoint list.
					activity.appData.trip.waypoints.trimToSize();
					activity.waypoint1TextView.setText(activity.getString(R.string.view_search_result_text_waypoint_address_example));
					activity.waypoint2TextView.setText(activity.getString(R.string.view_search_result_text_waypoint_address_example));
				}

				return;
			}
			case R.id.view_searchresult_textedit_origin_title:
			case R.id.view_searchresult_textedit_origin:
			case R.id.view_searchresult_textedit_destination_title:
			case R.id.view_searchresult_textedit_destination:
			case R.id.view_searchresult_textedit_waypoint1_title:
			case R.id.view_searchresult_textedit_waypoint1:
			case R.id.view_searchresult_textedit_waypoint2_title:
			case R.id.view_searchresult_textedit_waypoint2:
			{
				if (!activity.appData.state.isLoaded || !activity.appData.state.isReady)
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), 0).show();
				}
				else
				{
					// Without a bound service, an edit-field click does nothing and shows no
					// toast.
					if (!activity.serviceBound) return;

					Message message = activity.mainHandler.obtainMessage();
					message.what = 36;
					activity.mainHandler.sendMessage(message);
				}
				return;
			}
			case R.id.view_searchresult_but_startdriving:
			{
				if (!activity.appData.state.isLoaded || !activity.appData.state.isReady)
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), 0).show();
					return;
				}

				// An empty destination blocks the start and shows a long toast.
				if (activity.appData.trip.destinationText.equalsIgnoreCase(""))
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_destination), 1).show();
					return;
				}
				if (!activity.appData.gps.fixed)
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_gps), 1).show();
				} else
				{
					// A real drive clears simulationMode, sends message 45 with the trip and hides
					// every menu panel.
					activity.simulationMode = false;
					if (MainActivity.leftMenuOpen)
					{
						activity.toggleLeftMenu();
					}
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_current_driving), 1).show();
					Message message = activity.mainHandler.obtainMessage();
					message.what = 45;
					message.obj = activity.appData.trip;
					activity.mainHandler.sendMessage(message);
					activity.routeMenuView.setVisibility(4);
					activity.startMenuView.setVisibility(4);
					activity.searchMenuView.setVisibility(4);
					activity.settingsMenuView.setVisibility(4);
					activity.driveMenuView.setVisibility(4);
				}
				return;
			}
			case R.id.view_searchresult_but_startsimulation:
			{
				// The service check comes first here, so an unbound service returns without any
				// toast.
				if (!activity.serviceBound)
					return;

				if (!activity.appData.state.isLoaded || !activity.appData.state.isReady)
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), 0).show();
					return;
				}

				if (activity.appData.trip.destinationText.equalsIgnoreCase(""))
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_destination), 1).show();
					return;
				}
				else
				{
					// The origin typed into the field is copied into the trip before the choice
					// between message 38, entered origin, and 39, GPS position.
					activity.appData.trip.originText = activity.appData.origin.text;
					if (!activity.appData.trip.originText.equalsIgnoreCase(""))
					{
						// simulate from the entered origin
						activity.simulationMode = true;
						if (MainActivity.leftMenuOpen)
						{
							activity.toggleLeftMenu();
						}
						Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_origin_simulation), 1).show();

						Message message = activity.mainHandler.obtainMessage();
						message.what = 38;
						message.obj = activity.appData.trip;
						activity.mainHandler.sendMessage(message);
						activity.routeMenuView.setVisibility(4);
						activity.startMenuView.setVisibility(4);
						activity.searchMenuView.setVisibility(4);
						activity.settingsMenuView.setVisibility(4);
						activity.driveMenuView.setVisibility(4);
					} else
					{
						// no origin entered: simulate from the current GPS position
						if (activity.appData.gps.fixed) {
							activity.simulationMode = true;
							if (MainActivity.leftMenuOpen) {
								activity.toggleLeftMenu();
							}
							Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_current_simulation), 1).show();

							Message message = activity.mainHandler.obtainMessage();
							message.what = 39;
							message.obj = activity.appData.trip;
							activity.mainHandler.sendMessage(message);
							activity.routeMenuView.setVisibility(4);
							activity.startMenuView.setVisibility(4);
							activity.searchMenuView.setVisibility(4);
							activity.settingsMenuView.setVisibility(4);
							activity.driveMenuView.setVisibility(4);
						} else {
							Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_nogps_noorigin), 1).show();
						}
					}
					return;
				}
			}
			case R.id.view_searchresult_but_search:
			{
				if (!activity.appData.state.isLoaded || !activity.appData.state.isReady)
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), 0).show();
					return;
				}

				String sText = activity.searchEditText.getText().toString();
				StringBuilder stringBuilder = new StringBuilder().append("wordhistory : ");
				stringBuilder = stringBuilder.append(activity.appData.preference.searchHistory);
				// Empty search text skips the history update and the search, but preferences are
				// still saved below.
				if (!sText.equalsIgnoreCase(""))
				{
					activity.searchHistoryAdapter.notifyDataSetChanged();
					stringBuilder = new StringBuilder().append("sText : ");
					stringBuilder = stringBuilder.append(sText);

					// move the word to the top of the search history
					if (activity.appData.preference.searchHistory.indexOf(sText) >= 0)
					{
						activity.appData.preference.searchHistory.remove(sText);
						activity.searchHistoryAdapter.remove(sText);
						// After remove, contains is false, so the word goes back in at position 0;
						// contains is then true, so the second check skips the adapter insert and
						// the adapter loses the word.
						if (!activity.appData.preference.searchHistory.contains(sText)) {
							activity.appData.preference.searchHistory.add(0, sText);
						}
						if (!activity.appData.preference.searchHistory.contains(sText)) {
							activity.searchHistoryAdapter.insert(sText, 0);
						}
						stringBuilder = new StringBuilder().append("wordhistory : ");
						stringBuilder = stringBuilder.append(activity.appData.preference.searchHistory);
					}
					else {
						if (!activity.appData.preference.searchHistory.contains(sText))
						{
							activity.appData.preference.searchHistory.add(0, sText);
						}

						// This check runs after the add just above, so it is always false and the
						// adapter is never given a new word.
						if (!activity.appData.preference.searchHistory.contains(sText))
						{
							activity.searchHistoryAdapter.insert(sText, 0);
						}
						stringBuilder = new StringBuilder().append("wordhistory : ");
						stringBuilder = stringBuilder.append(activity.appData.preference.searchHistory);
					}
					activity.searchHistoryAdapter.notifyDataSetChanged();
					activity.appData.state.searchText = sText;

					// The search text is stored even when the service is unbound; only message 37
					// depends on the binding.
					if (activity.serviceBound)
					{
						Message message = activity.mainHandler.obtainMessage();
						message.what = 37;
						stringBuilder = new StringBuilder().append("mdata.mState.totalSearchText : ");
						stringBuilder = stringBuilder.append(activity.appData.state.searchText);
						message.obj = activity.appData.state.searchText;
						activity.mainHandler.sendMessage(message);
					}
				}

				activity.savePreferences();
				break;
			}
			case R.id.view_searchresult_but_titlecancle:
			{
				activity.toggleLeftMenu();
				return;
			}
		}
	}
}
