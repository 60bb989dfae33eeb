/*
 * Builds the emoji picker's tables once, when the class loads, as strings of hex code points, and
 * turns one group into text when asked. The static PAGES table is put together by the codes, range
 * and join helpers, whose results are kept in the order written. getEmojiPage passes each entry
 * through convertHexCodeToString, so each call builds a new list of new strings. All members are
 * static and no instance can be made.
 */
package com.pelnonix.schoolinfocore.fragment.conversation.emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The emojis of the chat's emoji picker, in five groups that match the picker's tab icons: smileys,
 * hearts, people and gestures, nature, and travel and places. Each emoji is written as the hex code
 * points of its characters, a sequence separated by spaces.
 */
public final class EmojiProvider {

    /**
     * The row index is the page number that getEmojiPage takes, and the rows must stay in the same
     * order as the picker's tabs. The helpers called here read no static fields, so calling them
     * in this initializer does not depend on declaration order.
     */
    private static final String[][] PAGES = {
            // Smileys
            join(range(0x1F600, 0x1F637), range(0x1F641, 0x1F644), range(0x1F910, 0x1F917),
                    range(0x1F920, 0x1F925), range(0x1F927, 0x1F92F), codes("1F970"),
                    range(0x1F973, 0x1F976), codes("1F97A")),
            // Hearts
            codes("2764 FE0F", "1F9E1", "1F49B", "1F49A", "1F499", "1F49C", "1F5A4", "1F90D", "1F90E",
                    "1F494", "2763 FE0F", "1F495", "1F496", "1F497", "1F498", "1F49D", "1F49E", "1F49F",
                    "1F48B", "1F48C", "1F48D", "1F48E", "1F490", "1F339", "1F60D", "1F618", "1F63B",
                    "1F970", "1F48F", "1F491"),
            // People and gestures
            join(codes("1F44B", "1F91A", "1F590 FE0F", "270B", "1F596", "1F44C", "1F90F", "270C FE0F",
                    "1F91E", "1F91F", "1F918", "1F919"), range(0x1F448, 0x1F450),
                    codes("1F64C", "1F64F", "1F932", "1F91D", "1F485", "1F4AA", "1F442", "1F443",
                            "1F9E0", "1F440", "1F445", "1F444", "1F476", "1F9D2", "1F466", "1F467",
                            "1F9D1", "1F468", "1F469", "1F9D3", "1F474", "1F475"),
                    range(0x1F645, 0x1F64B), codes("1F46A", "1F46B", "1F46C", "1F46D")),
            // Nature
            codes("1F436", "1F431", "1F42D", "1F439", "1F430", "1F98A", "1F43B", "1F43C", "1F428",
                    "1F42F", "1F981", "1F42E", "1F437", "1F438", "1F435", "1F414", "1F427", "1F426",
                    "1F424", "1F986", "1F985", "1F989", "1F43A", "1F417", "1F434", "1F984", "1F41D",
                    "1F41B", "1F98B", "1F40C", "1F41E", "1F422", "1F40D", "1F419", "1F420", "1F42C",
                    "1F433", "1F988", "1F335", "1F384", "1F332", "1F333", "1F334", "1F331", "1F33F",
                    "1F340", "1F341", "1F342", "1F343", "1F337", "1F33A", "1F338", "1F33C", "1F33B",
                    "1F31E", "1F31D", "1F31A", "2B50", "1F31F", "26A1", "1F525", "1F308", "2600 FE0F",
                    "2601 FE0F", "2744 FE0F", "1F30A"),
            // Travel and places
            codes("1F697", "1F695", "1F699", "1F68C", "1F68E", "1F3CE FE0F", "1F693", "1F691", "1F692",
                    "1F690", "1F69A", "1F69B", "1F69C", "1F6B2", "1F6F4", "1F3CD FE0F", "1F6A8", "1F694",
                    "1F68D", "1F698", "1F696", "1F6A1", "1F6A0", "1F69F", "1F683", "1F68B", "1F69E",
                    "1F69D", "1F684", "1F685", "1F688", "1F682", "1F686", "1F687", "1F68A", "1F689",
                    "2708 FE0F", "1F6EB", "1F6EC", "1F680", "1F6F8", "1F681", "26F5", "1F6A4", "1F6A2",
                    "2693", "1F3E0", "1F3E1", "1F3EB", "1F3E2", "1F3EC", "1F3E3", "1F3E5", "1F3E6",
                    "1F3E8", "1F3EA", "1F3E9", "1F492", "1F3DB FE0F", "26EA", "1F54C", "1F5FD", "1F5FC",
                    "1F3F0", "1F3EF", "1F3DF FE0F", "1F3A1", "1F3A2", "1F3A0", "26F2", "1F3D6 FE0F",
                    "1F3DD FE0F", "1F304", "1F305", "1F306", "1F307", "1F303", "1F309", "1F301"),
    };

    /**
     * Private, so the class only serves its static methods.
     */
    private EmojiProvider() {
    }

    /**
     * The emojis of group 0 to 4, as text; any other number gives an empty list.
     */
    public static List<String> getEmojiPage(int page) {
        // For example, page 5 or -1 gets the shared empty list, which is immutable, so callers
        // must not add to it.
        if (page < 0 || page >= PAGES.length) {
            return Collections.emptyList();
        }

        // Sized to the group's entry count. The list is new on every call, so a caller changing it
        // leaves PAGES untouched.
        List<String> emojis = new ArrayList<>(PAGES[page].length);
        for (String hexCodes : PAGES[page]) {
            emojis.add(convertHexCodeToString(hexCodes));
        }
        return emojis;
    }

    /**
     * The text of one emoji from its code points in hex, such as "1F61C" or "2764 FE0F".
     */
    public static String convertHexCodeToString(String hexCodes) {
        StringBuilder text = new StringBuilder();
        // Trimming and splitting on runs of whitespace allow extra spaces, so "2764 FE0F" yields
        // two code points, appended in order. An empty string splits to one empty token and
        // parseInt throws NumberFormatException, as it does for any token that is not hex.
        for (String hexCode : hexCodes.trim().split("\\s+")) {
            // Code points above 0xFFFF are written as a surrogate pair, so "1F600" gives a
            // two-char string. A value above 0x10FFFF makes appendCodePoint throw
            // IllegalArgumentException.
            text.appendCodePoint(Integer.parseInt(hexCode, 16));
        }
        return text.toString();
    }

    /**
     * Returns the varargs array itself, so a row can be written as a plain list of literals.
     */
    private static String[] codes(String... hexCodes) {
        return hexCodes;
    }

    /**
     * The single code points from first to last, both included.
     */
    private static String[] range(int first, int last) {
        // Both ends are included, so range(0x1F641, 0x1F644) has 0x1F644 - 0x1F641 + 1 = 4
        // entries. A last one below first gives an empty array, and a last below first - 1 gives a
        // negative size, which throws.
        String[] hexCodes = new String[last - first + 1];
        for (int codePoint = first; codePoint <= last; codePoint++) {
            // toHexString gives lowercase digits with no leading zeros. Upper-casing makes the
            // entries match the style of the literals, and parseInt with radix 16 reads either
            // case.
            hexCodes[codePoint - first] = Integer.toHexString(codePoint).toUpperCase();
        }
        return hexCodes;
    }

    /**
     * Concatenates the groups in argument order and keeps duplicates.
     */
    private static String[] join(String[]... groups) {
        List<String> all = new ArrayList<>();
        for (String[] group : groups) {
            Collections.addAll(all, group);
        }
        return all.toArray(new String[0]);
    }
}
