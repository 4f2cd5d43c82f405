/*
 * Runs a place text search for the session's searchQuery off the UI thread, showing the activity's
 * searching dialog before the search and dismissing it after. requestPlaces builds the URL from
 * the encoded query, a language chosen from the TTS language preference and a key from app
 * resources, and returns the response JSON only when its status is OK. fetchAddresses turns each
 * result into three consecutive strings in navigationState.searchResults. onPostExecute then posts
 * 36 on Success or 35 otherwise to the Handler.
 */
package com.jalrorio.hud.google.directions;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.model.HudProtocol;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.view.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets Places Information from Text Search API.
 */
final class PlaceSearchTask extends AsyncTask<HudSession, Void, String> {

	/**
	 * Reset to "Failed" in onPreExecute and set to "Success" only after the whole results loop
	 * completes.
	 */
	private String status = "Failed";
	private JSONObject result = null;
	private Handler handler;
	private MainActivity activity;

	@Override
	protected final String doInBackground(HudSession... mdata) {

		return fetchAddresses(mdata);

	}

	@Override
	protected final void onPostExecute(String response) {
		/** The system calls this to perform work in the UI thread and delivers
		 * the result from doInBackground() */
		super.onPostExecute(response);

		result = null;
		new StringBuilder("onPostExecute - response : ").append(response);

		if (response.equalsIgnoreCase("Success")) {
			// The dialog is dismissed on both outcomes before the message is posted.
			activity.dismissProgressDialog();
			Message msgFree = handler.obtainMessage();
			msgFree.what = 36;
			handler.sendMessage(msgFree);
		} else {
			activity.dismissProgressDialog();
			Message msgFree = handler.obtainMessage();
			msgFree.what = 35;
			handler.sendMessage(msgFree);
		}
	}

	PlaceSearchTask(MainActivity act, Handler h) {
		handler = h;
		activity = act;
	}

	@Override
	protected final void onPreExecute() {
		/** runs on the UI thread before doInBackground(Params...). */
		super.onPreExecute();
		// Resetting here, on the UI thread before doInBackground, means a null response from
		// requestPlaces leaves the task's result as "Failed".
		status = "Failed";
		activity.showSearchingDialog();
	}

	/**
	 * Returns "isCancelled" if cancelled before or after the request, "AsynctaskGetAddressList is
	 * Fail" on a JSON error while copying, "Failed" when requestPlaces returned null, and
	 * "Success" otherwise.
	 */
	private String fetchAddresses(HudSession... mdata) {

		if (isCancelled()) {
			return "isCancelled";
		}

		JSONArray results = null;
		result = requestPlaces(mdata[0]);

		if (isCancelled()) {
			return "isCancelled";
		}

		// A null response leaves searchResults untouched and status "Failed".
		if (result != null) {
			try {

				// If the "results" key is missing, results stays null and the loop below throws a
				// NullPointerException, which the JSONException handler does not catch.
				results = result.getJSONArray("results");
				new StringBuilder("results.length()").append(results.length());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// The old list is emptied before it is replaced, so any code still holding the old
				// reference sees it empty.
				if (mdata[0].navigationState.searchResults != null) {
					mdata[0].navigationState.searchResults.clear();
					mdata[0].navigationState.searchResults.trimToSize();
					mdata[0].navigationState.searchResults = null;
				}

				mdata[0].navigationState.searchResults = new ArrayList<String>();

				// Each place adds three entries in order: "[name]\nAddress : address", then
				// latitude, then longitude as strings; two places give six entries, with place k
				// starting at index 3k.
				for (int i = 0; i < results.length(); i++) {
					mdata[0].navigationState.searchResults.add("[" + results.getJSONObject(i).getString("name")
							+ "]\nAddress : " + results.getJSONObject(i).getString("formatted_address"));

					mdata[0].navigationState.searchResults.add(results.getJSONObject(i).getJSONObject("geometry")
							.getJSONObject("location").getString("lat"));

					mdata[0].navigationState.searchResults.add(results.getJSONObject(i).getJSONObject("geometry")
							.getJSONObject("location").getString("lng"));
				}

				new StringBuilder("mdata[0].mState.totalSearchResult : ").append(mdata[0].navigationState.searchResults);

				status = "Success";

			} catch (JSONException e) {
				e.printStackTrace();
				return "AsynctaskGetAddressList is Fail";
			}
		}

		// A cancel after parsing also clears the session's directionsRoute, not just the search
		// result.
		if (isCancelled()) {
			result = null;
			mdata[0].directionsRoute = null;
			return "isCancelled";
		}

		return status;

	}

