/*
 * Binds one dashboard row per campaign: the title, the start and end dates, and the quantity sold
 * against the target as text and as a progress bar. The list is kept by reference, so the row
 * count and contents follow it. Null numbers are read as zero before reaching the text and bar.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.List;

/**
 * The campaign tracker card's row on the dashboard: each sales campaign's title, its dates, and
 * the quantity sold against its target.
 */
public final class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.ViewHolder> {

    /**
     * Not copied. Changes to this list show once the adapter is notified.
     */
    private final List<RewardsProfile.Campaign> campaigns;

    public CampaignAdapter(List<RewardsProfile.Campaign> campaigns) {
        this.campaigns = campaigns;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_campaign, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RewardsProfile.Campaign campaign = campaigns.get(position);
        holder.titleText.setText(campaign.title);
        // The dates appear exactly as received, joined by " - "; a null date prints "null" through
        // %s.
        holder.datesText.setText(String.format("%s - %s", campaign.startDate, campaign.endDate));
        // A missing quantity or target counts as 0.
        int sold = campaign.soldQuantity != null ? campaign.soldQuantity : 0;
        int target = campaign.target != null ? campaign.target : 0;
        // For example, sold 40 and target 100 show "40 / 100".
        holder.progressText.setText(String.format("%s / %s", sold, target));
        // Max is set before progress because ProgressBar clamps progress to 0..max. On a reused
        // holder, progress 150 against a new target 200 would otherwise be clipped by the previous
        // row's smaller max. Sold above target fills the bar, and a target of 0 keeps it empty.
        holder.progressBar.setMax(target);
        holder.progressBar.setProgress(sold);
    }

    @Override
    public int getItemCount() {
        // One row per campaign, so an empty list shows no rows.
        return campaigns.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView datesText;
        final TextView progressText;
        final ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_campaign_title);
            datesText = (TextView) itemView.findViewById(R.id.tv_campaign_dates);
            progressText = (TextView) itemView.findViewById(R.id.tv_campaign_progress);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_campaign);
        }
    }
}
