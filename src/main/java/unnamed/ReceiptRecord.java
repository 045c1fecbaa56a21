/*
 * Gson model for a stored receipt: units, brand and model, date, amount, receipt number, status,
 * image links and brand category data.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ReceiptRecord {
    @Expose
    @SerializedName("units")
    public Integer units;

    @Expose
    @SerializedName("brand")
    public String brand;

    @Expose
    @SerializedName("brand_model")
    public String brandModel;

    @Expose
    @SerializedName("date_of_receipt")
    public String dateOfReceipt;

    /**
     * Boxed Float and Integer fields stay null when their keys are absent, so unboxing any of them
     * needs a null check first.
     */
    @Expose
    @SerializedName("amount")
    public Float amount;

    @Expose
    @SerializedName("receipt_number")
    public String receiptNumber;

    @Expose
    @SerializedName("updated")
    private String updated;

    @Expose
    @SerializedName("status")
    public Integer status;

    @Expose
    @SerializedName("img")
    public String img;

    @Expose
    @SerializedName("pk")
    private Integer pk;

    @Expose
    @SerializedName("display")
    public String display;

    @Expose
    @SerializedName("user_name")
    private String userName;

    @Expose
    @SerializedName("thumbnail")
    private String thumbnail;

    @Expose
    @SerializedName("brand_category")
    private Integer brandCategory;

    /**
     * Keeps its initializer when the key is absent, but an explicit JSON null replaces it with
     * null.
     */
    @Expose
    @SerializedName("brand_category_name")
    public String brandCategoryName = "";
}
