/*
 * Advances HUD navigation by one step per call of processState, dispatching on
 * data.navigationState.state. The 1xx codes drive live navigation from sensor positions, and the
 * 2xx codes replay a route in simulation by stepping simulationIndex. A step may write the next
 * state, which is handled on the following call, so the caller must call processState repeatedly.
 * All work is done on the shared HudSession through NavigationUtils: camera, state and HUD frames
 * go to the messenger, while refresh, stop, reroute, deviation and opposite-direction messages go
 * to the handler.
 */
package com.jalrorio.hud.google.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;

import com.hud.common.lib.maps.model.GeoPoint;
import com.hud.util.HudUtil;
import com.jalrorio.hud.google.model.HudSession;

/**
 * 네비게이션 상태를 처리하는 state machine. 
 */
public final class NaviStateMachine {

    private Context context; 
	private Handler handler;
    private Messenger messenger;

    private HudSession data;
    /**
     * Rebuilt at the start of each processState call to describe the state just handled; nothing
     * in this class reads it back.
     */
    private String stateLog = "";
    /**
     * Holds the last findNearestRouteIndex result: a route index when zero or more, otherwise -1,
     * -2 or -3, which the simulation logs as path deviation, position in first range and opposite
     * direction.
     */
    private int result = 0;

    /**
     * Keeps the references as given; processState mutates data in place.
     */
    public NaviStateMachine(Context context, Handler handler, Messenger messenger, HudSession data) {
    	this.context = context;
        this.handler = handler;
        this.messenger = messenger;
        this.data = data;
    }

