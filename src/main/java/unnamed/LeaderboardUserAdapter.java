package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rewardz.knrewards.R;

import java.util.ArrayList;

import activity.userprofile.MyProfile;

/**
 * Rows of the individual leaderboard: rank, photo, name, departments and points. The row whose
 * rank is the signed-in user's rank (userRank) is highlighted. A public profile's row opens that
 * profile, which returns to the leaderboard on Back; a private one's opens nothing.
 */
public final class LeaderboardUserAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<LeaderboardUser> users;
    private final int userRank;

    public LeaderboardUserAdapter(Context context, ArrayList<LeaderboardUser> users, int userRank) {
        this.context = context;
        this.users = users;
        this.userRank = userRank;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public LeaderboardUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).pk;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_leaderboard_user, parent, false);
        }
        final LeaderboardUser user = users.get(position);
        TextView rankText = (TextView) convertView.findViewById(R.id.tv_user_rank);
        ImageView photo = (ImageView) convertView.findViewById(R.id.iv_user_image);
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
        TextView departmentText = (TextView) convertView.findViewById(R.id.tv_user_departments);
        TextView pointsText = (TextView) convertView.findViewById(R.id.tv_user_points);

        // An entry without "rank" has rank 0, which is not shown.
        rankText.setText(user.rank > 0 ? String.valueOf(user.rank) : "");
        nameText.setText(String.format("%s %s", user.firstName, user.lastName));
        departmentText.setText(TextUtils.join(", ", user.departments));
        pointsText.setText(user.totalPoints);
        Glide.with(context)
                .load(user.imageUrl)
                .apply(new RequestOptions().placeholder(R.drawable.default_user))
                .into(photo);

        convertView.setBackgroundResource(user.rank > 0 && user.rank == userRank
                ? R.color.perf_own_row : android.R.color.transparent);
        convertView.setOnClickListener(!user.isProfilePublic ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyProfile.class);
                intent.putExtra("_show_other_user_profile_", true);
                intent.putExtra("pk_user", user.pk);
                intent.putExtra("is_coming_from_leaderboard", true);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
