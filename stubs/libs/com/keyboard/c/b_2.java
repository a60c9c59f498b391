// Stand-in for the emoticons keyboard library (com.keyboard.*, not served by any registry):
// com.keyboard.c.b_2 is its (obfuscated) keyboard builder: the emoticon sets that an
// EmoticonsKeyBoardBar shows; b_2.a_2 is the builder's Builder.
package com.keyboard.c;

import java.util.ArrayList;

public class b_2 {

    public final ArrayList<com.keyboard.b.b_2> sets;

    b_2(ArrayList<com.keyboard.b.b_2> sets) {
        this.sets = sets;
    }

    public static class a_2 {

        private ArrayList<com.keyboard.b.b_2> sets = new ArrayList<com.keyboard.b.b_2>();

        /** setEmoticonSetBeanList */
        public a_2 a(ArrayList<com.keyboard.b.b_2> sets) {
            this.sets = sets;
            return this;
        }

        /** build */
        public b_2 a() {
            return new b_2(sets);
        }
    }
}
