/*
 * Static helpers for a head-up navigation display: they match the current location to a route
 * polyline, work out the active turn-by-turn step, fill the render settings, and send results as
 * Android messages. Data flows in call order. findNearestRouteIndex stores the matched polyline
 * index in state.pointIndex, findTbtIndex reads it to set state.tbtIndex, and updateHudData reads
 * both to fill RenderSettings. sendHudData or the Handler senders then deliver the result.
 * sendStateData sends nothing until updateCamera has set state.viewCamera. The zoom history behind
 * computeSmoothedZoom is static, so every caller feeds and reads the same rolling average.
 */
package com.jalrorio.hud.google.navigation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.hud.common.lib.maps.model.CameraBuilder;
import com.hud.common.lib.maps.model.GeoPoint;
import com.hud.util.HudUtil;
import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.model.DirectionsRequest;
import com.jalrorio.hud.google.model.DirectionsRoute;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.model.MessageQueue;
import com.jalrorio.hud.google.model.NavigationState;
import com.jalrorio.hud.google.model.RenderSettings;
import com.jalrorio.hud.google.model.SensorState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class NavigationUtils {

	/**
	 * Rolling window of recent zoom levels. computeSmoothedZoom polls the oldest value once
	 * remainingCapacity reaches zero, so the queue's capacity sets how many values are averaged.
	 */
	private static MessageQueue zoomHistory = new MessageQueue(18d);
	private static MessageQueue mAverageMessages = new MessageQueue();
	/**
	 * Holds the most recent result of computeSmoothedZoom.
	 */
	private static Double averageZoom = 0d;

	/**
	 * Uses only the first match and returns "[feature]\nAddress : line0, line1". For example,
	 * feature X with lines A and B gives "[X]\nAddress : A, B". Returns null when the geocoder
	 * returns null or an empty list, or throws IOException. A null feature name is appended as the
	 * text "null".
	 */
	public static String reverseGeocode(GeoPoint point, Context context) {
		Geocoder geocoder = new Geocoder(context, Locale.US);
		List<Address> addresses = null;
		Address address = null;
		try {
			addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
			if (addresses == null) {
				return null;
			}
			if (!addresses.isEmpty()) {
				address = addresses.get(0);
				StringBuilder sb = new StringBuilder();;
				// getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped and
				// the address part is empty.
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					sb.append(address.getAddressLine(i));
					if (i != address.getMaxAddressLineIndex()) 
						sb.append(", ");
				}
				String corpName = address.getFeatureName();
				return new StringBuilder().append("[").append(corpName).append("]").append("\nAddress : ").append(sb).toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Result is in metres, from Location.distanceTo widened to double. The provider strings are
	 * only labels.
	 */
	public static double distanceBetween(GeoPoint curPosition, GeoPoint nextPosition) {
		Location curLocation = new Location("curPosition");
		Location nextLocation = new Location("nextPosition");
		curLocation.setLatitude(curPosition.latitude);
		curLocation.setLongitude(curPosition.longitude);
		nextLocation.setLatitude(nextPosition.latitude);
		nextLocation.setLongitude(nextPosition.longitude);
		return curLocation.distanceTo(nextLocation);
	}
	
	/**
	 * Return codes: -1 for null input or off route, -2 while still entering the route, -3 when the
	 * route was missed twice in a row. Any other result is a polyline index, which is also stored
	 * in state.pointIndex.
	 */
	public static int findNearestRouteIndex(NavigationState state, DirectionsRoute route) {
		if (state == null) {
			new StringBuilder("getMostNearPosition").append(" : mState == null");
			return -1;
		}
		if (route == null) {
			new StringBuilder("getMostNearPosition").append(" : mParserRoutes == null");
			return -1;
		}
		int findNearestIndex = -1;
		boolean flagFindMinDistance = false;
		String log;
		// Entry mode scans from index 0. It tracks the nearest point within 50 m and, separately,
		// the overall minimum distance.
		if (state.tryingEnterRoute) {
			log = "getMostNearPosition : flagTryingEnterRoute = true";
			double minDistance = 9999d;
			double findNearestDist = 50d;
			// count <= 3000 caps each scan at 3001 points.
			for (int k = 0, count = 0; k < route.polylinePoints.size() && count <= 3000; count++, k++) {
				double dist = distanceBetween(state.currentLocation, route.polylinePoints.get(k));
				if (findNearestDist > dist) {
					flagFindMinDistance = true;
					findNearestIndex = k;
					findNearestDist = dist;
				}
				if (minDistance > dist) {
					minDistance = dist;
				}
			}
			// A match under 20 m ends entry mode, so this same call falls through and returns the
			// index. A match at 35 m keeps entry mode and returns -2.
			if (20d > findNearestDist) {
				state.tryingEnterRoute = false;
			}
			// If every scanned point is more than 200 m away, the result is -1 and entry mode
			// stays on.
			if (200d < minDistance) {
				new StringBuilder(log).append(", return -1")
						.append(", 경로이탈 처음 주행시 도로위에 있지않더라도 허용범위를 넘김");
				return -1;
			}
		} else {
			// Tracking mode starts at minStartIndex. Each point checked before the first point
			// within 50 m raises minStartIndex, so later calls skip it. After that first hit, the
			// closest later point wins even beyond 50 m. For example, minStartIndex 10 with points
			// at 80, 60, 30 and 10 m gives minStartIndex 12 and result 13.
			log = "getMostNearPosition : flagTryingEnterRoute = false";
			double findNearestDist = 9999d;
			for (int k = state.minStartIndex, count = 0; k < route.polylinePoints.size() && count <= 3000; count++, k++) {
				double dist = distanceBetween(state.currentLocation, route.polylinePoints.get(k));
				if (!flagFindMinDistance) {
					if (50d > dist) {
						flagFindMinDistance = true;
						findNearestIndex = k;
						findNearestDist = dist;
					} else {
						state.minStartIndex++;
					}
				} else if (findNearestDist > dist) {
					findNearestIndex = k;
					findNearestDist = dist;
				}
			}
			// deviationCount counts consecutive misses. It is reset only when the found index is
			// above 1, so hits at index 0 or 1 leave it unchanged.
			if (!flagFindMinDistance) {
				state.deviationCount++;
			} else if (findNearestIndex > 1) {
				state.deviationCount = 0;
				state.deviationCount = 0;
				state.oppositeDirection = false;
			}
			// not finding the route twice in a row is treated as driving the opposite way
			if (state.deviationCount > 1) {
				new StringBuilder(log).append(", return -3")
						.append(", 경로재탐색 2번 == 반대방향으로 인식")
						.append(", findMostNearPos = ").append(flagFindMinDistance)
						.append(", minStartIndex = ").append(state.minStartIndex)
						.append(", flagCountReverse = ").append(state.deviationCount);
				// The count is not reset here, so -3 repeats on every miss until a hit beyond
				// index 1 clears it.
				state.oppositeDirection = true;
				return -3;
			}
		}
		new StringBuilder("mState.minStartIndex : ").append(state.minStartIndex);
		// Reached only in entry mode, when the nearest point was not within 20 m and not every
		// point was over 200 m away.
		if (state.tryingEnterRoute) {
			new StringBuilder(log).append(", return -2").append(", 최초도로진입시도중");
			return -2;
		}
		// In tracking mode this is the first miss, when deviationCount has just become 1.
		if (!flagFindMinDistance) {
			new StringBuilder(log).append(", return -1").append(", 단순 경로이탈");
			return -1;
		}
		new StringBuilder(log).append(", return ").append(findNearestIndex).append(", 가까운위치 찾음");
		// pointIndex holds a polyline index, not metres. findTbtIndex and
		// getRouteProgressPercent read it as that index.
		state.pointIndex = findNearestIndex;
		return findNearestIndex;
	}
	
	/**
	 * tbtPointIndices must hold ascending polyline indices. For [0, 10, 25] and index 12, the
	 * result is 2 because 10 <= 12 < 25. Index 0 gives 0. An index at or past the last entry, or a
	 * list of fewer than two entries, gives -1 and sets tbtIndex to -1.
	 */
	public static int findTbtIndex(NavigationState state, DirectionsRoute route) {
		int mTbtIndex = 0;
		// Resetting first means a null list, or no matching interval, leaves tbtIndex at -1.
		state.tbtIndex = -1;
		if (route.tbtPointIndices == null) return -1;

		for (int i = 0; i < route.tbtPointIndices.size()-1; i++) {
			// This check sits inside the loop, so index 0 maps to 0 only when the list has at
			// least two entries.
			if (state.pointIndex == 0) {
				mTbtIndex = i;
				state.tbtIndex = 0;
				return mTbtIndex;
			}
			// The interval is half-open, so an index equal to an entry's value belongs to the
			// interval above it. With [0, 10, 25], index 10 gives 2.
			if ((state.pointIndex >= route.tbtPointIndices.get(i)) && (state.pointIndex < route.tbtPointIndices.get(i+1))) {
				new StringBuilder("mState.numRouteCur : ").append(state.pointIndex);
				new StringBuilder("mParserRoutes.TBTPointsIndex.get(").append(i).append(") : ").append(route.tbtPointIndices.get(i));
				new StringBuilder("mParserRoutes.TBTPointsIndex.get(").append(i).append("+1) : ").append(route.tbtPointIndices.get(i+1));
				mTbtIndex = i+1;
				state.tbtIndex = i+1;
				return mTbtIndex;
			}
		}
		state.tbtIndex = -1;
		return -1;
	}

	/**
	 * Inserts interpolated points between route points that are 10 m or more apart.
	 */
	public static ArrayList interpolatePoints(ArrayList list) {
		int added;
		// Modifies the list in place and returns the same list. The step jumps i past the inserted
		// points to the original next point.
		for (int i = 0; i < list.size() - 1; i = added + i + 1) {
			double lat1 = ((GeoPoint) list.get(i)).latitude;
			double lng1 = ((GeoPoint) list.get(i)).longitude;
			double lat2 = ((GeoPoint) list.get(i + 1)).latitude;
			double lng2 = ((GeoPoint) list.get(i + 1)).longitude;
			// The integer division sets the count of points to insert. A segment of 35.7 m gives
			// 3, which splits it into 4 equal parts. A segment under 10 m gives 0.
			int steps = Math.abs((int) distanceBetween((GeoPoint) list.get(i), (GeoPoint) list.get(i + 1)) / 10);
			if (steps > 0) {
				// Interpolation is linear in degrees, not along the great circle.
				double stepLat = (lat2 - lat1) / (steps + 1);
				double stepLng = (lng2 - lng1) / (steps + 1);
				for (added = 1; added < steps + 1; added++) {
					lat1 += stepLat;
					lng1 += stepLng;
					if (i < list.size()) {
						list.add(i + added, new GeoPoint(lat1, lng1));
					} else {
						list.add(new GeoPoint(lat1, lng1));
					}
				}
				// After the loop, added is steps+1. Decrementing it to steps makes i advance by
				// steps+1.
				added--;
			} else {
				added = 0;
			}
		}
		return list;
	}

	/**
	 * Initial great-circle bearing from P1 to P2, in degrees clockwise from north.
	 */
	public static double bearingBetween(GeoPoint P1, GeoPoint P2) {
		double location1Lat = Math.toRadians(P1.latitude);
		double location2Lat = Math.toRadians(P2.latitude);
		double DLon = Math.toRadians(P2.longitude - P1.longitude);

		double y = Math.sin(DLon) * Math.cos(location2Lat);
		double x = Math.cos(location1Lat) * Math.sin(location2Lat)
				- Math.sin(location1Lat) * Math.cos(location2Lat)
				* Math.cos(DLon);
		double bearing = Math.atan2(y, x);
		bearing = Math.toDegrees(bearing);
		// Maps atan2's -180..180 range to [0, 360), so -90 becomes 270.
		bearing = (bearing + 360) % 360;
		return bearing;
	}

	public static double updateBearing(SensorState state) {
		if (state == null) {
			return 0;
		}
		// A previous fix with either coordinate exactly 0.0 is treated as unset and gives 0.
		if (state.previousLatitude == 0.0 || state.previousLongitude == 0.0) {
			return 0;
		}
		// The angle is recomputed when speedKmh exceeds 5 or after more than 10 calls. Between those
		// times the cached lastBearing is returned and the count is raised.
		if (state.speedKmh > 5 || state.sampleCount > 10) {
			GeoPoint sensorCur = new GeoPoint(state.previousLatitude,state.previousLongitude); 
			GeoPoint sensorNex = new GeoPoint(state.latitude,state.longitude);
			// Bearing runs from the previous fix to the current one.
			double sensorangle = bearingBetween(sensorCur, sensorNex);
			state.lastBearing = sensorangle;
			state.sampleCount = 0;
			return sensorangle;	
		} else {
			state.sampleCount++;
			return state.lastBearing;
		}
	}

	public static int getRouteProgressPercent(NavigationState state, DirectionsRoute route) {
		if (state == null || route == null
				|| route.polylinePoints == null
				|| route.polylinePoints.size() == 0) {
			return 0;
		}
		// Uses integer division before the +1. Index 50 of 200 points gives 26, index 0 gives 1,
		// and the last index 199 gives 100.
		return state.pointIndex * 100 / route.polylinePoints.size() + 1;
	}

	/**
	 * 객체가 가지고 있는 좌표 위치에 가까이 위치하면 해당 좌표 데이터를 삭제한다.
	 */
	private static void removePassedWaypoints(NavigationState state, DirectionsRequest request, DirectionsRoute route) {
		if (request == null || request.waypoints == null) {
			return;
		}
		// Waypoints are removed from both lists at the same index, so request.waypoints must line
		// up entry for entry with route.waypoints. A waypoint counts as reached within 200 m.
		if (route == null || route.waypoints == null || route.waypoints.isEmpty()) {
			return;
		}
		for (int i = 0; i < route.waypoints.size(); i++) {
			double distanceTo = distanceBetween(state.currentLocation, route.waypoints.get(i));
			if (distanceTo < 200) {
				route.waypoints.remove(i);
				request.waypoints.remove(i);
				i--; // the next entry has moved into index i
				new StringBuilder("flag waypoint size : ").append(request.waypoints.size());
				new StringBuilder("flag waypoint DELETE : ").append(request.waypoints);
			}
		}
	}

	public static int estimateSpeedKmh(HudSession session) {
		if (session == null
				|| session.navigationState == null
				|| session.directionsRoute == null
				|| session.directionsRoute.polylinePoints == null 
				|| session.directionsRoute.polylinePoints.isEmpty()
				|| session.navigationState.simulationIndex == 0) {
			return 0;
		}
		// simulationIndex is used here as a polyline index and needs to be at least 1 because of the "-
		// 1". The zero check above guards that lower bound.
		double lat1 = session.directionsRoute.polylinePoints.get(session.navigationState.simulationIndex - 1).latitude;
		double lng1 = session.directionsRoute.polylinePoints.get(session.navigationState.simulationIndex - 1).longitude;
		double lat2 = session.directionsRoute.polylinePoints.get(session.navigationState.simulationIndex).latitude;
		double lng2 = session.directionsRoute.polylinePoints.get(session.navigationState.simulationIndex).longitude;
		Location startLocate = new Location("curPosition");
		Location endLocate = new Location("nextPosition");
		startLocate.setLatitude(lat1);
		startLocate.setLongitude(lng1);
		endLocate.setLatitude(lat2);
		endLocate.setLongitude(lng2);
		double secTimeDistance = 19d;
		double distance = startLocate.distanceTo(endLocate);
		// 10 m between the two points gives 10*1000/380*3.6 = 94.7, truncated to 94.
		int estimatedSpeed = (int)(distance * 1000d / (secTimeDistance * 20d) * 3.6d);
		// Capped so the speed never exceeds three digits.
		if (estimatedSpeed > 999) {
			estimatedSpeed = 999;
		}
		return estimatedSpeed;
	}
	
	/**
	 * Posts what=41 with no payload. Returns false only for a null handler.
	 */
	public static boolean sendRefreshMessage(Handler handler) {
		if (handler == null) {
			return false;
		}
		Message message = handler.obtainMessage();
		message.what = 41;
		handler.sendMessage(message);
		return true;
	}
	
	/**
	 * Each call replaces viewCamera with a new camera that has tilt 0. sendStateData needs this
	 * field to be set.
	 */
	public static boolean updateCamera(NavigationState state, GeoPoint point, float zoom, float bearing) {
		if (state == null || point == null) {
			return false;
		}
		state.viewCamera = new CameraBuilder()
		.target(point)
		.zoom(zoom)
		.bearing(bearing)
		.tilt(0.0f)
		.build();
		return true;
	}

	/**
	 * Expects tbtIndex from findTbtIndex. The non-final branch reads maneuvers and tbtPointIndices
	 * at tbtIndex and tbtIndex+1, so it needs tbtIndex in 0..size-2. A tbtIndex past the last
	 * maneuver leaves settings untouched but still returns true.
	 */
	public static boolean updateHudData(NavigationState state, 
			final DirectionsRoute route,
			DirectionsRequest request,
			RenderSettings settings,
			Handler handler) {
		if (state == null 
				|| route == null
				|| request == null
				|| settings == null
				|| handler == null) {
			return false;
		}
		String tbtmsg = null;
		//목적지 도착
		if (state.tbtIndex == route.maneuvers.size() - 1) {
			// The final step uses code 201 for both turn slots, plus fixed distance constants.
			settings.turnCode = 201;
			settings.nextTurnCode = 201;
			settings.nextTurnDistance = 16777200;
			// Near the destination, a fixed value replaces the measured distance.
			if(state.nearDestination){
				settings.turnDistance = 16777000;
			}else{
				// Distance is measured to the polyline point named by the last tbtPointIndices entry.
				settings.turnDistance = (int) distanceBetween(state.currentLocation, route.polylinePoints.get(route.tbtPointIndices.get(route.tbtPointIndices.size()-1)));
			}

			// The compound assignment adds turnDistance into state.remainDistance as well, and
			// settings.remainDistance receives that new total.
			settings.remainDistance = state.remainDistance += settings.turnDistance;
			new StringBuilder("mHud.arrivalDist : ").append(settings.remainDistance);
			settings.text = route.instructions.get(state.tbtIndex);
			// Sent on every call while under 300 m, not once.
			if (300 > settings.turnDistance) {
				sendEventMessage(handler, settings.text);
				new StringBuilder("mHud.eventString : ").append(settings.text);
			}
		} else if (state.tbtIndex < route.maneuvers.size() - 1) { 
			settings.turnCode = HudUtil.turnCode(route.maneuvers.get(state.tbtIndex));
			// turnDistance runs from the current location to this step's polyline point.
			// nextTurnDistance is the gap between this step's point and the next step's point.
			settings.turnDistance = (int) distanceBetween(state.currentLocation, route.polylinePoints.get(route.tbtPointIndices.get(state.tbtIndex)));
			settings.nextTurnCode = HudUtil.turnCode(route.maneuvers.get(state.tbtIndex + 1));
			settings.nextTurnDistance = (int) distanceBetween(route.polylinePoints.get(route.tbtPointIndices.get(state.tbtIndex)),
					route.polylinePoints.get(route.tbtPointIndices.get(state.tbtIndex + 1)));
			settings.text = route.instructions.get(state.tbtIndex);
			settings.remainDistance = state.remainDistance += settings.turnDistance;
			new StringBuilder("mHud.arrivalDist : ").append(settings.remainDistance);

			// Within the first 5 indices, firstInstruction is sent. After that, the step text is
			// sent only when the turn is under 300 m away.
			if (state.pointIndex > 5) {
				if (300 > settings.turnDistance) {
					tbtmsg = settings.text;
				}
			} else {
				tbtmsg = route.firstInstruction;
			}
			if (tbtmsg != null) {
				sendEventMessage(handler, tbtmsg);
				new StringBuilder("mHud.eventString : ").append(tbtmsg);
			}
			// Passed waypoints are pruned only while a non-final step is active.
			removePassedWaypoints(state, request, route);
		}
		return true;
	}
	
	public static boolean sendHudData(RenderSettings settings, Messenger messenger) {
		if (settings == null || messenger == null) {
			return false;
		}
		// Sends what=48 carrying the settings object. Returns false if Messenger.send throws
		// RemoteException.
		Message message = Message.obtain();
		message.what = 48;
		message.obj = settings;
		try {
			messenger.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean sendStateData(NavigationState state,Messenger messenger){
		// This fails until viewCamera has been set, for example by updateCamera.
		if(state == null || state.viewCamera == null || messenger == null)return false;
		Message message = Message.obtain();
		// what=18 carries the whole state object, including viewCamera.
		message.what = 18;
		message.obj = state;
		try {
			messenger.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Posts what=33 with no payload. Returns false only for a null handler.
	 */
	public static boolean sendRerouteMessage(Handler handler) {
		if (handler == null) {
			return false;
		}
		Message message = handler.obtainMessage();
		message.what = 33;
		handler.sendMessage(message);
		return true;
	}

	/**
	 * Sends what=19 with no payload through the Messenger. Returns false on RemoteException.
	 */
	public static boolean sendRouteLoadingMessage(Messenger messenger) {
		if (messenger == null) {
			return false;
		}
		Message message = Message.obtain();
		message.what = 19;
		try {
			messenger.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Posts what=25 with no payload.
	 */
	public static boolean sendStopMessage(Handler handler) {
		if (handler == null) {
			return false;
		}
		Message message_stop = handler.obtainMessage();
		message_stop.what = 25;
		handler.sendMessage(message_stop);
		return true;
	}

	/**
	 * what=24 carries display text. The opposite-direction and path-deviation senders use the same
	 * code, so the receiver treats all three as text events.
	 */
	private static boolean sendEventMessage(Handler handler, String msg) {
		if (handler == null) {
			return false;
		}
		Message eventmsg = handler.obtainMessage();
		eventmsg.what = 24;
		eventmsg.obj = msg;
		handler.sendMessage(eventmsg);
		return true;
	}

	public static boolean sendOppositeDirectionMessage(Context context, Handler handler) {
		if (context == null || handler == null) {
			return false;
		}
		Message message_oppositedirection = handler.obtainMessage();
		message_oppositedirection.what = 24;
		// The text is a localized string resource, resolved through the given context.
		message_oppositedirection.obj = context.getString(R.string.view_msghandler_discript_oppositedirection);
		handler.sendMessage(message_oppositedirection);
		return true;
	}

	public static boolean sendPathDeviationMessage(Context context, Handler handler) {
		if (context == null || handler == null) {
			return false;
		}
		Message message_pathdeviation = handler.obtainMessage();
		message_pathdeviation.what = 24;
		message_pathdeviation.obj = context.getString(R.string.view_msghandler_discript_pathdeviation);
		handler.sendMessage(message_pathdeviation);
		return true;
	}

	/**
	 * Maps the speed to a zoom level and returns the average of the recent zoom levels.
	 */
	public static double computeSmoothedZoom (int speed) {

		Double zoom = 18.0d;

		if (speed < 40.0) { }
		else if (speed < 50.0) { zoom = 17.8; }
		else if (speed < 60.0) { zoom = 17.6; }
		else if (speed < 70.0) { zoom = 17.4; }
		else if (speed < 80.0) { zoom = 17.2; }
		else if (speed < 90.0) { zoom = 17.0; }
		else if (speed < 100.0) { zoom = 16.8; }
		else if (speed < 110.0) { zoom = 16.6; }
		else if (speed < 120.0) { zoom = 16.4; }
		else if (speed < 130.0) { zoom = 16.2; }
		else if (speed < 140.0) { zoom = 16.0; }
		else if (speed < 150.0) { zoom = 15.8; }
		else if (speed < 160.0) { zoom = 15.6; }
		else if (speed < 170.0) { zoom = 15.4; }
		else if (speed < 180.0) { zoom = 15.2; }
		else if (speed < 190.0) { zoom = 15.0; }
		else if (speed < 200.0) { zoom = 14.8; }
		else if (speed < 210.0) { zoom = 14.6; }
		else if (speed < 220.0) { zoom = 14.4; }
		else if (speed < 230.0) { zoom = 14.2; }
		else if (speed < 240.0) { zoom = 14.0; }
		else if (speed < 250.0) { zoom = 13.8; }
		else if (speed < 260.0) { zoom = 13.6; }
		else if (speed < 270.0) { zoom = 13.399999999999999; }
		else if (speed < 280.0) { zoom = 13.2; }
		else if (speed < 290.0) { zoom = 13.0; }
		else if (speed < 300.0) { zoom = 12.8; }
		else if (speed < 310.0) { zoom = 12.6; }
		else if (speed < 320.0) { zoom = 12.399999999999999; }
		else if (speed < 330.0) { zoom = 12.2; }
		else if (speed < 340.0) { zoom = 12.0; }
		else if (speed >= 100.0) { zoom = 11.8; }

		// Polling before offering keeps room for the new value once the window is full.
		if (zoomHistory.queue != null) {
			if (zoomHistory.queue.remainingCapacity() == 0) {
				zoomHistory.queue.poll(); //poll first message from the head
			}
			zoomHistory.queue.offer(zoom); //offer to add the message to the tail of the queue
		}

		// The array is sized after the offer, so it includes the zoom just added.
		Double[] msgQ = new Double[zoomHistory.queue.size()];
		Double sum = 0.0;
		if (zoomHistory.queue != null && !zoomHistory.queue.isEmpty()) {
			zoomHistory.queue.toArray(msgQ);
		}
		for (int i = 0; i < msgQ.length; i++) {
			sum += msgQ[i];
		}

		// The average is floored to one decimal. Values 17.8, 17.6 and 17.6 average 17.666, and
		// floor(176.66)/10 gives 17.6.
		averageZoom = Math.floor((sum / msgQ.length) * 10) / 10.0;
		new StringBuilder().append(averageZoom);
		return averageZoom;
	}
	
}
