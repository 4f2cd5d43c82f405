/*
 * Downloads a directions response for the session's current request off the UI thread, hands it to
 * DirectionsParser, then posts a result message to the owner's Handler on the UI thread. When the
 * session is rerouting, the request URL is built here from the current location and the request's
 * fields; otherwise the request builds its own URL. For non-English language tags, a second,
 * English response is fetched for the instructions after a successful route parse. fetchJson
 * returns the parsed body only when its status is OK, and null on any network, read, parse or
 * status failure.
 */
package com.jalrorio.hud.google.directions;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.hud.common.lib.maps.model.GeoPoint;
import com.jalrorio.hud.google.model.DirectionsRequest;
import com.jalrorio.hud.google.model.HudProtocol;
import com.jalrorio.hud.google.model.HudSession;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calculates directions, and parse DirectionsRoute from the result.
 * Calculated directions relevant to current data of HudSession.
 */
final class DirectionsTask extends AsyncTask<HudSession, Void, String> {

	/**
	 * Reset to "Failed" at the start of each background run; it holds the last parser result,
	 * which becomes the task's result string.
	 */
	private String status = "Failed";
	private DirectionsParser parser;
	private JSONObject result = null;
	private JSONObject englishResult = null;
	private Handler handler;

	@Override
	protected final String doInBackground(HudSession... mdata) {

		// Background task for downloading and parsing info.
		status = "Failed";

		if (isCancelled()) {
			return "isCancelled";
		}

		// Rerouting starts the route from the session's current location instead of using the
		// request's own URL builder.
		if (mdata[0].navigationState.rerouting) {

			DirectionsRequest mReq = mdata[0].requestCurrent;
			GeoPoint mLoc = mdata[0].navigationState.currentLocation;
			String webServiceUrl = HudProtocol.url("https://maps.googleapis.com/maps/api/directions/json?origin=") + mLoc.latitude + ","
					+ mLoc.longitude + "&destination=" + mReq.destinationText + "&waypoints=optimize:true|";

			// Joins waypoints with "|" and no trailing separator, so [A, B, C] gives "A|B|C"; an
			// empty list leaves only the "optimize:true|" prefix.
			String wps = "";
			if (!mReq.waypoints.isEmpty()) {
				for (int i = 0; i < mReq.waypoints.size() - 1; i++) {
					wps += mReq.waypoints.get(i) + "|";
				}
				wps += mReq.waypoints.get(mReq.waypoints.size() - 1);
			}

			webServiceUrl += wps;
			webServiceUrl += "&sensor=" + mReq.sensor + "&region=" + mReq.region + "&units=" + mReq.units
					+ "&mode=" + mReq.mode + "&language=" + mReq.languageTag + "&alternatives=" + mReq.alternatives;

			// Both avoid flags are merged into one avoid parameter with tolls first; when neither
			// flag is set, no avoid parameter is added.
			if (mReq.avoidTolls && mReq.avoidHighways) {
				webServiceUrl += "&avoid=tolls|highways";
			} else if (mReq.avoidTolls) {
				webServiceUrl += "&avoid=tolls";
			} else if (mReq.avoidHighways) {
				webServiceUrl += "&avoid=highways";
			}

			result = fetchJson(webServiceUrl);
			parser = new DirectionsParser(mdata[0]);
			status = parser.parseRoute(result, mdata[0].navigationState.routeIndex);

			// A language other than en, en_gb or en_in (case-insensitive) triggers an English
			// fetch only after the route parse returned Success, and the English parse's status
			// then replaces the first one as the task's outcome.
			if (!(mdata[0].requestCurrent.languageTag.equalsIgnoreCase("en")
					|| mdata[0].requestCurrent.languageTag.equalsIgnoreCase("en_gb") || mdata[0].requestCurrent.languageTag
						.equalsIgnoreCase("en_in")) && status.equalsIgnoreCase("Success")) {
				englishResult = fetchJson(mdata[0].requestCurrent.buildUrlFromLocation(
						mdata[0].navigationState.currentLocation, "en"));

				status = parser.parseInstructions(englishResult, mdata[0].navigationState.routeIndex);
			}
		} else {
			result = fetchJson(mdata[0].requestCurrent.buildUrl());
			parser = new DirectionsParser(mdata[0]);

			// summaryOnly parses route summaries and skips the English instruction pass.
			if (mdata[0].navigationState.summaryOnly) {
				status = parser.parseSummaries(result);
			} else {

				status = parser.parseRoute(result, mdata[0].navigationState.routeIndex);

				if (status.equalsIgnoreCase("Success")
						&& !(mdata[0].requestCurrent.languageTag.equalsIgnoreCase("en") || mdata[0].requestCurrent.languageTag
								.equalsIgnoreCase("en_gb") || mdata[0].requestCurrent.languageTag.equalsIgnoreCase("en_in"))) {

					englishResult = fetchJson(mdata[0].requestCurrent.buildUrlWithLanguage("en"));
					status = parser.parseInstructions(englishResult, mdata[0].navigationState.routeIndex);
				}
			}
		}

		// Checked again after the slow network work, so a task cancelled meanwhile returns
		// "isCancelled" instead of the parse status.
		if (isCancelled()) {
			return "isCancelled";
		}

		if (isCancelled()) {
			result = null;
			mdata[0].directionsRoute = null;
			return "isCancelled";
		}

		return status;
	}

