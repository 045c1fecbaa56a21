// Stand-in for the AStickyHeader library's SimpleSectionedListAdapter (dev.dworks.libs:astickyheader), which
// no registry here serves. It wraps a ListAdapter and really inserts one header row (inflated from the given
// layout, its title set on the given TextView id) before the item at each section's first position; a section
// whose first position equals the item count gets its header after the last item. Only the members the app
// calls are here, plus the ListAdapter methods a ListView needs.
package dev.dworks.libs.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SimpleSectionedListAdapter extends BaseAdapter {

    /** One header: shown before the wrapped adapter's item at firstPosition. */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private final ListAdapter baseAdapter;
    private final LayoutInflater inflater;
    private final int sectionResourceId;
    private final int textResourceId;
    private Section[] sections = new Section[0];

    public SimpleSectionedListAdapter(Context context, BaseAdapter baseAdapter, int sectionResourceId, int textResourceId) {
        this.baseAdapter = baseAdapter;
        this.inflater = LayoutInflater.from(context);
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Sections are ordered by first position (sections with the same position keep their given order);
     * each header takes the row just before its first item, so later rows shift down by one per header.
     */
    public void setSections(Section[] newSections) {
        Section[] sorted = newSections.clone();
        Arrays.sort(sorted, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return Integer.compare(a.firstPosition, b.firstPosition);
            }
        });
        for (int i = 0; i < sorted.length; i++) {
            sorted[i].sectionedPosition = sorted[i].firstPosition + i;
        }
        sections = sorted;
        notifyDataSetChanged();
    }

    /** The wrapped adapter's position for this row; every caller has made sure it is no header row. */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (Section section : sections) {
            if (section.sectionedPosition > sectionedPosition) {
                break;
            }
            offset--;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return sectionAt(position) != null;
    }

    private Section sectionAt(int position) {
        for (Section section : sections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return baseAdapter.getCount() + sections.length;
    }

    @Override
    public Object getItem(int position) {
        Section section = sectionAt(position);
        return section != null ? section : baseAdapter.getItem(sectionedPositionToPosition(position));
    }

    @Override
    public long getItemId(int position) {
        Section section = sectionAt(position);
        // Header ids are negative so they never clash with the wrapped adapter's ids.
        return section != null ? -1 - section.sectionedPosition : baseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return baseAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? baseAdapter.getViewTypeCount()
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position));
    }

    @Override
    public boolean hasStableIds() {
        return baseAdapter.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeaderPosition(position) && baseAdapter.isEnabled(sectionedPositionToPosition(position));
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Section section = sectionAt(position);
        if (section == null) {
            return baseAdapter.getView(sectionedPositionToPosition(position), convertView, parent);
        }
        View view = convertView != null ? convertView : inflater.inflate(sectionResourceId, parent, false);
        TextView title = (TextView) view.findViewById(textResourceId);
        title.setText(section.title);
        return view;
    }
}
