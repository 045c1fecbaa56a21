package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;

/**
 * Rows of MultipleAddressActivity: one address each, in the order of the list given. The
 * addresses may hold HTML, as the server sends them.
 */
public final class AddressAdapter extends ListRowAdapter<String> {

    public AddressAdapter(Context context, ArrayList<String> addresses) {
        super(context, addresses, R.layout.item_address);
    }

    @Override
    protected void bind(String item, View view, int position) {
        TextView address = (TextView) view.findViewById(R.id.tv_address);
        address.setText(Html.fromHtml(item));
    }
}
