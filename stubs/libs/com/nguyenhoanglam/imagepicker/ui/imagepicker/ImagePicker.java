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

        public Builder setToolbarColor(String color) {
            config.colors[0] = color;
            return this;
        }

        public Builder setStatusBarColor(String color) {
            config.colors[1] = color;
            return this;
        }

        public Builder setToolbarTextColor(String color) {
            config.colors[2] = color;
            return this;
        }

        public Builder setToolbarIconColor(String color) {
            config.colors[3] = color;
            return this;
        }

        public Builder setProgressBarColor(String color) {
            config.colors[4] = color;
            return this;
        }

        public Builder setBackgroundColor(String color) {
            config.colors[5] = color;
            return this;
        }

        public Builder setCameraOnly(boolean cameraOnly) {
            config.cameraOnly = cameraOnly;
            return this;
        }

        public Builder setMultipleMode(boolean multipleMode) {
            config.multipleMode = multipleMode;
            return this;
        }

        public Builder setFolderMode(boolean folderMode) {
            config.folderMode = folderMode;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            config.showCamera = showCamera;
            return this;
        }

        public Builder setFolderTitle(String title) {
            config.titles[0] = title;
            return this;
        }

        public Builder setImageTitle(String title) {
            config.titles[1] = title;
            return this;
        }

        public Builder setDoneTitle(String title) {
            config.titles[2] = title;
            return this;
        }

        public Builder setLimitMessage(String message) {
            config.titles[3] = message;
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
            config.alwaysShowDoneButton = alwaysShow;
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
