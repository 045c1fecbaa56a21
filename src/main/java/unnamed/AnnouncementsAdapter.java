package unnamed;

import android.content.Context;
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
 * The announcements card's row on the dashboard: each announcement's image and name.
 */
public final class AnnouncementsAdapter extends RecyclerView.Adapter<AnnouncementsAdapter.ViewHolder> {

    private final Context context;
    private final List<RewardsProfile.Announcement> announcements;

    public AnnouncementsAdapter(Context context, List<RewardsProfile.Announcement> announcements) {
        this.context = context;
        this.announcements = announcements;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dashboard_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RewardsProfile.Announcement announcement = announcements.get(position);
        holder.titleText.setText(announcement.name);
        Glide.with(context).load(AppController.getInstance().getImageBaseUrl() + announcement.display)
                .apply(new RequestOptions().placeholder(R.drawable.announcements_new)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return announcements.size();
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
