/*
 * Copies the pair selected in HistoryDialog to the front of the preferences' companyAddresses list
 * and closes the dialog. With no selection (selectedIndex -1), a tap does nothing and the dialog
 * stays open.
 */
package com.jalrorio.hud.google.view;

import android.content.DialogInterface;

final class AddToFirstListClickListener implements DialogInterface.OnClickListener {
    private HistoryDialog history;

    AddToFirstListClickListener(HistoryDialog history) {
        this.history = history;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (this.history.selectedIndex != -1) {
            // History is stored as (address, coordinates) pairs
            this.history.model.preferences.companyAddresses.add(0, (String) this.history.model.preferences.historyPairs.get(this.history.selectedIndex << 1));
            this.history.model.preferences.companyAddresses.add(1, (String) this.history.model.preferences.historyPairs.get((this.history.selectedIndex << 1) + 1));
            this.history.dismiss();
        }
    }
}
