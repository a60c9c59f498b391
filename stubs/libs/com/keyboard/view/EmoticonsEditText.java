// Stand-in for the emoticons keyboard library (com.keyboard.*, not served by any registry):
// the EditText that EmoticonsKeyBoardBar types emoticons into.
package com.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmoticonsEditText extends EditText {

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
