// Stand-in for nguyenhoanglam's ImagePicker: the picker's options, handed to ImagePickerActivity,
// and the request code and result extra of a pick. The colours and titles are kept but not shown,
// since the stand-in picks through the system's own picker.
package com.nguyenhoanglam.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Config implements Parcelable {
    public static final String EXTRA_CONFIG = "ImagePickerConfig";
    public static final String EXTRA_IMAGES = "ImagePickerImages";
    public static final int RC_PICK_IMAGES = 100;

    /** Toolbar, status bar, toolbar text, toolbar icon, progress bar and background colours. */
    public String[] colors = new String[6];
    /** Folder, image and done titles, and the message shown when too many images are picked. */
    public String[] titles = new String[4];
    public boolean cameraOnly;
    public boolean multipleMode = true;
    public boolean folderMode;
    public boolean showCamera = true;
    public boolean alwaysShowDoneButton;
    public int maxSize = Integer.MAX_VALUE;
    /** The folder (under the app's files) that the picked images are copied into. */
    public String savePath = "Camera";

    public Config() {
    }

    protected Config(Parcel in) {
        colors = in.createStringArray();
        titles = in.createStringArray();
        boolean[] flags = in.createBooleanArray();
        cameraOnly = flags[0];
        multipleMode = flags[1];
        folderMode = flags[2];
        showCamera = flags[3];
        alwaysShowDoneButton = flags[4];
        maxSize = in.readInt();
        savePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(colors);
        dest.writeStringArray(titles);
        dest.writeBooleanArray(new boolean[]{cameraOnly, multipleMode, folderMode, showCamera, alwaysShowDoneButton});
        dest.writeInt(maxSize);
        dest.writeString(savePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
}
