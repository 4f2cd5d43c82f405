/*
 * Handles the search result panel: clearing the route fields, starting a drive or simulation,
 * running a search and closing the panel. Actions that need the navigation service post a message
 * code with its data to the activity's handler; the rest edit the shared current request, the
 * pending origin and the panel's text views directly. The start actions also hide every main-menu
 * button and close the left menu if it is open. Ids not listed return through the default label.
 */
package com.jalrorio.hud.google.view;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalrorio.hud.google.R;

/**
 * Handles the search result panel; almost every action first requires that no drive or simulation
 * runs.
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
				if (!activity.appData.navigationState.driveIdle || !activity.appData.navigationState.simulationIdle)
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Clearing resets both origin fields and the current destination; the text
					// views get the example hints back, not empty text.
					activity.appData.requestCurrent.originText = "";
					activity.appData.requestPending.originText = "";
					activity.appData.requestCurrent.destinationText = "";
					activity.originText.setText(activity.getString(R.string.view_search_result_text_origin_address_example));
					activity.destinationText.setText(activity.getString(R.string.view_search_result_text_destination_address_example));
					// trimToSize after clear also shrinks the waypoint list's storage to nothing.
					activity.appData.requestCurrent.waypoints.clear();
					activity.appData.requestCurrent.waypoints.trimToSize();
					activity.waypoint1Text.setText(activity.getString(R.string.view_search_result_text_waypoint_address_example));
					activity.waypoint2Text.setText(activity.getString(R.string.view_search_result_text_waypoint_address_example));
				}

				return;
			}
			// Tapping any origin, destination or waypoint field or its title posts code 36 when
			// idle; a busy state shows a toast and an unbound service does nothing.
			case R.id.view_searchresult_textedit_origin_title:
			case R.id.view_searchresult_textedit_origin:
			case R.id.view_searchresult_textedit_destination_title:
			case R.id.view_searchresult_textedit_destination:
			case R.id.view_searchresult_textedit_waypoint1_title:
			case R.id.view_searchresult_textedit_waypoint1:
			case R.id.view_searchresult_textedit_waypoint2_title:
			case R.id.view_searchresult_textedit_waypoint2:
			{
				if (!activity.appData.navigationState.driveIdle || !activity.appData.navigationState.simulationIdle)
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (!activity.serviceBound) return;

					Message message = activity.handler.obtainMessage();
					message.what = 36;
					activity.handler.sendMessage(message);
				}
				return;
			}
			case R.id.view_searchresult_but_startdriving:
			{
				// Checks run in order: busy, empty destination, no GPS; the first that fails shows
				// its toast and nothing is posted.
				if (!activity.appData.navigationState.driveIdle || !activity.appData.navigationState.simulationIdle)
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), Toast.LENGTH_SHORT).show();
					return;
				}

				// equalsIgnoreCase("") is true only for the empty string, so a destination of
				// spaces passes this check.
				if (activity.appData.requestCurrent.destinationText.equalsIgnoreCase(""))
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_destination), Toast.LENGTH_LONG).show();
					return;
				}
				if (!activity.appData.sensorState.gpsAvailable)
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_gps), Toast.LENGTH_LONG).show();
				} else
				{
					// Driving from GPS clears simulationMode before code 45 is posted with
					// requestCurrent itself as obj, not a copy made here.
					activity.simulationMode = false;
					if (MainActivity.leftMenuOpen)
					{
						activity.toggleLeftMenu();
					}
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_current_driving), Toast.LENGTH_LONG).show();
					Message message = activity.handler.obtainMessage();
					message.what = 45;
					message.obj = activity.appData.requestCurrent;
					activity.handler.sendMessage(message);
					// Unlike the main-menu start, this also hides the driving-cancel button.
					activity.mainMenuStart.setVisibility(View.INVISIBLE);
					activity.mainMenuDrivingCancel.setVisibility(View.INVISIBLE);
					activity.mainMenuRoute1.setVisibility(View.INVISIBLE);
					activity.mainMenuRoute2.setVisibility(View.INVISIBLE);
					activity.mainMenuRoute3.setVisibility(View.INVISIBLE);
				}
				return;
			}
			case R.id.view_searchresult_but_startsimulation:
			{
				// With no bound service this button does nothing, and that is checked before the
				// busy toast.
				if (!activity.serviceBound)
					return;

				if (!activity.appData.navigationState.driveIdle || !activity.appData.navigationState.simulationIdle)
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), Toast.LENGTH_SHORT).show();
					return;
				}

				if (activity.appData.requestCurrent.destinationText.equalsIgnoreCase(""))
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_destination), Toast.LENGTH_LONG).show();
					return;
				}
				else
				{
					// The pending origin is copied into the current request first, so whether it
					// is empty decides between code 38 and code 39.
					activity.appData.requestCurrent.originText = activity.appData.requestPending.originText;
					if (!activity.appData.requestCurrent.originText.equalsIgnoreCase(""))
					{
						// simulate from the entered origin
						activity.simulationMode = true;
						if (MainActivity.leftMenuOpen)
						{
							activity.toggleLeftMenu();
						}
						Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_origin_simulation), Toast.LENGTH_LONG).show();

						Message message = activity.handler.obtainMessage();
						message.what = 38;
						message.obj = activity.appData.requestCurrent;
						activity.handler.sendMessage(message);
						activity.mainMenuStart.setVisibility(View.INVISIBLE);
						activity.mainMenuDrivingCancel.setVisibility(View.INVISIBLE);
						activity.mainMenuRoute1.setVisibility(View.INVISIBLE);
						activity.mainMenuRoute2.setVisibility(View.INVISIBLE);
						activity.mainMenuRoute3.setVisibility(View.INVISIBLE);
					} else
					{
						// no origin entered: simulate from the current GPS position
						if (activity.appData.sensorState.gpsAvailable) {
							activity.simulationMode = true;
							if (MainActivity.leftMenuOpen) {
								activity.toggleLeftMenu();
							}
							Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_current_simulation), Toast.LENGTH_LONG).show();

							Message message = activity.handler.obtainMessage();
							message.what = 39;
							message.obj = activity.appData.requestCurrent;
							activity.handler.sendMessage(message);
							activity.mainMenuStart.setVisibility(View.INVISIBLE);
							activity.mainMenuDrivingCancel.setVisibility(View.INVISIBLE);
							activity.mainMenuRoute1.setVisibility(View.INVISIBLE);
							activity.mainMenuRoute2.setVisibility(View.INVISIBLE);
							activity.mainMenuRoute3.setVisibility(View.INVISIBLE);
						} else {
							Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_nogps_noorigin), Toast.LENGTH_LONG).show();
						}
					}
					// Both branches above end here, so this case never falls through into the
					// search case.
					return;
				}
			}
			case R.id.view_searchresult_but_search:
			{
				if (!activity.appData.navigationState.driveIdle || !activity.appData.navigationState.simulationIdle)
				{
					Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), Toast.LENGTH_SHORT).show();
					return;
				}

				// An empty search text skips the history and the message, but preferences are
				// still saved below.
				String sText = activity.searchEdit.getText().toString();
				StringBuilder stringBuilder = new StringBuilder().append("wordhistory : ");
				stringBuilder = stringBuilder.append(activity.appData.preferences.wordHistory);
				if (!sText.equalsIgnoreCase(""))
				{
					activity.historyAdapter.notifyDataSetChanged();
					stringBuilder = new StringBuilder().append("sText : ");
					stringBuilder = stringBuilder.append(sText);

					// move the word to the top of the search history
					if (activity.appData.preferences.wordHistory.indexOf(sText) >= 0)
					{
						activity.appData.preferences.wordHistory.remove(sText);
						activity.historyAdapter.remove(sText);
						if (!activity.appData.preferences.wordHistory.contains(sText)) {
							activity.historyAdapter.insert(sText, 0);
						}
						if (!activity.appData.preferences.wordHistory.contains(sText)) {
							activity.appData.preferences.wordHistory.add(0, sText);
						}
						stringBuilder = new StringBuilder().append("wordhistory : ");
						stringBuilder = stringBuilder.append(activity.appData.preferences.wordHistory);
					}
					else {
						// A new word goes to the front of both the adapter and the list; nothing
						// here trims the history, so it grows with each new word.
						if (!activity.appData.preferences.wordHistory.contains(sText))
						{
							activity.historyAdapter.insert(sText, 0);
						}

						if (!activity.appData.preferences.wordHistory.contains(sText))
						{
							activity.appData.preferences.wordHistory.add(0, sText);
						}
						stringBuilder = new StringBuilder().append("wordhistory : ");
						stringBuilder = stringBuilder.append(activity.appData.preferences.wordHistory);
					}
					activity.historyAdapter.notifyDataSetChanged();
					// searchQuery is set even when the service is unbound, so it always holds the
					// last non-empty text whether or not code 37 is sent.
					activity.appData.navigationState.searchQuery = sText;

					if (activity.serviceBound)
					{
						Message message = activity.handler.obtainMessage();
						message.what = 37;
						stringBuilder = new StringBuilder().append("mdata.mState.totalSearchText : ");
						stringBuilder = stringBuilder.append(activity.appData.navigationState.searchQuery);
						// Code 37 carries the query string itself as obj.
						message.obj = activity.appData.navigationState.searchQuery;
						activity.handler.sendMessage(message);
					}
				}

				// Saving runs after every search click that passes the busy check, which stores
				// the updated wordHistory.
				activity.savePreferences();
				break;
			}
			case R.id.view_searchresult_but_titlecancle:
			{
				// The title cancel button only toggles the left menu, so it would also open the
				// menu if it were closed.
				activity.toggleLeftMenu();
				return;
			}
		}
	}
}
