/*
 * Stand-in for the polypicker library's image picker (the library is not served): it lists the
 * device's images from MediaStore, lets up to the configured number be ticked, and "Done" returns
 * their URIs under EXTRA_IMAGE_URIS.
 */
package nl.changer.polypicker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class ImagePickerActivity extends Activity {
    public static final String EXTRA_IMAGE_URIS = "nl.changer.changer.nl.polypicker.extra.selected_image_uris";

    private static Config config = new Config.Builder().build();

    private final ArrayList<Uri> images = new ArrayList<>();
    private ListView list;

    public static void setConfig(Config config) {
        ImagePickerActivity.config = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(media, new String[]{MediaStore.Images.Media._ID}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(ContentUris.withAppendedId(media, cursor.getLong(0)));
            }
            cursor.close();
        }

        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setBackgroundResource(config.tabBackgroundColor);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, images));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > config.selectionLimit) {
                    list.setItemChecked(position, false);
                }
            }
        });

        Button done = new Button(this);
        done.setText("Done");
        done.setBackgroundResource(config.cameraButtonColor);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> chosen = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < images.size(); i++) {
                    if (checked.get(i)) chosen.add(images.get(i));
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_URIS, chosen.toArray(new Uri[0])));
                finish();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }
}
