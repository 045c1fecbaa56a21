/*
 * Shows the discount reward categories and lets the user search them or open one. It also starts
 * the nearby-rewards screen from the device location. onCreateView sends a category request, and
 * onSuccess parses the reply into rewardCategories, the list behind both the adapter and item
 * clicks. A fab tap runs through PermissionHelper, LocationPermissionCallback,
 * LocationSettingsResultCallback, initLocationClient and connect, and ends in onConnected, which
 * starts NearByRewards when awaitingLocation is set. onAttach builds the Google API client;
 * onStart connects it and onStop disconnects it. Between onResume and onPause, the badge follows
 * DashboardFragment's broadcasts.
 */
package unnamed;

import activity.rewardz.EligibleRewardzActivity;
import activity.rewardz.NearByRewards;
import activity.userprofile.MainActivity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.rewardz.knrewards.R;

import fragment.NavigationDrawerFragment;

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

// Rewards tab
public final class RewardsFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnKeyListener, LocationListener, RestCallback {
    /**
     * Package-private so the two location callback classes can read and reconnect it.
     * initLocationClient replaces it, so an old reference may point at a dropped client.
     */
    GoogleApiClient apiClient;
    LocationRequest locationRequest;
    /**
     * Set in onAttach before any view or location code reads it. Tab switches also cast it to
     * NavigationDrawerCallbacks.
     */
    Context context;
    ListView listView;
    /**
     * Replaced by each REWARDS reply. Item clicks index it with adapter positions, which match
     * because the adapter is built from this same list.
     */
    ArrayList<RewardItem> rewardCategories = new ArrayList<>();
    TextView titleText;
    EditText searchEdit;
    ImageView goButton;
    public String token;
    public AppSettings prefs;
    CoordinatorLayout coordinatorLayout;
    /**
     * Set to discount in onCreateView and sent with the category request and with every category
     * or search intent.
     */
    String rewardType = "";
    private TextView whatsOnText;
    private TextView rewardsTab;
    private TextView badgeCounter;
    /**
     * -9999 lies outside any valid latitude or longitude, so it means no fix has been read.
     * onConnected is the only place that overwrites these.
     */
    private double latitude = -9999;
    private double longitude = -9999;
    /**
     * A fab tap sets this, and starting NearByRewards clears it, so connections made for other
     * reasons, such as onStart, launch nothing.
     */
    private boolean awaitingLocation = false;
    private PermissionHelper permissionHelper;
    /**
     * Registered in onResume() and unregistered in onPause(). Keep the pair balanced so the receiver is never
     * left registered or removed twice.
     */
    private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as 0 and hides the badge. badgeCounter is assigned in
            // onCreateView, which runs before onResume registers this receiver.
            int count = intent.getIntExtra("notification_count", 0);
            if (count > 0) {
                badgeCounter.setVisibility(View.VISIBLE);
                badgeCounter.setText(String.valueOf(count));
            } else {
                badgeCounter.setVisibility(View.GONE);
            }
        }
    };

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.cerra_rewards, container, false);
        // Built with the context saved in onAttach. The fab handler uses the other constructor
        // only if this is still null.
        permissionHelper = new PermissionHelper(context, (byte) 0);
        prefs = new AppSettings(getActivity());
        ImageView notificationIcon = (ImageView) view.findViewById(R.id.iv_notification);
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        String headerColor = prefs.getHeaderColor();
        // Same header colour rule as the dashboard: blank keeps drawables, anything else must
        // parse with Color.parseColor. An alpha of 0.8 makes both header views 80% opaque.
        if (!headerColor.trim().equals("")) {
            RelativeLayout headerTitle = (RelativeLayout) view.findViewById(R.id.titlebar);
            headerTitle.setBackgroundColor(Color.parseColor(headerColor));
            RelativeLayout header = (RelativeLayout) view.findViewById(R.id.header);
            header.setBackgroundColor(Color.parseColor(headerColor));
            header.setAlpha(0.8f);
            LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.headerlayout);
            headerLayout.setBackgroundColor(Color.parseColor(headerColor));
            headerLayout.setAlpha(0.8f);
            notificationIcon.setImageResource(R.drawable.notification_new);
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(headerColor)));
        } else {
            LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.headerlayout);
            headerLayout.setBackgroundResource(R.drawable.header);
            notificationIcon.setImageResource(R.drawable.noti);
            RelativeLayout header = (RelativeLayout) view.findViewById(R.id.header);
            header.setBackgroundResource(R.drawable.header);
        }

        listView = (ListView) view.findViewById(R.id.rewardz_listview);
        token = prefs.getToken();
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.myCoordinatorLayout);
        titleText = (TextView) view.findViewById(R.id.toolbar_title);
        searchEdit = (EditText) view.findViewById(R.id.search_query);
        searchEdit.setOnKeyListener(this);
        goButton = (ImageView) view.findViewById(R.id.go);
        rewardType = "discount";
        prefs.setScreenId(12);
        // The reward type is also stored in AppSettings alongside the screen id.
        prefs.setRewardType(rewardType);
        LinearLayout menuLayout = (LinearLayout) view.findViewById(R.id.menupanel);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        // Offline, no request is made, and the list stays empty until onCreateView runs again,
        // since the request is only sent here.
        if (AppController.isNetworkAvailable()) {
            RestService.getInstance(context).getRewardCategories(AppController.getInstance().getHeaders(), "discount", new MyCallback<>(context,
                    this, true, context.getString(R.string.loading_data), Constants.RequestType.REWARDS));
        } else {
            AppController.getInstance().showAlertDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppController.isNetworkAvailable()) {
                    // The size check skips clicks before a reply has filled the list. position
                    // indexes the same list the adapter shows.
                    if (rewardCategories.size() > 0) {
                        String categoryType = rewardCategories.get(position).categoryType;
                        String category = rewardCategories.get(position).category;
                        String jsonObject = rewardCategories.get(position).json;
                        Intent eligibleRewardz = new Intent(getActivity(), EligibleRewardzActivity.class);
                        eligibleRewardz.putExtra("iseligible_rewardz_screen", true);
                        eligibleRewardz.putExtra("category_type", categoryType);
                        eligibleRewardz.putExtra("category", category);
                        eligibleRewardz.putExtra("type", rewardType);
                        // The whole category object is passed on as JSON text, as kept by
                        // onSuccess.
                        eligibleRewardz.putExtra("jsonobject_for_selected_item", jsonObject);
                        startActivity(eligibleRewardz);
                    }
                } else {
                    AppController.getInstance().showAlertDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
                }
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field brings a please-input-some-text alert instead of a search.
                // Non-empty text is trimmed before it is sent as the query.
                if (!searchEdit.getText().toString().isEmpty() && !searchEdit.getText().toString().equals("")) {
                    if (AppController.isNetworkAvailable()) {
                        Intent intent = new Intent(getActivity(), EligibleRewardzActivity.class);
                        intent.putExtra("iseligible_rewardz_screen", true);
                        intent.putExtra("category_type", "");
                        intent.putExtra("category", "");
                        intent.putExtra("issearched", true);
                        intent.putExtra("type", rewardType);
                        intent.putExtra("query", searchEdit.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        AppController.getInstance().showAlertDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
                    }
                } else if (coordinatorLayout != null)
                    AppController.getInstance().showAlertDialog(getActivity(), true, getString(R.string.error), getString(R.string.please_input_some_text));

            }
        });
        whatsOnText = (TextView) view.findViewById(R.id.whats_on_textview);
        rewardsTab = (TextView) view.findViewById(R.id.tv_rewards);
        // The rewards label starts black. With What's Happening off, its tab is hidden and the
        // rewards label turns white on a transparent background.
        rewardsTab.setTextColor(Color.parseColor("#000000"));
        badgeCounter = (TextView) view.findViewById(R.id.tv_badge_counter);
        if (!prefs.isWhatsHappeningEnabled()) {
            whatsOnText.setVisibility(View.GONE);
            rewardsTab.setBackgroundColor(Color.TRANSPARENT);
            rewardsTab.setTextColor(Color.parseColor("#ffffff"));
        }
        whatsOnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the tab switch so it does not stay open over the
                // next page.
                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (AppController.isNetworkAvailable()) {
                    rewardsTab.setBackgroundColor(Color.TRANSPARENT);
                    whatsOnText.setBackgroundResource(R.drawable.viewall);
                    ((NavigationDrawerFragment.NavigationDrawerCallbacks) context).onTabSelected(1, 0);
                } else {
                    AppController.getInstance().showAlertDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
                }
            }
        });
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.isNetworkAvailable()) {
                    ((NavigationDrawerFragment.NavigationDrawerCallbacks) context).onTabSelected(5, 0);
                } else {
                    AppController.getInstance().showAlertDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
                }
            }
        });

        // Raises the fab above its siblings so the list does not cover it or take its taps.
        fab.bringToFront();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks a pending tap. The next connected client that has a last fix then opens
                // NearByRewards, even if that connection comes through onActivityResult or the
                // settings callback.
                awaitingLocation = true;
                ArrayList<String> requestedPermissionList = new ArrayList<>();
                requestedPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionHelper == null) {
                    permissionHelper = new PermissionHelper(context);
                }
                // A new callback is made on each tap. It keeps this fragment so it can reach
                // locationRequest, apiClient and context.
                permissionHelper.requestPermissions(requestedPermissionList, context.getString(R.string.app_nearby_location_rewards), new LocationPermissionCallback(RewardsFragment.this));
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context must be set before initLocationClient, which passes it to the GoogleApiClient
        // builder. onAttach precedes onStart, so apiClient exists when onStart connects.
        this.context = context;
        initLocationClient();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(badgeReceiver, new IntentFilter("badge_counter_intent"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(badgeReceiver);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter triggers a search, so one press starts one screen instead of
        // two.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (AppController.isNetworkAvailable()) {
                Intent eligibleRewardz = new Intent(getActivity(), EligibleRewardzActivity.class);
                eligibleRewardz.putExtra("iseligible_rewardz_screen", true);
                eligibleRewardz.putExtra("category_type", "");
                eligibleRewardz.putExtra("category", "");
                eligibleRewardz.putExtra("issearched", true);
                eligibleRewardz.putExtra("type", rewardType);
                eligibleRewardz.putExtra("query", searchEdit.getText().toString().trim());
                startActivity(eligibleRewardz);
            } else if (coordinatorLayout != null)
                AppController.getInstance().showAlertDialog(getActivity(), true, getString(R.string.error), getString(R.string.no_internet_connection));
            // Returns false even after launching, so the key event is not consumed and the
            // EditText keeps its own Enter handling.
            return false;
        } else {
            return false;
        }
    }

    /**
     * Replaces both locationRequest and apiClient on every call, disconnecting the client it
     * replaces. It runs from onAttach and again before reconnecting once location settings are
     * satisfied.
     */
    void initLocationClient() {
        // The old client is disconnected before it is dropped, so its callbacks stop reaching this
        // fragment.
        if (apiClient != null && apiClient.isConnected())
            apiClient.disconnect();
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5 * 60L);
        // The fastest interval caps how often updates may arrive, even when other apps request
        // location more often.
        locationRequest.setFastestInterval(5L);
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the client while the fragment is stopped; onStart connects it again.
        if (apiClient != null && apiClient.isConnected())
            apiClient.disconnect();
    }

    /*
        Connected to Play services!
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        // Without the permission it returns here, so no updates are requested and a pending tap gets
        // no toast.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        if (!apiClient.isConnected()) {
            apiClient.connect();
        } else {
            // The launch below uses only getLastLocation. Updates delivered later reach
            // onLocationChanged, which does nothing with them.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
                // Locale.US fixes the decimal point, so Double.valueOf can parse the text back.
                // The pattern keeps at most six decimals with no grouping: 12.34567891 becomes
                // 12.345679, and 5.5 stays 5.5.
                DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                df.applyPattern("#.######");
                latitude = Double.valueOf(df.format(latitude));
                longitude = Double.valueOf(df.format(longitude));
                if (awaitingLocation) {
                    // The flag is cleared before launching, so later connections do not open
                    // NearByRewards again.
                    awaitingLocation = false;
                    Intent intent = new Intent(context, NearByRewards.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    context.startActivity(intent);
                }
            } else if (awaitingLocation) {
                // With no last fix, a pending tap gets a toast. awaitingLocation stays true, so a
                // later connection with a fix still opens the screen.
                Toast.makeText(context, getString(R.string.unable_to_get_your_location), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to the helper that made the request. It is set in onCreateView, before
        // the fab can request anything.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2: // Location settings resolution.
                // Only an accepted settings dialog with a pending tap rebuilds and reconnects the
                // client. A cancelled dialog, or one with no pending tap, does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    if (awaitingLocation) {
                        initLocationClient();
                        apiClient.connect();
                    }
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onConnectionSuspended(int cause) {}

    /**
     * A suspended or failed connection is not reported or retried, so a pending tap then gets
     * neither a screen nor a toast.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {}

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType apiType) {
        // The throwable's localized message becomes the body of the error alert.
        String errorMessage = t.getLocalizedMessage();
        AppController.getInstance().showAlertDialog(context, true,
                getString(R.string.error), errorMessage);
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType apiType) {
        switch (apiType) {
            case REWARDS:
                final String responseStr = response.body().toString();
                try {
                    JSONArray jsonarray = new JSONArray(responseStr);
                    // The list is replaced before parsing. If an item is bad, parsing stops but
                    // the items read before it are kept; for example, if the third object lacks
                    // icon, the first two are kept and shown.
                    rewardCategories = new ArrayList<>();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // Each object must carry name, slug, display_img_url and icon. The whole
                        // object is also kept as JSON text for the detail screen.
                        String name = jsonobject.getString("name");
                        String slug = jsonobject.getString("slug");
                        String url = jsonobject.getString("display_img_url");
                        String icon = jsonobject.getString("icon");
                        RewardItem rewardItem = new RewardItem(url, name, icon, slug,
                                jsonobject.toString());
                        rewardCategories.add(rewardItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty result leaves the list view's current adapter in place.
                if (rewardCategories.size() > 0) {
                    RewardAdapter rewardAdapter = new RewardAdapter(context, rewardCategories);
                    listView.setAdapter(rewardAdapter);
                }
                break;
        }
    }
}
