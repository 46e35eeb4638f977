package com.tencent.qcloud.tuikit.tuichat.searchlist;

/**
 * A list entry keyed for alphabetical grouping: its name and the sort letter of its group
 * ("A".."Z", or "@" first and "#" last, as PinyinComparator orders them).
 */
public class SortModel {

    public final String name;
    private final String sortLetters;

    public SortModel(String name, String sortLetters) {
        this.name = name;
        this.sortLetters = sortLetters;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}
