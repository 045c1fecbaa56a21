// Stand-in for nguyenhoanglam's ImagePicker, which no registry here serves: the builder that
// collects the picker's options and starts ImagePickerActivity for a result (request code
// Config.RC_PICK_IMAGES, the picked images under Config.EXTRA_IMAGES).
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nguyenhoanglam.imagepicker.model.Config;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePicker {
    private ImagePicker() {
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    public static class Builder {
        private final Fragment fragment;
        private final Config config = new Config();

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        /** The system picker has its own look, so the colours are not used. */
        public Builder setToolbarColor(String color) {
            return this;
        }

        public Builder setStatusBarColor(String color) {
            return this;
        }

        public Builder setToolbarTextColor(String color) {
            return this;
        }

        public Builder setToolbarIconColor(String color) {
            return this;
        }

        public Builder setProgressBarColor(String color) {
            return this;
        }

        public Builder setBackgroundColor(String color) {
            return this;
        }

        /** The system picker has its own camera and folders, so these options are not used. */
        public Builder setCameraOnly(boolean cameraOnly) {
            return this;
        }

        public Builder setMultipleMode(boolean multipleMode) {
            config.multipleMode = multipleMode;
            return this;
        }

        public Builder setFolderMode(boolean folderMode) {
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            return this;
        }

        /** The system picker has no folder list. */
        public Builder setFolderTitle(String title) {
            return this;
        }

        public Builder setImageTitle(String title) {
            config.imageTitle = title;
            return this;
        }

        /** The system picker has its own done button, so this and setAlwaysShowDoneButton are not used. */
        public Builder setDoneTitle(String title) {
            return this;
        }

        public Builder setLimitMessage(String message) {
            config.limitMessage = message;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setSavePath(String path) {
            config.savePath = path;
            return this;
        }

        /** The system picker can't preselect images, so the list is not used. */
        public Builder setSelectedImages(ArrayList<Image> images) {
            return this;
        }

        public Builder setAlwaysShowDoneButton(boolean alwaysShow) {
            return this;
        }

        public void start() {
            Context context = fragment.getActivity();
            Intent intent = new Intent(context, ImagePickerActivity.class);
            intent.putExtra(Config.EXTRA_CONFIG, config);
            fragment.startActivityForResult(intent, Config.RC_PICK_IMAGES);
        }
    }
}
