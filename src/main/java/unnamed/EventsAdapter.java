package unnamed;

import activity.event.EventDetailActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rewardz.knrewards.R;

import java.util.List;

import utils.AppController;

/**
 * The events card's row on the dashboard: each event's thumbnail and name; a tap opens the event's
 * detail.
 */
public final class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

    private final Context context;
    private final List<RewardsProfile.Event> events;

    public EventsAdapter(Context context, List<RewardsProfile.Event> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dashboard_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RewardsProfile.Event event = events.get(position);
        holder.titleText.setText(event.name);
        Glide.with(context).load(AppController.getInstance().getImageBaseUrl() + event.thumbnail)
                .apply(new RequestOptions().placeholder(R.drawable.events_layers_new)).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, EventDetailActivity.class);
            intent.putExtra("id", String.valueOf(event.id));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView titleText;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_card_image);
            titleText = (TextView) itemView.findViewById(R.id.tv_card_title);
        }
    }
}
