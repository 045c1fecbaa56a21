/*
 * Shows a horizontal strip of months and keeps one of them highlighted. Each CalendarHelper
 * supplies a tile's title and subtitle, plus the date that is reported when the tile is tapped. A
 * tap updates selectedPosition, redraws the whole strip and then calls the listener, so the new
 * highlight is already applied when the listener runs. The owner can also move the highlight with
 * setSelectedPosition without triggering the listener.
 */
package unnamed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

/**
 * The strip of months above the calendar lists. The selected month is highlighted; tapping a
 * month selects it and hands its date (yyyy-MM-dd) to the listener.
 */
public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder> {

    private ArrayList<CalendarHelper> months;
    private SelectionListener listener;
    /**
     * -1 matches no adapter position, so no tile is highlighted until a position is selected.
     */
    private int selectedPosition = -1;

    public MonthAdapter(ArrayList<CalendarHelper> months, SelectionListener listener) {
        this.months = months;
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every tile, which clears the old highlight and draws the new
     * one in a single pass.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_strip_item, parent, false);
        return new MonthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MonthViewHolder holder, int position) {
        CalendarHelper month = months.get(position);
        holder.title.setText(month.title);
        holder.subtitle.setText(month.subtitle);
        // A recycled holder may still carry the highlight drawable from another month, so both
        // branches set a background.
        if (position == selectedPosition) {
            holder.itemView.setBackgroundResource(R.drawable.viewall);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens instead of being captured at bind
                // time, because the holder may have been rebound or moved since. NO_POSITION means
                // the item is being removed or is waiting for a layout pass.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                setSelectedPosition(pos);
                // A null listener still lets a tap move the highlight; it just reports no date.
                if (listener != null) {
                    listener.onSelected(months.get(pos).date);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the strip shows no tiles instead of failing.
        return months == null ? 0 : months.size();
    }

    static class MonthViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;

        MonthViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_strip_title);
            subtitle = (TextView) itemView.findViewById(R.id.tv_strip_subtitle);
        }
    }
}
