/*
 * Turns the greeting kinds in options into rows. Each position's string picks the birthday or
 * anniversary list from greetings, and that list's size and first entry's thumbnail fill the row.
 * The matching isBirthdayUser or isAnniversaryUser flag then chooses the wording built in message.
 * The greetings object and both flags are fixed at construction, so new data needs a new adapter.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import utils.AppController;

/**
 * The greetings card's row on the dashboard: one entry per kind of greeting today ("Birthday",
 * "Anniversary", as the dashboard lists them), with the first person's photo and a line that
 * counts the colleagues and says whether the user is one of them.
 */
public final class GreetingsAdapter extends RecyclerView.Adapter<GreetingsAdapter.ViewHolder> {

    private final Context context;
    private final RewardsProfile.Greetings greetings;
    private final ArrayList<String> options;
    /**
     * Whether the signed-in user is among today's birthdays. When set, birthday rows use the "its
     * your" wording.
     */
    private final boolean isBirthdayUser;
    private final boolean isAnniversaryUser;

    public GreetingsAdapter(Context context, RewardsProfile.Greetings greetings, ArrayList<String> options,
                            boolean isBirthdayUser, boolean isAnniversaryUser) {
        this.context = context;
        this.greetings = greetings;
        this.options = options;
        this.isBirthdayUser = isBirthdayUser;
        this.isAnniversaryUser = isAnniversaryUser;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dashboard_greeting, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String type = options.get(position);
        int count;
        String thumbnail;
        boolean isOwn;
        // Only the exact string "Birthday" selects the birthday list; any other option is treated
        // as an anniversary.
        if (type.equals("Birthday")) {
            count = greetings.eventBirthday.size();
            // get(0) needs the chosen list to be non-empty; an option whose list is empty throws
            // IndexOutOfBoundsException.
            thumbnail = greetings.eventBirthday.get(0).thumbnail;
            isOwn = isBirthdayUser;
        } else {
            count = greetings.eventAnniversary.size();
            thumbnail = greetings.eventAnniversary.get(0).thumbnail;
            isOwn = isAnniversaryUser;
        }
        holder.titleText.setText(type);
        holder.messageText.setText(message(type, count, isOwn));
        // A null or whitespace-only thumbnail falls back to the bundled default_user picture;
        // otherwise the path is appended to the image base URL.
        if (thumbnail == null || thumbnail.trim().equals("")) {
            holder.userImage.setImageResource(R.drawable.default_user);
        } else {
            Glide.with(context).load(AppController.getInstance().getImageBaseUrl() + thumbnail).into(holder.userImage);
        }
    }

    /**
     * Same wording as the What's On greetings: "its your Birthday today", "its your and one
     * colleague's ...", "its your and N colleagues ...", or "N colleague(s) Birthday today".
     */
    private String message(String type, int count, boolean isOwn) {
        String today = context.getString(R.string.today);
        // With isOwn set, count includes the user, so a count below 2 means the user is the only
        // one (count 0 also lands here).
        if (isOwn && count < 2) {
            return String.format("%s %s %s", context.getString(R.string.its_your), type, today);
        } else if (isOwn && count == 2) {
            return String.format("%s %s %s", context.getString(R.string.its_your_and_one_colleague), type, today);
        } else if (isOwn) {
            // The user is subtracted from count, so count 4 gives its_your_and, "3", colleagues,
            // the type and today.
            return String.format("%s %s %s %s %s", context.getString(R.string.its_your_and), String.valueOf(count - 1),
                    context.getString(R.string.colleagues), type, today);
        }
        // Without isOwn, count is shown as is, and 0 or 1 picks the singular colleague string;
        // count 3 gives "3", colleagues, the type and today.
        return String.format("%s %s %s %s", String.valueOf(count),
                context.getString(count < 2 ? R.string.colleague : R.string.colleagues), type, today);
    }

    @Override
    public int getItemCount() {
        // The row count follows options, not the greetings lists, so options decides which cards
        // appear.
        return options.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView userImage;
        final TextView titleText;
        final TextView messageText;

        ViewHolder(View itemView) {
            super(itemView);
            userImage = (CircleImageView) itemView.findViewById(R.id.iv_greeting_user);
            titleText = (TextView) itemView.findViewById(R.id.tv_greeting_title);
            messageText = (TextView) itemView.findViewById(R.id.tv_greeting_message);
        }
    }
}
