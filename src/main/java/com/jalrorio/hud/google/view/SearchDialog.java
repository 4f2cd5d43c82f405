/*
 * Dialog that runs a word search and applies a chosen result to the route request. The search
 * button moves the word to the front of wordHistory and of the suggestion adapter, then hands the
 * query to the handler with code 37. The listed rows are built once, at construction, from
 * navigationState.searchResults. A row tap, recorded in selectedIndex by SearchItemClickListener,
 * lets the origin, destination and waypoint buttons act. Each of those writes a
 * "latitude,longitude" string into the request, updates MainActivity and pushes a (name,
 * coordinates) pair onto historyPairs.
 */
package com.jalrorio.hud.google.view;

import com.hud.common.lib.maps.model.GeoPoint;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.model.HudSession;

import java.util.ArrayList;

/**
 * Searches by word and applies a search result as the origin, the destination or a waypoint.
 */
public final class SearchDialog extends Dialog implements View.OnClickListener {
    /**
     * A value of -1 means no result row is selected; the origin, destination and waypoint buttons
     * ignore taps until a row is set.
     */
    int selectedIndex = -1;
    /**
     * Receives the search query message.
     */
    private Handler handler;
    private MainActivity activity;
    private HudSession navigationData;
    /**
     * Supplied by the caller; this dialog inserts and removes words in it to mirror wordHistory.
     */
    private ArrayAdapter suggestionAdapter;
    private AutoCompleteTextView searchEdit;
    private ImageButton cancelButton, searchButton;
    private Button originButton, destinationButton, waypointButton;
    /**
     * Writes the tapped row position into selectedIndex.
     */
    private AdapterView.OnItemClickListener itemClickListener = new SearchItemClickListener(this);
    /**
     * Row labels, filled once in initViews; the list does not refresh while this dialog is open.
     */
    private ArrayList resultItems = new ArrayList();
    private ListView resultList;

    public SearchDialog(MainActivity activity, Handler handler, HudSession navigationData, ArrayAdapter suggestionAdapter) {
        super(activity);

        this.activity = activity;
        this.handler = handler;
        this.navigationData = navigationData;
        this.suggestionAdapter = suggestionAdapter;

        // Called before setContentView, because Android requires window features to be requested
        // before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_search);
        this.initViews();
    }

