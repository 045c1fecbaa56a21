/*
 * Base for the dashboard's horizontal card rows. It owns the item list, the item count and the
 * inflation of item_dashboard_card views. Each subclass only implements onBindViewHolder, reading
 * its item through getItem and filling the holder's image and title.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.List;

/**
 * A dashboard card's row: an item_dashboard_card (image and title) for each item of the list.
 * Subclasses bind an item to its holder in onBindViewHolder.
 */
public abstract class DashboardCardAdapter<T> extends RecyclerView.Adapter<DashboardCardAdapter.ViewHolder> {

    /**
     * Protected so that subclasses can load images and start activities with it; it is also used
     * here to inflate the card layout.
     */
    protected final Context context;
    private final List<T> items;

    protected DashboardCardAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Position must lie between 0 and getItemCount() - 1, or List.get throws.
     */
    protected T getItem(int position) {
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dashboard_card, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fields are package-visible, so subclasses in this package can set the image and title
     * directly.
     */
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
