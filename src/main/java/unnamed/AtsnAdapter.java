/*
 * Binds one dashboard row per entry of an AtsnData's list, showing the entry's name and value. Row
 * count and each row's content are read from that list every time, so the adapter follows the list
 * the card was built with.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rewardz.knrewards.R;

/**
 * The ATSN card's row on the dashboard: each entry of the period's data as its name and value.
 */
public final class AtsnAdapter extends RecyclerView.Adapter<AtsnAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so later changes to its data list appear after the adapter is
     * notified.
     */
    private final RewardsProfile.AtsnData atsnData;

    public AtsnAdapter(RewardsProfile.AtsnData atsnData) {
        this.atsnData = atsnData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_atsn, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows map one to one onto data in list order; data must be non-null here and in
        // getItemCount.
        AtsnEntry entry = atsnData.data.get(position);
        holder.nameText.setText(entry.name);
        // value is already text, shown exactly as the server sent it.
        holder.valueText.setText(entry.value);
    }

    @Override
    public int getItemCount() {
        return atsnData.data.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView valueText;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_atsn_name);
            valueText = (TextView) itemView.findViewById(R.id.tv_atsn_value);
        }
    }
}
