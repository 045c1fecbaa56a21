/*
 * The drawer's facility check-in screen. onCreateView asks the server for the facility categories,
 * and onSuccess turns the answer into a list whose rows open CheckInList for that category's pk.
 * The Nearby row first asks for fine location through PermissionHelper; when it is granted, it
 * reads the last known position and opens CheckInList in nearby mode with latitude and longitude.
 * Permission results reach the helper only because onRequestPermissionsResult forwards them.
 */
package unnamed;

import activity.facilitychecking.CheckInList;
import activity.userprofile.MainActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.rewardz.knrewards.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

/**
 * The drawer's facility check-in screen: the facility categories from the server, each opening
 * the facilities of that category, and a Nearby row that opens the facilities around the user's
 * last known position (location permission asked first).
 */
public final class FacilityFragment extends Fragment implements RestCallback {

    /**
     * Set in onAttach, before onCreateView, and used later by the request and location callbacks.
     */
    private Context context;
    private ListView categoryList;
    private TextView errorText;
    private PermissionHelper permissionHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facility, container, false);
        // A blank theme colour keeps the layout's title bar colour.
        String themeColor = new AppSettings(context).getThemeColor();
        // Color.parseColor throws IllegalArgumentException for any non-blank text that it cannot
        // read as a colour.
        if (!themeColor.trim().equals("")) {
            ((RelativeLayout) view.findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(themeColor));
        }
        ((LinearLayout) view.findViewById(R.id.menupanel)).setOnClickListener(v -> MainActivity.getInstance().openDrawer());
        view.findViewById(R.id.ll_nearby).setOnClickListener(v -> openNearby());
        categoryList = (ListView) view.findViewById(R.id.lv_categories);
        errorText = (TextView) view.findViewById(R.id.tv_error);
        // Kept in a field because onRequestPermissionsResult must forward the results to this same
        // helper.
        permissionHelper = new PermissionHelper(getActivity(), (byte) 0);

        // Without a network the request is never sent, so the list stays empty and only the alert
        // appears.
        if (AppController.isNetworkAvailable()) {
            // Passing this and FACILITY_CATEGORIES sends the answer back to this fragment's
            // onSuccess or onFailure with that tag.
            RestService.getInstance(context).getFacilityCategories(AppController.getInstance().getHeaders(),
                    new MyCallback<>(context, this, true, context.getString(R.string.loading_data), Constants.RequestType.FACILITY_CATEGORIES));
        } else {
            AppController.showAlert(context, true, context.getString(R.string.error), context.getString(R.string.no_internet_connection));
        }
        return view;
    }

    /**
     * Asks for the location permission when it is missing; once granted, reads the last known
     * position and opens the nearby facilities there.
     */
    private void openNearby() {
        ArrayList<String> permissions = new ArrayList<>();
        // Only fine location is requested; coarse location is never asked for on its own.
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionHelper.requestPermissions(permissions, context.getString(R.string.app_nearby_location_facilities),
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsRequest(int requestCode, String[] missing) {
                        // Uses the fragment's own requestPermissions, so the result comes back to
                        // this fragment's onRequestPermissionsResult.
                        requestPermissions(missing, requestCode);
                    }

                    @Override
                    public void onPermissionGranted(int requestCode) {
                        openNearbyAtLastLocation();
                    }

                    // A denial does nothing; tapping Nearby again repeats the request.
                    @Override
                    public void onPermissionDenied(int requestCode) {
                    }
                });
    }

    /**
     * The lint check is suppressed because this method runs only from onPermissionGranted.
     */
    @SuppressLint("MissingPermission")
    private void openNearbyAtLastLocation() {
        LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnSuccessListener(location -> {
            // getLastLocation can give null when the device has no recent position fix; the user
            // then sees an alert and nothing opens.
            if (location == null) {
                AppController.showAlert(context, true, context.getString(R.string.error), context.getString(R.string.unable_to_get_your_location));
                return;
            }
            Intent intent = new Intent(context, CheckInList.class);
            // Nearby mode passes coordinates as doubles, while the category path passes "pk" and
            // "title" instead.
            intent.putExtra("near_by_facility", true);
            intent.putExtra("latitude", location.getLatitude());
            intent.putExtra("longitude", location.getLongitude());
            startActivity(intent);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        // Any other request type is ignored.
        if (requestType != Constants.RequestType.FACILITY_CATEGORIES) {
            return;
        }
        try {
            // The body's text must be a JSON array; anything else throws JSONException, which is
            // caught below and leaves the list without an adapter.
            JSONArray categories = new JSONArray(response.body().toString());
            final ArrayList<JSONObject> rows = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            // rows and names are filled in the same order, so a list position maps back to its
            // JSON object. getString throws when a row has no "name", which aborts the whole list.
            for (int i = 0; i < categories.length(); i++) {
                rows.add(categories.getJSONObject(i));
                names.add(categories.getJSONObject(i).getString("name"));
            }
            // The error text appears only when the server returned an empty array.
            errorText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            categoryList.setAdapter(new ArrayAdapter<>(context, R.layout.item_facility_category, R.id.tv_category_name, names));
            categoryList.setOnItemClickListener((parent, row, position, id) -> {
                Intent intent = new Intent(context, CheckInList.class);
                // A row without "pk" sends -1, and one without "name" sends an empty title.
                intent.putExtra("pk", rows.get(position).optInt("pk", -1));
                intent.putExtra("title", rows.get(position).optString("name"));
                startActivity(intent);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        // Any failure is shown as an alert with the throwable's localized message.
        AppController.showAlert(context, true, context.getString(R.string.error), t.getLocalizedMessage());
    }
}
