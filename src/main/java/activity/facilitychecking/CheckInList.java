/*
 * Shows a list of facilities, either those in one category or those near a given position, fetched
 * once in onCreate and filtered by name as the user types. onCreate reads the intent to choose the
 * mode and the request URL. The REST response returns through onSuccess, which parses category
 * responses in parseFacilities and nearby responses inline. Both parse paths rebuild the
 * facilities field and end in updateView, which shows either the list or the error text and
 * attaches the search listener. The nearBy flag set in onCreate is read again in onSuccess and
 * updateView, so it must be set before the request is made.
 */
package activity.facilitychecking;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Facility;
import unnamed.FacilityAdapter;
import unnamed.Constants;
import unnamed.AppSettings;

import utils.AppController;
import utils.BaseActivity;

public class CheckInList extends BaseActivity implements RestCallback {

    /**
     * Full parsed result, replaced on each successful response. The search listener keeps a
     * reference to this list object and filters it, not the list currently shown.
     */
    private List<Facility> facilities;
    private RecyclerView recyclerView;
    /**
     * Built by buildSearchListener and attached to searchView only when at least one facility was
     * parsed.
     */
    private SearchView.OnQueryTextListener queryListener;
    /**
     * Replaced by every showFacilities call, so it refers to the adapter of the list currently
     * displayed.
     */
    private FacilityAdapter adapter;
    private SearchView searchView;
    /**
     * Chooses the mode: true for facilities near latitude and longitude, false for one category
     * identified by categoryPk. It is set once from the intent in onCreate.
     */
    private boolean nearBy = false;
    private double latitude, longitude;
    private int categoryPk;
    private TextView errorText;

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_list);
        AppSettings prefs = new AppSettings(this);
        String headerColor = prefs.getHeaderColor();
        // The search bar container takes the header colour at half opacity, or the header drawable
        // when no colour is stored. A stored colour must be a string Color.parseColor accepts,
        // such as #RRGGBB, or parsing throws.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ll_search);
        //header color
        if (!headerColor.trim().equals("")) {
            RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.titlebar);
            int titleBarColor = Color.parseColor(headerColor);
            titlebar.setBackgroundColor(titleBarColor);
            mainLayout.setBackgroundColor(titleBarColor);
            mainLayout.setAlpha(0.5f);
        } else {
            mainLayout.setBackgroundResource(R.drawable.header);
        }
        //Back Button
        LinearLayout menuPanel = (LinearLayout) findViewById(R.id.menupanel);
        menuPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_checkin_list);
        errorText = (TextView) findViewById(R.id.tv_error);
        TextView title = (TextView) findViewById(R.id.tv_title);
        searchView = (SearchView) findViewById(R.id.search_view);
        // The SearchView's inner text field is looked up by id so that its text and hint can be
        // drawn white.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.parseColor("#ffffff"));
        searchEditText.setHintTextColor(Color.parseColor("#ffffff"));
        searchEditText.setHint(R.string.search);
        //Check if Nearby
        nearBy = getIntent().getBooleanExtra("near_by_facility", false);
        // Nearby mode hides the search bar, so filtering is reachable only in category mode. A
        // missing coordinate extra becomes -9999, and a missing pk becomes -1, which is then sent
        // as part of the URL.
        if (nearBy) {
            mainLayout.setVisibility(View.GONE);
            latitude = getIntent().getDoubleExtra("latitude", -9999);
            longitude = getIntent().getDoubleExtra("longitude", -9999);
            title.setText(R.string.nearby);
        } else {
            mainLayout.setVisibility(View.VISIBLE);
            categoryPk = getIntent().getIntExtra("pk", -1);
            title.setText(getIntent().getStringExtra("title"));
        }
        // With no connection only a dialog appears and nothing is requested, so the list and the
        // error text keep their layout defaults.
        if (AppController.isOnline()) {
            HashMap<String, String> headers = AppController.getInstance().getHeaders();
            String baseUrl = AppController.getInstance().getBaseUrl();
            String url;
            // The nearby URL puts longitude before latitude: latitude 1.5 and longitude 2.5 give
            // lng=2.5&lat=1.5. Category mode appends the category pk to the path instead.
            if (nearBy)
                url = baseUrl + "facilities/api/locations/?lng=" + longitude + "&lat=" + latitude;
            else
                url = baseUrl + "facilities/api/categories/" + categoryPk;
            // This activity is passed as the RestCallback, so the response comes back to onSuccess
            // or onFailure below. The request type is not consulted there; the nearBy flag picks
            // the parser.
            RestService.getInstance(this).getFacilitiesByCategory(headers, url, new MyCallback<>(this, CheckInList.this, true, getString(R.string.loading_data), Constants.RequestType.FACILITY_BY_CATEGORY));
        } else {
            AppController.getInstance().showDialog(this, true,
                    getString(R.string.error),
                    getString(R.string.no_internet_connection)
            );
        }
    }

    /**
     * Parse the facility list and add the data in Facility Model
     */
    private void parseFacilities(String response) {
        // Expects an object with a facilities array, and each entry carries its own locations
        // array, so one Facility can hold several Locations. A missing key or wrong type throws
        // JSONException, which is only printed. updateView is then skipped, so the screen keeps
        // what it showed, while facilities has already been replaced by the partial list.
        facilities = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray facilityArray = jsonObject.getJSONArray("facilities");
            for (int index = 0; index < facilityArray.length(); index++) {
                JSONObject object = facilityArray.getJSONObject(index);
                int facilityPk = object.getInt("pk");
                String name = object.getString("name");
                String categoryName = object.getString("category");
                String description = object.getString("description");
                String website = object.getString("website");
                String termsAndConditions = object.getString("terms_and_conditions");
                String thumbnailUrl = object.getString("thumbnail_img_url");
                String displayImageUrl = object.getString("display_img_url");

                ArrayList<Facility.Location> locations = new ArrayList<>();
                JSONArray location = object.getJSONArray("locations");
                for (int j = 0; j < location.length(); j++) {
                    JSONObject locationJson = location.getJSONObject(j);
                    int locationPk = locationJson.getInt("pk");
                    String locationName = locationJson.getString("name");
                    String address = locationJson.getString("address");
                    // Coordinates arrive as a two-element array, and elements 0 and 1 are stored
                    // in that order in the Location's list. getDouble also accepts numeric
                    // strings.
                    double latitude = locationJson.getJSONArray("coordinates").getDouble(0);
                    double longitude = locationJson.getJSONArray("coordinates").getDouble(1);
                    LinkedList<Double> coordinates = new LinkedList<>();
                    coordinates.add(latitude);
                    coordinates.add(longitude);
                    locations.add(new Facility.Location(locationPk, locationName, address, coordinates));
                }
                Facility facility = new Facility(name, categoryName, description, website, termsAndConditions,
                        thumbnailUrl, displayImageUrl, facilityPk, locations);
                facilities.add(facility);
            }
            updateView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Display error if no data found or show the data in RecyclerView
     */
    private void updateView() {
        // Only a non-empty result wires up the search listener. For an empty category result the
        // error view keeps its layout text; only nearby mode sets its own message.
        if (facilities.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            showFacilities(facilities);
            buildSearchListener(facilities);
            searchView.setOnQueryTextListener(queryListener);
        } else {
            recyclerView.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            if (nearBy) {
                errorText.setText(getString(R.string.facility_nearby_error_message));
            }
        }
    }

    /**
     * Builds the search listener that filters the items by name
     */
    private void buildSearchListener(final List<Facility> items) {
        queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView itself. Filtering happens on
                // every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match against the full list captured as items. For
                // example, "gym" matches "City Gym" but not "Pool". An empty query matches every
                // facility, which restores the full list.
                newText = newText.toLowerCase();
                List<Facility> clonedItems = new ArrayList<>();
                for (int index = 0; index < items.size(); index++) {
                    if (items.get(index).name.toLowerCase().contains(newText)) {
                        clonedItems.add(items.get(index));
                    }
                }
                // showFacilities installs a new adapter for the filtered list, and
                // notifyDataSetChanged then runs on that new adapter.
                showFacilities(clonedItems);
                adapter.notifyDataSetChanged();
                return true;
            }
        };
    }

    /**
     * Show the list in the Recycler View
     */
    private void showFacilities(List<Facility> list) {
        // Runs on every query change. Each call replaces the layout manager and adapter; the
        // divider is added only once.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL);
        if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter receives the list object passed in, either the full facilities list or a
        // freshly filtered copy.
        adapter = new FacilityAdapter(this, list);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        // Shows the throwable's localized message in an error dialog and leaves the list as it
        // was.
        AppController.getInstance().showDialog(this, true, getString(R.string.error), t.getLocalizedMessage());
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        // Nearby responses use a results array in which each entry is one location, with the
        // facility's fields prefixed facility_. Each entry therefore becomes a Facility holding
        // exactly one Location, and a facility with two nearby locations appears twice. A
        // JSONException is handled as in parseFacilities.
        if (nearBy) {
            String responseString = response.body().toString();
            facilities = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                JSONArray results = jsonObject.getJSONArray("results");
                for (int index = 0; index < results.length(); index++) {
                    JSONObject object = results.getJSONObject(index);
                    int facilityPk = object.getInt("facility_id");
                    String name = object.getString("facility_name");
                    String categoryName = object.getString("facility_category");
                    String description = object.getString("facility_description");
                    String website = object.getString("facility_website");
                    String termsAndConditions = object.getString("facility_terms_and_conditions");
                    String thumbnailUrl = object.getString("facility_thumbnail");
                    String displayImageUrl = object.getString("facility_display_img");
                    List<Facility.Location> locations = new ArrayList<>();
                    // Here pk, name and address describe the location, while facility_id
                    // identifies the facility.
                    int locationPk = object.getInt("pk");
                    String locationName = object.getString("name");
                    String address = object.getString("address");
                    double latitude = object.getJSONArray("coordinates").getDouble(0);
                    double longitude = object.getJSONArray("coordinates").getDouble(1);
                    List<Double> coordinates = new LinkedList<>();
                    coordinates.add(latitude);
                    coordinates.add(longitude);
                    locations.add(new Facility.Location(locationPk, locationName, address, coordinates));
                    Facility facility = new Facility(name, categoryName, description, website, termsAndConditions,
                            thumbnailUrl, displayImageUrl, facilityPk, locations);
                    facilities.add(facility);
                }
                updateView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Category responses go to parseFacilities, which also ends in updateView.
            String responseString = response.body().toString();
            parseFacilities(responseString);
        }
    }
}
