package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

/**
 * Rows of the sub-category filter: the label, with a tick on the row at selectedPosition. The
 * caller sets selectedPosition and calls notifyDataSetChanged to move the tick.
 */
public final class FilterAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> labels;
    public int selectedPosition = 0;

    public FilterAdapter(Context context, ArrayList<String> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public String getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        }
        TextView label = (TextView) convertView.findViewById(R.id.tv_filter_label);
        ImageView tick = (ImageView) convertView.findViewById(R.id.iv_filter_selected);
        label.setText(labels.get(position));
        tick.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
