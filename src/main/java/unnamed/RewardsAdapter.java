/*
 * Binds each Reward to a recycled row and starts RewardzDetailActivity when a row is tapped. The
 * row's look comes from two sources. The reward itself gives name, description, image, featured
 * mark and whether it is faded. The adapter-wide rewardType and headerColor decide whether points
 * show and in what colour. The coordinates and nearBy flag go into every tap's intent, whatever
 * list the row belongs to. Each bind sets visibility and alpha both ways because holders are
 * reused.
 */
package unnamed;

import activity.rewardz.RewardzDetailActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.util.ArrayList;

import utils.AppController;

/**
 * Rows of a rewards list: thumbnail, name, description, the points for "point" rewards and a mark
 * for featured ones; a reward that can't be redeemed is shown faded. A tap opens the reward's
 * detail screen, and rows of the nearby list pass the coordinates on to it.
 */
public final class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.RewardViewHolder> {

    private final Context context;
    private final ArrayList<Reward> rewards;
    /**
     * A Color.parseColor string, or "" to keep the layout's colours.
     */
    private final String headerColor;
    /**
     * Sent with every tap, even when nearBy is false.
     */
    private final double latitude;
    private final double longitude;
    private final boolean nearBy;
    private final String rewardType;

    public RewardsAdapter(Context context, ArrayList<Reward> rewards, String headerColor,
                          double latitude, double longitude, boolean nearBy, String rewardType) {
        this.context = context;
        this.rewards = rewards;
        this.headerColor = headerColor;
        this.latitude = latitude;
        this.longitude = longitude;
        this.nearBy = nearBy;
        this.rewardType = rewardType;
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context; Glide and the intent use the stored context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward, parent, false);
        return new RewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        final Reward reward = rewards.get(position);
        // The name may contain HTML; fromHtml decodes it, so "A &amp; B" shows as "A & B".
        holder.name.setText(Html.fromHtml(reward.name));
        // Converted to a plain string and stripped of line breaks: "a<br>b" becomes "a\nb" from
        // fromHtml, then "ab".
        holder.description.setText(Html.fromHtml(reward.description).toString().replace("\n", ""));
        // The base URL and the relative image path are joined as they are, with no separator
        // added.
        Glide.with(context).load(AppController.getInstance().getBaseUrl() + reward.image).into(holder.thumbnail);

        // Constant first, so a null rewardType hides the points instead of throwing.
        if ("point".equals(rewardType)) {
            holder.points.setVisibility(View.VISIBLE);
            // Points string followed by the pts resource, e.g. "250" gives "250 " plus that text.
            holder.points.setText(String.format("%s %s", reward.points, context.getString(R.string.pts)));
            // Blank or null keeps the layout's colour; any other value goes to Color.parseColor,
            // which throws on an unparseable string.
            if (headerColor != null && !headerColor.trim().equals("")) {
                holder.points.setTextColor(Color.parseColor(headerColor));
            }
        } else {
            holder.points.setVisibility(View.GONE);
        }
        holder.featured.setVisibility(reward.isFeatured ? View.VISIBLE : View.GONE);
        // Alpha is set on every bind, so a reused row faded for one reward is restored to 1 for a
        // redeemable one.
        holder.itemView.setAlpha(reward.redeemable ? 1f : 0.5f);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the reward's pk plus the list's nearBy flag and
                // coordinates.
                Intent intent = new Intent(context, RewardzDetailActivity.class);
                intent.putExtra("pk", reward.pk);
                intent.putExtra("near_by_rewards", nearBy);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list.
        return rewards.size();
    }

    static final class RewardViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final TextView description;
        final TextView points;
        final TextView featured;

        RewardViewHolder(View itemView) {
            super(itemView);
            // Looked up once per inflated row and reused on each bind.
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_reward_thumbnail);
            name = (TextView) itemView.findViewById(R.id.tv_reward_name);
            description = (TextView) itemView.findViewById(R.id.tv_reward_description);
            points = (TextView) itemView.findViewById(R.id.tv_reward_points);
            featured = (TextView) itemView.findViewById(R.id.tv_reward_featured);
        }
    }
}
