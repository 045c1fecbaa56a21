/*
 * Binds inbox notifications to swipeable rows. For each row it works out the read state, picks an
 * image from a fixed chain of fallbacks and sends taps to clickListener. Binding the last row
 * notifies endReachedListener. The owner shares state with it through the public fields: it can
 * replace items, add ids to readIds and set both listeners, and those changes show the next time
 * rows are bound.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.HashSet;

import utils.AppController;

/**
 * Rows of the notifications inbox. Unread rows (state "0" and not yet in readIds) are bold with a
 * dot. Each row's itemLayout is the layer that slides when the row is swiped away. Reaching the
 * last row asks endReachedListener for the next page.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    public interface OnNotificationClickListener {
        void onNotificationClick(int position);
    }

    /**
     * The list is used directly, not copied, so the owner must call a notify method after changing
     * it.
     */
    public ArrayList<NotificationItem> items;
    /** Ids marked read on the server since the list was loaded. */
    public HashSet<String> readIds = new HashSet<>();
    public OnNotificationClickListener clickListener;
    public OnEndReachedListener endReachedListener;

    private Context context;

    public NotificationAdapter(Context context, ArrayList<NotificationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.notification_row, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, int position) {
        NotificationItem item = items.get(position);
        holder.message.setText(item.message);
        holder.date.setText(item.created);

        // A row is bold only if the server sent state "0" and its id has not been added to
        // readIds. Adding an id and rebinding makes the row read without reloading the list.
        boolean unread = "0".equals(item.state) && !readIds.contains(item.id);
        holder.message.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        holder.unreadDot.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);

        // Images are tried in this order: the thumbnail, a relative path added to the base URL;
        // then image, loaded as given; then a built-in icon chosen by objectType. Any other type,
        // including null, gets the greetings icon.
        if (isSet(item.thumbnailImgUrl)) {
            Glide.with(context).load(AppController.getInstance().getBaseUrl() + item.thumbnailImgUrl).into(holder.image);
        } else if (isSet(item.image)) {
            Glide.with(context).load(item.image).into(holder.image);
        } else if ("Event".equals(item.objectType)) {
            holder.image.setImageResource(R.drawable.events_new);
        } else if ("Announcement".equals(item.objectType) || "None".equals(item.objectType) || "Survey".equals(item.objectType)) {
            holder.image.setImageResource(R.drawable.announcements_new);
        } else {
            holder.image.setImageResource(R.drawable.greetings_new);
        }

        // The listener is set on the sliding foreground layer, which is the part the user touches.
        // The position is read when the tap happens, so it stays correct after rows are removed.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && clickListener != null) {
                    clickListener.onNotificationClick(pos);
                }
            }
        });

        // This fires on every bind of the last row, including rebinds and scrolling back to it.
        // The listener must therefore ignore calls while a page is already loading.
        if (position == items.size() - 1 && endReachedListener != null) {
            endReachedListener.onEndReached();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** JSON null arrives as the text "null". */
    private static boolean isSet(String value) {
        // Null, blank and the literal text "null" all count as unset. For example "  " and "null"
        // fall through to the next image source.
        return value != null && !value.trim().equals("") && !value.equals("null");
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        /** The row's foreground, moved by SwipeCallback while the row is swiped. */
        public View itemLayout;
        ImageView image;
        TextView message;
        TextView date;
        View unreadDot;

        NotificationViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.notification_foreground);
            image = (ImageView) itemView.findViewById(R.id.iv_notification_image);
            message = (TextView) itemView.findViewById(R.id.tv_notification_message);
            date = (TextView) itemView.findViewById(R.id.tv_notification_date);
            unreadDot = itemView.findViewById(R.id.unread_dot);
        }
    }
}
