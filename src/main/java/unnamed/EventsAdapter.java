/*
 * Binds the dashboard's events card. Each card shows an event's name and its thumbnail, loaded
 * from the image base URL, and a tap opens the event's detail screen.
 */
package unnamed;

import activity.event.EventDetailActivity;

import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rewardz.knrewards.R;

import java.util.List;

import utils.AppController;

/**
 * The events card's row on the dashboard: each event's thumbnail and name; a tap opens the event's
 * detail.
 */
public final class EventsAdapter extends DashboardCardAdapter<RewardsProfile.Event> {

    public EventsAdapter(Context context, List<RewardsProfile.Event> events) {
        super(context, events);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RewardsProfile.Event event = getItem(position);
        holder.titleText.setText(event.name);
        // thumbnail is a path appended to the image base URL; the placeholder drawable shows until
        // the image loads.
        Glide.with(context).load(AppController.getInstance().getImageBaseUrl() + event.thumbnail)
                .apply(new RequestOptions().placeholder(R.drawable.events_layers_new)).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, EventDetailActivity.class);
            // The detail screen gets the id as a String extra under "id", not as an int.
            intent.putExtra("id", String.valueOf(event.id));
            context.startActivity(intent);
        });
    }
}
