// Stand-in for the photo picker library's screen, which no registry serves: a list of the media
// store's images to tick, up to the max count, and a Done button.
package photopicker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    ListView list;
    final ArrayList<Uri> uris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(PhotoPicker.TITLE));
        ArrayList<String> names = new ArrayList<>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = getContentResolver().query(images, new String[]{"_id", "_display_name"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(images, cursor.getLong(0)));
                names.add(cursor.getString(1));
            }
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<Uri> preselected = getIntent().getParcelableArrayListExtra(PhotoPicker.SELECTED_PHOTOS);
        for (Uri uri : preselected) {
            if (uris.contains(uri)) {
                list.setItemChecked(uris.indexOf(uri), true);
            }
        }
        int maxCount = getIntent().getIntExtra(PhotoPicker.MAX_COUNT, 1);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > maxCount) {
                list.setItemChecked(position, false);
            }
        });
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> finishWithSelection());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(layout);
    }

    private void finishWithSelection() {
        ArrayList<Uri> selected = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            if (list.isItemChecked(i)) {
                selected.add(uris.get(i));
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(PhotoPicker.SELECTED_PHOTOS, selected));
        finish();
    }
}