	@Override
	protected final void onPostExecute(String response) {
		/** The system calls this to perform work in the UI thread and delivers
		 * the result from doInBackground() */
		super.onPostExecute(response);

		result = null;
		new StringBuilder("onPostExecute - response : ").append(response);

		// Only a case-insensitive "Success" posts what=11; every other string, including a parser
		// failure, posts 12.
		if (response.equalsIgnoreCase("Success")) {
			Message msg = handler.obtainMessage();
			msg.what = 11;
			handler.sendMessage(msg);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 12;
			handler.sendMessage(msg);
		}
	}

	DirectionsTask(Handler h) {
		handler = h;
	}

	@Override
	protected final void onPreExecute() {
		/** runs on the UI thread before doInBackground(Params...). */
		super.onPreExecute();
	}

	/**
	 * Newlines become spaces, spaces become "+" and "|" becomes %7C, so "a b|c" turns into
	 * "a+b%7Cc"; no other characters are encoded, so the rest of the URL must already be valid.
	 */
	private static JSONObject fetchJson(String webServiceUrl) {
		webServiceUrl = webServiceUrl.replace("\n", " ");
		webServiceUrl = webServiceUrl.replace(" ", "+");
		webServiceUrl = webServiceUrl.replace("|", "%7C");

		JSONObject jsonObject = null;

		new StringBuilder("url : ").append(webServiceUrl);

		InputStream is = null;
		String result = null;
		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			// The query string travels in the URL of a POST that carries no body.
			HttpPost httpPost = new HttpPost(webServiceUrl);
			HttpResponse response = httpclient.execute(httpPost, localContext);
			HttpEntity entity = response.getEntity();

			is = entity.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Convert response to string using String Builder
		try {
			// If the connection failed, is is null and building the reader throws; the empty catch
			// leaves result null, so the method returns null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			StringBuilder sBuilder = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sBuilder.append(line + "\n");
			}
			is.close();
			result = sBuilder.toString();

		} catch (Exception e) {
		}

		if (result != null) {
			try {
				jsonObject = new JSONObject(result);
			} catch (JSONException e) {
			}
		}

		String statusString = "Fail";

		if (jsonObject != null) {
			try {
				statusString = jsonObject.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Only status OK returns the JSON; INVALID_REQUEST, ZERO_RESULTS, REQUEST_DENIED, any
		// other status or an unreadable body all give null, which is passed to the parser as-is.
		if (statusString.equalsIgnoreCase("OK")) {
			return jsonObject;
		} else if (statusString.equalsIgnoreCase("INVALID_REQUEST")) {

		} else if (statusString.equalsIgnoreCase("ZERO_RESULTS")) {

		} else if (statusString.equalsIgnoreCase("REQUEST_DENIED")) {

		} else {
			new StringBuilder("Download result is ").append(statusString);
		}

		return null;
	}
}
