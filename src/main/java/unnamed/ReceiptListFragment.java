/*
 * Builds one receipt status tab. Factory sets the listener, status and list straight into fields,
 * not into an arguments Bundle. onCreateView filters that list through matches into a new list,
 * gives it to a fresh ReceiptAdapter and shows the empty text when nothing matched. A swipe does
 * not reload anything here; it only forwards to the listener, which is expected to supply the new
 * data. ReceiptAdapter binds each row's text and opens the receipt image on tap.
 */
package unnamed;

import activity.luxottica.ReceiptZoomActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One receipt status tab: the receipts whose status matches the tab (all of them for ALL), with
 * pull to refresh, which asks the listener to reload. Status codes: 0 processing, 1 approved,
 * 2 rejected. A tap on a receipt opens its image in ReceiptZoomActivity.
 */
public final class ReceiptListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Factory's constructor is private, so this shared instance is the only way to get a
     * configured fragment.
     */
    public static final Factory FACTORY = new Factory();

    private ReceiptListListener listener;
    private Constants.ReceiptStatus status;
    /**
     * Starts empty, so the filter loop has a list to walk even if the factory never replaces it.
     */
    private ArrayList<ReceiptRecord> receipts = new ArrayList<>();

    public static final class Factory {
        private Factory() {
        }

        public Fragment create(Context context, ReceiptListListener listener, Constants.ReceiptStatus status, ArrayList<ReceiptRecord> receipts) {
            ReceiptListFragment fragment = new ReceiptListFragment();
            fragment.listener = listener;
            fragment.status = status;
            // The list is kept by reference, so onCreateView filters whatever it holds when the
            // view is created.
            fragment.receipts = receipts;
            return fragment;
        }
    }

    /** Whether a receipt belongs to a status tab. */
    static boolean matches(ReceiptRecord receipt, Constants.ReceiptStatus status) {
        // ALL returns before the status field is read, so a receipt with a null status still
        // appears in the ALL tab.
        if (status == Constants.ReceiptStatus.ALL) {
            return true;
        }
        // Null maps to -1, which matches no case below: such a receipt shows only under ALL. A
        // receipt with status 1 is true for APPROVED and false for REJECTED.
        int code = receipt.status == null ? -1 : receipt.status;
        switch (status) {
            case PROCESSING:
                return code == 0;
            case APPROVED:
                return code == 1;
            case REJECTED:
                return code == 2;
            // Any other enum value matches nothing.
            default:
                return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receipt_list, container, false);
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        List<ReceiptRecord> shown = new ArrayList<>();
        // With a null status the shown list stays empty, so the tab shows only the empty text.
        if (status != null) {
            for (ReceiptRecord receipt : receipts) {
                if (matches(receipt, status)) {
                    shown.add(receipt);
                }
            }
        }
        RecyclerView recyclerView = view.findViewById(R.id.rv_receipts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each view creation builds a new adapter over a new filtered list, so the rows reflect
        // the receipts as they were at that moment.
        recyclerView.setAdapter(new ReceiptAdapter(getContext(), shown));
        TextView emptyText = view.findViewById(R.id.tv_no_receipts);
        emptyText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onRefresh() {
        // With no listener, a pull does nothing beyond the layout's own gesture handling.
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public interface ReceiptListListener {
        void onRefresh();
    }

    /** Receipt rows: number, brand and model, date, amount, units, category and status text. */
    public static final class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.ReceiptHolder> {
        private final Context context;
        private final List<ReceiptRecord> receipts;

        public ReceiptAdapter(Context context, List<ReceiptRecord> receipts) {
            this.context = context;
            this.receipts = receipts;
        }

        @Override
        public ReceiptHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReceiptHolder(LayoutInflater.from(context).inflate(R.layout.item_receipt, parent, false));
        }

        @Override
        public void onBindViewHolder(ReceiptHolder holder, int position) {
            final ReceiptRecord receipt = receipts.get(position);
            // Number, amount and units are filled into string resources that take one format
            // argument each.
            holder.number.setText(context.getString(R.string.misc_receipt_number_value, receipt.receiptNumber));
            // The model is appended after a space only when present: brand "X" and model "Y" give
            // "X Y"; a null or empty model gives "X".
            holder.brand.setText(receipt.brandModel == null || receipt.brandModel.isEmpty()
                    ? receipt.brand : receipt.brand + " " + receipt.brandModel);
            holder.date.setText(receipt.dateOfReceipt);
            holder.amount.setText(context.getString(R.string.misc_receipt_amount_value, receipt.amount));
            holder.units.setText(context.getString(R.string.misc_receipt_units_value, receipt.units));
            holder.category.setText(receipt.brandCategoryName);
            // The text is set even when hidden; the view is gone for a null or empty category
            // name.
            holder.category.setVisibility(receipt.brandCategoryName == null || receipt.brandCategoryName.isEmpty() ? View.GONE : View.VISIBLE);
            // The status line shows the server's display text, not the numeric code that matches
            // uses.
            holder.status.setText(receipt.display);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReceiptZoomActivity.class);
                    // The extra carries the receipt's image URL under the key "imageUrl".
                    intent.putExtra("imageUrl", receipt.img);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Never null here, since onCreateView always passes a list.
            return receipts.size();
        }

        static final class ReceiptHolder extends RecyclerView.ViewHolder {
            final TextView number;
            final TextView brand;
            final TextView date;
            final TextView amount;
            final TextView units;
            final TextView category;
            final TextView status;

            ReceiptHolder(View itemView) {
                super(itemView);
                number = itemView.findViewById(R.id.tv_receipt_number);
                brand = itemView.findViewById(R.id.tv_receipt_brand);
                date = itemView.findViewById(R.id.tv_receipt_date);
                amount = itemView.findViewById(R.id.tv_receipt_amount);
                units = itemView.findViewById(R.id.tv_receipt_units);
                category = itemView.findViewById(R.id.tv_receipt_category);
                status = itemView.findViewById(R.id.tv_receipt_status);
            }
        }
    }
}
