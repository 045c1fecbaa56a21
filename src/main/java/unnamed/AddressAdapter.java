package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

/**
 * Rows of MultipleAddressActivity: one address each, in the order of the list given. The
 * addresses may hold HTML, as the server sends them.
 */
public final class AddressAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> addresses;

    public AddressAdapter(Context context, ArrayList<String> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public String getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false);
        }
        TextView address = (TextView) convertView.findViewById(R.id.tv_address);
        address.setText(Html.fromHtml(addresses.get(position)));
        return convertView;
    }
}
