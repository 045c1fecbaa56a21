package unnamed;

import activity.history.AnnouncementDetailActivity;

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
 * Rows of the announcements list: image, title, date and the start of the text. Tapping a row
 * opens the announcement with its JSON row.
 */
public class AnnouncementAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Event> announcements;
    private LayoutInflater inflater;

    public AnnouncementAdapter(Context context, ArrayList<Event> announcements) {
        this.context = context;
        this.announcements = announcements;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return announcements.size();
    }

    @Override
    public Event getItem(int position) {
        return announcements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return announcements.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.calendar_event_row, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_row_image);
        TextView title = (TextView) view.findViewById(R.id.tv_row_title);
        TextView date = (TextView) view.findViewById(R.id.tv_row_date);
        TextView detail = (TextView) view.findViewById(R.id.tv_row_detail);

        final Event announcement = announcements.get(position);
        title.setText(announcement.name);
        date.setText(CalendarRowFormat.day(announcement.start));
        // The description is HTML; the row shows its plain text.
        detail.setText(Html.fromHtml(announcement.description == null ? "" : announcement.description).toString().trim());
        if (announcement.thumbnail != null && !announcement.thumbnail.equals("") && !announcement.thumbnail.equals("null")) {
            Glide.with(context).load(AppController.getInstance().getImageBaseUrl() + announcement.thumbnail).into(image);
        } else {
            image.setImageResource(R.drawable.announcements_new);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AnnouncementDetailActivity.class);
                intent.putExtra("selected_announcement_json", announcement.json);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
