/*
 * getPinyin walks the trimmed text one char at a time. For each char, readings supplies its
 * spellings, or the char itself lower-cased, and their first letters. combine then extends every
 * string built so far with each of them. Two sets grow side by side, full spellings and initials,
 * both seeded with "" and merged at the end. For example, a two-char text whose first char has two
 * readings and whose second has one yields two full spellings and, if the two readings share a
 * letter, one initials form.
 */
package com.tencent.qcloud.tuikit.tuichat.searchlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Spells a Chinese text in pinyin for searching: the set holds every full spelling ("qingmeisu")
 * and every first-letter form ("qms") over all readings of polyphonic characters. Characters
 * without a reading (letters, digits) are kept as they are, lower-cased.
 */
public class PinYin4j {

    /**
     * The format is shared by every lookup: lower case, no tone marks, and ü written as v.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public PinYin4j() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public Set<String> getPinyin(String hanzi) {
        Set<String> full = new HashSet<>();
        Set<String> initials = new HashSet<>();
        // The "" seed makes the first combine return that char's readings unchanged. It is removed
        // at the end, so null or blank input returns an empty set.
        full.add("");
        initials.add("");
        if (hanzi != null) {
            for (char c : hanzi.trim().toCharArray()) {
                Set<String> readings = readings(c);
                Set<String> firsts = new LinkedHashSet<>();
                for (String r : readings) {
                    // Takes the first letter of each reading. The LinkedHashSet keeps a single
                    // copy when two readings start with the same letter.
                    firsts.add(r.substring(0, 1));
                }
                // The set grows multiplicatively: three chars with two readings each give 2×2×2 =
                // 8 full spellings.
                full = combine(full, readings);
                initials = combine(initials, firsts);
            }
        }
        Set<String> result = new HashSet<>(full);
        result.addAll(initials);
        result.remove("");
        return result;
    }

    private Set<String> readings(char c) {
        Set<String> set = new LinkedHashSet<>();
        try {
            String[] arr = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (arr != null) {
                for (String s : arr) {
                    if (s != null && !s.isEmpty()) {
                        set.add(s);
                    }
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // not reached with the format above
        }
        // With no reading, the char stands for itself, lower-cased. For example, 'A' gives "a" and
        // '3' gives "3".
        if (set.isEmpty()) {
            set.add(String.valueOf(Character.toLowerCase(c)));
        }
        return set;
    }

    private static Set<String> combine(Set<String> heads, Set<String> tails) {
        Set<String> out = new HashSet<>();
        for (String h : heads) {
            for (String t : tails) {
                out.add(h + t);
            }
        }
        return out;
    }
}
