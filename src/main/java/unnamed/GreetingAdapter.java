package unnamed;

import activity.history.BirthdayWishActivity;

import android.content.Context;
import android.content.Intent;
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
 * Rows of the greetings list: the colleague's photo and name, the kind of greeting (birthday or
 * work anniversary) and its day. Tapping a row opens the greeting card with its JSON row.
 */
public class GreetingAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Event> greetings;
    private LayoutInflater inflater;

    public GreetingAdapter(Context context, ArrayList<Event> greetings) {
        this.context = context;
        this.greetings = greetings;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return greetings.size();
    }

    @Override
    public Event getItem(int position) {
        return greetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return greetings.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.calendar_event_row, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_row_image);
        TextView title = (TextView) view.findViewById(R.id.tv_row_title);
        TextView date = (TextView) view.findViewById(R.id.tv_row_date);
        TextView detail = (TextView) view.findViewById(R.id.tv_row_detail);

        final Event greeting = greetings.get(position);
        title.setText(String.format("%s %s", greeting.firstName, greeting.lastName).trim());
        date.setText(CalendarRowFormat.day(greeting.date));
        detail.setText("Birthday".equals(greeting.type) ? R.string.greeting_birthday : R.string.greeting_anniversary);
        if (greeting.thumbnail != null && !greeting.thumbnail.equals("") && !greeting.thumbnail.equals("null")) {
            Glide.with(context).load(AppController.getInstance().getImageBaseUrl() + greeting.thumbnail).into(image);
        } else {
            image.setImageResource(R.drawable.greetings_new);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BirthdayWishActivity.class);
                intent.putExtra("selected_announcement_json", greeting.json);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
