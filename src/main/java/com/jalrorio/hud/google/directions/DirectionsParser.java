/*
 * Converts a route-search JSON response into the route models held by a shared HudSession.
 * parseSummaries builds one RouteResult per alternative route in session.routes, with bounds,
 * overview points, per-leg distance, duration and addresses, waypoints, and display info, and sets
 * the navigation origin, destination and view box from them. parseRoute rebuilds
 * session.directionsRoute for one chosen route index, adding step geometry, turn-by-turn
 * instructions, maneuver keywords and the route-point index where each instruction begins.
 * parseInstructions re-derives only the maneuver list for a route index and copies it into the
 * existing session.directionsRoute, so that object must already exist. Each public method returns
 * "Success" or "JSONPaser is Fail" and clears its part of the session on failure, and
 * decodePolyline turns encoded point strings into GeoPoints for the first two.
 */
package com.jalrorio.hud.google.directions;

import com.hud.util.HudUtil;

import android.text.Html;

import com.hud.common.lib.maps.model.GeoPoint;
import com.hud.common.lib.maps.model.MapBounds;
import com.jalrorio.hud.google.model.DirectionsRoute;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.model.RouteLeg;
import com.jalrorio.hud.google.model.RouteResult;
import com.jalrorio.hud.google.model.RouteStep;
import com.jalrorio.hud.google.navigation.NavigationUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no parse state of its own; every result is written into the session passed to the
 * constructor.
 */
public final class DirectionsParser {
	/**
	 * Shared with the caller by reference, so whatever a parse writes here is what the rest of the
	 * app reads afterwards.
	 */
	private HudSession session = null;

	/**
	 * The parser keeps this reference for its whole life; parse calls replace or mutate fields of
	 * this one session object.
	 */
	public DirectionsParser(HudSession session) {
		this.session = session;
	}
    /**
     * Empties the current route in place without nulling the reference, so code still holding that
     * DirectionsRoute sees it empty. A null session or null route makes this a no-op.
     */
    private void clearRoute() {
    	if (session==null || session.directionsRoute==null) return;
    	if ( session.directionsRoute != null) session.directionsRoute.clear();

    }
    /**
     * Clears every RouteResult, then drops the list to null; parseSummaries then assigns a new
     * list. Unlike clearRoute, this dereferences session without a null check.
     */
    private void clearSummaries() {
        if (session.routes != null) {
            for (int i = 0; session.routes.size() > i; i++) {
                ((RouteResult)session.routes.get(i)).clear();
            }
            session.routes = null;
        }
    }

