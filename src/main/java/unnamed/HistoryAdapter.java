/*
 * Binds each RewardTransaction from the list to a history_row view. Title, second line, icon and
 * click handling are chosen per row through isBlank, which treats null, whitespace and the text
 * "null" alike. The theme colour and the Cerra flag are set at construction and apply to every
 * row. Taps are wired only for rows with a barcode and reported to the ItemListener, which may be
 * null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rewardz.knrewards.R;

import java.util.ArrayList;

import utils.AppController;

/**
 * Rows of the points history: icon, reason, what it was for, date and points. A row of a redeemed
 * voucher that has a barcode opens the voucher through the listener.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /** Told the voucher of a tapped row: barcode URL, voucher code, reward name and reward image. */
    public interface ItemListener {
        void onBarcodeClick(String barcodeUrl, String voucherCode, String rewardName, String rewardImageUrl);
    }

    private Context context;
    private ArrayList<RewardTransaction> transactions;
    private ItemListener listener;
    private String backgroundColor;
    private boolean isCerraRewardsApp;

    public HistoryAdapter(Context context, ArrayList<RewardTransaction> transactions, ItemListener listener,
                          String backgroundColor, boolean isCerraRewardsApp) {
        this.context = context;
        this.transactions = transactions;
        this.listener = listener;
        this.backgroundColor = backgroundColor;
        this.isCerraRewardsApp = isCerraRewardsApp;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_row, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        final RewardTransaction transaction = transactions.get(position);
        // Only reward redemptions are listed in the Cerra app, so the reward's name is the title there.
        if (isCerraRewardsApp && !isBlank(transaction.rewardName)) {
            holder.reason.setText(transaction.rewardName);
        } else {
            holder.reason.setText(transaction.reason);
        }
        // The second line falls back to category when value is blank; a value of "null" also shows
        // the category.
        holder.value.setText(isBlank(transaction.value) ? transaction.category : transaction.value);
        holder.date.setText(CalendarRowFormat.day(transaction.created));
        // The raw points text is followed by the localized pts label, for example "250" becomes
        // "250 pts".
        holder.points.setText(String.format("%s %s", transaction.points, context.getString(R.string.pts)));
        // A blank theme colour keeps the layout's colour for the points.
        if (backgroundColor != null && !backgroundColor.trim().equals("")) {
            // Color.parseColor throws IllegalArgumentException for a value it cannot parse, so the
            // stored colour must be a valid colour string.
            holder.points.setTextColor(Color.parseColor(backgroundColor));
        }
        if (!isBlank(transaction.icon)) {
            // An icon starting with "http" is used as a full URL; anything else is treated as a
            // path under the image base URL.
            String icon = transaction.icon.startsWith("http") ? transaction.icon
                    : AppController.getInstance().getImageBaseUrl() + transaction.icon;
            Glide.with(context).load(icon).into(holder.icon);
        } else {
            // Clearing the drawable stops a recycled holder from still showing the previous row's
            // icon.
            holder.icon.setImageDrawable(null);
        }

        if (!isBlank(transaction.barcode)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBarcodeClick(transaction.barcode, transaction.redemptionCode,
                                transaction.rewardName, transaction.rewardImageUrl);
                    }
                }
            });
        } else {
            // Both calls are needed because a recycled holder may still carry a barcode row's
            // listener, and setOnClickListener leaves the view clickable even when given null.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return transactions == null ? 0 : transactions.size();
    }

    /** JSON null arrives as the text "null". */
    private static boolean isBlank(String value) {
        return value == null || value.trim().equals("") || value.equals("null");
    }

    /**
     * Looks up the row's five views once, so binding does not search the layout again for each
     * row.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView reason;
        TextView value;
        TextView date;
        TextView points;

        HistoryViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_history_icon);
            reason = (TextView) itemView.findViewById(R.id.tv_history_reason);
            value = (TextView) itemView.findViewById(R.id.tv_history_value);
            date = (TextView) itemView.findViewById(R.id.tv_history_date);
            points = (TextView) itemView.findViewById(R.id.tv_history_points);
        }
    }
}
