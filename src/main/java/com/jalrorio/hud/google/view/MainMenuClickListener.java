/*
 * Routes clicks on the main map menu: starting or cancelling guidance, picking one of three
 * routes, toggling camera follow, opening the search, preference and history panels, and jumping
 * to the saved home or company destination. Start and cancel only post message codes to the
 * activity's handler and switch button visibility. The route, camera and destination choices write
 * into the activity's shared appData. Ids with no case return at once through the default label.
 */
package com.jalrorio.hud.google.view;

import com.hud.common.lib.maps.model.GeoPoint;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.model.HudProtocol;

final class MainMenuClickListener implements View.OnClickListener
{
	private MainActivity activity;

	MainMenuClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onClick(View view)
	{
		switch (view.getId())
		{
			default:
				return;
			// Both the background and the button start guidance; the sliding drawer is closed
			// first, and code 31 is posted in both simulation and normal mode.
			case R.id.but_main_menu_start_bg:
			case R.id.but_main_menu_start:
			{
				activity.setSlidingDrawerOpen(false);
				if (activity.simulationMode)
				{
					Message message = activity.handler.obtainMessage();
					message.what = 31;
					activity.handler.sendMessage(message);
				} else
				{
					Message message = activity.handler.obtainMessage();
					message.what = 31;
					activity.handler.sendMessage(message);
				}
				// Only the driving-cancel button remains shown.
				activity.mainMenuStart.setVisibility(View.INVISIBLE);
				activity.mainMenuDrivingCancel.setVisibility(View.VISIBLE);
				activity.mainMenuRoute1.setVisibility(View.INVISIBLE);
				activity.mainMenuRoute2.setVisibility(View.INVISIBLE);
				activity.mainMenuRoute3.setVisibility(View.INVISIBLE);
				return;
			}
			case R.id.but_main_menu_route1:
			case R.id.but_main_menu_route1_img:
			{
				// Each route button selects its index 0 to 2, shows its info and tints the
				// highlight view with that route's line colour.
				activity.appData.navigationState.routeIndex = 0;
				// Picking a route makes the start button visible; the same index feeds the info,
				// the highlight and the colour, so routeColors needs at least three entries.
				activity.mainMenuStart.setVisibility(View.VISIBLE);
				activity.showRouteInfo(0);
				activity.highlightRoute(0);
				activity.routeInformationCenter.setBackgroundColor(HudProtocol.routeColors[0]);
				return;
			}
			case R.id.but_main_menu_route2:
			case R.id.but_main_menu_route2_img:
			{
				activity.appData.navigationState.routeIndex = 1;
				activity.mainMenuStart.setVisibility(View.VISIBLE);
				activity.showRouteInfo(1);
				activity.highlightRoute(1);
				activity.routeInformationCenter.setBackgroundColor(HudProtocol.routeColors[1]);
				return;
			}
			case R.id.but_main_menu_route3:
			case R.id.but_main_menu_route3_img:
			{
				activity.appData.navigationState.routeIndex = 2;
				activity.mainMenuStart.setVisibility(View.VISIBLE);
				activity.showRouteInfo(2);
				activity.highlightRoute(2);
				activity.routeInformationCenter.setBackgroundColor(HudProtocol.routeColors[2]);
				return;
			}
			case R.id.but_main_menu_location_lock:
			{
				// followCamera mirrors the toggle's checked state as it is after the click.
				if (activity.locationLockButton.isChecked())
				{
					activity.appData.navigationState.followCamera = true;
				} else
				{
					activity.appData.navigationState.followCamera = false;
				}
				return;
			}
			case R.id.but_main_menu_driving_cancel:
			{
				// Cancel posts code 42 and changes no views here.
				Message message = activity.handler.obtainMessage();
				message.what = 42;
				activity.handler.sendMessage(message);
				return;
			}
			// Search and preferences toggle the left and right side menus.
			case R.id.but_main_menu_search:
			{
				activity.toggleLeftMenu();
				return;
			}
			case R.id.but_main_menu_history_home:
			{
				// If any link in this appData chain is null, the click does nothing and shows no
				// toast.
				if (activity.appData != null && activity.appData.navigationState != null && activity.appData.preferences != null && activity.appData.preferences.homeAddresses != null)
				{
					// Three outcomes: no saved home shows a register toast; idle drive and
					// simulation make it the destination; anything else shows a cancel-first
					// toast.
					if (activity.appData.preferences.homeAddresses.isEmpty())
					{
						Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_register_home), Toast.LENGTH_SHORT).show();
					}
					else if (activity.appData.navigationState.driveIdle && activity.appData.navigationState.simulationIdle)
					{
						// entry 0 is the address text, entry 1 the "lat,lng" position
						activity.appData.requestCurrent.destinationText = (String)activity.appData.preferences.homeAddresses.get(1);
						// The address text in entry 0 is shown and used for both labels, while the
						// "lat,lng" entry is kept in destinationText.
						Toast.makeText(activity.getApplicationContext(), ((String)activity.appData.preferences.homeAddresses.get(0)).toString(), Toast.LENGTH_SHORT).show();
						activity.setDestinationText(((String)activity.appData.preferences.homeAddresses.get(0)).toString());
						activity.setEndAddress(((String)activity.appData.preferences.homeAddresses.get(0)).toString());
						activity.dismissDialog();
						// E.g. "37.5,127.0" gives commaIndex 4, so latitude is 37.5 and longitude
						// is 127.0.
						int commaIndex = activity.appData.requestCurrent.destinationText.indexOf(",");
						// Latitude is the text before the comma, longitude the text after it. A value
						// without a comma gives indexOf -1 and substring throws.
						GeoPoint geo = new GeoPoint(Double.valueOf(activity.appData.requestCurrent.destinationText.substring(0, commaIndex)), Double.valueOf(activity.appData.requestCurrent.destinationText.substring(commaIndex + 1)));
						// The end marker and the camera both use the parsed point, so they match
						// destinationText.
						activity.setEndMarker(geo);
						activity.moveCameraTo(geo);
						return;
					}
					else
					{
						Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				return;
			}
			case R.id.but_main_menu_history_company:
			{
				// Same steps as the home case, with companyAddresses and the company register
				// toast; the list has the same layout of address text then "lat,lng".
				if (activity.appData != null && activity.appData.navigationState != null && activity.appData.preferences != null && activity.appData.preferences.companyAddresses != null)
				{
					if (activity.appData.preferences.companyAddresses.isEmpty())
					{
						Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_register_company), Toast.LENGTH_SHORT).show();
					}
					else if (activity.appData.navigationState.driveIdle && activity.appData.navigationState.simulationIdle)
					{
						// entry 0 is the address text, entry 1 the "lat,lng" position
						activity.appData.requestCurrent.destinationText = (String)activity.appData.preferences.companyAddresses.get(1);
						Toast.makeText(activity.getApplicationContext(), ((String)activity.appData.preferences.companyAddresses.get(0)).toString(), Toast.LENGTH_SHORT).show();
						activity.setDestinationText(((String)activity.appData.preferences.companyAddresses.get(0)).toString());
						activity.setEndAddress(((String)activity.appData.preferences.companyAddresses.get(0)).toString());
						activity.dismissDialog();
						int commaIndex = activity.appData.requestCurrent.destinationText.indexOf(",");
						// Same parsing as for home; a missing comma throws.
						GeoPoint geo = new GeoPoint(Double.valueOf(activity.appData.requestCurrent.destinationText.substring(0, commaIndex)), Double.valueOf(activity.appData.requestCurrent.destinationText.substring(commaIndex + 1)));
						activity.setEndMarker(geo);
						activity.moveCameraTo(geo);
						return;
					}
					else
					{
						Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				return;
			}
			case R.id.but_main_menu_history:
			{
				// An open dialog is dismissed and replaced, so each press builds a fresh
				// HistoryDialog from the current appData.
				if (activity.historyDialog != null)
				{
					activity.historyDialog.dismiss();
					activity.historyDialog.cancel();
					activity.historyDialog = new HistoryDialog(activity, activity.appData);
					ViewGroup.LayoutParams params = null;

					// The width and height changed below take effect through setAttributes before
					// show is called.
					params = activity.historyDialog.getWindow().getAttributes();
					activity.historyDialog.setCancelable(true);
					// The history dialog fills the screen in both directions.
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					activity.historyDialog.getWindow().setAttributes((WindowManager.LayoutParams)params);
					activity.historyDialog.show();
					return;
				}
				// First press: the same setup with no earlier dialog to close.
				activity.historyDialog = new HistoryDialog(activity, activity.appData);
				ViewGroup.LayoutParams params = null;

				params = activity.historyDialog.getWindow().getAttributes();
				activity.historyDialog.setCancelable(true);
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				activity.historyDialog.getWindow().setAttributes((WindowManager.LayoutParams)params);
				activity.historyDialog.show();
				return;
			}
			case R.id.but_main_menu_preference:
			{
				activity.toggleRightMenu();
				return;
			}
		}
	}
}
