package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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
public final class LeaderboardUserAdapter extends ListRowAdapter<LeaderboardUser> {

    private final int userRank;

    public LeaderboardUserAdapter(Context context, ArrayList<LeaderboardUser> users, int userRank) {
        super(context, users, R.layout.item_leaderboard_user);
        this.userRank = userRank;
    }

    @Override
    protected void bind(final LeaderboardUser user, View view, int position) {
        TextView rankText = (TextView) view.findViewById(R.id.tv_user_rank);
        ImageView photo = (ImageView) view.findViewById(R.id.iv_user_image);
        TextView nameText = (TextView) view.findViewById(R.id.tv_user_name);
        TextView departmentText = (TextView) view.findViewById(R.id.tv_user_departments);
        TextView pointsText = (TextView) view.findViewById(R.id.tv_user_points);

        // An entry without "rank" has rank 0, which is not shown.
        rankText.setText(user.rank > 0 ? String.valueOf(user.rank) : "");
        nameText.setText(String.format("%s %s", user.firstName, user.lastName));
        departmentText.setText(TextUtils.join(", ", user.departments));
        pointsText.setText(user.totalPoints);
        Glide.with(context)
                .load(user.imageUrl)
                .apply(new RequestOptions().placeholder(R.drawable.default_user))
                .into(photo);

        view.setBackgroundResource(user.rank > 0 && user.rank == userRank
                ? R.color.perf_own_row : android.R.color.transparent);
        view.setOnClickListener(!user.isProfilePublic ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyProfile.class);
                intent.putExtra("_show_other_user_profile_", true);
                intent.putExtra("pk_user", user.pk);
                intent.putExtra("is_coming_from_leaderboard", true);
                context.startActivity(intent);
            }
        });
    }
}
