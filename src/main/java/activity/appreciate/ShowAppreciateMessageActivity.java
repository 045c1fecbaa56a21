/*
 * Lists the appreciations one user received for one strength, fetched from the server and shown in
 * a RecyclerView. onCreate reads the extras, wires the adapter to the activity's own list and then
 * calls loadAppreciations. A result from StrengthFilterActivity replaces the strength and user and
 * loads again. onSuccess refills the same list object the adapter reads, then shows either the
 * list or the empty message. The nested adapter only reads that list, and shows each row's share
 * button when the canShare flag it was given is set.
 */
package activity.appreciate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;
import retrofit2.Call;
import retrofit2.Response;
import unnamed.AppSettings;
import unnamed.AppreciationMessages;
import unnamed.Constants;
import utils.AppController;
import utils.BaseActivity;

/**
 * The appreciations a user received for one strength (extras strength_pk, strength_name, user_pk).
 * The filter icon opens StrengthFilterActivity to show another strength. On the user's own profile
 * (extra can_share_appreciations) each appreciation can be shared with other apps.
 */
public class ShowAppreciateMessageActivity extends BaseActivity implements RestCallback {

    /**
     * Ties the filter screen's result back to onActivityResult; results for any other request code
     * are ignored there.
     */
    private static final int REQUEST_STRENGTH_FILTER = 1;

    /**
     * Start from the intent extras and are replaced by the filter result; a missing extra gives
     * -1, which goes into the query URL unchanged.
     */
    private int strengthPk;
    private String strengthName;
    private int userPk;
    /**
     * Read once in onCreate and handed to the adapter at construction, so a filter result never
     * changes it.
     */
    private boolean canShare;

