/*
 * Shows strengths as icon-and-name rows with single selection. selectedPosition holds the tapped
 * row, and onBindViewHolder styles that row with the theme colour and a selected background and
 * every other row in dark grey on transparent. A tap updates selectedPosition, rebinds all rows
 * and only then calls itemClickListener. loadIcon is static and needs no adapter instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.util.List;

import utils.AppController;

/**
 * The strengths a user can be appreciated for, as a row of icons with names. The tapped strength
 * is marked in the theme colour and itemClickListener is told its position.
 */
public class StrengthsAdapter extends RecyclerView.Adapter<StrengthsAdapter.StrengthViewHolder> {

    /** Told the position of a tapped strength (the AdapterView argument is null). */
    public AdapterView.OnItemClickListener itemClickListener;

    private Context context;
    private List<AppreciationSummary.Strength> strengths;
    /**
     * A value of -1 means no row is selected, so every row starts unselected.
     */
    private int selectedPosition = -1;

    public StrengthsAdapter(Context context, List<AppreciationSummary.Strength> strengths) {
        this.context = context;
        this.strengths = strengths;
    }

    @Override
    public StrengthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_appreciate_strength, parent, false);
        return new StrengthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StrengthViewHolder holder, int position) {
        AppreciationSummary.Strength strength = strengths.get(position);
        holder.name.setText(strength.name);
        loadIcon(context, strength.icon, holder.icon);
        // Both branches set the text colour and the background because a recycled view may still
        // carry the selected style from another position.
        if (position == selectedPosition) {
            String themeColor = AppSettings.getInstance(context).getThemeColor();
            // A blank theme colour falls back to black.
            holder.name.setTextColor(themeColor.trim().equals("") ? Color.BLACK : Color.parseColor(themeColor));
            holder.itemView.setBackgroundResource(R.drawable.selected_strength_background);
        } else {
            holder.name.setTextColor(Color.DKGRAY);
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from bind time, because the
                // bound position can be stale after the list changes. NO_POSITION means the row is
                // no longer placed, and the tap is ignored.
                int tapped = holder.getAdapterPosition();
                if (tapped == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = tapped;
                // A full refresh rebinds both the previously selected row and the new one, so only
                // one row looks selected.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    // The id argument repeats the position.
                    itemClickListener.onItemClick(null, v, tapped, tapped);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return strengths == null ? 0 : strengths.size();
    }

    /** A strength's icon, by its path on the server or its full URL; none shows the default icon. */
    static void loadIcon(Context context, String icon, ImageView view) {
        if (icon != null && !icon.trim().equals("")) {
            // A value starting with "http" (which includes "https") is loaded as is. Any other
            // value, such as "/media/a.png", is prefixed with the base URL.
            Glide.with(context).load(icon.startsWith("http") ? icon : AppController.getInstance().getBaseUrl() + icon).into(view);
        } else {
            view.setImageResource(R.drawable.default_strength);
        }
    }

    static class StrengthViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        StrengthViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_strength_icon);
            name = (TextView) itemView.findViewById(R.id.tv_strength_name);
        }
    }
}
