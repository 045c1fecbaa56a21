/*
 * Binds each UserProfile.Strength to a recycled row of icon, name and count, and sends taps back
 * through the hosting Context, which must implement OnStrengthClickListener. Whether counts are
 * hidden is fixed once in the constructor and read on every bind, so all rows of one adapter
 * behave alike. Each bind sets both the count's visibility and the click listener, because a
 * recycled holder still carries whatever an earlier bind set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.List;

/**
 * The strengths on a profile: icon, name and how many appreciations the user received for each.
 * A tap tells the context (an OnStrengthClickListener) which strength to show the appreciations
 * of. On another user's profile whose appreciations are hidden, the counts are not shown and the
 * rows don't react.
 */
public class ProfileStrengthAdapter extends RecyclerView.Adapter<ProfileStrengthAdapter.StrengthViewHolder> {

    public interface OnStrengthClickListener {
        void onStrengthClicked(int pk, String name);
    }

    private Context context;
    private List<UserProfile.Strength> strengths;
    private String themeColor;
    private boolean appreciationsHidden;

    public ProfileStrengthAdapter(Context context, List<UserProfile.Strength> strengths, String themeColor,
                                  boolean hideAppreciation, boolean showOtherUser) {
        this.context = context;
        this.strengths = strengths;
        this.themeColor = themeColor;
        // Counts are hidden only when both flags hold: with hideAppreciation true and
        // showOtherUser false (the user's own profile), counts still show and rows stay tappable.
        this.appreciationsHidden = hideAppreciation && showOtherUser;
    }

    @Override
    public StrengthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_profile_strength, parent, false);
        return new StrengthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StrengthViewHolder holder, int position) {
        final UserProfile.Strength strength = strengths.get(position);
        holder.name.setText(strength.name);
        StrengthsAdapter.loadIcon(context, strength.icon, holder.icon);
        if (appreciationsHidden) {
            holder.count.setVisibility(View.GONE);
            // Null removes any listener left on a recycled row, so taps do nothing.
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Visibility is set back explicitly because the holder may come from a row bound while
        // hidden.
        holder.count.setVisibility(View.VISIBLE);
        holder.count.setText(String.valueOf(strength.count));
        // Blank or null keeps the layout's colour; any other value goes to Color.parseColor, which
        // throws IllegalArgumentException if it can't parse it.
        if (themeColor != null && !themeColor.trim().equals("")) {
            holder.count.setTextColor(Color.parseColor(themeColor));
        }
        // The cast runs only when a row is tapped, so a Context that is not an
        // OnStrengthClickListener fails with ClassCastException then, not at construction.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnStrengthClickListener) context).onStrengthClicked(strength.pk, strength.name);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads it.
        return strengths == null ? 0 : strengths.size();
    }

    static class StrengthViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;

        StrengthViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per inflated row and reused on every bind.
            icon = (ImageView) itemView.findViewById(R.id.iv_strength_icon);
            name = (TextView) itemView.findViewById(R.id.tv_strength_name);
            count = (TextView) itemView.findViewById(R.id.tv_strength_count);
        }
    }
}
