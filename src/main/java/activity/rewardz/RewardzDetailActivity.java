/*
 * Shows one reward's details and runs its redemption. onCreate binds the views and requests the
 * reward detail. onSuccess with REWARD_DETAIL fills the screen and sets the shared fields that
 * later steps read: points, redemption type, locations and the delivery and QR flags. A redeem tap
 * goes to showRedeemDialog, which branches on redemptionType into a passcode dialog, a QR scan, a
 * delivery choice, a bank-details fragment or a points confirmation. The branches that send a
 * request build a RewardRequest and pass it to sendRedeemRequest. The REDEEM_REWARD response then
 * opens RedeemedRewardzActivity for most types; a mobile top-up shows a thank-you dialog instead.
 */
package activity.rewardz;

import activity.event.MultipleAddressActivity;
import activity.userprofile.EditProfile;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.rewardz.knrewards.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.AppSettings;
import unnamed.BankDetailsFragment;
import unnamed.Constants;
import unnamed.ItemChoiceListener;
import unnamed.MultipleAddressFragment;
import unnamed.RewardRequest;

import utils.AppController;
import utils.BaseActivity;

/**
 * Acts as its own RestCallback, so the detail, redeem and profile-update responses all arrive at
 * onSuccess or onFailure tagged by request type. It is also the ItemChoiceListener whose
 * onItemChosen turns a chosen position and phone number into a redemption request.
 */
public class RewardzDetailActivity extends BaseActivity implements ItemChoiceListener, RestCallback {

    /**
     * Kept for building the confirmRedeem dialog, which needs the activity as its context rather
     * than the application context.
     */
    private Context context;
    LinearLayout dialLayout;
    /**
     * The redemption dialog currently on screen. Each dialog method overwrites this field, so the
     * logo, cancel and submit handlers and redeemWithPassword close whichever dialog was created
     * last.
     */
    AlertDialog dialog;
    /**
     * Phone-number picker, built only when the contact has several numbers. It is kept in a field
     * so the list's item click can dismiss it after starting the dialer.
     */
    AlertDialog listDialog;
    public AppSettings sessionManager;
    /**
     * Index of the chosen location into locations, locationIds and addresses, which are filled in
     * the same order. It starts at 0, is reset to 0 on each detail load, and is replaced by the
     * position that MultipleAddressActivity returns.
     */
    public int selectedPosition = 0;
    /**
     * Units requested, changed by the plus and minus buttons; the minus handler never lowers it
     * below 1.
     */
    public int quantity = 1;
    /**
     * Unit points times quantity, kept as a string; for example, points 250 and quantity 3 give
     * "750". It is set to the unit price on each detail load and recomputed on every plus or minus
     * click. The confirmation popup, the courier fee sum and, for bulk rewards, confirmRedeem all
     * read it.
     */
    public String totalPointsToRedeem = "";
    public TextView emailView;
    public TextView addressView;
    /**
     * One entry per location, in the same order as locations, rebuilt on each detail load.
     */
    public ArrayList<Double> longitudes = new ArrayList<Double>();
    public ArrayList<Double> latitudes = new ArrayList<Double>();
    RelativeLayout addressLayout, redeemPreviousLayout, redeemNewLayout;
    Button redeemButton;
    /**
     * Redemption type read from the detail response and empty until that response arrives. It
     * selects the branch in showRedeemDialog, in redeemByType and in the REDEEM_REWARD success
     * handler.
     */
    String redemptionType = "";
    /**
     * email is the current location's contact email. mobile starts as the stored number and is
     * replaced by what the top-up dialog receives. savedMobile keeps the stored value, which
     * redeemByType checks for blankness.
     */
    String email, mobile, savedMobile;
    EditText dialogInput;
    TextView dialogTitleView;
    TextView validUntilView;
    WebView termsWebView;
    String termsAndConditions;
    JSONObject contactDetails;
    /**
     * The last passcode typed into the flash passcode dialog. The plain flash branch copies this
     * field into its request, so it is null there unless that dialog was submitted earlier.
     */
    String password;
    Button submitButton;
    TextView mobileText1View;
    TextView thankYouView;
    Button cancelButton;
    Button confirmButton;
    String rewardTitle;
    private TextView titleView;
    String rewardName;
    TextView descriptionView;
    TextView pressLinkView;
    String rewardDescription;
    SpannableString pressLinkText;
    ImageView downArrow;
    /**
     * Server flag for rewards that can be redeemed in quantity. It chooses which redeem layout is
     * shown and makes confirmRedeem charge the total rather than the unit price.
     */
    boolean allowBulk = false;
    /**
     * Filled only when the contact phone contains "/", with one entry per part. The phone view
     * opens a picker only when this list holds more than one number.
     */
    ArrayList<String> phoneNumbers = new ArrayList<String>();
    /**
     * Location addresses passed to MultipleAddressActivity. The picker opens only when there are
     * at least two.
     */
    ArrayList<String> addresses = new ArrayList<String>();
    Button bulkRedeemButton;
    private String description;
    String descriptionCopy;
    String userEmail;
    TextView labelView;
    /**
     * Location primary keys in location order. A redemption that names a location uses
     * locationIds[selectedPosition] when the list is not empty.
     */
    ArrayList<String> locationIds = new ArrayList<String>();
    /**
     * Locations array from the detail response. It is read again when a new address is picked, to
     * refresh the contact, address and coordinates.
     */
    JSONArray locations;
    /**
     * Points added for courier delivery. The value is shown on the personal-address checkbox and
     * added to the total passed to MultipleAddressFragment.
     */
    int deliveryFee;
    TextView quantityView;
    TextView totalPointsView;
    int locationCount;
    String imageUrl;
    /**
     * Coordinates of the selected location, forwarded to the redeemed screen and the delivery
     * fragment. Both stay at -9999 until a location's coordinates are read.
     */
    double latitude = -9999, longitude = -9999;
    /**
     * Filled from the redemption response and forwarded to RedeemedRewardzActivity. Only the
     * voucher branch sets barcode, so other types send whatever it last held.
     */
    String barcode = "";
    String reference = "";
    /**
     * When true, flash_password rewards scan a QR code instead of asking for a passcode, and the
     * scanned text is sent as the password.
     */
    private boolean qrEnabled = false;

    ImageView imageView;
    TextView submitText1View;

    ImageView backgroundImage;
    TextView websiteView;

    ImageView facilityLinkImage;
    TextView readMoreView;
    /**
     * Unit points from the detail response, kept as text. It is parsed with Integer.parseInt
     * wherever a total is computed, so it must be loaded before any plus or minus click.
     */
    String points;

    TextView termsView;
    /**
     * Brochure link from the response. The literal text "null" hides the link view.
     */
    String brochureUrl;

    TextView contactTitleView;
    /**
     * Theme colour string from settings. Most styling code checks it for blankness before calling
     * Color.parseColor and keeps the layout defaults when it is blank.
     */
    private String themeColor;

    /**
     * Rounded fill in the theme colour, created only when a theme colour is set. Every place that
     * applies it to a dialog button sits inside the same theme check.
     */
    private GradientDrawable buttonBackground;
    /**
     * When true, physical delivery asks the user to choose courier or office delivery; otherwise
     * it goes straight to confirmRedeem.
     */
    private boolean deliverySupported;

