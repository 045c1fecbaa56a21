// Stand-in for nguyenhoanglam's ImagePicker: the picker's options, handed to ImagePickerActivity,
// and the request code and result extra of a pick. Only the options the stand-in uses are kept:
// it picks through the system's own picker, which has its own look, folders and camera.
package com.nguyenhoanglam.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Config implements Parcelable {
    public static final String EXTRA_CONFIG = "ImagePickerConfig";
    public static final String EXTRA_IMAGES = "ImagePickerImages";
    public static final int RC_PICK_IMAGES = 100;

    /** The title of the system picker's chooser. */
    public String imageTitle;
    /** The message shown when too many images are picked. */
    public String limitMessage;
    public boolean multipleMode = true;
    public int maxSize = Integer.MAX_VALUE;
    /** The folder (under the app's files) that the picked images are copied into. */
    public String savePath = "Camera";

    public Config() {
    }

    protected Config(Parcel in) {
        imageTitle = in.readString();
        limitMessage = in.readString();
        multipleMode = in.readInt() != 0;
        maxSize = in.readInt();
        savePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageTitle);
        dest.writeString(limitMessage);
        dest.writeInt(multipleMode ? 1 : 0);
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
