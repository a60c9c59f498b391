// Stand-in for the emoticons keyboard library (com.keyboard.*, not served by any registry):
// EmoticonsKeyBoardBar, the emoticon panel under an input. It shows the builder's emoticons in a
// grid; a tap types the emoticon's text (with its picture as a span when the picture exists) at
// the cursor of the EditText it was given, and the delete key removes one emoticon or character.
package com.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.imageloader.ImageBase;
import com.keyboard.view.VerticalImageSpan;

import java.util.ArrayList;

public class EmoticonsKeyBoardBar extends LinearLayout {

    private final ArrayList<EmoticonBean> emoticons = new ArrayList<EmoticonBean>();
    private final GridView grid;
    private final ImageButton delButton;
    private EditText editText;
    private int itemPadding;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return emoticons.size();
        }

        @Override
        public Object getItem(int position) {
            return emoticons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmoticonBean emoticon = emoticons.get(position);
            int size = parent.getWidth() / grid.getNumColumns();
            Drawable drawable = ImageBase.getDrawable(getContext(), emoticon.iconUri);
            View cell;
            if (drawable != null) {
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView
                        : new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageDrawable(drawable);
                cell = image;
            } else {
                TextView text = convertView instanceof TextView ? (TextView) convertView
                        : new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setText(emoticon.content);
                cell = text;
            }
            cell.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            cell.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
            return cell;
        }
    };

    public EmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        grid = new GridView(context);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insert(emoticons.get(position));
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        delButton = new ImageButton(context);
        delButton.setImageResource(android.R.drawable.ic_input_delete);
        delButton.setBackgroundColor(0);
        delButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        addView(delButton, lp);
    }

    /** Shows the builder's sets one after another, laid out as the first set says (row columns, line rows high). */
    public void setBuilder(com.keyboard.utils.EmoticonsKeyboardBuilder builder) {
        emoticons.clear();
        boolean showDel = false;
        for (com.keyboard.bean.EmoticonSetBean set : builder.sets) {
            emoticons.addAll(set.emoticonList);
            showDel |= set.showDelBtn;
        }
        int line = 3;
        int row = 7;
        int spacing = 0;
        if (!builder.sets.isEmpty()) {
            com.keyboard.bean.EmoticonSetBean first = builder.sets.get(0);
            line = first.line;
            row = first.row;
            spacing = first.verticalSpacing;
            itemPadding = first.itemPadding;
        }
        grid.setNumColumns(row);
        grid.setVerticalSpacing(spacing);
        int cell = getResources().getDisplayMetrics().widthPixels / row;
        grid.getLayoutParams().height = line * cell + (line - 1) * spacing;
        grid.requestLayout();
        delButton.setVisibility(showDel ? VISIBLE : GONE);
        adapter.notifyDataSetChanged();
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /** Opens the panel (closing the soft keyboard) when it is hidden, hides it when it is shown. */
    public void show() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        } else {
            if (editText != null) {
                com.keyboard.utils.Utils.closeSoftKeyboard(getContext(), editText);
            }
            setVisibility(VISIBLE);
        }
    }

    private void insert(EmoticonBean emoticon) {
        if (editText == null) {
            return;
        }
        CharSequence text = emoticon.content;
        Drawable drawable = ImageBase.getDrawable(getContext(), emoticon.iconUri);
        if (drawable != null) {
            int size = (int) editText.getTextSize();
            drawable.setBounds(0, 0, size, size);
            SpannableString span = new SpannableString(emoticon.content);
            span.setSpan(new VerticalImageSpan(drawable), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = span;
        }
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    private void delete() {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int cursor = editText.getSelectionStart();
        if (cursor > 0 && cursor == editText.getSelectionEnd()) {
            for (VerticalImageSpan span : text.getSpans(cursor - 1, cursor, VerticalImageSpan.class)) {
                if (text.getSpanEnd(span) == cursor) {
                    text.delete(text.getSpanStart(span), cursor);
                    return;
                }
            }
        }
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }
}
