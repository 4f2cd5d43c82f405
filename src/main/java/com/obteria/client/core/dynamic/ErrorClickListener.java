package com.obteria.client.core.dynamic;

import android.content.Context;
import android.view.View;

import com.obteria.client.core.common.PlayServicesUtil;

final class ErrorClickListener implements View.OnClickListener {
    private Context context;
    private int alertCode;

    ErrorClickListener(Context context, int status) {
        this.context = context;
        this.alertCode = status;
    }

    @Override
    public void onClick(View v) {
        this.context.startActivity(PlayServicesUtil.getErrorResolutionIntent(this.alertCode));
    }
}
