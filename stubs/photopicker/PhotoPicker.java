// Stand-in for the photo picker library, which no registry serves: the builder keeps what it is
// given, and start() opens PhotoPickerActivity, which lists the media store's images.
package photopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

public class PhotoPicker {
    public static final String SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String MAX_COUNT = "MAX_COUNT";
    static final String TITLE = "TITLE";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        int mode;
        ArrayList<Uri> selected = new ArrayList<>();
        int toolbarColor;
        String title;
        int maxCount = 1;
        int pageSize;
        final Map<SpanType, Integer> spans = new EnumMap<>(SpanType.class);
        boolean showCamera;
        boolean showFolders;
        boolean showVideos;
        boolean showGifs;
        boolean previewEnabled;
        boolean countVisible;
        int imageSize;

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setSelected(ArrayList selected) {
            this.selected = new ArrayList<>(selected);
            return this;
        }

        public Builder setToolbarColor(int toolbarColor) {
            this.toolbarColor = toolbarColor;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder setSpan(SpanType type, int span) {
            spans.put(type, span);
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public Builder setShowFolders(boolean showFolders) {
            this.showFolders = showFolders;
            return this;
        }

        public Builder setShowVideos(boolean showVideos) {
            this.showVideos = showVideos;
            return this;
        }

        public Builder setShowGifs(boolean showGifs) {
            this.showGifs = showGifs;
            return this;
        }

        public Builder setPreviewEnabled(boolean previewEnabled) {
            this.previewEnabled = previewEnabled;
            return this;
        }

        public Builder setCountVisible(boolean countVisible) {
            this.countVisible = countVisible;
            return this;
        }

        public Builder setImageSize(int imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        /**
         * Opens the picker; it answers RESULT_OK with SELECTED_PHOTOS, the ticked images' Uris.
         */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putParcelableArrayListExtra(SELECTED_PHOTOS, selected);
            intent.putExtra(MAX_COUNT, maxCount);
            intent.putExtra(TITLE, title);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
