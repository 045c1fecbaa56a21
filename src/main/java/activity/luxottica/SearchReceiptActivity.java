/*
 * Searches the user's receipts locally after one fetch from the server. onCreate sends the request
 * and watches the search field; onSuccess stores the result in receipts. showMatches is the one
 * place results are drawn: it runs after the load and on every edit, filters receipts by the query
 * and sets a fresh adapter. Until the load finishes the list is empty, so any search shows the
 * empty message.
 */
package activity.luxottica;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.AppSettings;
import unnamed.Constants;
import unnamed.ReceiptListFragment;
import unnamed.ReceiptListResponse;
import unnamed.ReceiptRecord;

import utils.AppController;
import utils.BaseActivity;

/**
 * Searches the user's receipts: loads them once, then shows those whose receipt number, brand or
 * model contains the typed text (ignoring case). An empty query shows every receipt.
 */
public class SearchReceiptActivity extends BaseActivity implements RestCallback {
    /**
     * The full, unfiltered result; changed only by onSuccess.
     */
    private final List<ReceiptRecord> receipts = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyText;
    private EditText searchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_receipt);

        // A null or blank header colour keeps the layout's title bar colour.
        String headerColor = new AppSettings(this).getHeaderColor();
        if (headerColor != null && !headerColor.trim().equals("")) {
            ((RelativeLayout) findViewById(R.id.titlebar)).setBackgroundColor(Color.parseColor(headerColor));
        }
        findViewById(R.id.menupanel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.rv_receipts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyText = findViewById(R.id.tv_no_receipts);
        searchText = findViewById(R.id.et_search);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before the load finishes filters an empty list; onSuccess then
                // applies the same query to the loaded receipts.
                showMatches();
            }
        });

        if (AppController.isNetworkAvailable()) {
            RestService.getInstance(this).getReceipts(AppController.getInstance().getHeaders(),
                    new MyCallback<>(this, this, true, getString(R.string.loading_receipts), Constants.RequestType.GET_RECEIPTS));
        } else {
            AppController.showAlert(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    private static boolean contains(String value, String query) {
        // The query is already lower-case and a null field never matches; with an empty query any
        // non-null field matches, so a receipt is left out only when all three fields are null.
        return value != null && value.toLowerCase().contains(query);
    }

    private void showMatches() {
        // Trimmed, so "  abc " searches for "abc"; both sides are lower-cased in the default
        // locale.
        String query = searchText.getText().toString().trim().toLowerCase();
        List<ReceiptRecord> matches = new ArrayList<>();
        for (ReceiptRecord receipt : receipts) {
            if (contains(receipt.receiptNumber, query) || contains(receipt.brand, query) || contains(receipt.brandModel, query)) {
                matches.add(receipt);
            }
        }
        // A new adapter is set on each edit instead of updating the old one.
        recyclerView.setAdapter(new ReceiptListFragment.ReceiptAdapter(this, matches));
        // Only the message toggles; the list stays visible and just has no rows.
        emptyText.setVisibility(matches.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {
        // Any other request type is ignored.
        if (requestType == Constants.RequestType.GET_RECEIPTS) {
            ReceiptListResponse body = (ReceiptListResponse) response.body();
            receipts.clear();
            // A null body or receipt list leaves receipts empty, which shows the message.
            if (body != null && body.receipts != null) {
                receipts.addAll(body.receipts);
            }
            showMatches();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {
        // On failure receipts stay empty.
        AppController.showAlert(this, true, getString(R.string.error), t.getLocalizedMessage());
    }
}
