/*
 * Drives the receipt upload screen end to end against the test server. The first test checks the
 * seeded receipt in the status tabs, then follows the image picker chain and fills in the form. It
 * runs the upload service by hand, checks the stored record, its image bytes and the notification,
 * and replays the same upload to get a refusal. The second test covers the search screen and the
 * zoomed image. The helpers lay out lists so their rows exist, create pager pages on demand and
 * look up receipt records in the server's state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.JsonObject;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import activity.luxottica.PickImageUploadReceiptActivity;
import activity.luxottica.ReceiptZoomActivity;
import activity.luxottica.SearchReceiptActivity;
import activity.luxottica.UploadReceiptIntentService;
import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class ReceiptUploadStatusFragmentTest extends ServerTest {

    /**
     * Opens the upload-status fragment through its drawer item.
     */
    static ReceiptUploadStatusFragment openReceipts(MainActivity main) {
        return openTab(main, R.id.llUploadReceipt, ReceiptUploadStatusFragment.class);
    }

    /** The receipt numbers a list shows (laid out as on a phone screen). */
    static List<String> shown(RecyclerView list) {
        // A RecyclerView creates child views only during layout, so it is measured and laid out at
        // phone size first. Only rows that fit on that screen are counted.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        // Iterates over the laid-out children, not the adapter, so the result is what would be
        // visible.
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_receipt_number)).getText().toString());
        return out;
    }

    /** The numbers shown by the status tab with this index (0 all, 1 processing, 2 approved, 3 rejected). */
    static List<String> tab(ReceiptUploadStatusFragment status, int index) {
        android.support.v4.view.ViewPager pager = status.getView().findViewById(R.id.pagerReceiptUpload);
        // instantiateItem creates the page for any index, or returns the one that already exists,
        // even when it is not the current page. finishUpdate commits the pending fragment
        // transaction so that the page's view exists.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        pager.getAdapter().finishUpdate(pager);
        return shown(page.getView().findViewById(R.id.rv_receipts));
    }

    static JsonObject stored(String number) {
        // Scans the server's receipts table and returns the first record whose receipt_number
        // matches, or null when there is none.
        for (JsonObject r : server.state().t("receipts")) if (number.equals(r.get("receipt_number").getAsString())) return r;
        return null;
    }

    /**
     * Sets the text directly, so no key events are sent.
     */
    static void type(View form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    @Test
    public void pickedImagesAreUploadedInTheBackgroundAndListed() throws Exception {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        ReceiptUploadStatusFragment status = openReceipts(main);
        // The pager adapter is set only after the receipts have loaded.
        idleUntil(() -> ((android.support.v4.view.ViewPager) status.getView().findViewById(R.id.pagerReceiptUpload)).getAdapter() != null);
        // The seeded receipt R-1001 appears under all (index 0) and approved (index 2).
        assertEquals("[Receipt no. R-1001]", tab(status, 0).toString());
        assertEquals("[Receipt no. R-1001]", tab(status, 2).toString());

        // the FAB opens the image picker, which opens the system's; the user picks a photo
        status.getView().findViewById(R.id.fab).performClick();
        // The FAB starts the picker for a result, so the request is captured and used to build a
        // real ImagePickerActivity.
        ShadowActivity.IntentForResult toPicker = shadowOf(main).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker.intent).setup().get();
        // Writes a real 40×60 PNG to the cache directory, so that the picker returns a file URI
        // that can actually be read.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker's own request with the photo. Only then does the picker have a result
        // to forward to the main activity as the answer to the FAB's request, so these two steps
        // cannot be swapped.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        shadowOf(main).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // After getting the picked image, the main activity starts the upload form.
        Intent toForm = shadowOf(main).getNextStartedActivity();
        PickImageUploadReceiptActivity form = launch(PickImageUploadReceiptActivity.class, toForm);
        // The form holds one block of fields per picked image, and the first child is the block
        // for the single photo.
        View receipt = ((android.view.ViewGroup) form.findViewById(R.id.ll_receipt_forms)).getChildAt(0);
        type(receipt, R.id.et_receipt_number, "R-2001");
        type(receipt, R.id.et_brand, "SunCo");
        type(receipt, R.id.et_brand_model, "Wayfarer");
        type(receipt, R.id.et_date_of_receipt, "2026-12-01");
        type(receipt, R.id.et_amount, "89.5");
        type(receipt, R.id.et_units, "1");
        type(receipt, R.id.et_brand_category, "1");
        form.findViewById(R.id.btn_upload).performClick();
        // Tapping upload closes the form and hands the work to a started service instead of
        // uploading in the activity.
        assertTrue(form.isFinishing());

        Intent upload = shadowOf(form).getNextStartedService();
        // Robolectric does not run started services on its own, so the IntentService is built from
        // the captured intent and its handler is called directly.
        Robolectric.buildIntentService(UploadReceiptIntentService.class, upload).create().handleIntent();
        idleUntil(() -> stored("R-2001") != null);
        JsonObject stored = stored("R-2001");
        assertNotNull(stored);
        assertEquals("SunCo", stored.get("brand").getAsString());
        // The amount typed as "89.5" is stored as a number and compared with zero tolerance.
        assertEquals(89.5, stored.get("amount").getAsDouble(), 0);
        assertEquals("1", stored.get("brand_category").getAsString());
        // The record's img value is the key of the uploaded file in the server's file store, and
        // that file must contain bytes.
        assertTrue(server.state().files.get(stored.get("img").getAsString()).length > 0);

        // the last upload's notification says it is done, and the status list reloads with the receipt
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A successful upload makes the status list reload, and the new receipt shows up under
        // processing (index 1).
        idleUntil(() -> tab(status, 1).contains("Receipt no. R-2001"));
        // The done notification is posted with id 0.
        Notification done = shadowOf(nm).getNotification(0);
        assertEquals(text(R.string.upload_complete), done.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(tab(status, 0).containsAll(List.of("Receipt no. R-2001", "Receipt no. R-1001")));

        // the same receipt sent again is refused by the server, and its notification says so
        Robolectric.buildIntentService(UploadReceiptIntentService.class, upload).create().handleIntent();
        // Replaying the same intent sends receipt number R-2001 a second time. The server refuses
        // it, and notification id 0 is replaced by one with the failed title.
        idleUntil(() -> text(R.string.receipt_upload_failed).equals(shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE)));
    }

    @Test
    public void receiptsAreSearchedAndTheirImageZoomed() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        ReceiptUploadStatusFragment status = openReceipts(main);
        // The search bar opens a separate search activity.
        status.getView().findViewById(R.id.linear_search).performClick();
        SearchReceiptActivity search = launch(SearchReceiptActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = search.findViewById(R.id.rv_receipts);
        idleUntil(() -> list.getAdapter() != null);
        ((EditText) search.findViewById(R.id.et_search)).setText("avia");
        // The list filters as the text changes, so the shown rows can be read right after setText.
        assertEquals("[Receipt no. R-1001]", shown(list).toString());
        ((EditText) search.findViewById(R.id.et_search)).setText("nothing");
        // With no match the list is empty and the no-receipts label becomes visible.
        assertEquals(0, shown(list).size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_receipts).getVisibility());

        ((EditText) search.findViewById(R.id.et_search)).setText("r-1001");
        // Lays the list out so that a row exists to click. The lowercase "r-1001" still finds
        // R-1001.
        shown(list);
        list.getChildAt(0).performClick();
        Intent zoom = shadowOf(search).getNextStartedActivity();
        // The image URL passed to the zoom screen points into the server's media/receipts/ path.
        assertTrue(zoom.getStringExtra("imageUrl").startsWith(server.baseUrl() + "media/receipts/"));
        ReceiptZoomActivity zoomed = launch(ReceiptZoomActivity.class, zoom);
        assertTrue(zoomed.findViewById(R.id.photo_view) instanceof PhotoView);
    }
}
