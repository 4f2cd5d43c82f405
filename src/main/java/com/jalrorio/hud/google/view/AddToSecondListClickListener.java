/*
 * Works like the companyAddresses action but targets homeAddresses: the selected history pair goes
 * in at positions 0 and 1, address first, and HistoryDialog is dismissed. With no selection
 * nothing changes.
 */
package com.jalrorio.hud.google.view;

import android.content.DialogInterface;

final class AddToSecondListClickListener implements DialogInterface.OnClickListener {
    private HistoryDialog history;

    AddToSecondListClickListener(HistoryDialog history) {
        this.history = history;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (this.history.selectedIndex != -1) {
            // Inserting at 0 and then at 1 keeps the pair's order and pushes older entries down by
            // two.
            this.history.model.preferences.homeAddresses.add(0, (String) this.history.model.preferences.historyPairs.get(this.history.selectedIndex << 1));
            this.history.model.preferences.homeAddresses.add(1, (String) this.history.model.preferences.historyPairs.get((this.history.selectedIndex << 1) + 1));
            this.history.dismiss();
        }
    }
}
