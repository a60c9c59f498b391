// Stand-in for the emoticons keyboard library (com.keyboard.*, not served by any registry):
// com.keyboard.b.b_2 is its (obfuscated) emoticon set bean: a named set of emoticons laid out in
// pages of line x row cells.
package com.keyboard.b;

import java.util.ArrayList;

public class b_2 {

    public final String name;
    public final int line;
    public final int row;
    public String iconUri;
    public int itemPadding;
    public int verticalSpacing;
    public boolean showDelBtn;
    public ArrayList<a_2> emoticonList = new ArrayList<a_2>();

    public b_2(String name, int line, int row) {
        this.name = name;
        this.line = line;
        this.row = row;
    }

    /** setIconUri */
    public void b(String iconUri) {
        this.iconUri = iconUri;
    }

    /** setItemPadding */
    public void b(int itemPadding) {
        this.itemPadding = itemPadding;
    }

    /** setVerticalSpacing */
    public void e(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    /** setShowDelBtn */
    public void a(boolean showDelBtn) {
        this.showDelBtn = showDelBtn;
    }

    /** setEmoticonList */
    public void a(ArrayList<a_2> emoticonList) {
        this.emoticonList = emoticonList;
    }
}