    TextView phoneView;
    String rewardId;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 100:
                // The returned position indexes the same order as the addresses list that was
                // sent, so it also selects the matching locationIds entry used by later requests.
                selectedPosition = intent.getIntExtra("position", 0);
                try {
                    JSONObject locationObject = locations.getJSONObject(selectedPosition);
                    JSONObject object = locationObject.getJSONObject("contact_details");
                    email = object.getString("email");
                    phoneView.setText(object.getString("phone"));
                    addressView.setText(locationObject.getString("address"));

                    // A single space in the email field stands for no email, so the not-available
                    // label is shown instead.
                    if (!email.equals(" ")) {
                        emailView.setText(email);
                    } else {
                        emailView.setText(R.string.not_available);
                    }

                    // Coordinates are stored longitude first, so index 1 is latitude and index 0
                    // is longitude.
                    JSONArray coordinates = locationObject.getJSONArray("coordinates");
                    latitude = coordinates.getDouble(1);
                    longitude = coordinates.getDouble(0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 200:
                // The integrator reads the scanned text from the result intent. Null contents
                // raise an error alert; otherwise the text is sent as the flash passcode through
                // redeemWithPassword.
                IntentResult scanningResult = IntentIntegrator.parseActivityResult(resultCode, intent);
                if (scanningResult.getContents() == null) {
                    AppController.showAlert(this, true, getString(R.string.error), getString(R.string.scan_cancelled));
                } else {
                    redeemWithPassword(scanningResult.getContents());
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds the views, applies the theme colour, starts the detail request and wires the click
        // handlers. Handlers that read points, locations or redemptionType depend on that request
        // having succeeded first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rewardz_detail);
        context = this;

        bulkRedeemButton = (Button) findViewById(R.id.redeembutton);

        redeemButton = (Button) findViewById(R.id.redeem);
        redeemNewLayout = (RelativeLayout) findViewById(R.id.redeemlayoutnew);
        if ("com.example.loyaltyapp".equals("org.example.partnerone")) {
            redeemButton.setVisibility(View.GONE);
            bulkRedeemButton.setVisibility(View.GONE);
            redeemNewLayout.setVisibility(View.GONE);
        }

        Button minusButton = (Button) findViewById(R.id.minus);
        Button plusButton = (Button) findViewById(R.id.plus);


        // Settings supply the theme colour, stored mobile and email read below; the same instance
        // is later updated with the phone number from a profile update.
        sessionManager = new AppSettings(getApplicationContext());
        themeColor = sessionManager.getThemeColor();

        // Without a theme colour, only the quantity bar gets a fixed fallback colour, and the
        // buttons keep their layout styling.
        if (!themeColor.trim().equals("")) {

            bulkRedeemButton.setTextColor(Color.parseColor(themeColor));

            redeemButton.setBackgroundColor(Color.parseColor(themeColor));

            LinearLayout ll_quantity = (LinearLayout) findViewById(R.id.ll_quantity);
            ll_quantity.setBackgroundColor(Color.parseColor(themeColor));

            buttonBackground = new GradientDrawable();
            buttonBackground.setColor(Color.parseColor(themeColor));

            buttonBackground.setCornerRadius(45);
            plusButton.setTextColor(Color.parseColor(themeColor));

            minusButton.setTextColor(Color.parseColor(themeColor));

        } else {
            LinearLayout ll_quantity = (LinearLayout) findViewById(R.id.ll_quantity);
            ll_quantity.setBackgroundColor(Color.parseColor("#ff8800"));
        }

        backgroundImage = (ImageView) findViewById(R.id.backgroundimage);
        termsView = (TextView) findViewById(R.id.terms_conditions);
        quantityView = (TextView) findViewById(R.id.pointstext);
        totalPointsView = (TextView) findViewById(R.id.totalpointstext);
        dialLayout = (LinearLayout) findViewById(R.id.dial);
        validUntilView = (TextView) findViewById(R.id.valid);
        addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        redeemPreviousLayout = (RelativeLayout) findViewById(R.id.redeemlayoutprevious);

        pressLinkView = (TextView) findViewById(R.id.press_link);
        titleView = (TextView) findViewById(R.id.tv_title);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        termsWebView = (WebView) findViewById(R.id.webView);
        contactTitleView = (TextView) findViewById(R.id.whom_to_contact);
        phoneView = (TextView) findViewById(R.id.phonenumber);

        emailView = (TextView) findViewById(R.id.email);

        // The condensed font is loaded from the app's assets and applied to the redeem button,
        // address, title and description.
        Typeface familyRegular = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "appfont/RobotoCondensed-Regular.ttf");
        redeemButton.setTypeface(familyRegular);


        facilityLinkImage = (ImageView) findViewById(R.id.facility_weblink);
        websiteView = (TextView) findViewById(R.id.website);
        readMoreView = (TextView) findViewById(R.id.readmore);
        addressView = (TextView) findViewById(R.id.description_textview);
        addressView.setTypeface(familyRegular);
        titleView.setTypeface(familyRegular);
        descriptionView.setTypeface(familyRegular);

        // Reward key from the starting intent. It goes into the detail URL and into every
        // redemption request this class builds.
        rewardId = getIntent().getStringExtra("pk");
        mobile = sessionManager.getMobile();

        userEmail = sessionManager.getEmail();

        // savedMobile keeps the stored number even after a top-up dialog overwrites mobile.
        savedMobile = mobile;

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(null);

        // Example: for key 42 the URL ends in rewards/api/rewards/42/. A nearby-rewards launch
        // adds ?lat=...&lng=... with the caller's coordinates, or -9999 for each one the intent
        // lacks.
        if (AppController.isNetworkAvailable()) {
            String restURL = AppController.getInstance().getBaseUrl() + "rewards/api/rewards/" + rewardId + "/";
            if (getIntent().getBooleanExtra("near_by_rewards", false)) {
                double latitude = getIntent().getDoubleExtra("latitude", -9999);
                double longitude = getIntent().getDoubleExtra("longitude", -9999);
                restURL = AppController.getInstance().getBaseUrl() + "rewards/api/rewards/" + rewardId + "/?lat=" + latitude + "&lng=" + longitude;
            }

            // The callback routes the result to this activity's onSuccess or onFailure, tagged
            // REWARD_DETAIL.
            RestService.getInstance(this).getRewardDetail(AppController.getInstance().getRequestHeader(),
                    restURL, new MyCallback<>(this, this, true,
                            getString(R.string.loading_data), Constants.RequestType.REWARD_DETAIL));

        } else {
            AppController.showAlert(this, true, getString(R.string.error),
                    getString(R.string.no_internet_connection));
        }

        // The underlined brochure label is built once here and attached to the view only when the
        // response carries a brochure.
        pressLinkText = new SpannableString(getString(R.string.press_link_for_more_detail));
        pressLinkText.setSpan(new UnderlineSpan(), 0,
                pressLinkText.length(), 51);

        pressLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.isNetworkAvailable()) {
                    String url = brochureUrl;
                    // PDF brochures are opened through the Google Drive viewer
                    if (brochureUrl.substring(brochureUrl.length() - 3, brochureUrl.length()).equalsIgnoreCase("pdf")) {
                        url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + brochureUrl;
                    }
                    // The extension check compares the last three characters case-insensitively,
                    // so a link ending in ".PDF" also goes through the viewer, while any other
                    // link opens directly with ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error),
                            getString(R.string.no_internet_connection));
                }
            }
        });

        downArrow = (ImageView) findViewById(R.id.down_arrow1);

        websiteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // When the reward has no website, the view holds the not-available label, and this
                // check keeps that text from being opened as a link.
                if (!websiteView.getText().toString().equals(getString(R.string.not_available))) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(websiteView.getText().toString()));
                    startActivity(i);
                }

            }
        });

        // Every request that sends a quantity reads it from this view's text, so it starts at "1".
        quantityView.setText(String.format(Locale.ENGLISH, "%d", 1));

        phoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Check for number of numbers.
                if (phoneNumbers.size() > 1) {
                    // With several numbers, a list dialog lets the user pick one. Otherwise the
                    // visible text is dialled, which is the not-available label when the contact
                    // has no phone.
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(RewardzDetailActivity.this);
                    builderSingle.setTitle(R.string.please_select_any_mobile_number_for_call);


                    LayoutInflater customLayout = (LayoutInflater) getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View dialogView = customLayout.inflate(R.layout.mobile_item_layout, null);

                    ListView numbersListView = (ListView) dialogView
                            .findViewById(R.id.mobile_item_listview);

                    numbersListView.setAdapter(
                            new ArrayAdapter(RewardzDetailActivity.this, android.R.layout.simple_spinner_item,
                                    phoneNumbers));

                    numbersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                            // The position indexes phoneNumbers directly because the adapter shows
                            // that same list.
                            String phoneNumber = phoneNumbers.get(position);
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                            startActivity(intent);

                            listDialog.dismiss();

                        }
                    });

                    // set the custom layout
                    builderSingle.setView(dialogView);

                    // Cancel button
                    builderSingle.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    listDialog = builderSingle.create();
                    listDialog.show();

                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", phoneView.getText().toString(), null));
                    startActivity(intent);

                }

            }

        });

        emailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Builds a send intent addressed to the shown email. EXTRA_TEXT is put twice;
                // extras are keyed by name, so the second value, the localized message, is the
                // body that is sent.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent
                        .putExtra(
                                android.content.Intent.EXTRA_EMAIL,
                                new String[]{emailView
                                        .getText().toString()});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "subject of email");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "body of email");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.intent_message));
                // createChooser lets the user pick a mail app. With none installed, startActivity
                // throws ActivityNotFoundException, which is shown as an alert.
                try {
                    startActivity(Intent.createChooser(emailIntent,
                            getString(R.string.send_mail)));
                } catch (ActivityNotFoundException ex) {
                    AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error),
                            getString(R.string.no_email_client_installed));
                }

            }
        });

        downArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a choice among two or more addresses opens the picker; its result returns
                // as request 100 in onActivityResult.
                if (addresses.size() > 1) {
                    Intent intent = new Intent(getApplicationContext(), MultipleAddressActivity.class);
                    intent.putStringArrayListExtra("address_array", addresses);
                    startActivityForResult(intent, 100);
                }
            }
        });

        addressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Behaves like the arrow: the whole address row opens the picker for request 100
                // when there is more than one address.
                if (addresses.size() > 1) {
                    Intent intent = new Intent(getApplicationContext(), MultipleAddressActivity.class);
                    intent.putStringArrayListExtra("address_array", addresses);
                    startActivityForResult(intent, 100);
                }

            }
        });

        redeemButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Unlike the bulk button, this button checks the network before choosing a dialog.
                if (AppController.isNetworkAvailable()) {
                    showRedeemDialog();

                } else {
                    AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error),
                            getString(R.string.no_internet_connection));
                }
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // At quantity 1 the value is not lowered, but the total is still recomputed; for
                // example, points "250" shows "250 pts".
                if (quantity == 1) {
                    quantityView.setText(String.valueOf(quantity));
                    int p = Integer.parseInt(points);
                    totalPointsToRedeem = String.valueOf(p * quantity);
                    String totalPoints = String.format("%s %s", totalPointsToRedeem, getString(R.string.pts));
                    totalPointsView.setText(totalPoints);
                } else {
                    --quantity;
                    quantityView.setText(String.valueOf(quantity));
                    int p = Integer.parseInt(points);
                    totalPointsToRedeem = String.valueOf(p * quantity);
                    String totalPoints = String.format("%s %s", totalPointsToRedeem, getString(R.string.pts));
                    totalPointsView.setText(totalPoints);
                }
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Example: with points "250", going from quantity 2 to 3 sets totalPointsToRedeem
                // to "750" and shows "750 pts".
                ++quantity;
                quantityView.setText(String.valueOf(quantity));
                int p = Integer.parseInt(points);
                totalPointsToRedeem = String.valueOf(p * quantity);
                String totalPoints = String.format("%s %s", totalPointsToRedeem, getString(R.string.pts));
                totalPointsView.setText(totalPoints);

            }
        });


        bulkRedeemButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Runs the same redemption flow as the single redeem button, but without the
                // network check first.
                showRedeemDialog();
            }
        });


        final RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rel_title);
        AppBarLayout mAppbar = (AppBarLayout) findViewById(R.id.appbar);

        mAppbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //  Collapsed
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    titleLayout.setVisibility(View.GONE);
                } else {
                    //Expanded
                    titleLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The toolbar's navigation arrow finishes the activity directly; the options-menu home
        // item resets quantity before going back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RewardzDetailActivity.this.finish();
            }
        });


        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        final CollapsingToolbarLayout mCollapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        final AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mCollapsingToolbar.setTitleEnabled(false);

        // A second listener on the same app bar puts the reward name in the toolbar title when the
        // bar is fully collapsed. It clears the title once on expanding, and titleVisible stops it
        // from clearing the title again on every offset change.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            int scrollRange = -1;
            boolean titleVisible = true;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first offset event and then cached for all later
                // ones.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Offset plus range is zero only when the bar is fully collapsed; for example,
                // range 400 and offset -400.
                if (scrollRange + verticalOffset == 0) {
                    mToolbar.setTitle(rewardTitle);
                    titleVisible = true;
                } else if (titleVisible) {
                    mToolbar.setTitle("");
                    titleVisible = false;
                }
            }
        });


    }

    /**
     * Displays appropriate redem dialog based on redemption type
     */

    public final void showRedeemDialog() {

        // redemptionType comes from the detail response. While it is still empty, this method
        // reaches the final else branch and the generic points confirmation.
        LayoutInflater customLayout = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (redemptionType.equals("flash_password")) {

            // if its qr flash, scan instead of password
            if (qrEnabled) {

                // The scan result returns through onActivityResult as request 200, which sends the
                // contents through redeemWithPassword. No passcode dialog is created on this path.
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setCaptureActivity(PortraitCaptureActivity.class);
                integrator.setDesiredBarcodeFormats(new String[]{"QR_CODE"});
                integrator.setPrompt(getString(R.string.place_qr_code_in_frame));
                integrator.setRequestCode(200);
                integrator.initiateScan();
                return;
            }

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

            View dialogView = customLayout.inflate(
                    R.layout.flashwithpassword_activity, null);

            // These views go into shared fields, replacing any left from an earlier dialog,
            // because the submit handler reads dialogInput from the field.
            dialogTitleView = (TextView) dialogView.findViewById(R.id.vender_Pass);
            dialogInput = (EditText) dialogView.findViewById(R.id.pass_code);
            labelView = (TextView) dialogView.findViewById(R.id.text1);
            submitButton = (Button) dialogView.findViewById(R.id.submit);

            RelativeLayout logo = (RelativeLayout) dialogView.findViewById(R.id.logo);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();

                }
            });

            alertBuilder.setView(dialogView);

            // Storing the dialog in the shared field lets the logo handler and redeemWithPassword
            // dismiss it.
            dialog = alertBuilder.create();
            dialog.show();


            if (!themeColor.trim().equals("")) {
                dialogTitleView.setTextColor(Color.parseColor(themeColor));
                submitButton.setBackground(buttonBackground);
            }

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed text is saved in the password field before the empty check, so a
                    // later plain flash redemption in this activity would send it.
                    password = dialogInput.getText().toString();

                    if (dialogInput.getText().toString().isEmpty()) {
                        if (getApplicationContext() != null) {
                            String error = getString(R.string.please_enter_vendor_passcode);
                            AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error), error);
                        }
                    } else {
                        if (AppController.isNetworkAvailable()) {
                            redeemWithPassword(password);
                        } else {
                            AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error),
                                    getString(R.string.no_internet_connection));
                        }
                    }

                }
            });

        } else if (redemptionType.equals("flash")) {

            if (AppController.isNetworkAvailable()) {

                try {
                    // Flash rewards show no dialog. The request is built and sent at once with the
                    // quantity from the view, the stored password and the selected location when
                    // the reward has any.
                    RewardRequest.UserData userData = new RewardRequest().new UserData();
                    userData.password = password;

                    RewardRequest redeemRequest = new RewardRequest();
                    redeemRequest.quantity = quantityView.getText().toString();
                    redeemRequest.reward = rewardId;
                    if (locationIds.size() > 0) {
                        // locationIds and selectedPosition share location order, so this names the
                        // last address picked, or the first one by default.
                        redeemRequest.reward_location = locationIds.get(selectedPosition);
                    }
                    redeemRequest.user_data = userData;
                    // Closes any redemption dialog still held from earlier before the request
                    // starts.
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    sendRedeemRequest(redeemRequest);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error),
                        getString(R.string.no_internet_connection));
            }
        } else if (redemptionType.equals("physical_delivery")) {

            if ("com.example.loyaltyapp".contains("partnerthree")) {

                final EditProfile.ProfileRequest request = new EditProfile.ProfileRequest();
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View confirmView = inflater.inflate(R.layout.dialog_confirm_mobile_number, null);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

                builder.setView(confirmView);

                final EditText etMobile = (EditText) confirmView.findViewById(R.id.ed_mobile_number);

                Button btnConfirmMobile = (Button) confirmView.findViewById(R.id.btn_yes);
                btnConfirmMobile.setTextColor(Color.parseColor(themeColor));

                Button btnEdit = (Button) confirmView.findViewById(R.id.btn_edit);
                btnEdit.setTextColor(Color.parseColor(themeColor));
                final String mobile = sessionManager.getMobile();

                String confirmEditMobile = getString(R.string.confirm_edit_mobile_number);
                etMobile.setText(mobile);
                etMobile.setEnabled(false);

                // A blank stored number makes the field editable at once and hides Edit, so the
                // user types a number instead of confirming one.
                if (mobile.trim().equals("")) {
                    confirmEditMobile = getString(R.string.enter_your_mobile_number);
                    btnEdit.setVisibility(View.GONE);
                    etMobile.setEnabled(true);
                }

                builder.setTitle(confirmEditMobile);
                final android.support.v7.app.AlertDialog alertDialog = builder.create();
                btnConfirmMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String mobileNumberText = etMobile.getText().toString();
                        if (!mobileNumberText.trim().equals("")) {
                            if (!Constants.isValidMobileNumber(mobileNumberText)) {
                                etMobile.setError(getString(R.string.enter_valid_mobile_number));
                                return;
                            }

                            // An unchanged number goes straight to confirmRedeem. A new number is
                            // first saved through the profile update, whose EDIT_PROFILE success
                            // stores it and then calls confirmRedeem.
                            if (!mobileNumberText.trim().equalsIgnoreCase(mobile)) {
                                alertDialog.dismiss();
                                request.phone = mobileNumberText;
                                if (AppController.isNetworkAvailable()) {
                                    RestService.getInstance(RewardzDetailActivity.this).editProfileWithoutImage(AppController.getInstance().getAuthToken(),
                                            request, new MyCallback<>(RewardzDetailActivity.this, RewardzDetailActivity.this, true, getString(R.string.updating_data), Constants.RequestType.EDIT_PROFILE));
                                } else {
                                    AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error),
                                            getString(R.string.no_internet_connection));
                                }
                            } else {
                                alertDialog.dismiss();
                                confirmRedeem();
                            }
                        } else {
                            if (mobileNumberText.trim().equalsIgnoreCase("")) {
                                etMobile.setError(getString(R.string.please_enter_mobile_number));
                            }
                        }

                    }
                });

                btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        etMobile.setEnabled(true);
                    }
                });

                // Done on the keyboard only hides it; the number is still confirmed with the
                // button.
                etMobile.setOnEditorActionListener((v, actionId, event) -> hideKeyboardOnDone(etMobile, v, actionId, event));
                alertDialog.show();

            } else if ("com.example.loyaltyapp".equals("org.example.partnertwo")) {
                confirmRedeem();
            } else {
                // With delivery support, the user picks courier delivery to a personal address or
                // delivery to the organisation. Without it, the reward is confirmed for the
                // organisation directly.
                if (deliverySupported) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    View dialogView = customLayout.inflate(
                            R.layout.layout_confirm_physcl_dlvry, null);

                    final TextView tvDeliveryMsg = (TextView) dialogView.findViewById(R.id.tv_delivery_msg);
                    final TextView tvPersonalAddressMsg = (TextView) dialogView.findViewById(R.id.tv_personal_address_msg);
                    final CheckBox cbPersonal = (CheckBox) dialogView.findViewById(R.id.cb_personal);
                    final CheckBox cbOrganization = (CheckBox) dialogView.findViewById(R.id.cb_organization);
                    final Button submitButton = (Button) dialogView.findViewById(R.id.submit);

                    // Example: deliveryFee 50 shows the courier option followed by the fee text,
                    // with 50 inside the brackets.
                    cbPersonal.setText(String.format("%s (%s %s %s)", getString(R.string.courier_option), getString(R.string.fee_of), String.valueOf(deliveryFee), getString(R.string.points_apply)));

                    Button btnCancel = (Button) dialogView.findViewById(R.id.cancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Cancel also clears the shared field, so later null checks skip this
                            // dialog.
                            if (dialog != null)
                                dialog.dismiss();
                            dialog = null;

                        }
                    });

                    RelativeLayout logo = (RelativeLayout) dialogView.findViewById(R.id.logo);
                    logo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null)
                                dialog.dismiss();

                        }
                    });

                    alertBuilder.setView(dialogView);

                    dialog = alertBuilder.create();
                    dialog.show();
                    // Not cancelable, so the dialog closes only through Cancel, the logo or a
                    // valid submit.
                    dialog.setCancelable(false);


                    if (!themeColor.trim().equals("")) {
                        TextView textView = (TextView) dialogView.findViewById(R.id.vender_Pass);
                        textView.setTextColor(Color.parseColor(themeColor));
                        submitButton.setBackground(buttonBackground);
                        btnCancel.setBackground(buttonBackground);
                    }

                    tvPersonalAddressMsg.setText(getString(R.string.courier_sub_text));
                    tvDeliveryMsg.setText(R.string.office_delivery_sub_text);
                    // The two delivery options are mutually exclusive
                    cbPersonal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (((CheckBox) view).isChecked()) {
                                cbOrganization.setChecked(false);
                            }
                        }
                    });

                    cbOrganization.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (((CheckBox) view).isChecked()) {
                                cbPersonal.setChecked(false);
                            }
                        }
                    });

                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // At least one option must be checked; the two click listeners above
                            // keep it to at most one.
                            if (!cbPersonal.isChecked() && !cbOrganization.isChecked()) {
                                AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error),
                                        getString(R.string.message_select_delivery_mode));
                            } else {

                                if (AppController.isNetworkAvailable()) {

                                    if (dialog != null)
                                        dialog.dismiss();

                                    if (cbPersonal.isChecked()) {
                                        // Courier points are the current total plus the fee; for
                                        // example, total "500" and fee 50 give 550. Both figures
                                        // go to MultipleAddressFragment with the reward, location
                                        // and description details.
                                        int points = Integer.parseInt(totalPointsToRedeem) + deliveryFee;

                                        Bundle args = new Bundle();
                                        args.putString("title", rewardTitle);
                                        args.putString("pk", rewardId);
                                        args.putString("redemptionType", redemptionType);
                                        args.putString("reference", reference);
                                        args.putString("description", descriptionView.getText().toString());
                                        args.putString("barcode", barcode);
                                        args.putString("image_url", imageUrl);
                                        args.putString("email", email);
                                        args.putString("address", addressView.getText().toString());
                                        args.putDouble("latitude", latitude);
                                        args.putDouble("longitude", longitude);
                                        args.putInt("delivery_fee", deliveryFee);
                                        args.putInt("total_points_redeem", Integer.parseInt(totalPointsToRedeem));
                                        args.putInt("points", points);
                                        args.putString("reward_description", rewardDescription);
                                        args.putString("quantity", quantityView.getText().toString());

                                        // The fragment is added to fragment_container and to the
                                        // back stack, so Back removes it and returns to the detail
                                        // screen.
                                        Fragment frag = new MultipleAddressFragment();
                                        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
                                        fTransaction.add(R.id.fragment_container, frag);
                                        frag.setArguments(args);
                                        fTransaction.addToBackStack(null);
                                        fTransaction.commit();

                                    } else {
                                        // Office delivery needs no address and goes through the
                                        // same confirmation as a reward without delivery support.
                                        confirmRedeem();
                                    }
                                } else {
                                    AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error),
                                            getString(R.string.no_internet_connection));
                                }
                            }
                        }
                    });
                } else {
                    confirmRedeem();
                }

            }
        } else if (redemptionType.equalsIgnoreCase("cash")) {
            // Cash rewards add BankDetailsFragment on the back stack; no request is sent from this
            // method.
            BankDetailsFragment bankDetailsFragment = new BankDetailsFragment();

            FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
            fTransaction.add(R.id.fragment_container, bankDetailsFragment);
            fTransaction.addToBackStack(null);
            fTransaction.commit();

        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

            View dialogView = customLayout.inflate(
                    R.layout.confirmation_popup, null);

            TextView textView = (TextView) dialogView.findViewById(R.id.points_text);
            Button submitButton = (Button) dialogView.findViewById(R.id.submit);

            Button btnCancel = (Button) dialogView.findViewById(R.id.cancel);
            // totalPointsToRedeem must hold a number here, because it is parsed before the dialog
            // is built.
            int totalPoints = Integer.parseInt(totalPointsToRedeem);

            // Html.fromHtml renders the total in bold inside the localized sentence; for example,
            // "750" appears as bold "750 points".
            Spanned pointsSpan = Html.fromHtml(String.format("%s %s %s", getString(R.string.redeeming_this_reward_will_deduct), "<b>" + totalPointsToRedeem + " " + getString(R.string.label_points) + "</b>", getString(R.string.from_your_account)));
            textView.setText(pointsSpan);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });

            RelativeLayout logo = (RelativeLayout) dialogView.findViewById(R.id.logo);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });

            alertBuilder.setView(dialogView);

            // A total of zero or less skips the confirmation and goes straight to redeemByType.
            // The theme styling below still runs on the unused view.
            if (totalPoints <= 0) {
                redeemByType();
            } else {
                dialog = alertBuilder.create();
                dialog.show();
                dialog.setCancelable(false);
            }

            if (!themeColor.trim().equals("")) {
                TextView textViewPopup = (TextView) dialogView.findViewById(R.id.vender_Pass);
                textViewPopup.setTextColor(Color.parseColor(themeColor));
                submitButton.setBackground(buttonBackground);
                btnCancel.setBackground(buttonBackground);
            }


            // Submit closes the popup before redeemByType, which may open a follow-up dialog into
            // the same shared field.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppController.isNetworkAvailable()) {
                        if (dialog != null)
                            dialog.dismiss();
                        redeemByType();
                    } else {
                        AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error),
                                getString(R.string.no_internet_connection));
                    }
                }
            });

        }

    }

    /**
     * Sends or prompts according to redemptionType. Electricity and data top-ups open an input
     * dialog first, vouchers send the settings email, and a type not listed here does nothing.
     */
    private void redeemByType() {
        if (redemptionType.equals("electricity_topup")) {
            showElectricityDialog();

        } else if (redemptionType.equals("data_topup")) {
            showDataTopupDialog();

        } else if (redemptionType.equals("e_voucher")) {
            redeemWithEmail();

        } else if (redemptionType.equals("mobile_topup")) {

            // A stored mobile number is used directly; the top-up dialog asks for one only when
            // none is stored.
            if (savedMobile.equals("")) {
                showMobileTopupDialog();
            } else {
                redeemWithMobile();
            }
        } else if (redemptionType.equals("physical_voucher")) {
            // Physical vouchers send the same email-only request as e-vouchers.
            redeemWithEmail();

        } else if (redemptionType.equals("qwikcilver")) {

            RewardRequest.UserData userData = new RewardRequest().new UserData();

            RewardRequest redeemRequest = new RewardRequest();
            // Qwikcilver always sends quantity "1" and empty user data, whatever the quantity view
            // shows.
            redeemRequest.quantity = "1";
            redeemRequest.reward = rewardId;
            redeemRequest.user_data = userData;
            sendRedeemRequest(redeemRequest);

        }
    }


    /**
     * Redeem with password type
     */
    private void redeemWithPassword(String password) {

        // Used for both the typed passcode and the scanned QR text. The request carries quantity,
        // reward, the selected location when there is one, and the passcode.
        RewardRequest.UserData userData = new RewardRequest().new UserData();
        userData.password = password;

        RewardRequest redeemRequest = new RewardRequest();
        redeemRequest.quantity = quantityView.getText().toString();
        redeemRequest.reward = rewardId;
        if (locationIds.size() > 0) {
            redeemRequest.reward_location = locationIds.get(selectedPosition);
        }
        redeemRequest.user_data = userData;

        // With QR enabled no passcode dialog was opened on this path, so the shared dialog field
        // is left alone.
        if (dialog != null && !qrEnabled) {
            dialog.dismiss();
        }

        sendRedeemRequest(redeemRequest);
    }

    /**
     * Reached from confirmRedeem. Sends the address marker "organization" with no location and the
     * quantity from the view.
     */
    public final void redeemForOrganization() {
        RewardRequest.UserData userData = new RewardRequest().new UserData();
        userData.address = "organization";

        RewardRequest redeemRequest = new RewardRequest();
        redeemRequest.reward = rewardId;
        redeemRequest.reward_location = null;
        redeemRequest.quantity = quantityView.getText().toString();
        redeemRequest.user_data = userData;
        sendRedeemRequest(redeemRequest);
    }

    /**
     * Data Top Up dialog
     */
    private void showDataTopupDialog() {
        // Asks for a customer id; the request it sends carries the reward, the quantity from the
        // view and that id.
        LayoutInflater customLayout = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View dialogView = customLayout.inflate(
                R.layout.data_topup, null);

        dialogTitleView = (TextView) dialogView.findViewById(R.id.vender_Pass);
        dialogInput = (EditText) dialogView.findViewById(R.id.customer_id);
        labelView = (TextView) dialogView.findViewById(R.id.Customer_id_Text);
        imageView = (ImageView) dialogView.findViewById(R.id.customer_id_image);
        submitButton = (Button) dialogView.findViewById(R.id.submit);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        confirmButton = (Button) dialogView.findViewById(R.id.confirm);
        mobileText1View = (TextView) dialogView.findViewById(R.id.mobile_text1);

        RelativeLayout logo = (RelativeLayout) dialogView.findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();

            }
        });

        alertBuilder.setView(dialogView);

        dialog = alertBuilder.create();
        dialog.show();


        // The cancel and confirm buttons are only styled here; this method attaches no click
        // handlers to them.
        if (!themeColor.trim().equals("")) {
            dialogTitleView.setTextColor(Color.parseColor(themeColor));
            submitButton.setBackground(buttonBackground);
            cancelButton.setBackground(buttonBackground);
            confirmButton.setBackground(buttonBackground);

        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input shows an error and keeps the dialog open. A non-empty id is sent
                // only when the network is available, and the dialog is then closed.
                if (dialogInput.getText().toString().isEmpty()) {
                    String error = getString(R.string.please_enter_your_customer_id_number);
                    AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error), error);
                } else {
                    if (AppController.isNetworkAvailable()) {

                        // continue redemption.

                        String customerId = dialogInput.getText().toString();
                        RewardRequest.UserData userData = new RewardRequest().new UserData();
                        userData.customer_id = customerId;

                        RewardRequest redeemRequest = new RewardRequest();
                        redeemRequest.reward = rewardId;
                        redeemRequest.quantity = quantityView.getText().toString();
                        redeemRequest.user_data = userData;
                        sendRedeemRequest(redeemRequest);

                        if (dialog != null) {
                            dialog.dismiss();
                        }


                    } else {
                        AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error),
                                getString(R.string.no_internet_connection));
                    }
                }
            }
        });
    }

    private void showElectricityDialog() {
        LayoutInflater customLayout = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View dialogView = customLayout.inflate(
                R.layout.electricity_layout, null);

        // Shares the dialog fields with the other dialogs; the pln_number input becomes
        // dialogInput, which the submit handler reads.
        dialogTitleView = (TextView) dialogView.findViewById(R.id.vender_Pass);
        dialogInput = (EditText) dialogView.findViewById(R.id.pln_number);
        labelView = (TextView) dialogView.findViewById(R.id.mobile_text);
        imageView = (ImageView) dialogView.findViewById(R.id.electricity_image);
        submitButton = (Button) dialogView.findViewById(R.id.submit);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        confirmButton = (Button) dialogView.findViewById(R.id.confirm);
        thankYouView = (TextView) dialogView.findViewById(R.id.thankyou);
        mobileText1View = (TextView) dialogView.findViewById(R.id.mobile_text1);


        RelativeLayout logo = (RelativeLayout) dialogView.findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();

            }
        });

        alertBuilder.setView(dialogView);

        dialog = alertBuilder.create();
        dialog.show();


        if (!themeColor.trim().equals("")) {
            submitButton.setBackground(buttonBackground);
            dialogTitleView.setTextColor(Color.parseColor(themeColor));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness is checked here. The network check happens inside sendRedeemRequest.
                if (dialogInput.getText().toString().isEmpty()) {
                    String error = getString(R.string.please_enter_your_pln_number);
                    AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error), error);
                } else {
                    // continue redemption.

                    String plnNumber = dialogInput.getText().toString();
                    RewardRequest.UserData userData = new RewardRequest().new UserData();
                    userData.pln_number = plnNumber;

                    RewardRequest redeemRequest = new RewardRequest();
                    redeemRequest.reward = rewardId;
                    redeemRequest.quantity = quantityView.getText().toString();
                    redeemRequest.user_data = userData;
                    sendRedeemRequest(redeemRequest);

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            }
        });

    }

    /**
     * Reached only from redeemByType when no mobile number is stored. The entered number replaces
     * mobile and is sent through redeemWithMobile.
     */
    private void showMobileTopupDialog() {
        LayoutInflater customLayout = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View dialogView = customLayout.inflate(
                R.layout.activity_redemption, null);

        dialogTitleView = (TextView) dialogView.findViewById(R.id.vender_Pass);
        dialogInput = (EditText) dialogView.findViewById(R.id.mobile);
        labelView = (TextView) dialogView.findViewById(R.id.mobile_text);
        imageView = (ImageView) dialogView.findViewById(R.id.mobileImage);
        submitButton = (Button) dialogView.findViewById(R.id.submit);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        confirmButton = (Button) dialogView.findViewById(R.id.confirm);
        submitText1View = (TextView) dialogView.findViewById(R.id.submit1);
        thankYouView = (TextView) dialogView.findViewById(R.id.thankyou);
        mobileText1View = (TextView) dialogView.findViewById(R.id.mobile_text1);

        RelativeLayout logo = (RelativeLayout) dialogView.findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();

            }
        });

        alertBuilder.setView(dialogView);

        dialog = alertBuilder.create();
        dialog.show();


        if (!themeColor.trim().equals("")) {
            dialogTitleView.setTextColor(Color.parseColor(themeColor));
            submitButton.setBackground(buttonBackground);
        }


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogInput.getText().toString().isEmpty()) {
                    String error = getString(R.string.please_enter_your_phone);
                    AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error), error);
                } else {
                    // Only mobile is updated; savedMobile stays blank, so the next mobile top-up
                    // in this activity prompts again.
                    mobile = dialogInput.getText().toString();
                    redeemWithMobile();

                }
            }

        });
    }

    /**
     * Sends the redemption request
     */
    final void sendRedeemRequest(RewardRequest rewardRequest) {
        // Each redemption request built in this class is sent here. The response returns to
        // onSuccess or onFailure tagged REDEEM_REWARD.
        if (AppController.isNetworkAvailable()) {
            RestService.getInstance(this).redeemReward(AppController.getInstance().getAuthToken(), rewardRequest,
                    new MyCallback<>(this, this, true, getString(R.string.redeeming),
                            Constants.RequestType.REDEEM_REWARD));

        } else {
            AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error),
                    getString(R.string.no_internet_connection));
        }
    }

    /**
     * Redeem type that requires user email
     */
    private void redeemWithEmail() {
        // Uses the email stored in settings rather than the location's contact email, and sends an
        // empty phone.
        RewardRequest.UserData userData = new RewardRequest().new UserData();
        userData.email = userEmail;
        userData.phone = "";

        RewardRequest redeemRequest = new RewardRequest();
        redeemRequest.reward = rewardId;
        redeemRequest.quantity = quantityView.getText().toString();
        redeemRequest.user_data = userData;

        sendRedeemRequest(redeemRequest);

    }

    /**
     * Redeem that requires mobile number
     */
    public final void redeemWithMobile() {
        // mobile holds the stored number unless the top-up dialog replaced it.
        RewardRequest.UserData userData = new RewardRequest().new UserData();
        userData.mobile = mobile;

        RewardRequest redeemRequest = new RewardRequest();
        redeemRequest.reward = rewardId;
        redeemRequest.quantity = quantityView.getText().toString();
        redeemRequest.user_data = userData;

        sendRedeemRequest(redeemRequest);

    }

    /**
     * Used for physical delivery to the organisation or without delivery support, and after a
     * mobile number is confirmed or saved. Both outcomes end in redeemForOrganization.
     */
    final void confirmRedeem() {
        // For bulk rewards, a local copy of points takes the multiplied total, so the dialog below
        // and the zero check both use the total rather than the unit price.
        String points = this.points;
        if (allowBulk) {
            points = totalPointsToRedeem;
        }
        // Example: a bulk reward with unit price 100 and quantity 3 makes points "300", and the
        // dialog asks to deduct 300 points. A total of 0 sends the request at once with no dialog.
        if (Integer.parseInt(points) <= 0) {
            redeemForOrganization();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.are_you_sure_you_want_to_redeem_reward);
            Spanned pointsSpan = Html.fromHtml(String.format("%s %s %s", getString(R.string.redeeming_this_reward_will_deduct), "<b>" + points + " " + getString(R.string.label_points) + "</b>", getString(R.string.from_your_account)));
            // Not cancelable, so the user must press OK, which redeems, or Cancel.
            alert.setMessage(pointsSpan).setCancelable(false).setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    redeemForOrganization();
                    dialog.cancel();
                }

            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            final AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Failure messages come from t.getLocalizedMessage(). A failed profile update shows nothing.
     */
    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        String error = t.getLocalizedMessage();
        switch (requestType) {
            case EDIT_PROFILE:
                break;
            case REDEEM_REWARD: {
                error = t.getLocalizedMessage();
                if (error != null && !error.trim().equals("")) {
                    // Example: ["Not enough points"] becomes Not enough points once brackets and
                    // quotes are stripped. A null or blank message shows no alert.
                    error = error.replace("[", "").replace("]", "").replace("\"", "");
                    AppController.showAlert(RewardzDetailActivity.this, true, getString(R.string.error), error);
                }
            }
            break;
            case REWARD_DETAIL:
                try {
                    // The message is parsed as JSON. A detail key is shown, an object without one
                    // shows nothing, and text that is not JSON is shown as it is.
                    JSONObject object = new JSONObject(error);
                    if (object.has("detail")) {
                        AppController.showAlert(this, true, getString(R.string.error), object.getString("detail"));
                    }
                } catch (JSONException e) {
                    AppController.showAlert(this, true, getString(R.string.error), error);
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        switch (requestType) {
            case EDIT_PROFILE:
                JSONObject profileObject;
                try {
                    // The returned phone_number becomes the stored mobile, and the redemption then
                    // continues through confirmRedeem.
                    profileObject = new JSONObject(response.body().toString());

                    sessionManager.setMobile(profileObject.optString("phone_number"));
                    confirmRedeem();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case REDEEM_REWARD:
                String reward = response.body().toString();
                // Each known type reads its own fields from the response. Apart from mobile
                // top-up, they end by opening RedeemedRewardzActivity; a JSONException stops
                // before that, and an unlisted type does nothing.
                if (redemptionType.equals("flash_password") || redemptionType.equals("flash")) {
                    try {
                        JSONObject rewardObject = new JSONObject(reward);
                        description = rewardObject.getString("description");
                        // The "<" in front of "Flash" is dropped from the description. The
                        // reference goes through Html.fromHtml so that markup in it becomes plain
                        // text.
                        description = description.replace("<Flash", "Flash");
                        reference = Html.fromHtml(rewardObject.getString("reference")).toString();

                        openRedeemedRewardz();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (redemptionType.equals("e_voucher") || redemptionType.equals("physical_voucher")) {
                    try {
                        JSONObject rewardObject = new JSONObject(reward);
                        // Voucher fields are optional: a missing description, code or barcode
                        // keeps its previous value. The code is forwarded as the reference.
                        if (rewardObject.has("description")) {
                            description = rewardObject.getString("description");
                        }

                        if (rewardObject.has("code")) {
                            reference = rewardObject.getString("code");
                        }

                        if (rewardObject.has("barcode")) {
                            barcode = rewardObject.getString("barcode");
                        }

                        openRedeemedRewardz();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (redemptionType.equals("mobile_topup")) {

                    try {
                        JSONObject rewardObject = new JSONObject(reward);
                        description = rewardObject.getString("description");
                        description = description.replace("<Flash", "Flash");
                        description = description.replace("\n", "");
                        // The top-up result is shown in a thank-you dialog on this screen rather
                        // than in RedeemedRewardzActivity. If the description cannot be read, the
                        // dialog shows the previous value.
                        descriptionCopy = description;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    LayoutInflater customLayout = (LayoutInflater) getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

                    View dialogView = customLayout.inflate(
                            R.layout.callmepoppoint_activity, null);

                    Button submitButton = (Button) dialogView.findViewById(R.id.submit);
                    TextView titleTextView = (TextView) dialogView.findViewById(R.id.title);
                    TextView descriptionTextView = (TextView) dialogView.findViewById(R.id.vender_Pass);

                    titleTextView.setText(getString(R.string.thank_you));

                    descriptionTextView.setText(description);

                    RelativeLayout logo = (RelativeLayout) dialogView.findViewById(R.id.logo);

                    alertBuilder.setView(dialogView);

                    // Held in a local final variable rather than the shared dialog field, so the
                    // handlers below close only this thank-you dialog.
                    final AlertDialog thankYouDialog = alertBuilder.create();
                    thankYouDialog.show();


                    if (!themeColor.trim().equals("")) {
                        titleTextView.setTextColor(Color.parseColor(themeColor));
                        submitButton.setBackground(buttonBackground);
                    }

                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            thankYouDialog.dismiss();
                        }
                    });


                    logo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            thankYouDialog.dismiss();

                        }
                    });

                } else if (redemptionType.equals("physical_delivery")) {
                    // Line breaks and the "<" before "Flash" are removed from the description
                    // before it and the plain-text reference are forwarded.
                    try {
                        JSONObject rewardObject = new JSONObject(reward);
                        description = rewardObject.getString("description");

                        description = description.replace("<Flash", "Flash");
                        description = description.replace("\n", "");
                        descriptionCopy = description;

                        reference = Html.fromHtml(rewardObject.getString("reference")).toString();

                        openRedeemedRewardz();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (redemptionType.equals("electricity_topup")) {
                    try {
                        JSONObject rewardObject = new JSONObject(reward);
                        description = rewardObject.getString("description");

                        reference = Html.fromHtml(rewardObject.getString("reference")).toString();

                        openRedeemedRewardz();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else if (redemptionType.equals("data_topup")) {


                    try {
                        JSONObject rewardObject = new JSONObject(reward);
                        description = rewardObject.getString("description");

                        reference = Html.fromHtml(rewardObject.getString("reference")).toString();

                        openRedeemedRewardz();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (redemptionType.equals("qwikcilver") || redemptionType.equals("cash")) {

                    // Qwikcilver and cash responses need only a description; reference and barcode
                    // keep their earlier values.
                    try {
                        JSONObject rewardObject = new JSONObject(reward);
                        description = rewardObject.getString("description");

                        openRedeemedRewardz();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;

            case REWARD_DETAIL:
                reward = response.body().toString();
                try {

                    // The selection and coordinate lists are reset before parsing. A missing key
                    // throws JSONException, which leaves the fields after it unset.
                    selectedPosition = 0;
                    longitudes = new ArrayList<Double>();
                    latitudes = new ArrayList<Double>();
                    JSONObject rewardObject = new JSONObject(reward);

                    // display_img_url is appended to the base URL before Glide loads it into the
                    // header image.
                    imageUrl = AppController.getInstance().getBaseUrl() + rewardObject.getString("display_img_url");
                    Glide.with(getApplicationContext()).load(imageUrl).into(backgroundImage);
                    points = rewardObject.getString("points");
                    // getInt and getBoolean throw when these keys are absent, so the delivery fee
                    // and the QR and delivery flags must all be present for parsing to go on.
                    deliveryFee = rewardObject.getInt("delivery_fees");
                    qrEnabled = rewardObject.getBoolean("qr_enabled");
                    deliverySupported = rewardObject.getBoolean("delivery_supported");

                    String totalPoints = String.format("%s %s", points, getString(R.string.pts));
                    totalPointsView.setText(totalPoints);

                    String websiteLink = rewardObject.getString("website");

                    // Both branches start the total at the unit price. The flag only switches
                    // between the single and bulk redeem layouts, and later makes confirmRedeem
                    // use the total.
                    allowBulk = rewardObject.getBoolean("allow_bulk");
                    if (!allowBulk) {
                        totalPointsToRedeem = String.valueOf(points);
                        redeemNewLayout.setVisibility(View.GONE);
                        redeemPreviousLayout.setVisibility(View.VISIBLE);
                    } else {
                        totalPointsToRedeem = String.valueOf(points);
                        redeemPreviousLayout.setVisibility(View.GONE);
                        redeemNewLayout.setVisibility(View.VISIBLE);

                    }

                    if ("com.example.loyaltyapp".equals("org.example.partnerone")) {
                        redeemNewLayout.setVisibility(View.INVISIBLE);
                    }


                    // Example: a 40-character link becomes its first 35 characters, a line break
                    // and the last 5. Links of up to 36 characters are shown unchanged.
                    int length = websiteLink.length();

                    if (!websiteLink.equals("")) {
                        if (length > 36) {

                            websiteLink = websiteLink.substring(0, 35) + "\n" + websiteLink.substring(35, length);

                            websiteView.setText(websiteLink);
                        } else {
                            websiteView.setText(websiteLink);
                        }
                    } else {
                        websiteView.setText(getString(R.string.not_available));
                    }
                    rewardName = rewardObject.getString("name");
                    // The name goes through Html.fromHtml so that entities show as text. The same
                    // title is used by the collapsing toolbar and the redeemed screen.
                    rewardTitle = Html
                            .fromHtml(rewardObject.getString("name")).toString();
                    titleView.setText(rewardTitle);
                    redemptionType = rewardObject.getString("redemption_type");

                    brochureUrl = rewardObject.getString("brochure");
                    // The response holds the text "null" when there is no brochure, and the link
                    // view is then hidden.
                    if (!brochureUrl.equals("null")) {
                        pressLinkView.setText(pressLinkText);
                    } else {
                        pressLinkView.setVisibility(View.GONE);
                    }
                    rewardDescription = Html
                            .fromHtml(rewardObject.getString("description")).toString();
                    rewardDescription = rewardDescription.replace("\n", "");
                    descriptionView.setText(rewardDescription);

                    // Non-empty terms have a 7pt font size raised to 10pt, and strong and opening
                    // paragraph tags removed, before loading into the WebView with JavaScript off.
                    termsAndConditions = rewardObject.getString("terms_and_conditions");
                    if (!termsAndConditions.equals("")) {
                        termsAndConditions = termsAndConditions.replace("font-size: 7pt", "font-size: 10pt");
                        termsAndConditions = termsAndConditions.replace("</strong>", "");
                        termsAndConditions = termsAndConditions.replace("<strong>", "");
                        termsAndConditions = termsAndConditions.replace("<p>", "");

                        termsWebView.getSettings().setJavaScriptEnabled(false);
                        termsWebView.loadData(termsAndConditions, "text/html", "utf-8");
                        termsWebView.setBackgroundColor(444444);
                        termsWebView.getSettings().setDefaultFontSize(14);
                    } else {
                        termsWebView.loadData(getString(R.string.not_available), "text/html", "utf-8");
                        termsWebView.setBackgroundColor(444444);
                    }


                    String dateObj = rewardObject.getString("valid_until");

                    // The timestamp is shown after the valid-till label as day, full English month
                    // name and year. A parse failure leaves the view as it was.
                    if (!dateObj.equals("null")) {
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        try {
                            Date inDate = inputFormat.parse(dateObj);

                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                            String validTillText = String.format("%s %s", getString(R.string.valid_till), outputFormat.format(inDate));
                            validUntilView.setText(validTillText);
                            validUntilView.setVisibility(View.VISIBLE);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        validUntilView.setVisibility(View.GONE);
                    }

                    locations = rewardObject.getJSONArray("locations");

                    locationCount = locations.length();
                    // The first location supplies the default coordinates and address, matching
                    // selectedPosition 0. The arrow that opens the picker stays visible only when
                    // there are two or more locations.
                    if (locationCount != 0) {
                        JSONObject jsonObject = locations.getJSONObject(0);
                        JSONArray coordinatesArray = jsonObject.getJSONArray("coordinates");
                        latitude = coordinatesArray.getDouble(1);
                        longitude = coordinatesArray.getDouble(0);
                        // with a single location there is no other address to choose
                        if (locationCount == 1) {
                            addressView.setText(Html.fromHtml(jsonObject.getString("address")));
                            downArrow.setVisibility(View.GONE);
                        } else {
                            addressView.setText(Html.fromHtml(jsonObject.getString("address")));
                        }
                    } else {
                        addressView.setText(getString(R.string.not_available));
                        downArrow.setVisibility(View.GONE);

                    }

                    // longitudes and latitudes get one entry per location, read longitude first as
                    // in onActivityResult.
                    for (int i = 0; i < locations.length(); i++) {
                        JSONObject locationObject = locations.getJSONObject(i);
                        JSONArray coordinatesArray = locationObject.getJSONArray("coordinates");
                        longitudes.add(coordinatesArray.getDouble(0));
                        latitudes.add(coordinatesArray.getDouble(1));
                    }


                    final JSONObject merchantObject = rewardObject.getJSONObject("merchant");
                    String merchantDescription = Html.fromHtml(merchantObject.getString("description")).toString();
                    final String descriptionStr = merchantDescription.replace("\n", "");
                    // A single space means the merchant has no description.
                    if (!merchantDescription.equals(" ")) {

                        // Example: a 130-character description shows its first 100 characters plus
                        // "..." and the read-more view, which swaps in the full text when tapped.
                        if (descriptionStr.length() <= 100) {
                            termsView.setText(Html.fromHtml(descriptionStr));

                        } else {
                            readMoreView.setVisibility(View.VISIBLE);
                            termsView.setText(Html.fromHtml(descriptionStr.substring(0, 100) + "..."));
                        }

                        readMoreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    termsView.setVisibility(View.VISIBLE);
                                    readMoreView.setVisibility(View.GONE);
                                    String descriptionStr = Html.fromHtml(merchantObject.getString("description")).toString();

                                    descriptionStr = descriptionStr.replace("\n", "");
                                    termsView.setText(descriptionStr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        termsView.setText(getString(R.string.not_available));
                    }


                    locations = rewardObject.getJSONArray("locations");

                    // Reward-level contact details fill the phone and email views until a
                    // different location is picked.
                    contactDetails = rewardObject.getJSONObject("contact_details");
                    String phoneNumber = contactDetails.getString("phone");
                    if (!phoneNumber.equals("")) {

                        // Example: "111/222" fills phoneNumbers with two entries and shows the
                        // first, so tapping the phone opens the picker. A single number is dialled
                        // as shown.
                        if (phoneNumber.contains("/")) {
                            String[] number = phoneNumber.split("/");
                            for (int i = 0; i < number.length; i++) {
                                phoneNumbers.add(number[i]);
                            }
                            phoneView.setText(phoneNumbers.get(0));
                        } else {
                            phoneView.setText(phoneNumber);
                        }
                    } else {
                        phoneView.setText(getString(R.string.not_available));
                    }
                    email = contactDetails.getString("email");

                    if (!email.equals(" ")) {
                        emailView.setText(email);
                    } else {
                        emailView.setText(getString(R.string.not_available));
                    }

                    // addresses and locationIds are appended in location order, so the position
                    // returned by MultipleAddressActivity indexes both.
                    for (int i = 0; i < locations.length(); i++) {
                        JSONObject locationObject = locations.getJSONObject(i);
                        addresses.add(locationObject.getString("address"));
                        locationIds.add(locationObject.getString("pk"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Hands the reward and redemption results to RedeemedRewardzActivity. The address is taken
     * from the view, so it reflects the last location picked.
     */
    private void openRedeemedRewardz() {
        Intent intent = new Intent(this, RedeemedRewardzActivity.class);
        intent.putExtra("title", rewardTitle);
        intent.putExtra("pk", rewardId);
        intent.putExtra("redemptionType", redemptionType);
        intent.putExtra("reference", reference);
        intent.putExtra("description", description);
        intent.putExtra("reward_description", rewardDescription);
        intent.putExtra("barcode", barcode);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("email", email);
        intent.putExtra("address", addressView.getText().toString());
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Quantity is reset before leaving through the up button.
                quantity = 1;
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * For Done, hides the keyboard and returns true to consume the action. Other actions return
     * false and keep their default handling.
     */
    private boolean hideKeyboardOnDone(EditText editText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public final void onItemChosen(int position, String phoneNumber) {
        // The chosen position is sent as the amount, together with the phone number. The request
        // has no quantity or location, and its response arrives as REDEEM_REWARD.
        RewardRequest.UserData userData = new RewardRequest().new UserData();
        userData.amount = position;
        userData.phoneNumber = phoneNumber;

        RewardRequest request = new RewardRequest();
        request.reward = rewardId;
        request.user_data = userData;
        sendRedeemRequest(request);
    }
}
