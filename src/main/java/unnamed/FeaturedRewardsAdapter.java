/*
 * Binds featured rewards from the list held by DashboardCardAdapter into its row holders. Each
 * reward's name goes to the title, and its image is fetched with Glide from the app's base URL
 * joined to the reward's display path. A tap launches the detail screen for that reward.
 */
package unnamed;

import activity.rewardz.RewardzDetailActivity;

import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.Glide;

import java.util.List;

import utils.AppController;

/**
 * The featured rewards card's row on the dashboard: each reward's image and name; a tap opens the
 * reward's detail.
 */
public final class FeaturedRewardsAdapter extends DashboardCardAdapter<RewardsProfile.FeaturedReward> {

    public FeaturedRewardsAdapter(Context context, List<RewardsProfile.FeaturedReward> rewards) {
        super(context, rewards);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RewardsProfile.FeaturedReward reward = getItem(position);
        holder.titleText.setText(reward.name);
        Glide.with(context).load(AppController.getInstance().getBaseUrl() + reward.display).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, RewardzDetailActivity.class);
            // The pk goes in as a String extra, so the detail screen has to read it as a String.
            intent.putExtra("pk", String.valueOf(reward.pk));
            context.startActivity(intent);
        });
    }
}
