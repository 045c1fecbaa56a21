package unnamed;

import activity.history.AnnouncementDetailActivity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

/**
 * Rows of the announcements list: image, title, date and the start of the text. Tapping a row
 * opens the announcement with its JSON row.
 */
public class AnnouncementAdapter extends EventRowAdapter {

    public AnnouncementAdapter(Context context, ArrayList<Event> announcements) {
        super(context, announcements, R.drawable.announcements_new);
    }

    @Override
    protected void bind(Event announcement, TextView title, TextView date, TextView detail) {
        title.setText(announcement.name);
        date.setText(CalendarRowFormat.day(announcement.start));
        // The description is HTML; the row shows its plain text.
        detail.setText(Html.fromHtml(announcement.description == null ? "" : announcement.description).toString().trim());
    }

    @Override
    protected Intent openIntent(Event announcement) {
        Intent intent = new Intent(context, AnnouncementDetailActivity.class);
        intent.putExtra("selected_announcement_json", announcement.json);
        return intent;
    }
}
