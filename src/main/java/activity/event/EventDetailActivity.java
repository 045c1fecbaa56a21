/*
 * Shows one event fetched from the server by its id. onCreate binds the views and sends the
 * request; the REST onSuccess parses the JSON body, fills the text and picture, then calls
 * showRsvp and showImages. showRsvp prefers the user's answer stored in a content provider over
 * the server's state, and saveRsvp writes each new answer back there. The activity has two
 * onSuccess/onFailure pairs: one for the REST request and one, taking a file path, for image
 * downloads.
 */
package activity.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import unnamed.Constants;
import unnamed.EventImage;
import unnamed.FileResultReceiver;
import unnamed.WhatsOnAdapter;

import utils.AppController;
import utils.BaseActivity;

/**
 * Detail of one event, loaded from the server by the event id given in the "id" extra (a String;
 * sent by the What's On list, the notification popup and the push popup): image, name, date and
 * time, address, the user's RSVP (kept in EventsProvider), description and the event's images, each
 * with a button that downloads it through DownloadEventImageIntentService.
 */
public class EventDetailActivity extends BaseActivity implements RestCallback, FileResultReceiver.ResultListener {

    /**
     * Filled only in the REST onSuccess; until then the layout's defaults show.
     */
    private ImageView eventImage;
    private TextView nameText, dateText, addressText, descriptionText;
    private RadioButton goingButton, notGoingButton;
    private LinearLayout imagesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        // A blank theme colour keeps the layout's title bar colour.
        String themeColor = new AppSettings(this).getThemeColor();
        if (!themeColor.trim().equals("")) {
            ((RelativeLayout) findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(themeColor));
        }
        // Back simply closes the screen.
        findViewById(R.id.back).setOnClickListener(v -> finish());
        eventImage = (ImageView) findViewById(R.id.iv_event_image);
        nameText = (TextView) findViewById(R.id.tv_event_name);
        dateText = (TextView) findViewById(R.id.tv_event_date);
        addressText = (TextView) findViewById(R.id.tv_event_address);
        descriptionText = (TextView) findViewById(R.id.tv_event_description);
        goingButton = (RadioButton) findViewById(R.id.rb_going);
        notGoingButton = (RadioButton) findViewById(R.id.rb_not_going);
        imagesLayout = (LinearLayout) findViewById(R.id.ll_event_images);

