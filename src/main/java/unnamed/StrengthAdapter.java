/*
 * Lists strength items by name and passes a tap to the hosting context. The context is cast to
 * OnStrengthSelectedListener only when a row is clicked, not at construction, so the context has
 * to implement that interface before any tap arrives.
 */
package unnamed;

import activity.appreciate.StrengthFilterActivity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.List;

/**
 * The strengths to filter appreciations by, one name a row. A tap tells the context (an
 * OnStrengthSelectedListener) the strength's id and name.
 */
public class StrengthAdapter extends RecyclerView.Adapter<StrengthAdapter.StrengthViewHolder> {

    public interface OnStrengthSelectedListener {
        void onStrengthSelected(int pk, String name);
    }

    private Context context;
    private List<StrengthFilterActivity.StrengthItem> strengths;

    public StrengthAdapter(Context context, List<StrengthFilterActivity.StrengthItem> strengths) {
        this.context = context;
        this.strengths = strengths;
    }

    @Override
    public StrengthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_strength_filter, parent, false);
        return new StrengthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StrengthViewHolder holder, int position) {
        final StrengthFilterActivity.StrengthItem strength = strengths.get(position);
        holder.name.setText(strength.name);
        // The listener captures this row's item and is replaced on every bind. A recycled view
        // therefore reports the strength it currently shows, not one it showed earlier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnStrengthSelectedListener) context).onStrengthSelected(strength.id, strength.name);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before the data arrives.
        return strengths == null ? 0 : strengths.size();
    }

    static class StrengthViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        StrengthViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_strength_name);
        }
    }
}
