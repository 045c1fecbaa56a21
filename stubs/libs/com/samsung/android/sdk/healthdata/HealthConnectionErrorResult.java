// Stand-in for the Samsung Health Data SDK: why a connection failed (2 not installed, 4 old
// version, 6 disabled, 9 user agreement needed, 1 other failure) and how the user can resolve it.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class HealthConnectionErrorResult {
    public static final int CONNECTION_FAILURE = 1;
    public static final int PLATFORM_NOT_INSTALLED = 2;
    public static final int OLD_VERSION_PLATFORM = 4;
    public static final int PLATFORM_DISABLED = 6;
    public static final int USER_AGREEMENT_NEEDED = 9;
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
            case PLATFORM_NOT_INSTALLED:
            case OLD_VERSION_PLATFORM:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLATFORM_PACKAGE)));
                break;
            case PLATFORM_DISABLED:
                activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + PLATFORM_PACKAGE)));
                break;
            case USER_AGREEMENT_NEEDED:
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
