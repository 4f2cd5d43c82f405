/*
 * Stores the tapped result row in SearchDialog.selectedIndex. The dialog multiplies it by 3 to
 * find that row's name, latitude and longitude.
 */
package com.jalrorio.hud.google.view;

import android.view.View;
import android.widget.AdapterView;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    private SearchDialog owner;

    SearchItemClickListener(SearchDialog owner) {
        this.owner = owner;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.owner.selectedIndex = position;
    }
}
