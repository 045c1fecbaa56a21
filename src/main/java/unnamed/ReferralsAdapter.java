package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rewardz.knrewards.R;

/**
 * The referral card's row on the dashboard: one referral icon for each referral the user made.
 */
public final class ReferralsAdapter extends RecyclerView.Adapter<ReferralsAdapter.ViewHolder> {

    private final Context context;
    private final int count;

    /**
     * A null count (absent from the dashboard answer) shows no icons.
     */
    public ReferralsAdapter(Context context, Integer count) {
        this.context = context;
        this.count = count != null ? count : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dashboard_referral, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return count;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