    /**
     * Index i selects the entry in "routes"; an index past the end throws JSONException from
     * getJSONObject, which ends in the fail result. Instruction and maneuver lists are built on a
     * local route, and only the maneuvers reach the session.
     */
    public final String parseInstructions(JSONObject response, int i) {
        // Its instructions and maneuvers lists are added to below without being created here, so
        // the constructor must provide them.
        DirectionsRoute mParserRoutes = new DirectionsRoute();
        // A null response clears the session route before reporting failure.
        if (response == null) {
            clearRoute();
            return "JSONPaser is Fail";
        }

        try {
            JSONArray legsArray = response.getJSONArray("routes").getJSONObject(i).getJSONArray("legs");
            mParserRoutes.legCount = legsArray.length();

            new StringBuilder("mParserRoutes.legsLength : ").append(mParserRoutes.legCount);

            mParserRoutes.legs = new ArrayList<RouteLeg>();
            int g = 0;
            while (g < mParserRoutes.legCount) {
                mParserRoutes.legs.add(new RouteLeg());
                JSONArray stepsArray = legsArray.getJSONObject(g).getJSONArray("steps");

                ((RouteLeg)mParserRoutes.legs.get(g)).stepCount = stepsArray.length();
                new StringBuilder("mParserRoutes.legs.get(").append(g).append(").stepsLength : ").append(((RouteLeg)mParserRoutes.legs.get(g)).stepCount);

                ((RouteLeg)mParserRoutes.legs.get(g)).steps = new ArrayList<RouteStep>();

                String string = null;
                String navi = "none";
                int h = 0;

                while (h < ((RouteLeg)mParserRoutes.legs.get(g)).stepCount) {
                    mParserRoutes.legs.get(g).steps.add(new RouteStep());
                    // Html.fromHtml turns the instruction markup into plain text before any
                    // keyword matching.
                    string = Html.fromHtml(stepsArray.getJSONObject(h).getString("html_instructions")).toString();
                    // A missing key or a JSON null both leave the maneuver as "none".
                    if (!stepsArray.getJSONObject(h).isNull("maneuver")) {
                        navi = stepsArray.getJSONObject(h).getString("maneuver");
                        new StringBuilder("navi ").append(navi);
                    } else {
                        navi = "none";
                    }

                    // The first step of every leg after the first gets this prefix, e.g. leg 1,
                    // step 0 "Turn left" becomes "Passing a waypoint,Turn left".
                    if (g > 0 && h==0) {
                        string = "Passing a waypoint,"+string;
                    }

                    mParserRoutes.instructions.add(string);

                    // That same waypoint step is tagged "WAYPOINT" instead of a keyword, so
                    // maneuvers stays index-aligned with instructions.
                    if (g > 0 && h == 0)  {
                        mParserRoutes.maneuvers.add("WAYPOINT");
                    } else {
                        // For "exit" and "uturn" keywords the raw JSON maneuver is stored instead
                        // (possibly "none"); any other keyword is stored as returned.
                        if (HudUtil.instructionKeyword(string).equalsIgnoreCase("exit")) {
                            mParserRoutes.maneuvers.add(navi);
                        } else if (HudUtil.instructionKeyword(string).equalsIgnoreCase("uturn")) {
                            mParserRoutes.maneuvers.add(navi);
                        } else {
                            mParserRoutes.maneuvers.add(HudUtil.instructionKeyword(string));
                        }
                    }
                    h += 1;
                }
                g += 1;
            }

            // Needs at least one step overall; with none, get(0) throws IndexOutOfBoundsException,
            // which is not a JSONException.
            mParserRoutes.firstInstruction = mParserRoutes.instructions.get(0);
            String organizedSummary = mParserRoutes.instructions.get(mParserRoutes.instructions.size()-1);
            // The match is case-sensitive: "Turn right Destination will be on the left" appends
            // "Destination will be on the left".
            int destinationIndex = organizedSummary.indexOf("Destination");
            if (-1 != destinationIndex) {
                String str = organizedSummary.substring(destinationIndex);
                mParserRoutes.instructions.add(str);
            } else {
                mParserRoutes.instructions.add("Finish");
            }
            HudUtil.instructionKeyword(mParserRoutes.instructions.get(0));
            // The closing "Finish" keeps maneuvers one entry per step plus one, the same length as
            // instructions.
            mParserRoutes.maneuvers.add("Finish");
            new StringBuilder("mParserRoutes.TBTScript.size : ").append(mParserRoutes.instructions.size());
            new StringBuilder("mParserRoutes.TBTManeuver.size : ").append(mParserRoutes.maneuvers.size());
            new StringBuilder("mParserRoutes.TBTManeuver : ").append(mParserRoutes.maneuvers);
            for (g = 0; g < mParserRoutes.instructions.size(); g++) {
                new StringBuilder("mParserRoutes.TBTScript(").append(g+1).append(") : ").append(mParserRoutes.instructions.get(g));
            }
    		// Only the maneuvers are replaced in the session; the locally built instructions are dropped
    		// when the method returns.
    		session.directionsRoute.maneuvers.clear();
    		// Shrinks capacity after the clear, before the new entries are copied in.
    		session.directionsRoute.maneuvers.trimToSize();
    		// The session list object is kept and refilled rather than replaced, so any holder of
    		// that list sees the new maneuvers.
    		session.directionsRoute.maneuvers.addAll(mParserRoutes.maneuvers);
            return "Success";
        } catch (JSONException e) {
        	clearRoute();
            return "JSONPaser is Fail";
        }

    }
    /**
     * Index i picks the route from "routes". The session route is cleared, replaced by a new
     * DirectionsRoute and filled leg by leg and step by step; totals, origin, destination and view
     * box are derived only after all steps succeed.
     */
    public final String parseRoute(JSONObject response, int i) {
        if (response == null) {
            clearRoute();
            return "JSONPaser is Fail";
        }

        // Clearing before the reference is replaced empties the previous route object for anyone
        // still holding it.
        clearRoute();

        session.directionsRoute = null;

        session.directionsRoute = new DirectionsRoute();

        // Either branch leaves waypoints as an empty list before legs add to it.
        if (session.directionsRoute.waypoints == null) {
            session.directionsRoute.waypoints = new ArrayList<GeoPoint>();
        } else {
            session.directionsRoute.waypoints.clear();
        }

        try {
            int h;

            // An out-of-range index or missing key throws JSONException and ends in the fail
            // result.
            JSONObject route = response.getJSONArray("routes").getJSONObject(i);
            JSONObject bounds = route.getJSONObject("bounds");
            JSONObject northeastJson = bounds.getJSONObject("northeast");
            session.directionsRoute.boundsNortheast = new GeoPoint(northeastJson.getDouble("lat"), northeastJson.getDouble("lng"));
            JSONObject southwestJson = bounds.getJSONObject("southwest");
            session.directionsRoute.boundsSouthwest = new GeoPoint(southwestJson.getDouble("lat"), southwestJson.getDouble("lng"));

            session.directionsRoute.copyrights = route.getString("copyrights");


            new StringBuilder("mdata.mParserRoutes.bounds_northeast : ").append(session.directionsRoute.boundsNortheast);
            new StringBuilder("mdata.mParserRoutes.bounds_southwest : ").append(session.directionsRoute.boundsSouthwest);
            new StringBuilder("mdata.mParserRoutes.copyrights : ").append(session.directionsRoute.copyrights);

            // Decoded overview points are kept as returned; no interpolation is applied to them.
            session.directionsRoute.overviewPoints = decodePolyline(route.getJSONObject("overview_polyline").getString("points"));
            new StringBuilder("mdata.mParserRoutes.routesOverview_polyline_points (length) : ").append(session.directionsRoute.overviewPoints.size());

            route.getString("summary");

            JSONArray legsArray = route.getJSONArray("legs");
            session.directionsRoute.legCount = legsArray.length();

            new StringBuilder("mdata.mParserRoutes.legsLength : ").append(session.directionsRoute.legCount);

            session.directionsRoute.legs = new ArrayList<RouteLeg>();

            // Carries the second point of the last copy made by the step loop below, which ends up
            // as the final point of the last step that had two or more points; it closes
            // polylinePoints after all legs.
            GeoPoint lastPoint = null;

            int g = 0;
            JSONArray stepsArray = null;
            String navi = "none";
            while (g < session.directionsRoute.legCount) {
                session.directionsRoute.legs.add(new RouteLeg());
                // Only the numeric "value" fields are read for distance and duration; the display
                // text is ignored.
                session.directionsRoute.legs.get(g).distance = legsArray.getJSONObject(g).getJSONObject("distance").getInt("value");
                new StringBuilder("mdata.mParserRoutes.legs.get(").append(g).append(").legsDistance : ").append(session.directionsRoute.legs.get(g).distance);
                session.directionsRoute.legs.get(g).duration = legsArray.getJSONObject(g).getJSONObject("duration").getInt("value");
                new StringBuilder("mdata.mParserRoutes.legs.get(").append(g).append(").legsDuration : ").append(session.directionsRoute.legs.get(g).duration);

                session.directionsRoute.legs.get(g).startAddress = legsArray.getJSONObject(g).getString("start_address");;
                new StringBuilder("mdata.mParserRoutes.legs.get(").append(g).append(").legsStart_address : ").append(session.directionsRoute.legs.get(g).startAddress);
                session.directionsRoute.legs.get(g).startLocation = new GeoPoint(legsArray.getJSONObject(g).getJSONObject("start_location").getDouble("lat"), legsArray.getJSONObject(g).getJSONObject("start_location").getDouble("lng"));
                new StringBuilder("mdata.mParserRoutes.legs.get(").append(g).append(").legsStart_location : ").append(session.directionsRoute.legs.get(g).startLocation);


                session.directionsRoute.legs.get(g).endAddress = legsArray.getJSONObject(g).getString("end_address");
                new StringBuilder("mdata.mParserRoutes.legs.get(").append(g).append(").legsEnd_address : ").append(session.directionsRoute.legs.get(g).endAddress);
                session.directionsRoute.legs.get(g).endLocation = new GeoPoint(legsArray.getJSONObject(g).getJSONObject("end_location").getDouble("lat"), legsArray.getJSONObject(g).getJSONObject("end_location").getDouble("lng"));
                new StringBuilder("mdata.mParserRoutes.legs.get(").append(g).append(").legsEnd_location : ").append(session.directionsRoute.legs.get(g).endLocation);
                // every leg after the first starts at a waypoint
                if (g != 0) session.directionsRoute.waypoints.add(session.directionsRoute.legs.get(g).startLocation);


                stepsArray = legsArray.getJSONObject(g).getJSONArray("steps");
                session.directionsRoute.legs.get(g).stepCount = stepsArray.length();
                new StringBuilder("mdata.mParserRoutes.legs.get(").append(g).append(").stepsLength : ").append(session.directionsRoute.legs.get(g).stepCount);
                session.directionsRoute.legs.get(g).steps = new ArrayList<RouteStep>();
                // Reset per leg so a maneuver from the previous leg never carries over.
                navi = "none";
                h = 0;
                while (h < session.directionsRoute.legs.get(g).stepCount) {
                    session.directionsRoute.legs.get(g).steps.add(new RouteStep());
                    session.directionsRoute.legs.get(g).steps.get(h).distance =  stepsArray.getJSONObject(h).getJSONObject("distance").getInt("value");
                    new StringBuilder("mdata.mParserRoutes.legs.get(").append(g).append(").steps.get(").append(h).append(").stepsDistance : ").append(session.directionsRoute.legs.get(g).steps.get(h).distance);
                    session.directionsRoute.legs.get(g).steps.get(h).duration = stepsArray.getJSONObject(h).getJSONObject("duration").getInt("value");
                    new StringBuilder("mdata.mParserRoutes.legs.get(").append(g).append(").steps.get(").append(h).append(").stepsDuration : ").append(session.directionsRoute.legs.get(g).steps.get(h).duration);

                    session.directionsRoute.legs.get(g).steps.get(h).startLocation = new GeoPoint(stepsArray.getJSONObject(h).getJSONObject("start_location").getDouble("lat"), stepsArray.getJSONObject(h).getJSONObject("start_location").getDouble("lng"));
                    new StringBuilder("mdata.mParserRoutes.legs.get(").append(g).append(").steps.get(").append(h).append(").stepsStartLocation : ").append(session.directionsRoute.legs.get(g).steps.get(h).startLocation);
                    session.directionsRoute.legs.get(g).steps.get(h).endLocation = new GeoPoint(stepsArray.getJSONObject(h).getJSONObject("end_location").getDouble("lat"), stepsArray.getJSONObject(h).getJSONObject("end_location").getDouble("lng"));
                    new StringBuilder("mdata.mParserRoutes.legs.get(").append(g).append(").steps.get(").append(h).append(").stepsEndLocation : ").append(session.directionsRoute.legs.get(g).steps.get(h).endLocation);


                    String string = Html.fromHtml(stepsArray.getJSONObject(h).getString("html_instructions")).toString();
                    if (!stepsArray.getJSONObject(h).isNull("maneuver")) {
                        navi = stepsArray.getJSONObject(h).getString("maneuver");
                    } else {
                        navi = "none";
                    }

                    // Step points are decoded here, copied into drawPoints, interpolated, copied
                    // into polylinePoints, and finally emptied.
                    session.directionsRoute.legs.get(g).steps.get(h).points = decodePolyline(stepsArray.getJSONObject(h).getJSONObject("polyline").getString("points"));
                    // The full list is copied, including each step's last point, so a point shared
                    // by two adjacent steps appears twice in drawPoints.
                    session.directionsRoute.drawPoints.addAll(session.directionsRoute.legs.get(g).steps.get(h).points.subList(0, session.directionsRoute.legs.get(g).steps.get(h).points.size()));
                    // This runs after the copy into drawPoints, so the densified points reach
                    // only routePoints below, not the raw drawing list.
                    NavigationUtils.interpolatePoints(session.directionsRoute.legs.get(g).steps.get(h).points);


                    if (g > 0 && h==0) {
                        string = "Passing a waypoint,"+string;
                    }

                    session.directionsRoute.instructions.add(string);

                    // index of the first route point belonging to this step
                    session.directionsRoute.tbtPointIndices.add(session.directionsRoute.polylinePoints.size());

                    if (g > 0 && h == 0)  {
                        session.directionsRoute.maneuvers.add("WAYPOINT");
                    } else {
                        if (HudUtil.instructionKeyword(string).equalsIgnoreCase("exit")) {
                            session.directionsRoute.maneuvers.add(navi);
                        } else if (HudUtil.instructionKeyword(string).equalsIgnoreCase("uturn")) {
                            session.directionsRoute.maneuvers.add(navi);
                        } else
                            session.directionsRoute.maneuvers.add(HudUtil.instructionKeyword(string));
                    }
                    // the last point of a step is the first point of the next one, so it is skipped here
                    for (int k = 0; k < session.directionsRoute.legs.get(g).steps.get(h).points.size()-1; k++) {
                        // Example: steps with 5 and 3 points add 4 then 2 points, and their start
                        // indices are 0 and 4; point 4 is the shared first point of step 1. A step
                        // with one point adds nothing and leaves lastPoint unchanged.
                        session.directionsRoute.polylinePoints.add(session.directionsRoute.legs.get(g).steps.get(h).points.get(k));
                        lastPoint = session.directionsRoute.legs.get(g).steps.get(h).points.get(k+1);
                    }
                    // After parsing each RouteStep keeps no points; its geometry lives only in
                    // polylinePoints and drawPoints.
                    session.directionsRoute.legs.get(g).steps.get(h).points.clear();
                    session.directionsRoute.legs.get(g).steps.get(h).points.trimToSize();


                    h += 1;

                }
                g += 1;
            }

            // Needs at least one leg; an empty legs array makes get(0) throw
            // IndexOutOfBoundsException, which the JSONException catch does not handle.
            session.directionsRoute.startLocation = session.directionsRoute.legs.get(0).startLocation;

            session.directionsRoute.endLocation = session.directionsRoute.legs.get(session.directionsRoute.legs.size()-1).endLocation;

            session.directionsRoute.polylinePoints.add(lastPoint); // last point of the route
            // The closing index points at that final point, pairing with the "Finish" entries
            // appended to instructions and maneuvers below.
            session.directionsRoute.tbtPointIndices.add(session.directionsRoute.polylinePoints.size()-1);


            session.directionsRoute.firstInstruction = session.directionsRoute.instructions.get(0);
            // This is the last step's instruction, which already carries the waypoint prefix when
            // it is a leg's first step.
            String destination = session.directionsRoute.instructions.get(session.directionsRoute.instructions.size()-1);
            // Only the text from "Destination" onward becomes the final spoken step; without it a
            // fixed "Finish" is used, so instructions ends up one longer than the instruction count.
            h = destination.indexOf("Destination");
            if (-1 != h) {
                String str1 = destination.substring(h);
                session.directionsRoute.instructions.add(str1);
            } else {

                session.directionsRoute.instructions.add("Finish");
            }
            HudUtil.instructionKeyword(session.directionsRoute.instructions.get(0));
            // instructions, maneuvers and tbtPointIndices now each hold one entry per step plus
            // one closing entry, so the same index addresses all three.
            session.directionsRoute.maneuvers.add("Finish");
            new StringBuilder("mdata.mParserRoutes.routesPoints.size : ").append(session.directionsRoute.polylinePoints.size());
            new StringBuilder("mdata.mParserRoutes.routesPointsDrawble.size : ").append(session.directionsRoute.drawPoints.size());
            new StringBuilder("mdata.mParserRoutes.TBTPointsIndex.size : ").append(session.directionsRoute.tbtPointIndices.size());
            new StringBuilder("mdata.mParserRoutes.TBTScript.size : ").append(session.directionsRoute.instructions.size());
            new StringBuilder("mdata.mParserRoutes.TBTManeuver.size : ").append(session.directionsRoute.maneuvers.size());
            new StringBuilder("mdata.mParserRoutes.TBTManeuver : ").append(session.directionsRoute.maneuvers);
            for (g = 0; g < session.directionsRoute.instructions.size(); g++) {
                new StringBuilder("mdata.mParserRoutes.TBTScript(").append(g+1).append(") : ").append(session.directionsRoute.instructions.get(g));
            }

            for (g = 0; g < session.directionsRoute.legs.size(); g++) {
            	// Example: legs of 1200 and 800 add 2000 to totalDistance on top of the value the
            	// new route object starts with.
            	session.directionsRoute.totalDistance = session.directionsRoute.totalDistance + session.directionsRoute.legs.get(g).distance;
            	session.directionsRoute.totalDuration = session.directionsRoute.totalDuration + session.directionsRoute.legs.get(g).duration;

            }

            // Origin is the first leg's start and destination is the last leg's end.
            session.navigationState.origin = session.directionsRoute.startLocation;
            session.navigationState.destination = session.directionsRoute.endLocation;

            // The view box is built from the two bounds corners of this route only.
            MapBounds.Builder boundsBuilder = new MapBounds.Builder();

            boundsBuilder.include(session.directionsRoute.boundsSouthwest);
            boundsBuilder.include(session.directionsRoute.boundsNortheast);
            session.navigationState.viewBox = boundsBuilder.build();

            // Only checks presence: a response without "status" throws here, so the filled route
            // is cleared and failure is returned.
            response.getString("status");

        } catch (JSONException e) {
            // After a failure session.directionsRoute still points at the new route object, now
            // cleared.
            clearRoute();
            return "JSONPaser is Fail";
        }

        return "Success";
    }
    
