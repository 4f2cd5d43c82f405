/*
 * Records the tapped history row in HistoryDialog.selectedIndex. The add and remove listeners read
 * it as the pair index k, which covers entries 2k and 2k+1.
 */
package com.jalrorio.hud.google.view;

import android.view.View;
import android.widget.AdapterView;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    private HistoryDialog history;

    HistoryItemClickListener(HistoryDialog history) {
        this.history = history;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.history.selectedIndex = position;
    }
}
