// Stand-in for the Samsung Health Data SDK: an asynchronous result, handed to its listener on the
// holder's handler thread.
package com.samsung.android.sdk.healthdata;

public interface HealthResultHolder<T extends HealthResultHolder.BaseResult> {
    void setResultListener(ResultListener<T> listener);

    interface ResultListener<T extends BaseResult> {
        void onResult(T result);
    }

    class BaseResult {
        BaseResult() {
        }
    }
}
