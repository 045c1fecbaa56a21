package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The body of the receipts call: the user's uploaded receipts under "receipts".
 */
public final class ReceiptListResponse {
    @Expose
    @SerializedName("receipts")
    public ArrayList<ReceiptRecord> receipts;
}
