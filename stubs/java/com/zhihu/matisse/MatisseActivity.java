// Replacement for Matisse's picker screen (com.zhihu.matisse): opens the system picker
// (ACTION_GET_CONTENT) for the selection's media types, drops the items a filter refuses (showing
// the filter's message as a toast), copies each content item to a file in the cache dir, and
// answers RESULT_OK with the items' Uris and file paths (read by Matisse.obtainResult /
// obtainPathResult), or RESULT_CANCELED when nothing was picked.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        SelectionCreator spec = SelectionCreator.current;
        String type = null;
        for (MimeType mimeType : spec.mimeTypes) {
            String group = mimeType.mimeTypeName.substring(0, mimeType.mimeTypeName.indexOf('/')) + "/*";
            type = type == null || type.equals(group) ? group : "*/*";
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType(type == null ? "*/*" : type);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, spec.maxSelectable > 1);
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> picked = pickedUris(data);
        SelectionCreator spec = SelectionCreator.current;
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : picked) {
            if (uris.size() >= spec.maxSelectable) {
                break;
            }
            IncapableCause cause = refusal(spec, Item.valueOf(this, uri));
            if (cause != null) {
                Toast.makeText(this, cause.message, Toast.LENGTH_SHORT).show();
                continue;
            }
            try {
                paths.add(localPath(this, uri, uris.size(), "matisse"));
                uris.add(uri);
            } catch (IOException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris);
        result.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    private IncapableCause refusal(SelectionCreator spec, Item item) {
        for (Filter filter : spec.filters) {
            IncapableCause cause = filter.filter(this, item);
            if (cause != null) {
                return cause;
            }
        }
        return null;
    }

    /** The uris that a GET_CONTENT answer holds: its clip data, else its data. PhotoPicker's stand-in uses it too. */
    public static List<Uri> pickedUris(Intent data) {
        List<Uri> picked = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                picked.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        return picked;
    }

    /**
     * A file: Uri gives its own path; content is copied to cache/DIR/INDEX_LASTSEGMENT (with an
     * extension from its type when the segment has none). PhotoPicker's stand-in uses it too.
     */
    public static String localPath(Context context, Uri uri, int index, String dirName) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment() == null ? "picked" : uri.getLastPathSegment();
        if (name.indexOf('.') < 0) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            if (extension != null) {
                name += "." + extension;
            }
        }
        File dir = new File(context.getCacheDir(), dirName);
        dir.mkdirs();
        File file = new File(dir, index + "_" + name);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try (InputStream input = in; OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        }
        return file.getAbsolutePath();
    }
}
