/*
 * Shows one announcement passed in as a JSON string under the selected_announcement_json extra. It
 * fills an image, a title and an HTML description. It also wires three buttons: read-more opens
 * the announcement's url, share sends the title and url as plain text, and back finishes the
 * screen. The click handlers read the title and linkUrl fields set while parsing, so they reflect
 * whatever the JSON supplied before any parse error.
 */
package activity.history;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;

import utils.AppController;
import utils.BaseActivity;

public class AnnouncementDetailActivity extends BaseActivity {

    /**
     * Both are filled from the JSON in onCreate and read later by the read-more and share click
     * handlers; if parsing fails before they are set they stay null.
     */
    private String title, linkUrl;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.announcement_detail);
        ImageView imageView = (ImageView) findViewById(R.id.imageurl);
        TextView titleText = (TextView) findViewById(R.id.announcement_from);
        TextView tv_readmore = (TextView) findViewById(R.id.readmore);
        FloatingActionButton fabShare = (FloatingActionButton) findViewById(R.id.fab_share);
        RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.titlebar);

        Intent localIntent = getIntent();
        String jsonObjStr = localIntent.getStringExtra("selected_announcement_json");

        // A JSONException from any missing key ends population at that point, so views after the
        // failing key keep their layout defaults; the click listeners below are still attached.
        try {
            JSONObject jsonObject = new JSONObject(jsonObjStr);
            String displayImg = jsonObject.getString("display");
            // An empty display value selects the green title bar and the bundled large image;
            // otherwise the image is loaded from the app's image base URL joined with the display
            // path.
            if (displayImg.equals("")) {
                titlebar.setBackgroundColor(Color.parseColor("#42d583"));
                tv_readmore.setBackgroundResource(R.drawable.announce_readmore1);
                tv_readmore.setTextColor(Color.WHITE);
                imageView.setBackgroundResource(R.drawable.announcement_big);
            }
            else {
                tv_readmore.setBackgroundResource(R.drawable.announce_readmore2);
                tv_readmore.setTextColor(Color.WHITE);
                String image_url = AppController.getInstance().getImageBaseUrl() + jsonObject.getString("display");

                Glide.with(getApplicationContext()).load(image_url).into(imageView);
            }

            title = jsonObject.getString("name");
            titleText.setText(title);

            linkUrl = jsonObject.getString("url");
            // The button is made visible only when the url is neither blank nor the literal text
            // null, such as the text getString yields for a JSON null.
            if (!(linkUrl.trim().equals("")) && !(linkUrl.trim().equals("null"))) {
                tv_readmore.setVisibility(View.VISIBLE);
            }

            String description = jsonObject.getString("description");
            TextView tv_description = (TextView) findViewById(R.id.tv_description);
            // LinkMovementMethod makes anchors inside the HTML description respond to taps;
            // without it the links would render but do nothing.
            tv_description.setMovementMethod(LinkMovementMethod.getInstance());
            tv_description.setLinkTextColor(Color.BLUE);
            tv_description.setText(Html.fromHtml(description));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        tv_readmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(linkUrl));
                startActivity(intent);
            }
        });

        ((LinearLayout) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Sharing is hidden when the app is built as the partner variant
        if ("com.example.rewards".equalsIgnoreCase("com.example.partner")) {

            fabShare.setVisibility(View.GONE);
        }
        else
            fabShare.setVisibility(View.VISIBLE);

        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareBody = "\n Check out \"" + title + "\" on " + getResources().getString(R.string.app_name);

                // The link line is appended only when linkUrl is non-null and non-empty;
                // Html.fromHtml turns any HTML entities in it into plain text before it is joined.
                if (!TextUtils.isEmpty(linkUrl))
                    shareBody = shareBody + "\n For more details click below \n " + Html.fromHtml(linkUrl);

                Intent i = new Intent();
                // ACTION_SEND with type text/plain, shown through a chooser, lets the user pick
                // any app that accepts shared text.
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, "Announcement shared");
                i.putExtra(Intent.EXTRA_TEXT, shareBody);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, "Share via "));

            }
        });
    }

}
