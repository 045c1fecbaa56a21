/*
 * Lists discount reward categories from the server and opens EligibleRewardzActivity for a tapped
 * category or a typed search. The location button opens NearByRewards with the device's
 * coordinates instead. For that, onAttach builds a GoogleApiClient and LocationRequest, onStart
 * connects and onStop disconnects. A tap sets pendingNearbyNavigation, asks for fine location
 * through PermissionHelper, checks location settings and connects a rebuilt client. onConnected
 * then reads the last known location and, while the flag is set, launches NearByRewards and clears
 * it.
 */
package unnamed;

import activity.rewardz.EligibleRewardzActivity;
import activity.rewardz.NearByRewards;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.rewardz.knrewards.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

//navigated to eligible dicountAcitvity or Nearby facilities from this fragment
public final class DiscountRewardsFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnKeyListener, LocationListener, RestCallback {

    /**
     * Created in onAttach and read in onCreateView for the header color and the button tint.
     */
    private AppSettings themeHelper;
    private EditText searchInput;
    private ListView listView;
    /**
     * Replaced wholesale by onSuccess. The list adapter is built from this same list, so a click
     * position indexes the item that was shown.
     */
    private ArrayList<RewardItem> rewards = new ArrayList<RewardItem>();
    private PermissionHelper permissionHelper;
    Context context;
    /**
     * Set on a location button tap and cleared only when onConnected launches NearByRewards. If no
     * location is found it stays set, and a later connection that has a location still navigates.
     */
    private boolean pendingNearbyNavigation = false;
    /**
     * -9999 until onConnected reads a location; after that it holds the last rounded value, along
     * with longitude.
     */
    private double latitude = -9999;
    private double longitude = -9999;
    /**
     * This and locationRequest are replaced on every buildApiClient call, so a reference to the
     * old objects kept elsewhere goes stale.
     */
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;

