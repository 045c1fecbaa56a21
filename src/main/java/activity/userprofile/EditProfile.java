/*
 * Activity for viewing and editing the signed-in user's profile. On creation it hides or relabels
 * rows based on the package name and loads the current profile. The USER_PROFILE result in
 * onSuccess fills the inputs. Tapping the photo asks for camera and storage permission and opens a
 * chooser of camera and gallery apps. The picked image goes to a crop view, and confirming the
 * crop saves a JPEG into imageFile. Save checks the first name and any phone number, then
 * updateProfile uploads that file if set and sends the text fields as a ProfileRequest.
 */
package activity.userprofile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.AppSettings;
import unnamed.Constants;
import unnamed.DepartmentList;
import unnamed.PermissionHelper;
import unnamed.UserProfile;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import com.bumptech.glide.Glide;

import utils.AppController;
import utils.BaseActivity;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The activity is its own date-set, permission and REST callback. Dialogs, the permission helper
 * and every request get `this`, and results are routed by request code or by
 * Constants.RequestType.
 */
public class EditProfile extends BaseActivity implements DatePickerDialog.OnDateSetListener, PermissionHelper.PermissionCallback, RestCallback {
    ImageView backButton;
    String firstName, lastName, phoneNumber;
    CircleImageView profileImage;
    /**
     * Stays null until a crop is confirmed and written to disk. Once it is non-null, every later
     * save also uploads this file.
     */
    File imageFile = null;
    /**
     * "--" marks "no date". onDateSet sets it for a future date, USER_PROFILE sets it for a
     * missing value, and the save click turns it into "" before updateProfile runs.
     */
    String dateOfBirth = "--";
    EditText firstNameInput, lastNameInput, address1Input, address2Input, mobileInput, realTitleInput, officialTitleInput;
    RelativeLayout dobLayout, imageLayout, cropLayout;
    TextView saveButton, dobView;
    Button cropConfirmButton, cropCancelButton;
    public AppSettings prefs;
    CropImageView cropImageView;
    private TextView departmentView;
    /**
     * Filled only by a DEPARTMENT_LIST response. The USER_PROFILE branch builds its text from a
     * local list of the same name instead.
     */
    private DepartmentList departments;
    private PermissionHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile);
        // Created before any listener can ask for permissions. onRequestPermissionsResult forwards
        // to it, and it answers through onPermissionGranted or onPermissionDenied.
        permissionHelper = new PermissionHelper(this);
        dobLayout = findViewById(R.id.relative_datelayout);
        if ("com.example.appmain".contains("com.example.clientone")){
            dobLayout.setClickable(false);
            dobLayout.setEnabled(false);
        }
        departmentView = findViewById(R.id.tvDepartment);
        // One instance serves every save. A date of birth set by an earlier save therefore stays
        // in it when a later save has no date.
        profileRequest = new ProfileRequest();
        // Package-name checks decide which optional rows this screen shows. This branch hides the
        // title, date, address, mobile and official-title rows and recolours some of them.
        if (getPackageName().contains("clienttwo") || "com.example.appmain".contains("clientthree")) {
                findViewById(R.id.relative_real_title).setVisibility(View.GONE);
                dobLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));
                dobLayout.setVisibility(View.GONE);
                RelativeLayout layout = findViewById(R.id.relative_address1);
                layout.setVisibility(View.GONE);
                layout.setBackgroundColor(Color.parseColor("#ffffff"));
                RelativeLayout addr2 = findViewById(R.id.relative_address2);
                addr2.setBackgroundColor(Color.parseColor("#f0f0f0"));
                addr2.setVisibility(View.GONE);
                RelativeLayout number = findViewById(R.id.relative_mobile);
                number.setBackgroundColor(Color.parseColor("#ffffff"));
                number.setVisibility(View.GONE);
                findViewById(R.id.relatvie_official_title).setVisibility(View.GONE);
        } else if (getPackageName().equals("com.example.clientfour")) {
            findViewById(R.id.relative_real_title).setVisibility(View.GONE);
            findViewById(R.id.relatvie_official_title).setVisibility(View.GONE);
            findViewById(R.id.relative_address1).setVisibility(View.GONE);
            findViewById(R.id.relative_address2).setVisibility(View.GONE);
            findViewById(R.id.relative_mobile).setVisibility(View.GONE);
            findViewById(R.id.rlLastName).setVisibility(View.GONE);
            findViewById(R.id.relative_department).setVisibility(View.VISIBLE);
            TextInputLayout fName = findViewById(R.id.tilFirstName);
            fName.setHint(getString(R.string.full_name));
            departmentView.setClickable(false);
        } else if ("com.example.appmain".equals("com.example.clientfive")) {
            findViewById(R.id.relative_address1).setVisibility(View.GONE);
            findViewById(R.id.relative_address2).setVisibility(View.GONE);
            findViewById(R.id.relative_mobile).setVisibility(View.GONE);
            dobLayout.setVisibility(View.GONE);
        } else if ("com.example.appmain".equals("com.example.clientsix"))
        {
            findViewById(R.id.relative_address1).setVisibility(View.GONE);
            findViewById(R.id.relative_address2).setVisibility(View.GONE);
        }
        profileImage = findViewById(R.id.imageurl);
        saveButton = findViewById(R.id.save);
        prefs = new AppSettings(getApplicationContext());
        // A blank primary colour leaves the default colours. Any other value must be a format
        // Color.parseColor accepts, or it throws here during onCreate.
        String brandColor = prefs.getPrimaryColor();
        if (!brandColor.trim().equals("")) {
            saveButton.setTextColor(Color.parseColor(brandColor));
            profileImage.setBorderColor(Color.parseColor(brandColor));
        }
        firstNameInput = findViewById(R.id.firstname);
        lastNameInput = findViewById(R.id.lastName);
        dobView = findViewById(R.id.dob);
        mobileInput = findViewById(R.id.mobile);
        address1Input = findViewById(R.id.address1);
        address2Input = findViewById(R.id.address2);
        realTitleInput = findViewById(R.id.ed_real_title);
        officialTitleInput = findViewById(R.id.ed_official_title);
        backButton = findViewById(R.id.back);
        LinearLayout uploadImageButton = findViewById(R.id.changePhoto);
        cropImageView = findViewById(R.id.CropImageView);
        imageLayout = findViewById(R.id.rele);


        // Without a network the alert shows and every input stays empty, but the screen still
        // stays open.
        if (AppController.isNetworkAvailable())
            loadUserProfile();
        else {
            AppController.showAlertDialog(EditProfile.this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
        cropLayout = findViewById(R.id.crop);
        cropCancelButton = findViewById(R.id.CropImageViewNo);
        // Cancelling returns to the image layout and reloads the profile from the server. That
        // overwrites every input and the photo preview with server values, so unsaved edits are
        // lost.
        cropCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.VISIBLE);
                if (AppController.isNetworkAvailable())
                    loadUserProfile();
                else {
                    AppController.showAlertDialog(EditProfile.this, true, getString(R.string.error),
                            getString(R.string.no_internet_connection));
                }
            }
        });
        cropConfirmButton = findViewById(R.id.CropImageView1);
        cropConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The crop is requested at 500 by 500 pixels, whatever size the source image
                    // was.
                    Bitmap croppedImg = cropImageView.getCroppedImage(500, 500);
                    // Both layouts switch only for a non-null bitmap. A null bitmap makes compress
                    // throw, the exception is caught below, and imageFile keeps its previous value.
                    if (croppedImg != null) {
                        cropLayout.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.VISIBLE);
                    }
                    try {
                        String root = Environment.getExternalStorageDirectory().toString();
                        // The name takes a random number from 0 to 99999. If a file with that name
                        // already exists it is deleted first, so a repeated number replaces the
                        // older picture.
                        String fileName = "MyPic_" + new Random().nextInt(100000) + ".jpg";
                        File myDir = new File(root + "/MyFolder");
                        if (!myDir.exists())
                            myDir.mkdirs();

                        File picFile = new File(myDir, fileName);
                        if (picFile.exists())
                            picFile.delete();

                        FileOutputStream out = new FileOutputStream(picFile);

                        int compressQuality = 70; // 70%
                        croppedImg.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
                        out.flush();
                        out.close();
                        // The preview and imageFile change only after the JPEG is written and
                        // closed. If writing throws, both keep their previous values.
                        profileImage.setImageBitmap(croppedImg);
                        imageFile = new File(picFile.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        dobLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date in the view is reused only when it is not empty, not "--" and not the
                // placeholder label. Otherwise the picker opens at today's date.
                if (!TextUtils.isEmpty(dobView.getText())
                        && !dobView.getText().equals("--")
                        && !dobView.getText().equals(String.format("%s (%s)",
                        getString(R.string.dob), getString(R.string.optional)))) {

                    // The text must have the year-month-day shape that onDateSet writes. For
                    // example, "1990-5-17" gives 1990, 5 and 17, and the picker gets month 4
                    // because its months are 0-based. Text without two dashes or with non-numbers
                    // makes this click throw.
                    int y = Integer.parseInt(dobView.getText().toString().split("-")[0]);
                    int m = Integer.parseInt(dobView.getText().toString().split("-")[1]);
                    int d = Integer.parseInt(dobView.getText().toString().split("-")[2]);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(EditProfile.this, EditProfile.this, y, m - 1, d);
                    datePickerDialog.show();
                } else {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(EditProfile.this, EditProfile.this, year, month, day);
                    datePickerDialog.show();
                }


            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names and phone are read when Save is tapped. The phone is stored in prefs
                // before any validation, so an invalid number is still saved locally.
                firstName = firstNameInput.getText().toString();
                lastName = lastNameInput.getText().toString();
                phoneNumber = mobileInput.getText().toString();
                prefs.setPhoneNumber(phoneNumber);
                // Clearing "--" to "" lets updateProfile skip the date and keeps any date left in
                // profileRequest.
                dateOfBirth = dateOfBirth.equals("--") ? "" : dateOfBirth;
                if (TextUtils.isEmpty(firstName)) {
                    // A colour resource id, not a colour value, is what showColoredAlert receives
                    // here.
                    int myColor = android.R.color.holo_red_light;

                    String message = ("com.example.appmain".equalsIgnoreCase("com.example.clientfour") ?
                            getString(R.string.please_enter_full_name) :
                            getString(R.string.please_enter_first_name));

                    AppController.showColoredAlert(EditProfile.this, myColor, getString(R.string.error), message);
                } else {
                    // A blank phone number skips validation. A non-blank one must pass
                    // isValidMobileNumber before the profile is sent.
                    if (!phoneNumber.trim().equals("")) {
                        if (Constants.isValidMobileNumber(phoneNumber)) {
                            updateProfile();
                        } else {
                            AppController.showAlertDialog(EditProfile.this, true, getString(R.string.error),
                                    getString(R.string.enter_valid_mobile_number));
                        }
                    } else
                        updateProfile();
                }
            }
        });

        LinearLayout back1 = findViewById(R.id.back1);
        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        uploadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo button and the photo itself send the same request with code 1. Both
                // end in onPermissionGranted or onPermissionDenied.
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.CAMERA);
                permissionHelper.requestPermissions(permissions, getString(R.string.app_permission_camera_storage), 1);
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.CAMERA);
                permissionHelper.requestPermissions(permissions, getString(R.string.app_permission_camera_storage), 1);
            }
        });
        // This block makes both name inputs non-editable and non-focusable, and gives the
        // last-name field a different hint.
        if ("com.example.appmain".contains("clientthree")) {
            firstNameInput.setClickable(false);
            firstNameInput.setFocusable(false);
            firstNameInput.setFocusableInTouchMode(false);
            firstNameInput.setCursorVisible(false);
            lastNameInput.setClickable(false);
            lastNameInput.setFocusable(false);
            lastNameInput.setFocusableInTouchMode(false);
            lastNameInput.setCursorVisible(false);
            TextInputLayout lname = findViewById(R.id.til_last_name);
            lname.setHint(getString(R.string.just_last_name));
        }
    }

    /**
     * Only the result code is checked, so any successful activity result opens the crop view. When
     * the returned intent is null or has no data URI, isCamera stays true and the fixed capture
     * path from createImageUri is cropped. A gallery pick returns a data URI without the capture
     * action, so that URI is cropped instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            boolean isCamera = true;

            if (data != null && data.getData() != null) {
                String action = data.getAction();
                isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            Uri selectedImageUri = isCamera ? createImageUri() : data.getData();
            cropLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
            cropImageView.setImageUriAsync(selectedImageUri);
        }
    }

    /**
     * The same fixed path is returned on every call. That keeps the EXTRA_OUTPUT target set in
     * onPermissionGranted equal to the URI read back in onActivityResult. Without an external
     * cache directory it returns null, and camera intents then get no output extra.
     */
    private Uri createImageUri() {
        File externalCacheDir = getExternalCacheDir();
        return externalCacheDir != null ? Uri.fromFile(new File(externalCacheDir.getPath(), "pickImageResult.jpeg")) : null;
    }

    /**
     * Up to two requests share the EDIT_PROFILE type: a multipart photo upload when imageFile is
     * set, and always the text-field request. onSuccess therefore runs its EDIT_PROFILE branch
     * once for each response that succeeds.
     */
    final void updateProfile() {
        if (AppController.isNetworkAvailable()) {
            HashMap<String, String> headers = AppController.getInstance().getHeaders();

            if (imageFile != null) {
                // create RequestBody instance from file
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);

                // MultipartBody.Part is used to send also the actual file name
                MultipartBody.Part imagePart = MultipartBody.Part.createFormData("profile_pic", imageFile.getName(), requestFile);

                RestService.getInstance(this).editProfile(AppController.getInstance().getHeaders(), imagePart,
                        new MyCallback<String>(this, this, true,
                                getString(R.string.updating_data), Constants.RequestType.EDIT_PROFILE));

            }

            // Every text field is trimmed. The phone comes from the value captured at the Save
            // click, not from re-reading the input.
            profileRequest.firstName = firstNameInput.getText().toString().trim();
            profileRequest.lastName = lastNameInput.getText().toString().trim();
            profileRequest.address1 = address1Input.getText().toString().trim();
            profileRequest.address2 = address2Input.getText().toString().trim();
            profileRequest.realTitle = realTitleInput.getText().toString().trim();
            profileRequest.officialTitle = officialTitleInput.getText().toString().trim();
            profileRequest.phone = phoneNumber.trim();

            // Blank or "--" dates leave the field as it was, so a first save without a date sends
            // none.
            if (!dateOfBirth.trim().equals("") && !dateOfBirth.equals("--"))
                profileRequest.dateOfBirth = dateOfBirth;

            RestService.getInstance(this).editProfileWithoutImage(headers, profileRequest,
                    new MyCallback<>(this, this, true,
                            getString(R.string.updating_data), Constants.RequestType.EDIT_PROFILE));

        } else {
            AppController.showAlertDialog(this, true, getString(R.string.error), getString(R.string.no_internet_connection));
        }
    }

    private void loadUserProfile() {
        HashMap<String, String> headers = AppController.getInstance().getHeaders();

        // The response arrives in onSuccess as USER_PROFILE, which fills the inputs, the date, the
        // departments and the photo.
        RestService.getInstance(this).getUserProfile(headers, "current",
                new MyCallback<>(this, this, true,
                        getString(R.string.loading_profile), Constants.RequestType.USER_PROFILE));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwarding lets the helper turn the raw grant array into the granted or denied
        // callbacks.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Both dates are built as "year-month-day" strings with 1-based months, as the "MM" pattern
     * reads them. The picker's month is 0-based, so 1 is added: picking 17 May 1990 gives month 4
     * and stores "1990-5-17", with no zero padding.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is 0-based, so adding 1 gives today's string the same 1-based month
            // as the picked date. Both strings are parsed with no time of day, so the comparison
            // is by whole days.
            int currentmonth = calendar.get(Calendar.MONTH) + 1;
            int currentday = calendar.get(Calendar.DATE);
            int currentyear = calendar.get(Calendar.YEAR);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date dateCurr = sdf.parse(currentyear + "-" + currentmonth + "-" + currentday);
            Date dateSelected = sdf.parse(year + "-" + (month + 1) + "-" + dayOfMonth);

            // A past date or today is accepted and shown. For example, picking today gives
            // compareTo 0, so the last branch stores it.
            if (dateSelected.compareTo(dateCurr) < 0) {
                dateOfBirth = (String.valueOf(year)) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth);
                dobView.setText(dateOfBirth);
            }
            if (dateSelected.compareTo(dateCurr) > 0) {
                // A future date clears the stored value to "--" but leaves dobView showing the old
                // text. A save then sends no new date.
                dateOfBirth = "--";
                if (getApplicationContext() != null) {
                    String message = getString(R.string.cant_select_future_date);
                    int myColor = android.R.color.holo_red_light;
                    AppController.showColoredAlert(EditProfile.this, myColor, getString(R.string.error), message);
                }
            }
            if (dateSelected.compareTo(dateCurr) == 0) {
                dateOfBirth = (String.valueOf(year)) + "-" + String.valueOf(month + 1) + "-"
                        + String.valueOf(dayOfMonth);
                dobView.setText(dateOfBirth);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called after the default back handling.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onFailure(Call call, Throwable t, Constants.RequestType requestType) {

        // The throwable's localized message is shown as is, and it may be null for some failures.
        String errorMsg = t.getLocalizedMessage();
        AppController.showAlertDialog(this, true, getString(R.string.error), errorMsg);
    }

    @Override
    public void onSuccess(Response response, Constants.RequestType requestType) {

        // The request type passed to each MyCallback decides which branch handles the body.
        switch (requestType) {
            case DEPARTMENT_LIST:

                Gson serializer = new Gson();
                // The body's string form is parsed into the activity's DepartmentList field.
                departments = serializer.fromJson(response.body().toString(), DepartmentList.class);
                break;

            case EDIT_PROFILE:

                // The body's string form must be a JSON object with profile_pic_url and
                // first_name. If a key is missing, getString throws, the exception is caught, and
                // any pref after it is not updated. The success alert still shows, and the
                // activity closes 2000 ms later.
                String msg = getString(R.string.updated_successfully);
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    prefs.setProfilePicUrl(jsonObject.getString("profile_pic_url"));
                    prefs.setFirstName(jsonObject.getString("first_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppController.showAlertDialog(this, false, getString(R.string.message), msg);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                break;

            case USER_PROFILE:

                // The body is cast straight to UserProfile, so this branch needs the profile
                // request to return that type.
                UserProfile userProfileData = (UserProfile) response.body();
                firstNameInput.setText(userProfileData.firstName);
                mobileInput.setText(userProfileData.phoneNumber);
                lastNameInput.setText(userProfileData.lastName);
                address1Input.setText(userProfileData.address);
                prefs.setPhoneNumber(userProfileData.phoneNumber);
                dateOfBirth = userProfileData.dateOfBirth;
                // Both a real null and the literal text "null" become "--", which the date click
                // treats as "no date".
                if (dateOfBirth == null || dateOfBirth.equals("null")) {
                    dateOfBirth = "--";
                }

                dobView.setText(dateOfBirth);

                List<String> departments = userProfileData.departmentsList;
                StringBuilder builder = new StringBuilder();
                // Each department gets its own line with a trailing newline. For example, ["A",
                // "B"] becomes "A\nB\n".
                for (int i = 0; i < departments.size(); i++) {
                    builder.append(departments.get(i));
                    builder.append("\n");
                }
                departmentView.setText(builder.toString());

                // The picture path from the profile is appended to the app's base URL before Glide
                // loads it into the round image view.
                Glide.with(getApplicationContext()).load(AppController.getInstance().getBaseUrl() +
                        userProfileData.profilePicUrl).into(profileImage);
                realTitleInput.setText(userProfileData.realTitle);
                officialTitleInput.setText(userProfileData.officialTitle);
                address2Input.setText(userProfileData.address2);

        }
    }

    /**
     * Nothing is needed before the request.
     */
    @Override
    public void onPermissionsRequest(int requestCode, String[] perms) {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // One explicit intent is built for each activity that can take a photo, with the shared
        // output URI when one exists. One is then built for each activity that can pick an image.
        Uri outputFileUri = createImageUri();
        List<Intent> allIntent = new ArrayList<>();
        Intent captureIntent;
        Intent galleryIntent;
        PackageManager packageManager = getPackageManager();
        captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCamera = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCamera) {
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            if (outputFileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            allIntent.add(intent);
        }

        galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntent.add(intent);
        }
        // The last intent in the list is the default, which is a gallery entry when any exist. A
        // documents UI entry replaces it if found. The target is removed from the list so the
        // chooser does not show it twice among the extra initial intents.
        Intent target = allIntent.get(allIntent.size() - 1);
        for (Intent intent : allIntent) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                target = intent;
                break;
            }
        }
        allIntent.remove(target);
        Intent chooserIntent = Intent.createChooser(target, getString(R.string.select_source));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntent.toArray(new Parcelable[allIntent.size()]));

        // onActivityResult does not check request code 200, and relies on the result code and the
        // returned data alone.
        startActivityForResult(chooserIntent, 200);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // When permission is denied, a dialog explains why the camera and storage are needed and
        // offers to open the app's system settings.
        PermissionHelper.showSettingsDialog(EditProfile.this, getString(R.string.external_storage_and_camera_permission),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.openAppSettings(EditProfile.this);
                    }
                });
    }

    public static final class ProfileRequest {
        @Expose
        @SerializedName("first_name")
        String firstName;
        @Expose
        @SerializedName("last_name")
        String lastName;
        @Expose
        @SerializedName("real_title")
        String realTitle;
        @Expose
        @SerializedName("official_title")
        String officialTitle;
        @Expose
        @SerializedName("address")
        String address1;
        @Expose
        @SerializedName("address2")
        String address2;
        @Expose
        @SerializedName("date_of_birth")
        String dateOfBirth;
        @Expose
        @SerializedName("is_dob_public")
        String isDobPublic;
        @Expose
        @SerializedName("email")
        String email;
        @Expose
        @SerializedName("organization_name")
        String organization;
        @Expose
        @SerializedName("phone_number")
        public String phone;
        @Expose
        @SerializedName("departments")
        private List<String> departments = null;
    }

    /**
     * Created in onCreate and filled again by each updateProfile call. A field the current save
     * does not set keeps its earlier value.
     */
    ProfileRequest profileRequest;


}
