/*
 * Shows one facility's details and checks the user in at one of its locations using the device
 * position. onCreate requests the details, and onSuccess fills the views and stores the first
 * location's pk in params, along with every address for the picker. A check-in runs as a chain:
 * the button asks for fine location permission, onPermissionGranted checks location settings, a
 * satisfied check sets checkInPending and reconnects the location client, and onConnected adds
 * coordinates to params and sends the check-in. The shared params map collects a location from the
 * details or the picker, and coordinates from onConnected, before the request goes out.
 */
package activity.facilitychecking;

import activity.event.MultipleAddressActivity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.PermissionHelper;
import unnamed.Constants;
import unnamed.AppSettings;

import utils.AppController;
import utils.BaseActivity;

public class FacilityCheckinDetailView extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, PermissionHelper.PermissionCallback, RestCallback {
    ImageView backgroundImage;
    Button checkinButton;
    LinearLayout backLayout, dialLayout;
    TextView titleText, websiteText, addressText, phoneText, termsText,
            descriptionText;
    ImageView arrowImage;
    ImageView weblinkImage;
    String sessionToken;
    LayoutInflater inflater;
    /**
     * Last known position, updated only in onConnected when a fix exists; both stay 0 otherwise.
     */
    Double latitude = 0d, longitude = 0d;
    /**
     * Addresses in the same order as locations, so a position returned by the picker indexes both.
     */
    ArrayList<String> addresses = new ArrayList<>();
    /**
     * Body of the check-in request. The location entry holds a location pk as a string, and the
     * coordinates entry holds "longitude,latitude".
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Locations array from the details response. It stays null until a response with a locations
     * key arrives.
     */
    JSONArray locations;
    private LocationRequest locationRequest;
    public GoogleApiClient googleApiClient;
    public Location location;
    private PermissionHelper permissionHelper;
    /**
     * Set only when location settings are satisfied after a check-in tap. onConnected clears it
     * before sending, so one satisfied settings check sends at most one check-in.
     */
    boolean checkInPending = false;

