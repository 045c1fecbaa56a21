/*
 * Fills a confirmation screen for a redeemed reward from intent extras alone, with no request of
 * its own. Each optional part is shown only when its extra has content: texts through showText,
 * the reference, barcode and map link by their own checks. The map link opens a geo URI in
 * whatever app handles it, and Back and Done both close the screen.
 */
package activity.rewardz;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.util.Locale;

import unnamed.AppSettings;

import utils.BaseActivity;

/**
 * Shown after a reward is redeemed (RewardzDetailActivity, or its courier delivery step). It shows
 * the reward (title, image, description), the server's redemption message, the voucher code or
 * reference and the voucher barcode when the redemption gave them, and where to redeem it: the
 * address and email, with the location on a map when coordinates came along (-9999 = none).
 */
public class RedeemedRewardzActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeemed_rewardz);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String reference = intent.getStringExtra("reference");
        String description = intent.getStringExtra("description");
        String rewardDescription = intent.getStringExtra("reward_description");
        String barcode = intent.getStringExtra("barcode");
        String imageUrl = intent.getStringExtra("image_url");
        String email = intent.getStringExtra("email");
        String address = intent.getStringExtra("address");
        // -9999 is the "no coordinate" value; it is compared exactly at the map check.
        final double latitude = intent.getDoubleExtra("latitude", -9999);
        final double longitude = intent.getDoubleExtra("longitude", -9999);

        String headerColor = new AppSettings(this).getHeaderColor();
        Button doneButton = (Button) findViewById(R.id.btn_redeemed_done);
        // A blank header colour keeps the layout's colours for both the title bar and the done
        // button.
        if (!headerColor.trim().equals("")) {
            RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.titlebar);
            titlebar.setBackgroundColor(Color.parseColor(headerColor));
            doneButton.setBackgroundColor(Color.parseColor(headerColor));
        }
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.redeemed_reward_title);

        ((TextView) findViewById(R.id.tv_redeemed_name)).setText(title);
        ImageView rewardImage = (ImageView) findViewById(R.id.iv_redeemed_image);
        // The image URL is loaded as given; null or empty leaves the view's default.
        if (imageUrl != null && !imageUrl.equals("")) {
            Glide.with(this).load(imageUrl).into(rewardImage);
        }
        // Html.fromHtml(...).toString() drops the markup and keeps plain text; a null message
        // hides the view.
        showText(R.id.tv_redeemed_message, description == null ? null : Html.fromHtml(description).toString());
        showText(R.id.tv_redeemed_description, rewardDescription);

        TextView referenceView = (TextView) findViewById(R.id.tv_redeemed_reference);
        if (reference != null && !reference.trim().equals("")) {
            // A reference "AB12" shows as the R.string.code text, then ": AB12"; a blank reference
            // hides the view.
            referenceView.setText(String.format("%s: %s", getString(R.string.code), reference));
        } else {
            referenceView.setVisibility(View.GONE);
        }

        ImageView barcodeImage = (ImageView) findViewById(R.id.iv_redeemed_barcode);
        if (barcode != null && !barcode.trim().equals("")) {
            // The barcode extra is an image source handed to Glide; blank hides the view.
            Glide.with(this).load(barcode).into(barcodeImage);
        } else {
            barcodeImage.setVisibility(View.GONE);
        }

        showText(R.id.tv_redeemed_address, address == null ? null : Html.fromHtml(address).toString());
        showText(R.id.tv_redeemed_email, email == null || email.trim().equals("") ? null : email);

        TextView mapView = (TextView) findViewById(R.id.tv_redeemed_map);
        // Both coordinates must be set; either one at -9999 hides the map link.
        if (latitude != -9999 && longitude != -9999) {
            mapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locale.US keeps "." as decimal mark and %f gives six decimals, so 12.5 and
                    // 77.25 give "geo:12.500000,77.250000?q=12.500000,77.250000".
                    String geo = String.format(Locale.US, "geo:%f,%f?q=%f,%f", latitude, longitude, latitude, longitude);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
                    } catch (ActivityNotFoundException e) {
                        // With no app able to open geo URIs the exception is caught and the click
                        // does nothing.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mapView.setVisibility(View.GONE);
        }

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Done closes the screen just as Back does.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the text in the view with the given id, or hides the view when there is no text.
     */
    private void showText(int viewId, String text) {
        // Hiding on null or blank keeps empty sections from leaving gaps.
        TextView view = (TextView) findViewById(viewId);
        if (text != null && !text.trim().equals("")) {
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