        // Read as a String extra; a value put under "id" as another type reads as null.
        String eventId = getIntent().getStringExtra("id");
        if (AppController.isNetworkAvailable()) {
            // The response comes back to onSuccess tagged EVENT_DETAIL.
            RestService.getInstance(this).getEventDetails(AppController.getInstance().getHeaders(), eventId,
                    new MyCallback<>(this, this, true, getString(R.string.loading_data), Constants.RequestType.EVENT_DETAIL));
        } else {
            AppController.showAlert(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        // Ignores responses of any other request type.
        if (requestType != Constants.RequestType.EVENT_DETAIL) {
            return;
        }
        try {
            // Parses the body's string form as JSON.
            JSONObject event = new JSONObject(response.body().toString());
            // getString, getInt and getJSONArray throw on a missing key, jumping to the catch and
            // leaving later fields unset; optString gives "" for a missing key.
            nameText.setText(event.getString("name"));
            // Unparsable timestamps are shown as they came.
            String start = event.getString("start"), end = event.getString("end"), range = WhatsOnAdapter.formatDateRange(start, end);
            // An empty range falls back to the raw "start - end" text.
            dateText.setText(range.isEmpty() ? start + " - " + end : range);
            // Renders the server's HTML markup; a missing address or description gives "" and an
            // empty field.
            addressText.setText(Html.fromHtml(event.optString("address")));
            descriptionText.setText(Html.fromHtml(event.optString("description")));
            String thumbnail = event.optString("thumbnail");
            // A blank thumbnail uses the bundled picture; otherwise it loads from the image base
            // URL with that same picture as placeholder.
            if (thumbnail.trim().equals("")) {
                eventImage.setImageResource(R.drawable.events_layers_new);
            } else {
                Glide.with(this).load(AppController.getInstance().getImageBaseUrl() + thumbnail)
                        .apply(new RequestOptions().placeholder(R.drawable.events_layers_new)).into(eventImage);
            }
            // The server's rsvp_state and rsvp_deadline are "" when absent.
            showRsvp(event.getInt("id"), event.optString("rsvp_state"), event.optString("rsvp_deadline"));
            // The event name is passed on for naming downloaded files.
            showImages(event.getString("name"), event.getJSONArray("images"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        AppController.showAlert(this, true, getString(R.string.error), t.getLocalizedMessage());
    }

    /** The image was saved: its path on external storage. */
    @Override
    public void onSuccess(String filePath) {
        // Called with the saved file's path when a download finishes.
        AppController.showAlert(this, false, getString(R.string.main_event_image_saved), filePath);
    }

    @Override
    public void onFailure() {
        AppController.showAlert(this, true, getString(R.string.error), getString(R.string.main_event_image_failed));
    }

    /**
     * The user's answer kept in EventsProvider (the answer's rsvp_state until there is one). It can
     * be changed until rsvp_deadline (yyyy-MM-dd'T'HH:mm:ss) has passed.
     */
    private void showRsvp(final int eventPk, String rsvpState, String rsvpDeadline) {
        // One URI per event, e.g. pk 42 gives ".../events_rsvp/42"; the same URI is reused for the
        // update and insert in saveRsvp.
        final Uri uri = Uri.parse("content://com.root.rewardz.event/events_rsvp/" + eventPk);
        Cursor cursor = getContentResolver().query(uri, new String[]{"rsvp_state"}, null, null, null);
        // A stored row overrides the server's state; without one the server's value stays, and ""
        // checks neither button.
        if (cursor.moveToFirst()) {
            rsvpState = cursor.getString(0);
        }
        cursor.close();
        // Only "going" or "not_going" check a button; any other value leaves both unchecked.
        goingButton.setChecked(rsvpState.equals("going"));
        notGoingButton.setChecked(rsvpState.equals("not_going"));
        boolean open;
        try {
            // Parsed in the device's default time zone; a deadline that has passed, or an
            // unparsable or empty one, disables both buttons.
            open = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(rsvpDeadline).after(new Date());
        } catch (ParseException e) {
            open = false;
        }
        goingButton.setEnabled(open);
        notGoingButton.setEnabled(open);
        // Listeners are set either way; disabled buttons do not deliver clicks.
        goingButton.setOnClickListener(v -> saveRsvp(uri, eventPk, "going"));
        notGoingButton.setOnClickListener(v -> saveRsvp(uri, eventPk, "not_going"));
    }

    /** Updates the event's row in EventsProvider, or inserts it on the first answer. */
    private void saveRsvp(Uri uri, int eventPk, String rsvpState) {
        ContentValues values = new ContentValues();
        values.put("event_pk", eventPk);
        values.put("rsvp_state", rsvpState);
        // Updates the row matching event_pk; when no row changed, inserts one, so the first answer
        // creates the row and later ones overwrite it.
        if (getContentResolver().update(uri, values, "event_pk=?", new String[]{String.valueOf(eventPk)}) == 0) {
            getContentResolver().insert(uri, values);
        }
    }

    /**
     * One event_image_item per image ({"id", "image": its path on the server}); its button downloads
     * the image, saved as "<event name>.jpeg", with the image's id as its notification id.
     */
    private void showImages(String eventName, JSONArray images) throws JSONException {
        // Every download button's lambda captures this same list; by the time a click can happen
        // the loop has finished, so it holds all images.
        ArrayList<EventImage> eventImages = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            // A missing "image" or "id" throws, ending the loop and leaving later images out.
            eventImages.add(new EventImage(image.getString("image"), image.getInt("id")));
            // Inflated against imagesLayout for its layout params, then added by hand at the end
            // of the loop.
            View item = getLayoutInflater().inflate(R.layout.event_image_item, imagesLayout, false);
            Glide.with(this).load(AppController.getInstance().getImageBaseUrl() + image.getString("image"))
                    .into((ImageView) item.findViewById(R.id.iv_event_photo));
            // Copied into a final local so the lambda can capture this row's position in
            // eventImages.
            final int index = i;
            item.findViewById(R.id.btn_download).setOnClickListener(v ->
                    DownloadEventImageIntentService.startDownload(this, this, eventImages, eventName, index));
            imagesLayout.addView(item);
        }
    }
}