    public DiscountRewardsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        themeHelper = new AppSettings(this.context);
        // Built here, right after context is set, because the Builder needs the context and
        // onStart connects the client.
        buildApiClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discount_rewards, container, false);
        permissionHelper = new PermissionHelper(getActivity(), (byte) 0);

        FloatingActionButton locationButton = view.findViewById(R.id.fab);
        String headerColor = themeHelper.getThemeColor();
        if (!headerColor.trim().equals("")) {
            RelativeLayout header = view.findViewById(R.id.header);
            header.setBackgroundColor(Color.parseColor(headerColor));
            // Alpha 0.8 makes the themed header partly see-through.
            header.setAlpha(0.8f);
            locationButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(headerColor)));
        }


        listView = view.findViewById(R.id.lv_rewards);
        searchInput = view.findViewById(R.id.search_query);
        searchInput.setOnKeyListener(this);
        searchInput.setText("");
        ImageView go = view.findViewById(R.id.go);
        // Raises the button in its parent's drawing order so the list does not cover it.
        locationButton.bringToFront();

        locationButton.setOnClickListener(v -> {
            onRequestLocation(v);
        });
        go.setOnClickListener(v -> {
            onSearchClick(v);
        });

        if (AppController.isNetworkAvailable()) {
            // Requests categories of type "discount"; the result comes back to onSuccess as
            // REWARDS.
            RestService.getInstance(context).getRewardCategories(AppController.getInstance().getHeaders(), "discount", new MyCallback<>(context, this, true, context.getString(R.string.loading_data), Constants.RequestType.REWARDS));
        } else {
            AppController.getInstance().showAlertDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public
            void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rewards.size() > 0) {
                    String category = rewards.get(position).name;
                    String categoryType = rewards.get(position).slug;
                    // The category's whole JSON object is passed on as a string, along with its
                    // name and slug.
                    String json = rewards.get(position).json;
                    startRewardsActivity(categoryType, category, false, json);
                }
            }
        });

        return view;
    }

    private
    void onRequestLocation(View v) {
        // Set before asking for permission, so navigation happens in onConnected(Bundle) once a location is
        // available, whichever path leads there.
        pendingNearbyNavigation = true;
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        permissionHelper.requestPermissions(permissions, context.getString(R.string.app_nearby_location_facilities), new PermissionHelper.PermissionCallback() {
            @Override
            public
            void onPermissionGranted(int requestCode) {
                // Only request code 2 is acted on, both here and in onPermissionDenied.
                if (requestCode == 2) {
                    // Check the device location settings against the location request
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback() {
                        @Override
                        public
                        void onResult(Result result) {
                            Status status = ((LocationSettingsResult) result).getStatus();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    // Both handled statuses replace googleApiClient and
                                    // locationRequest with new instances before calling connect(). Any
                                    // other status leaves them unchanged.
                                    buildApiClient();
                                    googleApiClient.connect();
                                    break;
                                // The dialog's result goes to the activity with request code 2,
                                // not to this fragment. The client is then rebuilt and connected
                                // at once, without waiting for the user's answer, so onConnected
                                // may find no location yet and show the toast.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        // Show the dialog that lets the user change the location settings
                                        status.startResolutionForResult(getActivity(), 2);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                    }
                                    buildApiClient();
                                    googleApiClient.connect();
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public
            void onPermissionDenied(int requestCode) {
                if (requestCode == 2) {
                    // On denial, a dialog is shown whose button opens this app's system settings
                    // page.
                    PermissionHelper.showSettingsDialog(context, getString(R.string.location_permission), new DialogInterface.OnClickListener() {
                        @Override
                        public
                        void onClick(DialogInterface dialogInterface, int i) {
                            PermissionHelper.openAppSettings(context);
                        }
                    });
                }
            }

            @Override
            public
            void onPermissionsRequest(int requestCode, String[] permissions) {
                // Uses the fragment's requestPermissions so the result reaches this fragment's
                // onRequestPermissionsResult, which passes it back to permissionHelper.
                requestPermissions(permissions, requestCode);
            }
        });
    }

    private
    void onSearchClick(View v) {
        // Text made only of spaces passes this check, and startRewardsActivity trims it, so such a
        // search sends an empty query.
        if (searchInput.getText().toString().isEmpty() || searchInput.getText().toString().equals("")) {
            AppController.getInstance().showAlertDialog(getActivity(), true, getString(R.string.error), getString(R.string.please_input_some_text));
        } else {
            startRewardsActivity("", "", true, "");
        }

    }

    private
    void startRewardsActivity(String categoryType, String category, boolean isSearched, String json) {
        // The category path sends name, slug and JSON with issearched false. The search path sends
        // empty strings, issearched true and the trimmed query. Both use type "discount".
        if (AppController.isNetworkAvailable()) {
            Intent intent = new Intent(getActivity(), EligibleRewardzActivity.class);
            intent.putExtra("jsonobject_for_selected_item", json);
            intent.putExtra("category_type", categoryType);
            intent.putExtra("category", category);
            intent.putExtra("issearched", isSearched);
            intent.putExtra("type", "discount");
            if (isSearched) {
                intent.putExtra("query", searchInput.getText().toString().trim());
            }
            context.startActivity(intent);
        } else {
            AppController.getInstance().showAlertDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    @Override
    public
    boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key listeners get both the press and the release of Enter, so filtering on ACTION_DOWN
        // starts one search per press. Returning false lets the EditText still handle the key.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            startRewardsActivity("", "", true, "");
        }
        return false;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public
    void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        String errorMessage = t.getLocalizedMessage();
        AppController.getInstance().showAlertDialog(context, true, getString(R.string.error), errorMessage);
    }

    @Override
    public
    void onSuccess(Response response, Constants.RequestType requestType) {

        switch (requestType) {
            case REWARDS:
                // The body is read as a JSON array whose elements each need "name", "slug",
                // "display_img_url" and "icon".
                String responseBody = response.body().toString();
                try {
                    JSONArray array = new JSONArray(responseBody);
                    // The list is replaced before parsing, and an exception keeps only the items
                    // before it. For example, if the third element lacks "icon", rewards holds two
                    // items.
                    rewards = new ArrayList<RewardItem>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String category = jsonObject.getString("name");
                        String categoryType = jsonObject.getString("slug");
                        String url = jsonObject.getString("display_img_url");
                        String icon = jsonObject.getString("icon");
                        RewardItem item = new RewardItem(url, category, icon, categoryType, jsonObject.toString());
                        rewards.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With no items the ListView keeps whatever adapter it had, which on the first
                // load is none.
                if (rewards.size() > 0) {
                    RewardAdapter adapter = new RewardAdapter(context, rewards);
                    listView.setAdapter(adapter);
                }
                break;
        }
    }

    @Override
    public
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without the fine-location permission nothing happens, and pendingNearbyNavigation keeps
        // its value.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // When isConnected() is false, connect() is called and this pass ends without reading a location.
            if (!googleApiClient.isConnected()) {
                googleApiClient.connect();
                return;
            }
            // Updates go to onLocationChanged, which does nothing with them; the coordinates used
            // come from getLastLocation.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

            // Last known location
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                // Locale.US makes the formatted text use '.', which Double.valueOf parses.
                // Example: 12.9715987 formats as "12.971599" and becomes 12.971599.
                DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                decimalFormat.applyPattern("#.######");
                latitude = Double.valueOf(decimalFormat.format(latitude));
                longitude = Double.valueOf(decimalFormat.format(longitude));
                if (pendingNearbyNavigation) {
                    // Cleared before launching, so reconnects from onStart or later settings
                    // checks don't open NearByRewards again.
                    pendingNearbyNavigation = false;
                    Intent intent = new Intent(context, NearByRewards.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    context.startActivity(intent);
                }
            } else if (pendingNearbyNavigation) {
                Toast.makeText(context, R.string.unable_to_get_your_location, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Only builds the objects; callers call connect() themselves, except onAttach, whose client is
     * connected by onStart.
     */
    void buildApiClient() {
        // The client replaced here is let go of first, as onStop would.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Both intervals are in milliseconds: updates are asked for every 300 ms and accepted as
        // often as every 5 ms.
        locationRequest.setInterval(300L);

        locationRequest.setFastestInterval(5L);

        // Registers this fragment for onConnected and its suspension and failure callbacks, and
        // adds the location API.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public
    void onResume() {
        super.onResume();
        if (searchInput != null) {
            // Clears the search box each time onResume() runs, so an earlier query is not shown again.
            searchInput.setText("");
        }
    }

    /**
     * Connecting here runs onConnected on every start. With the permission granted it refreshes
     * latitude and longitude, but it navigates only if the button set the flag.
     */
    @Override
    public
    void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Disconnects only a connected client; the next onStart connects it again.
     */
    @Override
    public
    void onStop() {
        super.onStop();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

}
