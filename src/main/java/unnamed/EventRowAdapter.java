package unnamed;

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
 * A calendar_event_row list over Event rows: image, title, date and detail. The row's thumbnail is
 * loaded from the image base URL, or the subclass's placeholder is shown when it has none; tapping
 * a row starts the Intent the subclass makes for it. Subclasses fill in the three texts.
 */
public abstract class EventRowAdapter extends BaseAdapter {

    protected final Context context;
    private final ArrayList<Event> rows;
    private final LayoutInflater inflater;
    private final int placeholder;

    protected EventRowAdapter(Context context, ArrayList<Event> rows, int placeholder) {
        this.context = context;
        this.rows = rows;
        this.inflater = LayoutInflater.from(context);
        this.placeholder = placeholder;
    }

    /** Fills the row's title, date and detail texts from the row. */
    protected abstract void bind(Event row, TextView title, TextView date, TextView detail);

    /** The screen a tap on the row opens. */
    protected abstract Intent openIntent(Event row);

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Event getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rows.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.calendar_event_row, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_row_image);
        TextView title = (TextView) view.findViewById(R.id.tv_row_title);
        TextView date = (TextView) view.findViewById(R.id.tv_row_date);
        TextView detail = (TextView) view.findViewById(R.id.tv_row_detail);

        final Event row = rows.get(position);
        bind(row, title, date, detail);
        if (row.thumbnail != null && !row.thumbnail.equals("") && !row.thumbnail.equals("null")) {
            Glide.with(context).load(AppController.getInstance().getImageBaseUrl() + row.thumbnail).into(image);
        } else {
            image.setImageResource(placeholder);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(openIntent(row));
            }
        });
        return view;
    }
}
