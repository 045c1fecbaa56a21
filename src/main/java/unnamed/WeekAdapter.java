package unnamed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The strip of the seven days of the shown week above the calendar lists; today is highlighted.
 */
public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.DayViewHolder> {

    private ArrayList<CalendarHelper> days;
    private String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());

    public WeekAdapter(ArrayList<CalendarHelper> days) {
        this.days = days;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_strip_item, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        CalendarHelper day = days.get(position);
        holder.title.setText(day.title);
        holder.subtitle.setText(day.subtitle);
        if (today.equals(day.date)) {
            holder.itemView.setBackgroundResource(R.drawable.viewall);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return days == null ? 0 : days.size();
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;

        DayViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_strip_title);
            subtitle = (TextView) itemView.findViewById(R.id.tv_strip_subtitle);
        }
    }
}
