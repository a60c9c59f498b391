// Stand-in for the emoticons keyboard library (com.keyboard.*, not served by any registry):
// com.keyboard.bean.EmoticonSetBean is its emoticon set bean: a named set of emoticons laid out in
// pages of line x row cells.
package com.keyboard.bean;

import java.util.ArrayList;

public class EmoticonSetBean {

    public final String name;
    public final int line;
    public final int row;
    public String iconUri;
    public int itemPadding;
    public int verticalSpacing;
    public boolean showDelBtn;
    public ArrayList<EmoticonBean> emoticonList = new ArrayList<EmoticonBean>();

    public EmoticonSetBean(String name, int line, int row) {
        this.name = name;
        this.line = line;
        this.row = row;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public void setItemPadding(int itemPadding) {
        this.itemPadding = itemPadding;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setShowDelBtn(boolean showDelBtn) {
        this.showDelBtn = showDelBtn;
    }

    public void setEmoticonList(ArrayList<EmoticonBean> emoticonList) {
        this.emoticonList = emoticonList;
    }
}
