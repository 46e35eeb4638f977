/*
 * Orders SortModel items by their sort letters: equal letters tie, "@" sorts before every other
 * value and "#" after every other value, and all remaining letters fall back to String.compareTo.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        // Both sort letters must be non-null; equality is tested first, so "@" against "@" returns
        // 0 before the special cases run.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
