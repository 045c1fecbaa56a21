/*
 * Collects receipt details for each picked image before uploading them in the background. onCreate
 * keeps the non-null picked images and builds one form per image, in order, so forms and images
 * line up by index. A form's date field opens a date picker, and a retried upload's data fills
 * every form. upload checks the required fields of all forms and sends the requests to
 * UploadReceiptIntentService only when every form is complete.
 */
package activity.luxottica;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.rewardz.knrewards.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.AppSettings;
import unnamed.ReceiptUploadRequest;

import utils.BaseActivity;

/**
 * Receipt details for each picked image ("imageList"): receipt number, brand, model, frame
 * category, date, amount, units and an optional brand category id. "failedData", when a failed
 * upload is retried, fills the form again. Upload hands all receipts to UploadReceiptIntentService
 * ("requestModelList"), which uploads them in the background, and closes the screen.
 */
public class PickImageUploadReceiptActivity extends BaseActivity {
    /**
     * Parallel lists filled in the same loop, so form i belongs to image i; upload depends on
     * that.
     */
    private final List<View> forms = new ArrayList<>();
    private final List<Image> images = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image_upload_receipt);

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

        ArrayList<Image> picked = getIntent().getParcelableArrayListExtra("imageList");
        if (picked != null) {
            for (Image image : picked) {
                // Null entries are dropped before the forms are built, so each form has an image.
                if (image != null) {
                    images.add(image);
                }
            }
        }
        // The same failed request fills every form, so with several images each form gets the same
        // values.
        ReceiptUploadRequest failedData = getIntent().getParcelableExtra("failedData");
        LinearLayout container = findViewById(R.id.ll_receipt_forms);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Image image : images) {
            View form = inflater.inflate(R.layout.item_receipt_form, container, false);
            // Loads the receipt photo from its local file path.
            Glide.with(this).load(new File(image.getPath())).into((ImageView) form.findViewById(R.id.iv_receipt));
            final EditText date = form.findViewById(R.id.et_date_of_receipt);
            date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDate(date);
                }
            });
            if (failedData != null) {
                text(form, R.id.et_receipt_number).setText(failedData.receiptNumber);
                text(form, R.id.et_brand).setText(failedData.brand);
                text(form, R.id.et_brand_model).setText(failedData.brandModel);
                text(form, R.id.et_frame_category).setText(failedData.frameCategory);
                date.setText(failedData.dateOfReceipt);
                text(form, R.id.et_amount).setText(failedData.amount);
                text(form, R.id.et_units).setText(failedData.unitSold);
                // -1 means no brand category and leaves the field blank; upload turns a blank
                // field back into -1.
                if (failedData.brandCategory != -1) {
                    text(form, R.id.et_brand_category).setText(String.valueOf(failedData.brandCategory));
                }
            }
            container.addView(form);
            forms.add(form);
        }

        Button upload = findViewById(R.id.btn_upload);
        // With no images there are no forms, so upload stays disabled.
        upload.setEnabled(!images.isEmpty());
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    private static EditText text(View form, int id) {
        return (EditText) form.findViewById(id);
    }

    private void pickDate(final EditText field) {
        // The dialog opens on today's date.
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence month + 1: year 2021, month 0, day 5 give
                // "2021-01-05"; the error is cleared because required may have set one earlier.
                field.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                field.setError(null);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The field's trimmed text; an empty required field gets an error and makes this null. */
    private String required(View form, int id) {
        EditText field = text(form, id);
        String value = field.getText().toString().trim();
        if (value.isEmpty()) {
            field.setError(getString(R.string.misc_field_required));
            return null;
        }
        return value;
    }

    private void upload() {
        ArrayList<ReceiptUploadRequest> requests = new ArrayList<>();
        boolean valid = true;
        // An invalid form does not stop the loop, so every form's empty fields are marked at once.
        for (int i = 0; i < forms.size(); i++) {
            View form = forms.get(i);
            // All five checks run before the null test, so each empty field in the form gets its
            // error, not only the first.
            String receiptNumber = required(form, R.id.et_receipt_number);
            String brand = required(form, R.id.et_brand);
            String date = required(form, R.id.et_date_of_receipt);
            String amount = required(form, R.id.et_amount);
            String units = required(form, R.id.et_units);
            if (receiptNumber == null || brand == null || date == null || amount == null || units == null) {
                valid = false;
                continue;
            }
            // Optional: blank gives -1, otherwise the text is read as an integer.
            String brandCategory = text(form, R.id.et_brand_category).getText().toString().trim();
            // Relies on forms and images sharing indexes.
            String path = images.get(i).getPath();
            // The path is sent both as it is and as a file URI string.
            requests.add(new ReceiptUploadRequest(receiptNumber, brand,
                    text(form, R.id.et_brand_model).getText().toString().trim(),
                    text(form, R.id.et_frame_category).getText().toString().trim(),
                    date, amount, units, path, Uri.fromFile(new File(path)).toString(),
                    brandCategory.isEmpty() ? -1 : Integer.parseInt(brandCategory)));
        }
        // One incomplete form sends nothing; the screen stays open with the errors shown.
        if (!valid) {
            return;
        }
        Intent intent = new Intent(this, UploadReceiptIntentService.class);
        intent.putParcelableArrayListExtra("requestModelList", requests);
        // The service does the upload, so the screen can close at once.
        startService(intent);
        Toast.makeText(this, R.string.misc_receipt_upload_started, Toast.LENGTH_SHORT).show();
        finish();
    }
}
