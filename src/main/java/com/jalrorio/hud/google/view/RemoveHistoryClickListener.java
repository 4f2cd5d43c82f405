/*
 * Deletes the selected (address, coordinates) pair from historyPairs and closes HistoryDialog.
 * With no selection nothing happens.
 */
package com.jalrorio.hud.google.view;

import android.content.DialogInterface;

final class RemoveHistoryClickListener implements DialogInterface.OnClickListener {
    private HistoryDialog history;

    RemoveHistoryClickListener(HistoryDialog history) {
        this.history = history;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (this.history.selectedIndex != -1) {
            // The coordinates at 2k+1 are removed first. Removing 2k first would shift them down
            // to 2k and delete the next pair's address instead.
            this.history.model.preferences.historyPairs.remove((this.history.selectedIndex << 1) + 1);
            this.history.model.preferences.historyPairs.remove(this.history.selectedIndex << 1);
            this.history.dismiss();
        }
    }
}
