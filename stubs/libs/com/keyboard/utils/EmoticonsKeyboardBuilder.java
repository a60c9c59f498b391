// Stand-in for the emoticons keyboard library (com.keyboard.*, not served by any registry):
// com.keyboard.utils.EmoticonsKeyboardBuilder is its keyboard builder: the emoticon sets that an
// EmoticonsKeyBoardBar shows; EmoticonsKeyboardBuilder.Builder is the builder's Builder.
package com.keyboard.utils;

import java.util.ArrayList;

public class EmoticonsKeyboardBuilder {

    public final ArrayList<com.keyboard.bean.EmoticonSetBean> sets;

    EmoticonsKeyboardBuilder(ArrayList<com.keyboard.bean.EmoticonSetBean> sets) {
        this.sets = sets;
    }

    public static class Builder {

        private ArrayList<com.keyboard.bean.EmoticonSetBean> sets = new ArrayList<com.keyboard.bean.EmoticonSetBean>();

        public Builder setEmoticonSetBeanList(ArrayList<com.keyboard.bean.EmoticonSetBean> sets) {
            this.sets = sets;
            return this;
        }

        public EmoticonsKeyboardBuilder build() {
            return new EmoticonsKeyboardBuilder(sets);
        }
    }
}
