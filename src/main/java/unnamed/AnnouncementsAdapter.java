/*
 * Binds the dashboard announcements card: each row shows one announcement's name and loads its
 * image with Glide from the app's image base URL plus the item's display path.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rewardz.knrewards.R;

import java.util.List;

import utils.AppController;

/**
 * The announcements card's row on the dashboard: each announcement's image and name.
 */
public final class AnnouncementsAdapter extends DashboardCardAdapter<RewardsProfile.Announcement> {

    public AnnouncementsAdapter(Context context, List<RewardsProfile.Announcement> announcements) {
        super(context, announcements);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RewardsProfile.Announcement announcement = getItem(position);
        holder.titleText.setText(announcement.name);
        // The display path is appended to the base URL with no separator added, and the
        // placeholder drawable shows until Glide has the image.
        Glide.with(context).load(AppController.getInstance().getImageBaseUrl() + announcement.display)
                .apply(new RequestOptions().placeholder(R.drawable.announcements_new)).into(holder.image);
    }
}
