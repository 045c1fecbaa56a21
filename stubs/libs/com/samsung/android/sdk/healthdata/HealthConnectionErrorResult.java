// Stand-in for the Samsung Health Data SDK: why a connection failed (2 not installed, 4 old
// version, 6 disabled, 9 user agreement needed, 1 other failure) and how the user can resolve it.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class HealthConnectionErrorResult {
    private static final String PLATFORM_PACKAGE = "com.sec.android.app.shealth";
    private final int errorCode;
    private final boolean resolvable;

    HealthConnectionErrorResult(int errorCode, boolean resolvable) {
        this.errorCode = errorCode;
        this.resolvable = resolvable;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolvable;
    }

    /** Opens what fixes the error: the store page, the app's settings or the app itself. */
    public void resolve(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("The input argument is null");
        }
        switch (errorCode) {
            case 2:
            case 4:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLATFORM_PACKAGE)));
                break;
            case 6:
                activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + PLATFORM_PACKAGE)));
                break;
            case 9:
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setPackage(PLATFORM_PACKAGE);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
