package activity.event;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rewardz.knrewards.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.AppSettings;
import unnamed.Constants;

import utils.AppController;
import utils.BaseActivity;

/**
 * Detail of one event, loaded from the server by the event id given in the "id" extra (a String;
 * sent by the What's On list, the notification popup and the push popup): image, name, date and
 * time, address and description.
 */
public class EventDetailActivity extends BaseActivity implements RestCallback {

    private ImageView eventImage;
    private TextView nameText, dateText, addressText, descriptionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        // A blank theme colour keeps the layout's title bar colour.
        String themeColor = new AppSettings(this).getThemeColor();
        if (!themeColor.trim().equals("")) {
            ((RelativeLayout) findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(themeColor));
        }
        findViewById(R.id.back).setOnClickListener(v -> finish());
        eventImage = (ImageView) findViewById(R.id.iv_event_image);
        nameText = (TextView) findViewById(R.id.tv_event_name);
        dateText = (TextView) findViewById(R.id.tv_event_date);
        addressText = (TextView) findViewById(R.id.tv_event_address);
        descriptionText = (TextView) findViewById(R.id.tv_event_description);

        String eventId = getIntent().getStringExtra("id");
        if (AppController.isNetworkAvailable()) {
            RestService.getInstance(this).getEventDetails(AppController.getInstance().getHeaders(), eventId,
                    new MyCallback<>(this, this, true, getString(R.string.loading_data), Constants.RequestType.EVENT_DETAIL));
        } else {
            AppController.showAlert(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        if (requestType != Constants.RequestType.EVENT_DETAIL) {
            return;
        }
        try {
            JSONObject event = new JSONObject(response.body().toString());
            nameText.setText(event.getString("name"));
            dateText.setText(formatDateRange(event.getString("start"), event.getString("end")));
            addressText.setText(Html.fromHtml(event.optString("address")));
            descriptionText.setText(Html.fromHtml(event.optString("description")));
            String thumbnail = event.optString("thumbnail");
            if (thumbnail.trim().equals("")) {
                eventImage.setImageResource(R.drawable.events_layers_new);
            } else {
                Glide.with(this).load(AppController.getInstance().getImageBaseUrl() + thumbnail)
                        .apply(new RequestOptions().placeholder(R.drawable.events_layers_new)).into(eventImage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        AppController.showAlert(this, true, getString(R.string.error), t.getLocalizedMessage());
    }

    /**
     * "MMM dd, HH:mm - HH:mm" on one day, "MMM dd, HH:mm - MMM dd, HH:mm" across days. Timestamps
     * come as yyyy-MM-dd'T'HH:mm:ss (24-hour); unparsable ones are shown as they came.
     */
    private static String formatDateRange(String start, String end) {
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat dayTimeFormat = new SimpleDateFormat("MMM dd, HH:mm", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        try {
            Date startDate = serverFormat.parse(start);
            Date endDate = serverFormat.parse(end);
            boolean sameDay = dayFormat.format(startDate).equals(dayFormat.format(endDate));
            return dayTimeFormat.format(startDate) + " - " + (sameDay ? timeFormat.format(endDate) : dayTimeFormat.format(endDate));
        } catch (ParseException e) {
            return start + " - " + end;
        }
    }
}
