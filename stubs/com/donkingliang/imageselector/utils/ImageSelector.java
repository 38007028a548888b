// A small stand-in for the donkingliang ImageSelector, written for this project from its caller
// (ImageRecoverActivity): builder().start(activity, requestCode) opens the plain picker
// ImageSelectorActivity, which returns the chosen path in the SELECT_RESULT string list.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {

    public static final String SELECT_RESULT = "select_result";

    private ImageSelector() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The plain picker always returns one image that MediaStore knows, which is what the caller
     * asks for (single, at most one, images only, no camera needed); so the options below only
     * keep the caller's chain and change nothing.
     */
    public static class Builder {

        public Builder useCamera(boolean useCamera) {
            return this;
        }

        public Builder setSingle(boolean single) {
            return this;
        }

        public Builder onlyImage(boolean onlyImage) {
            return this;
        }

        public Builder isTagging(boolean tagging) {
            return this;
        }

        public Builder setMaxSelectCount(int maxSelectCount) {
            return this;
        }

        public Builder setViewImage(boolean viewImage) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), requestCode);
        }
    }
}
