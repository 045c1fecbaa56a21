package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

/**
 * Rows of the sub-category filter: the label, with a tick on the row at selectedPosition. The
 * caller sets selectedPosition and calls notifyDataSetChanged to move the tick.
 */
public final class FilterAdapter extends ListRowAdapter<String> {

    public int selectedPosition = 0;

    public FilterAdapter(Context context, ArrayList<String> labels) {
        super(context, labels, R.layout.item_filter);
    }

    @Override
    protected void bind(String item, View view, int position) {
        TextView label = (TextView) view.findViewById(R.id.tv_filter_label);
        ImageView tick = (ImageView) view.findViewById(R.id.iv_filter_selected);
        label.setText(item);
        tick.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
    }
}
