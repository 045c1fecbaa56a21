/*
 * Binds a list of ready-made step strings to rows and pairs each row position with a fixed label.
 * Position 0 gets the today label and position 1 the average label, so the order of the list
 * decides which value sits next to which label.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

/**
 * The steps card's row on the dashboard: today's steps, then the daily average, in the order
 * the dashboard passes them.
 */
public final class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.ViewHolder> {

    /**
     * This array is indexed by row position, so the list passed in may hold at most two entries.
     */
    private static final int[] LABELS = {R.string.main_steps_today, R.string.main_steps_average};
    private final Context context;
    private final ArrayList<String> steps;

    public StepsAdapter(Context context, ArrayList<String> steps) {
        this.context = context;
        this.steps = steps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dashboard_steps, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The value is shown exactly as given. No number formatting is done here.
        holder.valueText.setText(steps.get(position));
        holder.labelText.setText(LABELS[position]);
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView valueText;
        final TextView labelText;

        ViewHolder(View itemView) {
            super(itemView);
            valueText = (TextView) itemView.findViewById(R.id.tv_steps_value);
            labelText = (TextView) itemView.findViewById(R.id.tv_steps_label);
        }
    }
}
