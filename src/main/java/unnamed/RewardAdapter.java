package unnamed;

import android.content.Context;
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
 * Rows of the reward categories list of the rewards tabs: the category image and name. The list's
 * item click listener reads the tapped RewardItem by position.
 */
public final class RewardAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<RewardItem> categories;

    public RewardAdapter(Context context, ArrayList<RewardItem> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public RewardItem getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reward_category, parent, false);
        }
        RewardItem category = categories.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_category_name);
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_category_image);
        name.setText(category.name);
        Glide.with(context).load(AppController.getInstance().getBaseUrl() + category.imageUrl).into(image);
        return convertView;
    }
}
