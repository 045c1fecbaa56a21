package unnamed;

import activity.history.BirthdayWishActivity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

/**
 * Rows of the greetings list: the colleague's photo and name, the kind of greeting (birthday or
 * work anniversary) and its day. Tapping a row opens the greeting card with its JSON row.
 */
public class GreetingAdapter extends EventRowAdapter {

    public GreetingAdapter(Context context, ArrayList<Event> greetings) {
        super(context, greetings, R.drawable.greetings_new);
    }

    @Override
    protected void bind(Event greeting, TextView title, TextView date, TextView detail) {
        title.setText(String.format("%s %s", greeting.firstName, greeting.lastName).trim());
        date.setText(CalendarRowFormat.day(greeting.date));
        detail.setText("Birthday".equals(greeting.type) ? R.string.greeting_birthday : R.string.greeting_anniversary);
    }

    @Override
    protected Intent openIntent(Event greeting) {
        Intent intent = new Intent(context, BirthdayWishActivity.class);
        intent.putExtra("selected_announcement_json", greeting.json);
        return intent;
    }
}
