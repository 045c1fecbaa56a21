package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.HashMap;

// Util to track and ask for permission in Android 6.0 and above
public
final class PermissionHelper {
    /**
     * callback is null after the byte constructor until requestPermissions sets it. useCallback
     * decides who issues the actual request.
     */
    private Activity activity;
    private boolean useCallback;
    private ArrayList<String> permissions;
    private ArrayList<String> deniedPermissions;
    private Context context;
    private int requestCode;
    private PermissionCallback callback;
    private String rationale;

    // Constructor to Set Context
    public PermissionHelper(Context context) {
        // context must be an Activity that also implements PermissionCallback, otherwise a cast
        // throws ClassCastException.
        this.permissions = new ArrayList<>();
        this.deniedPermissions = new ArrayList<>();
        this.rationale = "";
        this.useCallback = false;
        this.context = context;
        this.activity = (Activity) context;
        this.callback = (PermissionCallback) context;
    }

    // Constructor to Set Context
    public PermissionHelper(Context context, byte marker) {
        // The byte only selects this overload. Call requestPermissions before
        // requestPermissions with a request code, because the latter uses callback, which is still null here.
        this.permissions = new ArrayList<>();
        this.deniedPermissions = new ArrayList<>();
        this.rationale = "";
        this.useCallback = false;
        this.context = context;
        this.activity = (Activity) context;
        // With useCallback true, missing permissions go to onPermissionsRequest and the system
        // request call is not made.
        this.useCallback = true;
    }

    // function to set permission array
    public final void requestPermissions(ArrayList<String> arrayList, String rationaleMessage, PermissionCallback callbackObj) {
        this.permissions = arrayList;
        this.rationale = rationaleMessage;
        // This path always uses request code 2, so results for it arrive with code 2.
        this.requestCode = 2;
        this.callback = callbackObj;
        // Below API 23 the grant callback fires at once. Otherwise it fires only when nothing is
        // missing, and later results come through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || requestMissingPermissions(arrayList, 2)) {
            this.callback.onPermissionGranted(2);
        }
    }

    // function to set permission array and request code
    public final void requestPermissions(ArrayList<String> arrayList, String rationaleMessage, int requestCodeInt) {
        this.permissions = arrayList;
        this.rationale = rationaleMessage;
        this.requestCode = requestCodeInt;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || requestMissingPermissions(arrayList, requestCodeInt)) {
            this.callback.onPermissionGranted(requestCodeInt);
        }
    }

    // function to request permissions on Android 6.0 and above
    private boolean requestMissingPermissions(ArrayList<String> arrayList, int code) {
        // An empty list returns true, so the caller reports a grant immediately.
        if (arrayList.size() > 0) {
            // Rebuilt on every request. onRequestPermissionsResult later checks exactly this list.
            this.deniedPermissions = new ArrayList<>();
            for (int i = 0; i < arrayList.size(); i++) {
                // Any nonzero result from checkSelfPermission counts as missing.
                if (ContextCompat.checkSelfPermission(this.activity, arrayList.get(i)) != PackageManager.PERMISSION_GRANTED) {
                    this.deniedPermissions.add(arrayList.get(i));
                }
            }
            if (!this.deniedPermissions.isEmpty()) {
                if (this.useCallback) {
                    PermissionCallback permissionCallback = this.callback;
                    ArrayList<String> arrayList2 = this.deniedPermissions;
                    permissionCallback.onPermissionsRequest(code, arrayList2.toArray(new String[arrayList2.size()]));
                } else {
                    Activity activity2 = this.activity;
                    ArrayList<String> arrayList3 = this.deniedPermissions;
                    ActivityCompat.requestPermissions(activity2, arrayList3.toArray(new String[arrayList3.size()]), code);
                }
                // false tells the caller not to report a grant yet.
                return false;
            }
        }
        return true;
    }

    // function to act on response for requesting permission
    public final void onRequestPermissionsResult(int requestCodeInt, String[] permissionsArr, int[] grantResults) {
        // An empty grantResults array fires no callback at all.
        if (grantResults.length > 0) {
            HashMap hashMap = new HashMap();
            // permissionsArr and grantResults are read pairwise, so they must be the same length.
            for (int i = 0; i < permissionsArr.length; i++) {
                hashMap.put(permissionsArr[i], Integer.valueOf(grantResults[i]));
            }
            ArrayList arrayList = new ArrayList();
            for (int i2 = 0; i2 < this.deniedPermissions.size(); i2++) {
                // Every entry in deniedPermissions must appear in permissionsArr, or the null
                // lookup throws NullPointerException on unboxing.
                if (((Integer) hashMap.get(this.deniedPermissions.get(i2))).intValue() != PackageManager.PERMISSION_GRANTED) {
                    // When the rationale check is false for any still-denied permission, onPermissionDenied fires
                    // and the remaining entries are not checked.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, this.deniedPermissions.get(i2))) {
                        arrayList.add(this.deniedPermissions.get(i2));
                    } else {
                        this.callback.onPermissionDenied(requestCodeInt);
                        return;
                    }
                }
            }
            // If any denied permission passed the rationale check, the rationale dialog is shown instead of a
            // grant callback.
            if (arrayList.size() > 0) {
                PermissionHelper helper = this;
                DialogInterface.OnClickListener rationaleListener = (dialog, which) -> helper.onRationaleClick(requestCodeInt, arrayList, dialog, which);
                new AlertDialog.Builder(this.activity).setMessage(this.rationale).setPositiveButton(this.context.getString(R.string.ok), rationaleListener).setNegativeButton(this.context.getString(R.string.cancel), rationaleListener).create().show();
                return;
            }
            // Reached only when every previously denied permission was granted.
            this.callback.onPermissionGranted(requestCodeInt);
        }
    }

    private void onRationaleClick(int requestCodeInt, ArrayList arrayList, DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                this.permissions.size();
                arrayList.size();
                // Cancel refuses the permission, so the caller hears of it.
                this.callback.onPermissionDenied(requestCodeInt);
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Re-requests the whole original list with the same code.
                // requestMissingPermissions filters out those already granted.
                requestPermissions(this.permissions, this.rationale, requestCodeInt);
                return;
        }
    }

    // function to show setting dialog
    public static void showSettingsDialog(Context context, String rationale, DialogInterface.OnClickListener listener) {
        // Only the settings button runs listener. Cancel just closes the dialog.
        new AlertDialog.Builder(context).setMessage(rationale).setPositiveButton(context.getString(R.string.settings), listener).setNegativeButton(context.getString(R.string.cancel), null).create().show();
    }

    // function to open app setting
    public static void openAppSettings(Context context) {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI of the form package:<packageName>, which the details screen needs to open
        // this app's page.
        settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(settingsIntent);
    }

    // Interface to Handle Response
    public interface PermissionCallback {
        void onPermissionsRequest(int i, String[] strArr);

        void onPermissionGranted(int i);

        void onPermissionDenied(int i);
    }
}