    private void initViews() {
        this.searchEdit = (AutoCompleteTextView) this.findViewById(R.id.view_search_textedit_search);
        this.cancelButton = (ImageButton) this.findViewById(R.id.view_search_but_titlecancle);
        this.searchButton = (ImageButton) this.findViewById(R.id.view_search_but_search);
        this.originButton = (Button) this.findViewById(R.id.view_search_but_origin);
        this.destinationButton = (Button) this.findViewById(R.id.view_search_but_destination);
        this.waypointButton = (Button) this.findViewById(R.id.view_search_but_waypoint);

        this.cancelButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        this.originButton.setOnClickListener(this);
        this.destinationButton.setOnClickListener(this);
        this.waypointButton.setOnClickListener(this);

        // The button starts disabled and is enabled only while fewer than two waypoints are set.
        // For example, it is enabled with one waypoint and disabled with two.
        this.waypointButton.setEnabled(false);
        if (this.navigationData.requestCurrent.waypoints.size() < 2)
            this.waypointButton.setEnabled(true);

        final ArrayAdapter resultAdapter = new ArrayAdapter(this.activity, R.layout.listview_history, this.resultItems);

        // Search results are stored as (name, latitude, longitude) triples
        if (this.navigationData.navigationState.searchResults != null) {
            // Stepping by 3 visits only names, numbered from 1. For example, six entries give the
            // rows "1. A" and "2. B" from entries 0 and 3.
            for (int i = 0; i < this.navigationData.navigationState.searchResults.size(); i += 3)
                this.resultItems.add("" + (i / 3 + 1) + ". " + (String) this.navigationData.navigationState.searchResults.get(i));
        }

        this.resultList = (ListView) this.findViewById(R.id.view_search_list);
        this.resultList.setAdapter(resultAdapter);
        this.resultList.setOnItemClickListener(this.itemClickListener);

        // The dropdown also opens on tap and on Delete in an empty field, so past words can be
        // picked without typing.
        this.searchEdit.setThreshold(0);
        this.searchEdit.setAdapter(this.suggestionAdapter);
        this.searchEdit.setTextColor(Color.RED);
        this.searchEdit.setOnClickListener(this);
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_search_but_origin:
                if (this.selectedIndex == -1)
                    break;

                // Row k's coordinates are entries 3k+1 and 3k+2; for example, row 1 reads entries
                // 4 and 5. They are joined with a comma and written to both the current and the
                // pending request.
                this.navigationData.requestCurrent.originText = new StringBuilder(String.valueOf((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 1))).append(",").append((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 2)).toString();
                this.navigationData.requestPending.originText = new StringBuilder(String.valueOf((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 1))).append(",").append((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 2)).toString();
                Toast.makeText(this.activity, ((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString(), Toast.LENGTH_SHORT).show();
                this.activity.setOriginText(((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString());
                // dismiss does not end this method; the steps below still run while the dialog
                // closes.
                this.dismiss();
                // Inserting the coordinates at 0 and then the name at 0 leaves the (name,
                // coordinates) pair at the front, the layout HistoryDialog reads.
                this.navigationData.preferences.historyPairs.add(0, new StringBuilder(String.valueOf((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 1))).append(",").append((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 2)).toString());
                this.navigationData.preferences.historyPairs.add(0, ((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString());
                this.activity.setStartAddress(((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString());
                // The joined text is split at its first comma back into two doubles for the marker
                // and the camera. A part that is not a number makes Double.valueOf throw
                // NumberFormatException.
                int commaIndex = this.navigationData.requestCurrent.originText.indexOf(",");
                GeoPoint originGeo = new GeoPoint(Double.valueOf(this.navigationData.requestCurrent.originText.substring(0, commaIndex)), Double.valueOf(this.navigationData.requestCurrent.originText.substring(commaIndex + 1)));
                this.activity.setStartMarker(originGeo);
                this.activity.moveCameraTo(originGeo);
                break;

            case R.id.view_search_but_destination:
                if (this.selectedIndex == -1)
                    break;

                // Unlike the origin, the destination is written only to requestCurrent.
                this.navigationData.requestCurrent.destinationText = new StringBuilder(String.valueOf((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 1))).append(",").append((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 2)).toString();
                Toast.makeText(this.activity, ((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString(), Toast.LENGTH_SHORT).show();
                this.activity.setDestinationText(((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString());
                this.dismiss();
                this.navigationData.preferences.historyPairs.add(0, new StringBuilder(String.valueOf((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 1))).append(",").append((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 2)).toString());
                this.navigationData.preferences.historyPairs.add(0, ((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString());
                this.activity.setEndAddress(((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString());
                // Same split as in the origin branch.
                commaIndex = this.navigationData.requestCurrent.destinationText.indexOf(",");
                GeoPoint endGeo = new GeoPoint(Double.valueOf(this.navigationData.requestCurrent.destinationText.substring(0, commaIndex)), Double.valueOf(this.navigationData.requestCurrent.destinationText.substring(commaIndex + 1)));
                this.activity.setEndMarker(endGeo);
                this.activity.moveCameraTo(endGeo);
                break;

            case R.id.view_search_but_waypoint:
                if (this.selectedIndex == -1)
                    break;

                // More than two waypoints shows a toast. Exactly two falls to the final else and
                // leaves without a message; the button is already disabled at that count.
                if (this.navigationData.requestCurrent.waypoints.size() > 2) {
                    Toast.makeText(this.activity, "Waypoint is full", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The first and second waypoints fill text fields 1 and 2 in the order they are
                // chosen.
                if (this.navigationData.requestCurrent.waypoints.size() == 0) {
                    this.navigationData.requestCurrent.waypoints.add(new StringBuilder(String.valueOf((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 1))).append(",").append((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 2)).toString());
                    Toast.makeText(this.activity, ((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString(), Toast.LENGTH_SHORT).show();
                    this.activity.setWaypoint1Text(((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString());
                } else if (this.navigationData.requestCurrent.waypoints.size() == 1) {
                    this.navigationData.requestCurrent.waypoints.add(new StringBuilder(String.valueOf((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 1))).append(",").append((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 2)).toString());
                    this.activity.setWaypoint2Text(((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString());
                    Toast.makeText(this.activity, ((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString(), Toast.LENGTH_SHORT).show();
                } else {
                    break;
                }

                // Reaching two waypoints disables the button so that a third cannot be chosen from
                // this dialog.
                if (this.navigationData.requestCurrent.waypoints.size() == 2)
                    this.waypointButton.setEnabled(false);
                this.dismiss();
                // Only a waypoint that was actually added reaches this point, and it is recorded
                // in history the same way as an origin or destination.
                this.navigationData.preferences.historyPairs.add(0, new StringBuilder(String.valueOf((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 1))).append(",").append((String) this.navigationData.navigationState.searchResults.get((this.selectedIndex * 3) + 2)).toString());
                this.navigationData.preferences.historyPairs.add(0, ((String) this.navigationData.navigationState.searchResults.get(this.selectedIndex * 3)).toString());
                break;

            case R.id.view_search_but_titlecancle:
                this.dismiss();
                break;

            case R.id.view_search_but_search:
                String searchText;
                // Starting a new search clears the result selection.
                this.selectedIndex = -1;
                searchText = this.searchEdit.getText().toString();

                // An empty field does nothing, and the selection stays cleared.
                if (searchText.equalsIgnoreCase("")) break;
                this.suggestionAdapter.notifyDataSetChanged();

                // Moves the word to the front. If the word is present, it is removed from both
                // lists and reinserted at 0; for example, history [b, a] with a search for "a"
                // gives [a, b]. remove drops only the first copy, so the contains checks skip the
                // reinsert only when another copy remains.
                if (this.navigationData.preferences.wordHistory.indexOf(searchText) >= 0) {
                    this.navigationData.preferences.wordHistory.remove(searchText);
                    this.suggestionAdapter.remove(searchText);

                    if (!this.navigationData.preferences.wordHistory.contains(searchText))
                        this.suggestionAdapter.insert(searchText, 0);

                    if (!this.navigationData.preferences.wordHistory.contains(searchText))
                        this.navigationData.preferences.wordHistory.add(0, searchText);
                } else {
                    // A new word is inserted at 0 in both lists.
                    if (!this.navigationData.preferences.wordHistory.contains(searchText))
                        this.suggestionAdapter.insert(searchText, 0);
                    if (!this.navigationData.preferences.wordHistory.contains(searchText))
                        this.navigationData.preferences.wordHistory.add(0, searchText);
                }

                this.suggestionAdapter.notifyDataSetChanged();
                new StringBuilder("wordhistory : ").append(this.navigationData.preferences.wordHistory);
                // The query is kept in navigationState and is also sent as the message object.
                this.navigationData.navigationState.searchQuery = searchText;

                // obtainMessage ties the message to this handler; code 37 carries the query
                // string.
                final Message searchMessage = this.handler.obtainMessage();
                searchMessage.what = 37;
                searchMessage.obj = this.navigationData.navigationState.searchQuery;
                this.handler.sendMessage(searchMessage);
                break;

            case R.id.view_search_textedit_search:
                // Tapping the field shows past words even before any typing.
                this.searchEdit.showDropDown();
                break;
        }
    }

    /**
     * Back closes the dialog. Every key, Back included, is still passed to Dialog.onKeyDown.
     */
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.dismiss();
                break;
            // Delete/Backspace on an empty field reopens the suggestion list.
            case KeyEvent.KEYCODE_DEL:
                if (this.searchEdit.getText().toString().equalsIgnoreCase(""))
                    this.searchEdit.showDropDown();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