    public final void processState() {
        // The log records the state on entry, before any transition this call makes.
        stateLog = "isNaviState : " + data.navigationState.state + " ";
		switch (data.navigationState.state)
		{
			case 100: // 경로 설정 전
			{
				stateLog += "[경로 설정 전]";

				// Before a route exists, the camera follows the current location using the sensor
				// bearing and a zoom smoothed from speed.
				float sCur = (float)NavigationUtils.computeSmoothedZoom(data.displaySettings.speed);
				float angCur = (float)NavigationUtils.updateBearing(data.sensorState);
            	NavigationUtils.updateCamera(data.navigationState, data.navigationState.currentLocation, sCur, angCur);
            	NavigationUtils.sendStateData(data.navigationState, messenger);

	            break;
			}
			case 101: // 경로 설정 중
			{
				// No case in this method moves the state out of 101, 105, 107, 201 or 207. Those
				// states only log or refresh the camera until the state field is changed outside
				// processState.
				stateLog += "[경로 설정 중]";
				break;
			}
			case 102: // 운행
			{
				stateLog += "[운행]";
				result = 0;
				// 시작과 도착이 같다면
				if (data.directionsRoute.polylinePoints.size() < 2) {
					// A route with fewer than two points has no segment to follow. This guard also
					// keeps the pointIndex - 1 and pointIndex + 1 lookups below in range.
					data.navigationState.state = 100; // 경로 설정 전으로 바꿈
					NavigationUtils.sendRefreshMessage(handler);
					break;
				}

				// 가장 가까운 이동 포인트를 찾음
				result = NavigationUtils.findNearestRouteIndex(data.navigationState, data.directionsRoute);

				// 가장 가까운 이동 포인트를 찾았다면
				if (result >= 0 && !data.navigationState.simulationStarted) {
					// update the pointing vector
					float sCur = (float)NavigationUtils.computeSmoothedZoom(data.displaySettings.speed);
					// The last point has no next point, so its bearing comes from the segment
					// ending at it. Example: with 5 points, pointIndex 4 uses points 3 to 4, while
					// pointIndex 2 uses points 2 to 3.
					if (data.navigationState.pointIndex == data.directionsRoute.polylinePoints.size() - 1) {
						NavigationUtils.updateCamera(data.navigationState, data.directionsRoute.polylinePoints.get(data.navigationState.pointIndex), sCur,
								(float) NavigationUtils.bearingBetween(data.directionsRoute.polylinePoints.get(data.navigationState.pointIndex - 1), data.directionsRoute.polylinePoints.get(data.navigationState.pointIndex)));
					} else {
						NavigationUtils.updateCamera(data.navigationState, data.directionsRoute.polylinePoints.get(data.navigationState.pointIndex), sCur,
								(float) NavigationUtils.bearingBetween(data.directionsRoute.polylinePoints.get(data.navigationState.pointIndex), data.directionsRoute.polylinePoints.get(data.navigationState.pointIndex + 1)));
					}
					NavigationUtils.sendStateData(data.navigationState, messenger);

					// The step lookup runs after the camera frame is sent, so the camera still
					// moves when no step index is found.
					NavigationUtils.findTbtIndex(data.navigationState, data.directionsRoute);
					new StringBuilder("mdata.mState.numStepsCur : ").append( data.navigationState.tbtIndex);
					new StringBuilder("mdata.mHud.tempNum : ").append(data.displaySettings.lastStepIndex);
                	// With a negative tbtIndex, the HUD data, the remaining distance and the
                	// arrival check are all skipped for this call.
                	if (data.navigationState.tbtIndex >= 0) {
						// displaySettings.lastStepIndex holds the last announced step index; a stop
						// message goes out only when the step changes, so an unchanged step is not
						// announced again.
						if ( data.displaySettings.lastStepIndex != data.navigationState.tbtIndex ) {
							NavigationUtils.sendStopMessage(handler);
							data.displaySettings.lastStepIndex = data.navigationState.tbtIndex;
						}

						// Remaining distance and duration are recomputed before updateHudData, so
						// it works from this call's values.
						data.navigationState.remainDistance = HudUtil.getRemainDistance(data.navigationState, data.directionsRoute);
						data.navigationState.remainDuration = HudUtil.getRemainDuration(data.navigationState, data.directionsRoute);
						NavigationUtils.updateHudData(data.navigationState, data.directionsRoute, data.requestCurrent, data.displaySettings, handler);
                		NavigationUtils.sendHudData(data.displaySettings, messenger);

                		// 도착 지점과의 거리가 40m 이내일 때
						if ( !data.navigationState.skipArrival && data.displaySettings.turnCode != 980 ) {
							// Arrival is measured against the route's last point, not the current
							// step; skipArrival or turnCode 980 disables it. Moving to 103 leaves
							// nearDestination set.
							if ( 40 >= NavigationUtils.distanceBetween(data.navigationState.currentLocation, data.directionsRoute.polylinePoints.get(data.directionsRoute.polylinePoints.size()-1))) {
								data.navigationState.nearDestination = true;
								data.navigationState.state = 103;
							}
						}
					}
					break;
				}
				// Reached when no index was found, or when an index was found while
				// simulationStarted is set. In the second case none of the codes match, so the
				// state stays 102 and the camera follows the sensor bearing.
				if ( result == -1 ) 	data.navigationState.state = 104;
				else if ( result == -2 ) data.navigationState.state = 104;
				else if ( result == -3 ) data.navigationState.state = 106;
				float sCur = (float)NavigationUtils.computeSmoothedZoom(data.displaySettings.speed);
				float angCur = (float)NavigationUtils.updateBearing(data.sensorState);
            	NavigationUtils.updateCamera(data.navigationState, data.navigationState.currentLocation, sCur, angCur);
            	NavigationUtils.sendStateData(data.navigationState, messenger);

				// Remaining duration is zeroed while off the route; navigationState.remainDistance
				// keeps its last value.
				data.navigationState.remainDuration = 0;
				break;
			}
			case 103: // 도착
			{
				stateLog += "[도착]";
				// Sends a refresh and returns to 100 for the next call; nearDestination is not
				// cleared here.
				NavigationUtils.sendRefreshMessage(handler);
				data.navigationState.state = 100;
				break;
			}
			case 104: // 경로이탈
			{
				stateLog += "[경로이탈]";
				// Moves to 105 at once, so the deviation message and the reroute request go out
				// once per miss.
				data.navigationState.state = 105;

				NavigationUtils.sendPathDeviationMessage(context, handler);

				// Turn codes and distances are written here and again on every 105 call, so they
				// stay fixed while rerouting.
				data.displaySettings.turnCode = 991;
				data.displaySettings.turnDistance = 16777000;
				data.displaySettings.nextTurnCode = 991;
				data.displaySettings.nextTurnDistance = 16777200;
				data.displaySettings.remainDistance = 0;

				float sCur = (float)NavigationUtils.computeSmoothedZoom(data.displaySettings.speed);
				float angCur = (float)NavigationUtils.updateBearing(data.sensorState);
            	NavigationUtils.updateCamera(data.navigationState, data.navigationState.currentLocation, sCur, angCur);
            	NavigationUtils.sendStateData(data.navigationState, messenger);

				// The value -1 never equals a valid tbtIndex, so the first step found on the new
				// route, such as tbtIndex 0, differs from lastStepIndex and triggers a stop
				// message.
				data.displaySettings.lastStepIndex = -1;
		       	// Progress along the old route is cleared so the new route starts from its first
		       	// point; the miss count stays, so a second miss on the new route reads as the
		       	// opposite direction.
		       	data.navigationState.pointIndex = 0;
		        data.navigationState.oppositeDirection = false;
		        data.navigationState.minStartIndex = 0;

				data.navigationState.rerouting = true;
				NavigationUtils.sendRerouteMessage(handler);
				break;
			}
			case 105: // 경로이탈 재탐색 중 (화면갱신)
			{
				stateLog += "[경로이탈 재탐색 중 (화면갱신)] : " + NavigationUtils.updateCamera(data.navigationState, data.navigationState.currentLocation, (float)NavigationUtils.computeSmoothedZoom(data.displaySettings.speed),
						(float)NavigationUtils.updateBearing(data.sensorState));
            	NavigationUtils.sendStateData(data.navigationState, messenger);

				data.displaySettings.turnCode = 991;
				data.displaySettings.turnDistance = 16777000;
				data.displaySettings.nextTurnCode = 991;
				data.displaySettings.nextTurnDistance = 16777200;
				data.displaySettings.remainDistance = 0;
				break;
			}
			case 106: // 반대방향
			{
				stateLog += "[반대방향]";
				// Moves to 107 at once, so the opposite-direction message goes out once per
				// detection.
				data.navigationState.state = 107;
				// Counts detections and sends a stop when the count on entry is above 5. From 0,
				// detections one to six raise it to 6; the seventh resets it to 0, sends the stop
				// and leaves it at 1, so later stops follow every sixth detection.
				if ( data.navigationState.oppositeCount > 5) {
					data.navigationState.oppositeCount = 0;
					NavigationUtils.sendStopMessage(handler);
				}
				data.navigationState.oppositeCount++;

				NavigationUtils.sendOppositeDirectionMessage(context, handler);

				data.displaySettings.turnCode = 990;
				data.displaySettings.turnDistance = 16777000;
				data.displaySettings.nextTurnCode = 991;
				data.displaySettings.nextTurnDistance = 16777000;
				data.displaySettings.remainDistance = 0;
				
				float sCur = (float)NavigationUtils.computeSmoothedZoom(data.displaySettings.speed);
				float angCur = (float)NavigationUtils.updateBearing(data.sensorState);
            	NavigationUtils.updateCamera(data.navigationState, data.navigationState.currentLocation, sCur, angCur);
            	NavigationUtils.sendStateData(data.navigationState, messenger);

				data.displaySettings.lastStepIndex = -1;
				// Unlike 104, this clears the deviation count as well as route progress.
				data.navigationState.deviationCount = 0;
		    	data.navigationState.pointIndex = 0;
		        data.navigationState.oppositeDirection = false;
		        data.navigationState.minStartIndex = 0;

				data.navigationState.rerouting = true;
				NavigationUtils.sendRerouteMessage(handler);
				break;
			}
			case 107: // 반대방향 재탐색 중 (화면갱신)
			{
				stateLog += "[반대방향 재탐색 중 (화면갱신)] : " + NavigationUtils.updateCamera(data.navigationState, data.navigationState.currentLocation, (float)NavigationUtils.computeSmoothedZoom(data.displaySettings.speed),
						(float)NavigationUtils.updateBearing(data.sensorState));
            	NavigationUtils.sendStateData(data.navigationState, messenger);
				break;
			}
			case 108: // 드라이빙 시작, 잠시 대기 후 시작
			{
				stateLog += "[드라이빙 시작, 잠시 대기 후 시작]";
				// Does nothing but move to 102, so any pause before driving comes from the
				// interval between calls.
				data.navigationState.state = 102;
				break;
			}
				
			case 200: // 경로 설정 전(시뮬)
			{
				stateLog += "[경로 설정 전(시뮬)]";

				// A set nearDestination produces a single HUD frame with turnCode 201. Clearing
				// the flag sends later calls in 200 to the camera branch.
				if ( data.navigationState.nearDestination ) {
					data.displaySettings.turnCode = 201;
					data.displaySettings.turnDistance = 16777000;
					data.displaySettings.nextTurnCode = 0;
					data.displaySettings.nextTurnDistance = 16777200;
					data.navigationState.nearDestination = false;
					NavigationUtils.sendHudData(data.displaySettings, messenger);
				} else {
					float sCur = (float)NavigationUtils.computeSmoothedZoom(data.displaySettings.speed);
					float angCur = (float)NavigationUtils.updateBearing(data.sensorState);
	            	NavigationUtils.updateCamera(data.navigationState, data.navigationState.currentLocation, sCur, angCur);
	            	NavigationUtils.sendStateData(data.navigationState, messenger);
				}
	            break;
			}
			case 201: // 경로 설정 중(시뮬)
			{
				stateLog += "[경로 설정 중(시뮬)]";
				break;
			}
			case 202: // 운행(시뮬)
			{
				stateLog += "[운행(시뮬)]";

				result = 0;
				// 시작과 도착이 같다면
				if (data.directionsRoute.polylinePoints.size() < 2) {
					stateLog += " - 시작과 도착이 같음";
					data.navigationState.state = 200; // 경로 설정 전으로 바꿈
					NavigationUtils.sendRefreshMessage(handler);
					break;
				}

				// 가장 가까운 이동 포인트를 찾음
				result = NavigationUtils.findNearestRouteIndex(data.navigationState, data.directionsRoute);
				
				// 가장 가까운 이동 포인트를 못찾았다면
				if (result < 0) {
					// A negative result still updates the camera from the current location. A
					// negative code other than -1, -2 or -3 leaves the state at 202.
					if ( result == -1 ) {
						stateLog += " - Path Deviation";
						data.navigationState.state = 204;
					} else if ( result == -2 ) {
						stateLog += " - Position in firstRange";
						data.navigationState.state = 204;
					} else if ( result == -3 ) {
						stateLog += " - opposite direction";
						data.navigationState.state = 206;
					}

					float sCur = (float)NavigationUtils.computeSmoothedZoom(data.displaySettings.speed);
					float angCur = (float)NavigationUtils.updateBearing(data.sensorState);
	            	NavigationUtils.updateCamera(data.navigationState, data.navigationState.currentLocation, sCur, angCur);
	            	NavigationUtils.sendStateData(data.navigationState, messenger);
					break;
				}

				// Only the simulation estimates speed from the route; live driving uses the speed
				// already set elsewhere.
				data.displaySettings.speed = NavigationUtils.estimateSpeedKmh(data);

				// update the pointing vector
				float sCur = (float)NavigationUtils.computeSmoothedZoom(data.displaySettings.speed);
				// Same last-point bearing rule as in 102; the size guard above keeps pointIndex -
				// 1 valid.
				if (data.navigationState.pointIndex == data.directionsRoute.polylinePoints.size() - 1) {
					NavigationUtils.updateCamera(data.navigationState, data.directionsRoute.polylinePoints.get(data.navigationState.pointIndex), sCur,
							(float) NavigationUtils.bearingBetween(data.directionsRoute.polylinePoints.get(data.navigationState.pointIndex - 1), data.directionsRoute.polylinePoints.get(data.navigationState.pointIndex)));
				} else {
					NavigationUtils.updateCamera(data.navigationState, data.directionsRoute.polylinePoints.get(data.navigationState.pointIndex), sCur,
							(float) NavigationUtils.bearingBetween(data.directionsRoute.polylinePoints.get(data.navigationState.pointIndex), data.directionsRoute.polylinePoints.get(data.navigationState.pointIndex + 1)));
				}
				NavigationUtils.sendStateData(data.navigationState, messenger);

				NavigationUtils.findTbtIndex(data.navigationState, data.directionsRoute);
				// With no step found, the simulation still advances one point, so the replay
				// continues past stretches without a step.
				if ( data.navigationState.tbtIndex < 0) {
					stateLog += "[numStepsCur : " + data.navigationState.tbtIndex + "]";
					data.navigationState.simulationIndex++;
					// The index wraps at the point count: with 10 points, index 9 becomes 10 and
					// then 0, so the replay loops.
					if (data.navigationState.simulationIndex >= data.directionsRoute.polylinePoints.size()) {
						data.navigationState.simulationIndex = 0;
					}
					break;
				}
new StringBuilder("mdata.mHud.tempNum : ").append(data.displaySettings.lastStepIndex);
				// Same step-change rule as in 102: a stop message goes out only when the step
				// index differs from the last one stored.
				if ( data.displaySettings.lastStepIndex != data.navigationState.tbtIndex ) {
					NavigationUtils.sendStopMessage(handler);
					data.displaySettings.lastStepIndex = data.navigationState.tbtIndex;
				}

				data.navigationState.remainDistance = HudUtil.getRemainDistance(data.navigationState, data.directionsRoute);
				data.navigationState.remainDuration = HudUtil.getRemainDuration(data.navigationState, data.directionsRoute);
				NavigationUtils.updateHudData(data.navigationState, data.directionsRoute, data.requestCurrent, data.displaySettings, handler);
        		NavigationUtils.sendHudData(data.displaySettings, messenger);
				// Arrival moves to 203, but simulationIndex is still advanced below on this call.
				if ( !data.navigationState.skipArrival && data.displaySettings.turnCode != 980 ) {
					if ( 40 >= NavigationUtils.distanceBetween(data.navigationState.currentLocation, data.directionsRoute.polylinePoints.get(data.directionsRoute.polylinePoints.size()-1))) {
						data.navigationState.nearDestination = true;
						data.navigationState.state = 203;
					}
				}
				stateLog += ", [simulationNum : " + data.navigationState.simulationIndex + "], [numStepsCur : " + data.navigationState.tbtIndex + "]";
				data.navigationState.simulationIndex++;
				if (data.navigationState.simulationIndex >= data.directionsRoute.polylinePoints.size()) {
					data.navigationState.simulationIndex = 0;
				}
				break;
			}
			case 203: // 도착(시뮬)
			{
				stateLog += "[도착(시뮬)]";
				// Unlike live 103, simulated arrival clears nearDestination, so 200 then takes its
				// camera branch.
				data.navigationState.nearDestination = false;
				data.navigationState.state = 200;
				NavigationUtils.sendRefreshMessage(handler);
				break;
			}
			case 204: // 경로이탈(시뮬)
			{
				stateLog += "[경로이탈(시뮬)]";
				// Moves to 207, which only logs, so the replay stays paused until the state is set
				// outside processState.
				data.navigationState.state = 207;			

				NavigationUtils.sendPathDeviationMessage(context, handler);

				data.displaySettings.turnCode = 991;
				data.displaySettings.turnDistance = 16777000;
				data.displaySettings.nextTurnCode = 991;
				data.displaySettings.nextTurnDistance = 16777200;
				data.displaySettings.remainDistance = 0;
				
				float sCur = (float)NavigationUtils.computeSmoothedZoom(data.displaySettings.speed);
				float angCur = (float)NavigationUtils.updateBearing(data.sensorState);
            	NavigationUtils.updateCamera(data.navigationState, data.navigationState.currentLocation, sCur, angCur);
            	NavigationUtils.sendStateData(data.navigationState, messenger);

            	// Only the simulated deviation sends the route loading message, and it also
            	// rewinds simulationIndex and clears deviationCount.
            	NavigationUtils.sendRouteLoadingMessage(messenger);

				data.navigationState.simulationIndex = 0;
				data.navigationState.deviationCount = 0;
		       	data.navigationState.pointIndex = 0;
		        data.navigationState.oppositeDirection = false;
		        data.navigationState.minStartIndex = 0;
				data.navigationState.rerouting = true;
				NavigationUtils.sendRerouteMessage(handler);
				break;
			}
			case 206: // 반대방향(시뮬)
			{
				stateLog += "[반대방향(시뮬)]";
	
				// The state stays 206, so each call repeats the opposite-direction message and
				// display codes; no camera update happens here.
				NavigationUtils.sendOppositeDirectionMessage(context, handler);

				data.displaySettings.turnCode = 990;
				data.displaySettings.turnDistance = 16777000;
				data.displaySettings.nextTurnCode = 991;
				data.displaySettings.nextTurnDistance = 16777000;
				data.displaySettings.remainDistance = 0;
				break;
			}
			case 207: // 재탐색 중(시뮬)
			{
				stateLog += "[재탐색 중(시뮬)]";
				break;
			}
			
			case 208: // 시뮬 시작, 잠시 대기 후 시작
			{
				stateLog += "[시뮬 시작, 잠시 대기 후 시작]";
				// Starts the replay at the first route point. get(0) throws
				// IndexOutOfBoundsException on an empty route, and a one-point route drops back to
				// 200 on the next call.
				data.navigationState.simulationIndex = 0;
				data.navigationState.currentLocation = data.directionsRoute.polylinePoints.get(0);
				data.navigationState.state = 202;
				break;
			}

			// Unknown state codes only log and change nothing.
			default:
				stateLog += "[디폴트]";
				break;
		}
    }
}
