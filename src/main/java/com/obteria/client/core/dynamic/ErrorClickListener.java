package com.obteria.client.core.dynamic;

import android.content.Context;
import android.view.View;

import com.obteria.client.core.common.PlayServicesUtil;

final class ErrorClickListener implements View.OnClickListener {
    private Context context;
    private int alertCode;

    ErrorClickListener(Context context, int alertCode) {
        this.context = context;
        this.alertCode = alertCode;
    }

    @Override
    public void onClick(View v) {
        Context context = this.context;
        Context context1 = this.context;
        this.context.startActivity(PlayServicesUtil.getErrorResolutionIntent(this.alertCode));
    }
}
