package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.util.ArrayList;

import utils.AppController;

/**
 * Rows of the reward categories list of the rewards tabs: the category image and name. The list's
 * item click listener reads the tapped RewardItem by position.
 */
public final class RewardAdapter extends ListRowAdapter<RewardItem> {

    public RewardAdapter(Context context, ArrayList<RewardItem> categories) {
        super(context, categories, R.layout.item_reward_category);
    }

    @Override
    protected void bind(RewardItem category, View view, int position) {
        TextView name = (TextView) view.findViewById(R.id.tv_category_name);
        ImageView image = (ImageView) view.findViewById(R.id.iv_category_image);
        name.setText(category.name);
        Glide.with(context).load(AppController.getInstance().getBaseUrl() + category.imageUrl).into(image);
    }
}
