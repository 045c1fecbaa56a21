package unnamed;

import activity.event.EventDetailActivity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.util.ArrayList;

import utils.AppController;

/**
 * Rows of the events list: image, name, when and where. Tapping a row opens the event's detail
 * screen with its id.
 */
public class EventAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Event> events;
    private LayoutInflater inflater;

    public EventAdapter(Context context, ArrayList<Event> events) {
        this.context = context;
        this.events = events;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Event getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return events.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.calendar_event_row, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_row_image);
        TextView title = (TextView) view.findViewById(R.id.tv_row_title);
        TextView date = (TextView) view.findViewById(R.id.tv_row_date);
        TextView detail = (TextView) view.findViewById(R.id.tv_row_detail);

        final Event event = events.get(position);
        title.setText(event.name);
        date.setText(CalendarRowFormat.dateRange(event.start, event.end));
        detail.setText(Html.fromHtml(event.address == null ? "" : event.address).toString());
        if (event.thumbnail != null && !event.thumbnail.equals("") && !event.thumbnail.equals("null")) {
            Glide.with(context).load(AppController.getInstance().getImageBaseUrl() + event.thumbnail).into(image);
        } else {
            image.setImageResource(R.drawable.events_new);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("id", String.valueOf(event.id));
                context.startActivity(intent);
            }
        });
        return view;
    }
}
