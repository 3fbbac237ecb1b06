// Stand-in for the zxing library's camera scanner screen (com.yzq.zxinglibrary.android). There is
// no camera here: the code to "scan" is given to the activity itself as the string extra
// "codedContent" of the intent that starts it. It finishes at once with RESULT_OK and that extra,
// or RESULT_CANCELED when none was given.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    public static final String CODED_CONTENT = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = getIntent().getStringExtra(CODED_CONTENT);
        if (content == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(CODED_CONTENT, content));
        }
        finish();
    }
}