    private TextView titleView;
    private TextView emptyView;
    private RecyclerView recyclerView;
    /**
     * The one list the adapter holds; it is final and only cleared and refilled, so
     * notifyDataSetChanged is enough for the adapter to see new results.
     */
    private final ArrayList<AppreciationMessages.Appreciation> appreciations = new ArrayList<>();
    private AppreciationsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_appreciate_message);

        strengthPk = getIntent().getIntExtra("strength_pk", -1);
        strengthName = getIntent().getStringExtra("strength_name");
        userPk = getIntent().getIntExtra("user_pk", -1);
        canShare = getIntent().getBooleanExtra("can_share_appreciations", false);

        // A blank colour keeps the layout's title bar colour; any other value goes to
        // Color.parseColor, which takes forms such as "#RRGGBB".
        String color = AppSettings.getInstance(this).getThemeColor();
        if (!color.trim().equals("")) {
            ((RelativeLayout) findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(color));
        }

        titleView = (TextView) findViewById(R.id.tv_strength_title);
        emptyView = (TextView) findViewById(R.id.tv_no_appreciations);
        recyclerView = (RecyclerView) findViewById(R.id.rv_appreciations);
        // Vertical and not reversed, so the first result in the response is at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Built before the first load because onSuccess notifies this adapter.
        adapter = new AppreciationsAdapter(this, appreciations, canShare);
        recyclerView.setAdapter(adapter);

        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ImageView) findViewById(R.id.iv_filter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowAppreciateMessageActivity.this, StrengthFilterActivity.class);
                // Passes the current selection so the filter screen knows what is shown now.
                intent.putExtra("strength_pk", strengthPk);
                intent.putExtra("strength_name", strengthName);
                intent.putExtra("user_pk", userPk);
                startActivityForResult(intent, REQUEST_STRENGTH_FILTER);
            }
        });

        // Runs last because loadAppreciations writes titleView and its callback uses the adapter,
        // both set up above.
        loadAppreciations();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result with data reloads; backing out of the filter keeps the current
        // list.
        if (requestCode == REQUEST_STRENGTH_FILTER && resultCode == RESULT_OK && data != null) {
            // The ids fall back to their current values when the result lacks them, but
            // strengthName has no fallback, so a result without it sets a null title, which shows
            // as empty.
            strengthPk = data.getIntExtra("strength_pk", strengthPk);
            strengthName = data.getStringExtra("strength_name");
            userPk = data.getIntExtra("user_pk", userPk);
            loadAppreciations();
        }
    }

    private void loadAppreciations() {
        // The title is set before the network check, so it changes even when the request cannot be
        // sent.
        titleView.setText(strengthName);
        if (AppController.isNetworkAvailable()) {
            // For user 7 and strength 3 this gives the base URL followed by
            // "p2p/api/appreciations/received/?user=7&strength=3".
            String url = AppController.getInstance().getBaseUrl()
                    + "p2p/api/appreciations/received/?user=" + userPk + "&strength=" + strengthPk;
            // The callback reports to this activity's onSuccess or onFailure, tagged
            // APPRECIATION_MESSAGES, and carries the loading text.
            RestService.getInstance(this).getAppreciationMessages(
                    AppController.getInstance().getHeaders(), url,
                    new MyCallback<AppreciationMessages>(this, this, true, getString(R.string.loading_data),
                            Constants.RequestType.APPRECIATION_MESSAGES));
        } else {
            // Offline, only an alert is shown and the previous list stays on screen.
            AppController.showAlert(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        // onSuccess does not check requestType, as this activity sends only this one request.
        AppreciationMessages body = (AppreciationMessages) response.body();
        // Clearing first makes a new filter replace the old rows instead of appending; a null body
        // or null results leaves the list empty, which then shows the empty message.
        appreciations.clear();
        if (body != null && body.results != null) {
            appreciations.addAll(body.results);
        }
        adapter.notifyDataSetChanged();
        // Exactly one of the empty message and the list is visible after each load.
        emptyView.setVisibility(appreciations.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(appreciations.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        // A failed load leaves the current list and its visibility unchanged.
        AppController.showAlert(this, true, getString(R.string.error), t.getLocalizedMessage());
    }

    /** One row an appreciation: sender's picture and name, subject, message, points and date. */
    static final class AppreciationsAdapter extends RecyclerView.Adapter<AppreciationsAdapter.AppreciationViewHolder> {
        private final Context context;
        private final List<AppreciationMessages.Appreciation> items;
        /**
         * Same value for every row.
         */
        private final boolean canShare;

        AppreciationsAdapter(Context context, List<AppreciationMessages.Appreciation> items, boolean canShare) {
            this.context = context;
            // Keeps the caller's list itself, so rows follow whatever the activity puts into it.
            this.items = items;
            this.canShare = canShare;
        }

        @Override
        public AppreciationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached; RecyclerView
            // attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_appreciation_message, parent, false);
            return new AppreciationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AppreciationViewHolder holder, int position) {
            final AppreciationMessages.Appreciation item = items.get(position);
            holder.sender.setText(item.senderName);
            holder.subject.setText(item.subject);
            holder.message.setText(item.message);
            // Zero or negative points leave the field blank; 25 points show "25" followed by a
            // space and the R.string.pts text.
            holder.points.setText(item.points > 0
                    ? String.format("%s %s", item.points, context.getString(R.string.pts)) : "");
            // Keeps the first ten characters, so "YYYY-MM-DDThh:mm:ss" shows as "YYYY-MM-DD";
            // shorter or null values are shown as they are.
            holder.date.setText(item.created != null && item.created.length() >= 10
                    ? item.created.substring(0, 10) : item.created);
            // The picture path is relative to the app's base URL; null or blank uses the bundled
            // default picture.
            if (item.senderPicUrl != null && !item.senderPicUrl.trim().equals("")) {
                Glide.with(context).load(AppController.getInstance().getBaseUrl() + item.senderPicUrl)
                        .into(holder.picture);
            } else {
                // Set explicitly because a recycled holder may still show the previous row's
                // picture.
                holder.picture.setImageResource(R.drawable.default_user);
            }
            // Set on every bind since holders are reused across rows.
            holder.share.setVisibility(canShare ? View.VISIBLE : View.GONE);
            // A new listener on each bind captures this row's item, so a recycled share button
            // never shares an earlier row.
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, item.subject);
                    // The text is the subject, a blank line, the message, and then a line "- "
                    // with the sender's name.
                    share.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\n%s\n- %s",
                            item.subject, item.message, item.senderName));
                    // A chooser lets the user pick the target app each time; the adapter's context
                    // starts it.
                    context.startActivity(Intent.createChooser(share,
                            context.getString(R.string.share_appreciation)));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row's views once per inflated row so binding does no view lookups.
         */
        static final class AppreciationViewHolder extends RecyclerView.ViewHolder {
            CircleImageView picture;
            TextView sender, subject, message, points, date;
            ImageView share;

            AppreciationViewHolder(View itemView) {
                super(itemView);
                picture = (CircleImageView) itemView.findViewById(R.id.civ_sender_picture);
                sender = (TextView) itemView.findViewById(R.id.tv_sender_name);
                subject = (TextView) itemView.findViewById(R.id.tv_appreciation_subject);
                message = (TextView) itemView.findViewById(R.id.tv_appreciation_message);
                points = (TextView) itemView.findViewById(R.id.tv_appreciation_points);
                date = (TextView) itemView.findViewById(R.id.tv_appreciation_date);
                share = (ImageView) itemView.findViewById(R.id.iv_share);
            }
        }
    }
}
