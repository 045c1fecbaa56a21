/*
 * Immutable form data for a receipt upload, made of nine strings and an int brand category, passed
 * between Android components as a Parcelable. Construction rejects null strings, so every field is
 * set once and is non-null. writeToParcel and the Parcel constructor must keep the same field
 * order, and Android rebuilds instances through CREATOR. equals, hashCode and toString cover all
 * ten fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class ReceiptUploadRequest implements Parcelable {
    public final String receiptNumber;
    public final String brand;
    public final String brandModel;
    public final String frameCategory;
    public final String dateOfReceipt;
    public final String amount;
    public final String unitSold;
    public final String imagePath;
    /**
     * Has no public accessor, but it is still written to the parcel, compared in equals and
     * printed by toString.
     */
    private final String imageURI;
    public final int brandCategory;

    public ReceiptUploadRequest(String receiptNumber, String brand,
                                String brandModel, String frameCategory, String dateOfReceipt,
                                String amount, String unitSold, String imagePath,
                                String imageURI, int brandCategory) {
        // Each String argument goes through Objects.requireNonNull before assignment.
        // brandCategory is a primitive and is not checked.
        Objects.requireNonNull(receiptNumber, "receiptNumber");
        Objects.requireNonNull(brand, "brand");
        Objects.requireNonNull(brandModel, "brandModel");
        Objects.requireNonNull(frameCategory, "frameCategory");
        Objects.requireNonNull(dateOfReceipt, "dateOfReceipt");
        Objects.requireNonNull(amount, "amount");
        Objects.requireNonNull(unitSold, "unitSold");
        Objects.requireNonNull(imagePath, "imagePath");
        Objects.requireNonNull(imageURI, "imageURI");
        // A null argument throws NullPointerException with the parameter name as its message; for
        // example, a null brand fails with the message brand.
        this.receiptNumber = receiptNumber;
        this.brand = brand;
        this.brandModel = brandModel;
        this.frameCategory = frameCategory;
        this.dateOfReceipt = dateOfReceipt;
        this.amount = amount;
        this.unitSold = unitSold;
        this.imagePath = imagePath;
        this.imageURI = imageURI;
        this.brandCategory = brandCategory;
    }

    /**
     * Fills all nine strings with empty strings and sets brandCategory to -1. Being private, only
     * this class can call it.
     */
    private ReceiptUploadRequest() {
        this("", "", "", "", "", "", "", "", "", -1);
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final ReceiptCreator CREATOR = new ReceiptCreator();

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Throws before writing anything if parcel is null. The nine strings go first and the int
        // goes last, which is the read order in the Parcel constructor.
        Objects.requireNonNull(parcel, "parcel");
        parcel.writeString(this.receiptNumber);
        parcel.writeString(this.brand);
        parcel.writeString(this.brandModel);
        parcel.writeString(this.frameCategory);
        parcel.writeString(this.dateOfReceipt);
        parcel.writeString(this.amount);
        parcel.writeString(this.unitSold);
        parcel.writeString(this.imagePath);
        parcel.writeString(this.imageURI);
        parcel.writeInt(this.brandCategory);
    }

    @Override
    public final int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        // The same reference returns true at once. Otherwise the other object must be a
        // ReceiptUploadRequest with all ten fields equal: strings by Objects.equals and
        // brandCategory by ==.
        if (this != other) {
            if (other instanceof ReceiptUploadRequest) {
                ReceiptUploadRequest that = (ReceiptUploadRequest) other;
                if (Objects.equals(this.receiptNumber, that.receiptNumber) && Objects.equals(this.brand, that.brand)
                        && Objects.equals(this.brandModel, that.brandModel) && Objects.equals(this.frameCategory, that.frameCategory)
                        && Objects.equals(this.dateOfReceipt, that.dateOfReceipt) && Objects.equals(this.amount, that.amount)
                        && Objects.equals(this.unitSold, that.unitSold) && Objects.equals(this.imagePath, that.imagePath)
                        && Objects.equals(this.imageURI, that.imageURI) && this.brandCategory == that.brandCategory) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Folds the nine strings in declaration order as result = (result + hash) * 31, then adds
        // brandCategory. For two strings a and b followed by int c this gives (h(a)*31 + h(b))*31
        // + c, and int overflow wraps. A null would count as zero.
        String value = this.receiptNumber;
        int imageUriHash = 0;
        int result = ((value != null) ? value.hashCode() : 0) * 31;
        value = this.brand;
        result = (result + ((value != null) ? value.hashCode() : 0)) * 31;
        value = this.brandModel;
        result = (result + ((value != null) ? value.hashCode() : 0)) * 31;
        value = this.frameCategory;
        result = (result + ((value != null) ? value.hashCode() : 0)) * 31;
        value = this.dateOfReceipt;
        result = (result + ((value != null) ? value.hashCode() : 0)) * 31;
        value = this.amount;
        result = (result + ((value != null) ? value.hashCode() : 0)) * 31;
        value = this.unitSold;
        result = (result + ((value != null) ? value.hashCode() : 0)) * 31;
        value = this.imagePath;
        result = (result + ((value != null) ? value.hashCode() : 0)) * 31;
        value = this.imageURI;
        if (value != null) {
            imageUriHash = value.hashCode();
        }

        return (result + imageUriHash) * 31 + this.brandCategory;
    }

    @Override
    public final String toString() {
        // Prints every field, imagePath and imageURI included, under the label
        // ReceiptUploadRequestModel.
        return "ReceiptUploadRequestModel(receiptNumber=" + this.receiptNumber + ", brand=" + this.brand
                + ", brandModel=" + this.brandModel + ", frameCategory=" + this.frameCategory + ", dateOfReceipt=" + this.dateOfReceipt
                + ", amount=" + this.amount + ", unitSold=" + this.unitSold + ", imagePath=" + this.imagePath + ", imageURI="
                + this.imageURI + ", brandCategory=" + this.brandCategory + ")";
    }

    /**
     * A raw Creator, so createFromParcel returns Object and callers cast; the private constructor
     * leaves CREATOR as the only instance.
     */
    public static final class ReceiptCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Objects.requireNonNull(parcel, "parcel");
            // If readString yields null for any of the nine strings, the main constructor throws
            // NullPointerException.
            return new ReceiptUploadRequest(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ReceiptUploadRequest[size];
        }

        private ReceiptCreator() {
        }
    }

    // Reads the fields in the order writeToParcel writes them.
    public ReceiptUploadRequest(Parcel parcel) {
        // Java evaluates arguments left to right, so the nine readString calls and the final
        // readInt consume the parcel in declaration order.
        this(parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt());
    }
}
