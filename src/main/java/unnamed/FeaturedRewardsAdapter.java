package unnamed;

import activity.rewardz.RewardzDetailActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.util.List;

import utils.AppController;

/**
 * The featured rewards card's row on the dashboard: each reward's image and name; a tap opens the
 * reward's detail.
 */
public final class FeaturedRewardsAdapter extends RecyclerView.Adapter<FeaturedRewardsAdapter.ViewHolder> {

    private final Context context;
    private final List<RewardsProfile.FeaturedReward> rewards;

    public FeaturedRewardsAdapter(Context context, List<RewardsProfile.FeaturedReward> rewards) {
        this.context = context;
        this.rewards = rewards;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dashboard_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RewardsProfile.FeaturedReward reward = rewards.get(position);
        holder.titleText.setText(reward.name);
        Glide.with(context).load(AppController.getInstance().getBaseUrl() + reward.display).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, RewardzDetailActivity.class);
            intent.putExtra("pk", String.valueOf(reward.pk));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return rewards.size();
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