	private JSONObject requestPlaces(HudSession mD) {

		String url = "";

		// A missing session, state or preferences returns null before any network call, which
		// fetchAddresses reports as "Failed".
		if (mD == null || mD.navigationState == null || mD.preferences == null) {
			return null;
		}

		try {
			// Only the query is URL-encoded here, so its spaces are already "+" before the
			// replacements below.
			url = URLEncoder.encode(mD.navigationState.searchQuery, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		url = HudProtocol.url("https://maps.googleapis.com/maps/api/place/textsearch/json?query=") + url + "&sensor=true&language=";

		String language = "en";

		// Unknown indexes fall through to default and use "en".
		switch (mD.preferences.ttsLanguage) {
		// Codes are appended unchanged to the language parameter; for example, ttsLanguage 3 sends
		// language=zh-CN.
		default:
		case 0:// english
			language = "en";
			break;
		case 1:// english
			language = "en-GB";
			break;
		case 2:// english
			language = "en_IN";
			break;
		case 3:// chinese
			language = "zh-CN";
			break;
		case 4:// french
			language = "fr";
			break;
		case 5:// germen
			language = "de";
			break;
		case 6:// italian
			language = "it";
			break;
		case 7:// japanese
			language = "ja";
			break;
		case 8:// korean
			language = "ko";
			break;
		case 9:// norwegian
			language = "no";
			break;
		case 10:// portugal
			language = "pt-BR";
			break;
		case 11: // polish
			language = "pl";
			break;
		case 12:// russian
			language = "ru";
			break;
		case 13: // spain
			language = "es_US";
			break;
		case 14: // spain - Europe
			language = "es";
			break;
		case 15:// arabic
			language = "ar_EG";
			break;
		case 16:// hebrew
			language = "iw";
			break;
		case 17:// indonesian
			language = "id";
			break;
		case 18:// thai
			language = "th";
			break;
		case 19:// malay
			language = "ms_MY";
			break;
		case 20:// vietnamese
			language = "vi";
			break;
		}

		new StringBuilder("language : ").append(language);
		// The API key is read from the app's string resources, which is why the task holds the
		// activity.
		url = url + language + "&key=" + activity.getString(R.string.app_search_place_key);

		// These replacements act on the whole URL, so they change only the newlines, spaces and
		// "|" that remain outside the encoded query.
		url = url.replace("\n", " ");
		url = url.replace(" ", "+");
		url = url.replace("|", "%7C");

		new StringBuilder("url : ").append(url);

		InputStream is = null;
		String ret = null;
		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(url);
			HttpResponse response = httpclient.execute(httpPost, localContext);
			HttpEntity entity = response.getEntity();

			is = entity.getContent();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Convert response to string using String Builder
		try {
			// A failed connection leaves is null; the reader then throws, the empty catch leaves
			// ret null, and the method returns null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			StringBuilder sBuilder = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sBuilder.append(line + "\n");
			}
			ret = sBuilder.toString();

		} catch (Exception e) {
		}

		JSONObject jsonObject = null;
		String statusString = "Fail";

		if (ret != null) {
			try {
				jsonObject = new JSONObject(ret);
			} catch (JSONException e) {
			}
		}

		if (jsonObject != null) {
			try {
				statusString = jsonObject.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Only status OK returns the JSON; ZERO_RESULTS and every other status return null, so a
		// search with no matches is reported as a failure rather than as an empty list.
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
