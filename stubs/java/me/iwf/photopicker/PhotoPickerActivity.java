// Replacement for PhotoPicker's picker screen (me.iwf.photopicker): opens the system picker for
// images (ACTION_GET_CONTENT, several when the count allows), drops GIFs unless asked for, copies
// each content item to a file in the cache dir and answers RESULT_OK with the files' paths in
// PhotoPicker.KEY_SELECTED_PHOTOS, or RESULT_CANCELED when the system picker was cancelled.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zhihu.matisse.MatisseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 1) > 1);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> picked = MatisseActivity.pickedUris(data);
        int maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 1);
        boolean showGif = getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false);
        ArrayList<String> photos = new ArrayList<>();
        for (Uri uri : picked) {
            if (photos.size() >= maxCount) {
                break;
            }
            try {
                String path = MatisseActivity.localPath(this, uri, photos.size(), "photopicker");
                if (showGif || !path.toLowerCase().endsWith(".gif")) {
                    photos.add(path);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        finish();
    }
}
