/*
 * Click listener that starts the resolution intent for a stored availability status;
 * LifecycleFragment attaches it to the fallback button shown while no delegate exists.
 */
package com.obteria.client.core.dynamic;

import android.content.Context;
import android.view.View;

import com.obteria.client.core.common.PlayServicesUtil;

final class ErrorClickListener implements View.OnClickListener {
    private Context context;
    private int status;

    ErrorClickListener(Context context, int status) {
        this.context = context;
        this.status = status;
    }

    @Override
    public void onClick(View v) {
        this.context.startActivity(PlayServicesUtil.getErrorResolutionIntent(this.status));
    }
}
