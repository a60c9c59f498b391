// Stand-in for the QR reader example's DecoderActivity (not served by any registry): there is no
// camera, so it finishes at once with RESULT_CANCELED, unless the launching intent carries a
// "text" extra: then it finishes with RESULT_OK and that text as the "text" extra.
package com.example.qr_readerexample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DecoderActivity extends Activity {
    public static final String EXTRA_TEXT = "text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEXT, text));
        }
        finish();
    }
}