    /**
     * Used both for the permission request and for the settings resolution, so the
     * permissionRequestCode case in onActivityResult handles the resolution result.
     */
    private final int permissionRequestCode = 2;
    /**
     * Used with UTF_8 to re-decode the terms and description text in the FACILITY_DETAIL branch.
     */
    public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facility_detail_view);
        permissionHelper = new PermissionHelper(this);
        checkinButton = (Button) findViewById(R.id.checkin);
        AppSettings prefs = AppSettings.getInstance(this);
        String headerColor = prefs.getHeaderColor();

        //header color
        if (!headerColor.trim().equals("")) {
            // Only the check-in button text takes the header colour here. The colour must be a
            // string Color.parseColor accepts.
            checkinButton.setTextColor(Color.parseColor(headerColor));

        }
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sessionToken = AppSettings.getInstance(FacilityCheckinDetailView.this).getSessionToken();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backgroundImage = (ImageView) findViewById(R.id.backgroundimage);
        termsText = (TextView) findViewById(R.id.terms_conditions);
        // Each view loads the same asset font with its own createFromAsset call.
        termsText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));

        dialLayout = (LinearLayout) findViewById(R.id.dial);
        titleText = (TextView) findViewById(R.id.title);
        weblinkImage = (ImageView) findViewById(R.id.facility_weblink);
        arrowImage = (ImageView) findViewById(R.id.down_arrow);


        checkinButton.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));

        addressText = (TextView) findViewById(R.id.address);
        addressText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));

        phoneText = (TextView) findViewById(R.id.phone_number);
        phoneText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));

        websiteText = (TextView) findViewById(R.id.website);
        websiteText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));

        descriptionText = (TextView) findViewById(R.id.description_textview);
        descriptionText.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_DIAL only opens the dialer with the number filled in. No call is placed,
                // so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneText.getText().toString(), null));
                startActivity(intent);

            }
        });

        websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // Newlines are removed because long websites are displayed split over two lines;
                // see the FACILITY_DETAIL branch.
                browserIntent.setData(Uri.parse(websiteText.getText().toString().replace("\n", "")));
                // The not-available text, or a site no app opens, finds no handler.
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        backLayout = (LinearLayout) findViewById(R.id.back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only fine location is requested. The outcome comes back through PermissionHelper
                // to onPermissionGranted, onPermissionDenied or onPermissionsRequest.
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissionHelper.requestPermissions(permissions, getString(R.string.app_location_permission_facility), permissionRequestCode);
            }
        });

        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when there are at least two addresses; with one, the first
                // location stays selected. Its result arrives in onActivityResult under request
                // code 100.
                if (addresses.size() > 1) {
                    Intent intent = new Intent(getApplicationContext(), MultipleAddressActivity.class);
                    intent.putStringArrayListExtra("address_array", addresses);
                    startActivityForResult(intent, 100);
                }
            }
        });

        // A missing facility_pk extra sends -1 as the id.
        int facilityPk = getIntent().getIntExtra("facility_pk", -1);
        if (AppController.isOnline()) {
            HashMap<String, String> headers = AppController.getInstance().getHeaders();
            RestService.getInstance(this).getFacilityDetails(headers, String.valueOf(facilityPk), new MyCallback<>(this, FacilityCheckinDetailView.this, true, getString(R.string.loading_data), Constants.RequestType.FACILITY_DETAIL));
        } else {
            AppController.getInstance().showDialog(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding is required: without it the helper never learns the outcome of the check-in
        // permission request.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Reached when the location settings resolution started in onPermissionGranted ends.
            // Accepting it reconnects with a fresh client, and checkInPending is not set on this
            // path.
            case permissionRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    buildClient();
                    googleApiClient.connect();
                }
                break;
            // The position defaults to 0. The displayed address and the check-in location both
            // change; a cancelled pick (the back arrow, or the system Back, which returns no
            // intent) changes neither.
            case 100:
                if (resultCode != Activity.RESULT_OK) break;
                int position = intent.getIntExtra("position", 0);
                try {
                    // Because locations and addresses share their order, the picked position
                    // selects the matching entry. An out-of-range index throws JSONException,
                    // which is only printed.
                    JSONObject locationJson = locations.getJSONObject(position);
                    addressText.setText(locationJson.getString("address"));
                    params.put("location", locationJson.getString("pk"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh client is built and connected on every start. When permission is already
        // granted, onConnected therefore runs even with no check-in pending, and then only
        // refreshes the coordinates in params.
        buildClient();
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        // Pairs with the connect in onStart.
        if (googleApiClient != null)
            googleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Called from onStart, from the settings callback and after settings resolution. Each call
     * replaces both locationRequest and googleApiClient, and disconnects the client it replaces.
     */
    final void buildClient() {
        if (googleApiClient != null)
            googleApiClient.disconnect();
        // High accuracy, with a 300 ms interval and a 5 ms fastest interval; both values are in
        // milliseconds.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(300L);
        locationRequest.setFastestInterval(5L);
        // This activity receives the connection callbacks, so a successful connect lands in
        // onConnected.
        googleApiClient = new GoogleApiClient.
                Builder(this).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                addApi(LocationServices.API).
                build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without fine location permission nothing happens here, and a pending check-in stays
        // pending until a later connection.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The not-connected branch reconnects and waits for the next onConnected.
            if (!googleApiClient.isConnected()) {
                googleApiClient.connect();
            } else {
                // Updates are delivered to onLocationChanged. The check-in itself uses only the
                // last known location read right after.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                        locationRequest, this);
                location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // Longitude is stored first: latitude 1.5 and longitude 2.5 give "2.5,1.5".
                    params.put("coordinates", longitude + "," + latitude);
                } else {
                    // fixed fallback coordinates when no location is known
                    params.put("coordinates", "0.8534757,0.645645");
                    // With no fix, the dialog is shown and the pending check-in is dropped, so
                    // the fixed coordinates are never sent.
                    if (checkInPending) {
                        AppController.getInstance().showDialog(this, true, getString(R.string.error), getString(R.string.location_not_found));
                        checkInPending = false;
                    }
                }
                // Reached with a real fix, or with no fix when no check-in was pending.
                if (checkInPending) {
                    checkInPending = false;
                    if (AppController.isOnline()) {
                        // Sends the location and coordinates from params. The response returns to
                        // onSuccess as CHECK_INTO_FACILITY.
                        RestService.getInstance(this).checkIntoFacility(AppController.getInstance().getHeaders(), params, new MyCallback<>(this, FacilityCheckinDetailView.this, true, getString(R.string.checking_in), Constants.RequestType.CHECK_INTO_FACILITY));
                    } else {
                        AppController.getInstance().showDialog(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
                    }
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        // A null message falls back to a generic string. Quotes and square brackets are then
        // stripped, so ["Invalid location"] becomes Invalid location.
        String error = t.getLocalizedMessage() == null ? getString(R.string.something_went_wrong) : t.getLocalizedMessage();
        error = error.replace("\"", "");
        error = error.replace("[", "");
        error = error.replace("]", "");
        AppController.getInstance().showDialog(FacilityCheckinDetailView.this, true, getString(R.string.error), error);
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        switch (requestType) {
            // Fills the views from the details object. A missing key or wrong type throws
            // JSONException, which leaves the remaining views unset.
            case FACILITY_DETAIL:
                String responseString = response.body().toString();
                String url;
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String baseUrl = AppController.getInstance().getBaseUrl();
                    // display_img_url is appended to the base URL, so the code treats it as a path
                    // relative to that URL.
                    url = baseUrl + jsonObject.getString("display_img_url");
                    Glide.with(getApplicationContext()).load(url).into(backgroundImage);
                    titleText.setText(jsonObject.getString("name"));
                    String web = jsonObject.getString("website");
                    int count = web.length();
                    // Websites longer than 36 characters are split after the 35th: a 40-character
                    // address shows 35 characters, a newline, then 5. Exactly 36 characters are
                    // shown unsplit. An empty website shows the not-available text.
                    if (!web.equals("")) {
                        if (count > 36) {
                            String wrappedWebsite = web.substring(0, 35) + "\n" + web.substring(35, count);
                            websiteText.setText(wrappedWebsite);
                        } else {
                            websiteText.setText(web);
                        }
                    } else {
                        websiteText.setText(getString(R.string.not_available));
                    }
                    String termsOrigin = jsonObject.getString("terms_and_conditions");
                    // Encoding as ISO-8859-1 and decoding as UTF-8 reinterprets each character as
                    // one byte, which repairs UTF-8 text that was read as Latin-1: the two
                    // characters Ã© become bytes C3 A9 and then é. Characters above U+00FF turn
                    // into ? first. Html.fromHtml then reduces the markup to plain text.
                    byte[] termsBytes = termsOrigin.getBytes(ISO_8859_1);
                    String termsString = new String(termsBytes, UTF_8);
                    termsText.setText(Html.fromHtml(termsString).toString());
                    String descOrigin = jsonObject.getString("description");
                    byte[] descBytes = descOrigin.getBytes(ISO_8859_1);
                    String descString = new String(descBytes, UTF_8);
                    descriptionText.setText(Html.fromHtml(descString).toString());
                    // The first location is selected by default and its pk is stored in params. An
                    // empty array throws at getJSONObject(0), which skips filling addresses.
                    // addresses is appended to, not replaced.
                    if (jsonObject.has("locations")) {
                        locations = jsonObject.getJSONArray("locations");
                        JSONObject loc = locations.getJSONObject(0);
                        addressText.setText(loc.getString("address"));
                        params.put("location", loc.getString("pk"));
                        for (int i = 0; i < locations.length(); i++) {
                            JSONObject singleLoc = locations.getJSONObject(i);
                            String singleAddress = singleLoc.getString("address");
                            addresses.add(singleAddress);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CHECK_INTO_FACILITY:
                // The response body is not read for a check-in; only the success message is shown.
                AppController.getInstance().showDialog(this, false, getString(R.string.message), getString(R.string.checked_in));
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // A denial leads to a dialog whose button opens this app's settings page, where the
        // permission can be granted by hand.
        if (requestCode == permissionRequestCode) {
            PermissionHelper.showSettingsDialog(this, getString(R.string.location_permission), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PermissionHelper.openAppSettings(FacilityCheckinDetailView.this);
                }
            });
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == permissionRequestCode) {
            // The settings check uses the locationRequest and googleApiClient built in onStart, so
            // it relies on onStart having run.
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // always show the location settings dialog
            builder.setAlwaysShow(true);

            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
                    .setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    final Status status = ((LocationSettingsResult) result).getStatus();
                    // Status codes other than these two do nothing, so no check-in is started.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:

                            /*Location settings are satisfied*/
                            checkInPending = true;
                            // Rebuilding disconnects the current client, and the new client's
                            // onConnected sends the pending check-in.
                            buildClient();
                            googleApiClient.connect();
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            /*Location settings are not satisfied.*/
                            try {
                                /*onActivityResult reconnects when the user accepts the change*/
                                status.startResolutionForResult(FacilityCheckinDetailView.this, permissionRequestCode);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                            // The client is rebuilt and connected right after the resolution
                            // dialog starts, without setting checkInPending. This connection sends
                            // nothing unless a check-in was already pending.
                            buildClient();
                            googleApiClient.connect();
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onPermissionsRequest(int requestCode, String[] permissions) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }
}