    /**
     * Every alternative in "routes" becomes a RouteResult, filled from bounds, polyline, summary
     * and legs. Origin and destination then come from route 0, while the view box spans all
     * routes.
     */
    public final String parseSummaries(JSONObject response) {
        if (response == null) {
            clearSummaries();
            return "JSONPaser is Fail";
        }

        clearSummaries();

        // Assigned before the try so the list exists even when the parse below fails early.
        session.routes = new ArrayList();

        // routes has just been replaced by an empty list, so this loop does not run
        int g = 0;
        while (g < session.routes.size()) {
            if (((RouteResult)session.routes.get(g)).waypoints == null)
                session.directionsRoute.waypoints = new ArrayList<GeoPoint>();
            else
                ((RouteResult)session.routes.get(g)).waypoints.clear();
            g += 1;
        }

        try {
            // A missing "routes" key throws into the catch block; an empty array fails here.
            if (response.getJSONArray("routes").length() == 0) {
                clearSummaries();
                return "JSONPaser is Fail";
            }
            // Example: three alternatives give p = 3, and RouteResult n matches JSON route n.
            int p = response.getJSONArray("routes").length();
            new StringBuilder("mdata.mSummaryParserRoutes[p].sizeSummaryParserRoutes : ").append(p);
            for (int n = 0; n < p; n++) {
                JSONObject northeastJson;
                JSONObject southwestJson;

                // Appended before its fields are read, so session.routes.get(n) is always the
                // route being filled.
                session.routes.add(new RouteResult());

                JSONObject route = response.getJSONArray("routes").getJSONObject(n);
                
                JSONObject bounds = route.getJSONObject("bounds");
                
                
                northeastJson = bounds.getJSONObject("northeast");
                ((RouteResult)session.routes.get(n)).northeast = new GeoPoint(northeastJson.getDouble("lat"), northeastJson.getDouble("lng"));
                southwestJson = bounds.getJSONObject("southwest");
                ((RouteResult)session.routes.get(n)).southwest = new GeoPoint(southwestJson.getDouble("lat"), southwestJson.getDouble("lng"));

                ((RouteResult)session.routes.get(n)).copyrights = route.getString("copyrights");


                new StringBuilder("mdata.mSummaryParserRoutes.get(p).bounds_northeast : ").append(((RouteResult)session.routes.get(n)).northeast);
                new StringBuilder("mdata.mSummaryParserRoutes.get(p).bounds_southwest : ").append(((RouteResult)session.routes.get(n)).southwest);
                new StringBuilder("mdata.mSummaryParserRoutes.get(p).copyrights : ").append(((RouteResult)session.routes.get(n)).copyrights);

                ((RouteResult)session.routes.get(n)).overviewPoints = decodePolyline(route.getJSONObject("overview_polyline").getString("points"));
                new StringBuilder("mdata.mSummaryParserRoutes.get(p).routesOverview_polyline_points (length) : ").append(((RouteResult)session.routes.get(n)).overviewPoints.size());

                ((RouteResult)session.routes.get(n)).routeSummary = route.getString("summary");
                
                // Only leg-level data is read here; steps are not parsed for summaries.
                JSONArray jSONArrayForLegs = route.getJSONArray("legs");
                ((RouteResult)session.routes.get(n)).legCount = jSONArrayForLegs.length();

                new StringBuilder("mdata.mSummaryParserRoutes.get(p).legsLength : ").append(((RouteResult)session.routes.get(n)).legCount);

                ((RouteResult)session.routes.get(n)).legs = new ArrayList<RouteLeg>();
                
                g = 0;
                // Each leg's distance, duration, addresses and locations are read the same way
                // parseRoute reads them.
                for (; g < ((RouteResult)session.routes.get(n)).legCount; g++) {
                    ((RouteResult)session.routes.get(n)).legs.add(new RouteLeg());
                    ((RouteResult)session.routes.get(n)).legs.get(g).distance = jSONArrayForLegs.getJSONObject(g).getJSONObject("distance").getInt("value");
                    new StringBuilder("mdata.mSummaryParserRoutes.get(p).legs.get(").append(g).append(").legsDistance : ").append(((RouteResult)session.routes.get(n)).legs.get(g).distance);

                    ((RouteResult)session.routes.get(n)).legs.get(g).duration = jSONArrayForLegs.getJSONObject(g).getJSONObject("duration").getInt("value");
                    new StringBuilder("mdata.mSummaryParserRoutes.get(p).legs.get(").append(g).append(").legsDuration : ").append(((RouteResult)session.routes.get(n)).legs.get(g).duration);

                    ((RouteResult)session.routes.get(n)).legs.get(g).startAddress = jSONArrayForLegs.getJSONObject(g).getString("start_address");;
                    new StringBuilder("mdata.mSummaryParserRoutes.get(p).legs.get(").append(g).append(").legsStart_address : ").append(((RouteResult)session.routes.get(n)).legs.get(g).startAddress);
                    ((RouteResult)session.routes.get(n)).legs.get(g).startLocation = new GeoPoint(jSONArrayForLegs.getJSONObject(g).getJSONObject("start_location").getDouble("lat"), jSONArrayForLegs.getJSONObject(g).getJSONObject("start_location").getDouble("lng"));
                    new StringBuilder("mdata.mSummaryParserRoutes.get(p).legs.get(").append(g).append(").legsStart_location : ").append(((RouteResult)session.routes.get(n)).legs.get(g).startLocation);

                    ((RouteResult)session.routes.get(n)).legs.get(g).endAddress = jSONArrayForLegs.getJSONObject(g).getString("end_address");;
                    new StringBuilder("mdata.mSummaryParserRoutes.get(p).legs.get(").append(g).append(").legsEnd_address : ").append(((RouteResult)session.routes.get(n)).legs.get(g).endAddress);
                    ((RouteResult)session.routes.get(n)).legs.get(g).endLocation = new GeoPoint(jSONArrayForLegs.getJSONObject(g).getJSONObject("end_location").getDouble("lat"), jSONArrayForLegs.getJSONObject(g).getJSONObject("end_location").getDouble("lng"));
                    new StringBuilder("mdata.mSummaryParserRoutes.get(p).legs.get(").append(g).append(").legsEnd_location : ").append(((RouteResult)session.routes.get(n)).legs.get(g).endLocation);

                }

                new StringBuilder("mdata.mSummaryParserRoutes.get(0).wayPoint : ").append(((RouteResult)session.routes.get(0)).waypoints);

                // waypoints is added to without being created here, so the RouteResult constructor
                // must provide it. Example: legs of 3000 and 2300 give totalDistance 5300.
                for (g = 0; g < ((RouteResult)session.routes.get(n)).legs.size(); g++) {
                	((RouteResult)session.routes.get(n)).totalDistance  = ((RouteResult)session.routes.get(n)).totalDistance + ((RouteResult)session.routes.get(n)).legs.get(g).distance;
                	((RouteResult)session.routes.get(n)).totalDuration  = ((RouteResult)session.routes.get(n)).totalDuration + ((RouteResult)session.routes.get(n)).legs.get(g).duration;
                	// every leg after the first starts at a waypoint of route n
                	if (g != 0) ((RouteResult)session.routes.get(n)).waypoints.add(((RouteResult)session.routes.get(n)).legs.get(g).startLocation);
                }

                new StringBuilder("mdata.mSummaryParserRoutes.get(0).wayPoint : ").append(((RouteResult)session.routes.get(0)).waypoints);

                // Read once per route only to require the key; a missing "status" fails the whole
                // parse and clears all summaries.
                response.getString("status");

            }

            // Each route's info becomes [distance, minutes, summary]; e.g. totalDistance 5300 and
            // totalDuration 754 give "5300", "12", summary, since 754/60 truncates to 12.
            MapBounds.Builder routeBoundsBuilder = new MapBounds.Builder();
            	
            // distance, duration in minutes and summary of each route; bounds cover all routes
            for (int r = 0; r<session.routes.size();r++)  {
                ((RouteResult)session.routes.get(r)).info.add(Integer.toString(((RouteResult)session.routes.get(r)).totalDistance));
                ((RouteResult)session.routes.get(r)).info.add(Integer.toString(((RouteResult)session.routes.get(r)).totalDuration/60));
                ((RouteResult)session.routes.get(r)).info.add(((RouteResult)session.routes.get(r)).routeSummary);

                // Both corners of every route go into one builder, so the view box covers all
                // alternatives.
                routeBoundsBuilder.include(((RouteResult)session.routes.get(r)).northeast);
                routeBoundsBuilder.include(((RouteResult)session.routes.get(r)).southwest);
            }
            
            // Origin and destination come from the first route only.
            session.navigationState.origin = ((RouteResult)session.routes.get(0)).legs.get(0).startLocation;
            // Destination is the end of route 0's last leg; the other routes do not affect origin
            // or destination.
            session.navigationState.destination = ((RouteResult)session.routes.get(0)).legs.get(((RouteResult)session.routes.get(0)).legs.size()-1).endLocation;
            new StringBuilder("mdata.mState.pointStart : ").append(session.navigationState.origin);
            new StringBuilder("mdata.mState.pointEnd : ").append(session.navigationState.destination);


            // Built last, so the view box is written only after every route parsed without error.
            session.navigationState.viewBox = routeBoundsBuilder.build();

        } catch (JSONException e) {
            // Failure leaves session.routes null, not empty.
            clearSummaries();
            return "JSONPaser is Fail";
        }

        return "Success";
    }



    
    // Decodes an encoded polyline string into a list of points.
    private static ArrayList<GeoPoint> decodePolyline(String encodedPathStr) {
    	// Each point is stored as two signed deltas, latitude then longitude, added to running
    	// totals; an empty string gives an empty list.
    	ArrayList<GeoPoint> decoded = new ArrayList<GeoPoint>();
        int len = encodedPathStr.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Every pass reads one latitude chunk run and one longitude chunk run; a string that ends
        // mid-run makes charAt throw StringIndexOutOfBoundsException.
        while (index < len)
        {
          int result = 0;
          int shift = 0;
          int b;
          do
          {
            // Subtracting '?' (63) recovers a 6-bit group: the low 5 bits are payload, and 0x20
            // means another group follows.
            b = encodedPathStr.charAt(index++) - '?';
            // Groups come least significant first; each shifts 5 bits further left than the
            // previous one.
            result |= (b & 0x1F) << shift;
            shift += 5;
          }
          while (b >= 32);
          // The low bit holds the sign: 'A' gives 2, even, so the delta is +1; '@' gives 1, odd,
          // so ~0 = -1.
          lat += (result & 0x1) != 0 ? ~(result >> 1) : result >> 1;

          result = 0;
          shift = 0;
          do
          {
            b = encodedPathStr.charAt(index++) - '?';
            result |= (b & 0x1F) << shift;
            shift += 5;
          }
          while (b >= 32);
          // Same decoding as latitude, applied to the longitude delta.
          lng += (result & 0x1) != 0 ? ~(result >> 1) : result >> 1;

          // Totals are in units of 1e-5 degrees, so a running lat of 3850000 becomes 38.5.
          decoded.add(new GeoPoint(lat / 100000.0D, lng / 100000.0D));
        }
        return decoded;
      }    

}
