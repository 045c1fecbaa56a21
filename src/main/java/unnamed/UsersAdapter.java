/*
 * Holds a growable user list that callers fill page by page. clear empties it, addUsers appends a
 * page, and both refresh the whole list. onBindViewHolder reports reaching the last row through
 * onEndReachedListener. Each row's click opens MyProfile with the user's pk and flags marking it
 * as another user's profile opened from the list.
 */
package unnamed;

import activity.userprofile.MyProfile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import utils.AppController;

/**
 * The colleague directory: picture, name and e-mail of each user. A tap opens the user's profile.
 * Binding the last row tells onEndReachedListener, so the next page can be loaded.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.UserViewHolder> {

    /**
     * This is optional. While it is null, reaching the end does nothing.
     */
    public OnEndReachedListener onEndReachedListener;

    private Activity activity;
    /**
     * This is the caller's list object itself. clear and addUsers change it in place.
     */
    private ArrayList<PagedUserResponse.User> users;

    public UsersAdapter(Activity activity, ArrayList<PagedUserResponse.User> users) {
        this.activity = activity;
        this.users = users;
    }

    public void clear() {
        users.clear();
        notifyDataSetChanged();
    }

    public void addUsers(List<PagedUserResponse.User> newUsers) {
        users.addAll(newUsers);
        notifyDataSetChanged();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_p2p_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final PagedUserResponse.User user = users.get(position);
        // A null name part is printed as "null". For example, first name "Ana" with no last name
        // gives "Ana null".
        holder.name.setText(String.format("%s %s", user.firstName, user.lastName));
        holder.email.setText(user.email);
        if (user.profilePicUrl != null && !user.profilePicUrl.trim().equals("")) {
            // profilePicUrl is a relative path appended to the base URL.
            Glide.with(activity).load(AppController.getInstance().getBaseUrl() + user.profilePicUrl)
                    .into(holder.picture);
        } else {
            // The default image is set explicitly so a recycled row doesn't keep another user's
            // picture.
            holder.picture.setImageResource(R.drawable.default_user);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyProfile.class);
                intent.putExtra("_show_other_user_profile_", true);
                intent.putExtra("pk_user", user.pk);
                intent.putExtra("is_coming_from_user_list", true);
                activity.startActivity(intent);
            }
        });
        // This fires on every bind of the last row, including when scrolling back to it or after a
        // refresh. The listener has to tolerate repeat calls while a page is loading. With an
        // empty list no row binds, so it never fires.
        if (position == users.size() - 1 && onEndReachedListener != null) {
            onEndReachedListener.onEndReached();
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        CircleImageView picture;
        TextView name;
        TextView email;

        UserViewHolder(View itemView) {
            super(itemView);
            picture = (CircleImageView) itemView.findViewById(R.id.civ_user_picture);
            name = (TextView) itemView.findViewById(R.id.tv_user_name);
            email = (TextView) itemView.findViewById(R.id.tv_user_email);
        }
    }
}
