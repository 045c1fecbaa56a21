// Stand-in for the Samsung Health Data SDK: a result holder whose result is already there.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Looper;

final class ReadyResultHolder<T extends HealthResultHolder.BaseResult> implements HealthResultHolder<T> {
    private final T result;
    private final Handler handler;

    ReadyResultHolder(T result, Handler handler) {
        this.result = result;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    @Override
    public void setResultListener(final ResultListener<T> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }
}
