/*
 * Binds CalendarHelper days into MonthAdapter's view holder and strip layout. The day whose date
 * string equals today's date, in server format, gets the highlight background.
 */
package unnamed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * The strip of the seven days of the shown week above the calendar lists, in the month strip's
 * rows; today is highlighted.
 */
public class WeekAdapter extends RecyclerView.Adapter<MonthAdapter.MonthViewHolder> {

    private ArrayList<CalendarHelper> days;
    /**
     * This is fixed when the adapter is created. The highlight compares against that day, not the
     * clock at bind time.
     */
    private String today = CalendarHelper.getServerDateFormat().format(new Date());

    public WeekAdapter(ArrayList<CalendarHelper> days) {
        this.days = days;
    }

    @Override
    public MonthAdapter.MonthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_strip_item, parent, false);
        return new MonthAdapter.MonthViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MonthAdapter.MonthViewHolder holder, int position) {
        CalendarHelper day = days.get(position);
        holder.title.setText(day.title);
        holder.subtitle.setText(day.subtitle);
        // Calling equals on today means a null day.date simply doesn't match. Both strings must
        // use the server date format to compare equal.
        if (today.equals(day.date)) {
            holder.itemView.setBackgroundResource(R.drawable.viewall);
        } else {
            // The transparent reset clears a highlight left on a recycled view.
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return days == null ? 0 : days.size();
    }
}
