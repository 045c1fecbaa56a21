package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.rewardz.knrewards.R;

import java.util.List;

/**
 * Rows of the leaderboard's point-category filter, in a single-choice list whose choice state
 * checks the rows. Tapping a row checks it there and reports the category's id (-1 for "All")
 * and name to the listener.
 */
public final class CategoryFilterAdapter extends BaseAdapter {

    /**
     * Hears the category the user picked: its id (not its row) and its name.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(int position, String name);
    }

    private final List<FilterCategory> categories;
    private final OnCategorySelectedListener listener;

    public CategoryFilterAdapter(List<FilterCategory> categories, OnCategorySelectedListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public FilterCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categories.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter_category, parent, false);
        }
        final FilterCategory category = categories.get(position);
        CheckedTextView nameView = (CheckedTextView) convertView.findViewById(R.id.tv_category_name);
        nameView.setText(category.name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).setItemChecked(position, true);
                listener.onCategorySelected(category.id, category.name);
            }
        });
        return convertView;
    }
}
