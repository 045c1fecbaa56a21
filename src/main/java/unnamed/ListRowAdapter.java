package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list over an ArrayList with one row layout: the item at a position is the list's, its id is
 * the position, and a row is inflated from the layout when there is none to reuse. Subclasses fill
 * a row in bind.
 */
public abstract class ListRowAdapter<T> extends BaseAdapter {

    protected final Context context;
    private final ArrayList<T> items;
    private final int layout;

    protected ListRowAdapter(Context context, ArrayList<T> items, int layout) {
        this.context = context;
        this.items = items;
        this.layout = layout;
    }

    /** Fills the row view with the item at position. */
    protected abstract void bind(T item, View view, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        bind(items.get(position), convertView, position);
        return convertView;
    }
}
