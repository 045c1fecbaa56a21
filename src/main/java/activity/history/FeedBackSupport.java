/*
 * Loads customer support details through a REST call and shows the email, phone, FAQ address and
 * tutorial video link. Tapping one dials, composes an email or plays the video inline. onCreate
 * sets up views, fonts and listeners and starts the request only when the network is available;
 * otherwise it hides the FAQ and tutorial sections and shows an error. onSuccess fills the views
 * from the first entry of the response's results array. The tap handlers act only when a view's
 * text differs from the not_available string.
 */
package activity.history;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.rewardz.knrewards.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants;
import unnamed.AppSettings;

import utils.AppController;
import utils.BaseActivity;

public class FeedBackSupport extends BaseActivity implements RestCallback {

    public String baseUrl;

    public AppSettings session;

    /**
     * Kept as fields because onSuccess writes their text and the click listeners read it back to
     * build the dial, email and video actions.
     */
    private TextView emailView, phoneView, faqAddressView, tutorialLinkView;

    private RelativeLayout faqsLayout, tutorialLayout;

    private VideoView tutorialVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_support);

        session = new AppSettings(getApplicationContext());

        String titleColor = session.getTitleBarColor();
        // A blank stored title bar color leaves the layout color; a non-blank value must be a
        // string Color.parseColor accepts.
        if (!titleColor.trim().equals(""))
            ((RelativeLayout) findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(titleColor));

        LinearLayout backButton = (LinearLayout) findViewById(R.id.menupanel);
        emailView = (TextView) findViewById(R.id.support_email);
        phoneView = (TextView) findViewById(R.id.supprt_phone);
        faqAddressView = (TextView) findViewById(R.id.faq_address);

        TextView faq = (TextView) findViewById(R.id.faq_label);
        TextView phone = (TextView) findViewById(R.id.phone_label);
        TextView email = (TextView) findViewById(R.id.email_label);

        baseUrl = session.getBaseUrl();

        faqsLayout = (RelativeLayout) findViewById(R.id.faqs);

        tutorialLayout = (RelativeLayout) findViewById(R.id.tutoriallayout);
        tutorialVideo = (VideoView) findViewById(R.id.faq_tutorial_video_link_videoView);
        tutorialLinkView = (TextView) findViewById(R.id.faq_tutorial_video_link);
        // Each label and value view gets the same condensed font loaded from the app's assets
        // folder.
        tutorialLinkView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));
        faqAddressView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));
        faq.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));
        phone.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));
        email.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));

        emailView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));
        phoneView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "appfont/RobotoCondensed-Regular.ttf"));

        if (AppController.isNetworkAvailable()) {
            // This activity is passed as the RestCallback, so its onSuccess and onFailure handle
            // the reply; the request is tagged CUSTOMER_SUPPORT and carries the stored access
            // token.
            RestService.getInstance(this).getCustomerSupport(AppController.getInstance().getAccessToken(), new MyCallback<>(this, this, true, getString(R.string.loading_data), Constants.RequestType.CUSTOMER_SUPPORT));
        }
        else {
            // Without a connection no data can arrive, so the FAQ and tutorial sections are hidden
            // up front; the email and phone views stay as laid out.
            tutorialLayout.setVisibility(View.GONE);
            faqsLayout.setVisibility(View.GONE);
            AppController.showAlertDialog(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        }

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping does nothing while the text equals the not_available string; ACTION_DIAL
                // only opens the dialer with the number filled in and does not place the call.
                if (!phoneView.getText().toString().equals(getString(R.string.not_available))) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneView.getText().toString(), null));
                    startActivity(dialIntent);
                }
            }
        });

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!emailView.getText().toString().equals(getString(R.string.not_available))) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setType("text/plain");
                    // The mailto data limits the chooser to email apps, and the address shown on
                    // screen becomes the recipient.
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailView.getText().toString()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.intent_message));

                    try {
                        startActivity(Intent.createChooser(intent, getString(R.string.send_mail)));
                    } catch (ActivityNotFoundException ex) {
                        if (getApplicationContext() != null) {

                            String message = getString(R.string.no_email_client_installed);
                            AppController.showAlertDialog(FeedBackSupport.this, true, getString(R.string.error), message);
                        }
                    }
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tutorialLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The link text itself is used as the video URI, so whatever onSuccess placed
                // there is played in the inline VideoView once it is made visible.
                if (!tutorialLinkView.getText().toString().equals(getString(R.string.not_available))) {

                    tutorialVideo.setVisibility(View.VISIBLE);
                    tutorialVideo.setVideoURI(Uri.parse(tutorialLinkView.getText().toString()));
                    tutorialVideo.start();
                }
            }
        });
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {

        // The request type is not checked because this screen issues only the customer support
        // request; the throwable's localized message is shown in an error dialog.
        AppController.showAlertDialog(FeedBackSupport.this, true, getString(R.string.error), t.getLocalizedMessage());

    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {

        String jsonString = response.body().toString();
        String email, phone, faqAdd, tutorialLink;
        try {
            JSONObject customerObj = new JSONObject(jsonString);
            // Only the first element of results is read; an empty array or a missing key raises
            // JSONException, which is caught below and leaves the views as they were.
            JSONObject results = customerObj.getJSONArray("results").getJSONObject(0);

            email = results.getString("email");
            phone = results.getString("phone");

            // Blank phone or email values are skipped, so the existing text stays and the tap
            // handlers' not_available check still applies.
            if (!phone.trim().equals("")) {
                phoneView.setText(phone);
            }
            if (!email.trim().equals("")) {
                emailView.setText(email);
            }

            // A missing faq key or an empty value hides the FAQ section; this emptiness check is
            // exact and does not trim.
            if (results.has("faq")) {

                faqAdd = results.getString("faq");

                if (faqAdd.equals("")) {
                    faqsLayout.setVisibility(View.GONE);
                }
                else {
                    faqAddressView.setText(faqAdd);
                }
            }
            else {
                faqsLayout.setVisibility(View.GONE);
            }

            // The tutorial section follows the same rule: hidden when the key is absent or its
            // value is empty, otherwise the link text is set for the tap handler.
            if (results.has("tutorial")) {

                tutorialLink = results.getString("tutorial");

                if (tutorialLink.equals("")) {
                    tutorialLayout.setVisibility(View.GONE);
                }
                else {
                    tutorialLinkView.setText(tutorialLink);

                }
            }
            else {
                tutorialLayout.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
