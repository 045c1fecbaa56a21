/*
 * Binds ConnectedTracker items to rows and passes taps to a TrackerClickListener by position.
 * Every input arrives through the constructor and is kept in a final field. The list is read live
 * on each bind and count, so a caller that changes it has to notify the adapter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.util.List;

/**
 * Tracker rows: the service's icon (its drawable, or else its logo URL), its name and its link
 * state, "Connected" for a url of "false" and "Connect" otherwise. A tap reports the row's
 * position. With animate set, the rows fade in one after another as they are first shown. The
 * header colour tints the state text; a blank colour keeps the layout's.
 */
public final class TrackerAdapter extends RecyclerView.Adapter<TrackerAdapter.TrackerHolder> {
    private final Context context;
    private final List<ConnectedTracker> trackers;
    private final boolean animate;
    private final TrackerClickListener listener;
    private final String headerColor;

    public TrackerAdapter(Context context, List<ConnectedTracker> trackers, boolean animate, TrackerClickListener listener, String headerColor) {
        this.context = context;
        this.trackers = trackers;
        this.animate = animate;
        this.listener = listener;
        this.headerColor = headerColor;
    }

    @Override
    public TrackerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackerHolder(LayoutInflater.from(context).inflate(R.layout.item_tracker, parent, false));
    }

    @Override
    public void onBindViewHolder(final TrackerHolder holder, int position) {
        ConnectedTracker tracker = trackers.get(position);
        // Resource id 0 is never valid on Android, so 0 here means there is no drawable and the
        // logo URL is loaded instead.
        if (tracker.iconRes != 0) {
            holder.icon.setImageResource(tracker.iconRes);
        } else {
            Glide.with(context).load(tracker.logoUrl).into(holder.icon);
        }
        holder.name.setText(tracker.name);
        // The url field also encodes the link state. The text "false", in any case, means linked.
        // Any other value shows Connect. url must be non-null.
        boolean linked = tracker.url.equalsIgnoreCase("false");
        holder.state.setText(linked ? R.string.misc_connected : R.string.connect);
        // The colour is parsed only when it is non-blank. headerColor is fixed for the adapter, so
        // every row gets the same tint.
        if (headerColor != null && !headerColor.trim().equals("")) {
            holder.state.setTextColor(Color.parseColor(headerColor));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time. Taps on a row that is no longer placed are
                // dropped.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onTrackerClick(holder.getAdapterPosition());
                }
            }
        });
        if (animate) {
            holder.itemView.setAlpha(0f);
            // The delay grows by 150 ms per position, and each row fades over 300 ms. Row 0 starts
            // at once and row 3 after 450 ms. A row first bound while scrolling, such as position
            // 20, waits 3000 ms.
            holder.itemView.animate().alpha(1f).setStartDelay(150L * position).setDuration(300L).start();
        }
    }

    @Override
    public int getItemCount() {
        return trackers.size();
    }

    static final class TrackerHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView state;

        TrackerHolder(View itemView) {
            super(itemView);
            // Generic findViewById infers the view type, so no cast is needed.
            icon = itemView.findViewById(R.id.iv_tracker_icon);
            name = itemView.findViewById(R.id.tv_tracker_name);
            state = itemView.findViewById(R.id.tv_tracker_state);
        }
    }

    public interface TrackerClickListener {
        void onTrackerClick(int position);
    }
}
