package activity.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rewardz.knrewards.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import testsupport.ServerTest;

public class EditProfileTest extends ServerTest {

    /** My profile from the drawer, then its edit link. */
    private static EditProfile open() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        main.findViewById(R.id.linearProfile).performClick();
        MyProfile profile = launch(MyProfile.class, nextStarted(main));
        // Waits until the profile's name has loaded before opening the edit link.
        idleUntil(() -> ((TextView) profile.findViewById(R.id.tv_username)).getText().length() > 1);
        profile.findViewById(R.id.edit).performClick();
        EditProfile screen = launch(EditProfile.class, nextStarted(profile));
        // Waits for the form to be filled from the server, so the values set later are not
        // replaced by the load.
        idleUntil(() -> field(screen, R.id.firstname).getText().length() > 0);
        return screen;
    }

    private static EditText field(EditProfile screen, int id) {
        return screen.findViewById(id);
    }

    private static void pickDate(EditProfile screen, int year, int month, int day) {
        screen.findViewById(R.id.relative_datelayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in Calendar, so MAY is 4.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date handler's follow-up work run before the caller checks the result.
        idleUntil(() -> true);
    }

    /** Taps Change photo, picks the image in the gallery the chooser offers, and waits for the crop view. */
    private static void pickPhoto(EditProfile screen, File image) {
        // Registers a gallery activity for image GET_CONTENT intents, so the chooser the app
        // builds has a target.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        // Camera and storage permissions are granted up front, so the tap goes straight to the
        // chooser instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.changePhoto).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns the file's URI as the picked image for the chooser request.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void editMyProfileWithPhotoAndBirthday() throws Exception {
        EditProfile screen = open();
        assertEquals("Lee", field(screen, R.id.lastName).getText().toString());
        field(screen, R.id.firstname).setText("Annie");
        field(screen, R.id.mobile).setText("+6598765432");
        field(screen, R.id.address2).setText("#07-02");
        pickDate(screen, 1990, Calendar.MAY, 17);
        // The date is shown unpadded with the month counted from 1, so May 17 appears as
        // 1990-5-17.
        assertEquals("1990-5-17", ((TextView) screen.findViewById(R.id.dob)).getText().toString());

        // Writes a real 800x600 JPEG, so the crop view has an image to decode.
        File image = File.createTempFile("photo", ".jpg");
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pickPhoto(screen, image);
        CropImageView crop = screen.findViewById(R.id.CropImageView);
        idleUntil(() -> crop.getDrawable() != null);
        // Tapping the crop confirmation hides the crop panel.
        screen.findViewById(R.id.CropImageView1).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.crop).getVisibility());

        screen.findViewById(R.id.save).performClick();
        // The server stores the birthday as a zero-padded date-time, unlike the screen's
        // 1990-5-17.
        idleUntil(() -> "1990-05-17T00:00:00".equals(server.state().user("anna@acme.test").get("date_of_birth").getAsString()));
        // The photo URL gets its own wait, separate from the birthday.
        idleUntil(() -> server.state().user("anna@acme.test").get("profile_pic_url").getAsString().endsWith(".jpg"));
        assertEquals("Annie", server.state().user("anna@acme.test").get("first_name").getAsString());
        assertEquals("+6598765432", server.state().user("anna@acme.test").get("phone_number").getAsString());
        assertEquals("#07-02", server.state().user("anna@acme.test").get("address2").getAsString());
        assertEquals(screen.getString(R.string.updated_successfully), dialogMessage());
    }

    @Test
    public void checksOfTheForm() {
        EditProfile screen = open();
        field(screen, R.id.firstname).setText("");
        screen.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.please_enter_first_name), dialogMessage());

        field(screen, R.id.firstname).setText("Anna");
        // A mobile number with a dash in the middle is refused.
        field(screen, R.id.mobile).setText("12-34");
        screen.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.enter_valid_mobile_number), dialogMessage());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // Tomorrow's date must be refused.
        pickDate(screen, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        assertEquals(screen.getString(R.string.cant_select_future_date), dialogMessage());
        // The last day of the previous month is in the past, whatever today is.
        day = Calendar.getInstance();
        day.set(Calendar.DATE, 1);
        day.add(Calendar.DATE, -1);
        pickDate(screen, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        // The expected text is built the way the screen shows dates: month plus one, no padding.
        assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DATE),
                ((TextView) screen.findViewById(R.id.dob)).getText().toString());

        // An image that can't be read leaves nothing to crop: the crop view stays up.
        pickPhoto(screen, new File("/nonexistent/photo.jpg"));
        screen.findViewById(R.id.CropImageView1).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.crop).getVisibility());
        // The rele view stays hidden while the crop view stays up.
        assertEquals(View.GONE, screen.findViewById(R.id.rele).getVisibility());
    }
}
