package unnamed;

import activity.event.EventDetailActivity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

/**
 * Rows of the events list: image, name, when and where. Tapping a row opens the event's detail
 * screen with its id.
 */
public class EventAdapter extends EventRowAdapter {

    public EventAdapter(Context context, ArrayList<Event> events) {
        super(context, events, R.drawable.events_new);
    }

    @Override
    protected void bind(Event event, TextView title, TextView date, TextView detail) {
        title.setText(event.name);
        date.setText(CalendarRowFormat.dateRange(event.start, event.end));
        detail.setText(Html.fromHtml(event.address == null ? "" : event.address).toString());
    }

    @Override
    protected Intent openIntent(Event event) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("id", String.valueOf(event.id));
        return intent;
    }
}
