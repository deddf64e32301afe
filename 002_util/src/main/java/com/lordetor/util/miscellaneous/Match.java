/*
 * Matches whole strings against a shell-style wildcard: '*' becomes '.*', '?' becomes '.', and
 * every other character passes to the regex unchanged, so symbols such as '.' keep their regex
 * meaning. A null or empty pattern compiles to nothing, and matches() then accepts every input.
 */
package com.lordetor.util.miscellaneous;

import java.util.regex.Pattern;

public class Match {

    /**
     * the raw pattern string
     */
    String raw_regex;

    /**
     * the pattern object
     */
    Pattern pattern;

    public Match() {
    }

    public Match(String raw_regex) {
        this.raw_regex = raw_regex;

        pattern = compile(raw_regex);
    }

    public boolean matches(String input) {
        if (pattern != null) {
            return pattern.matcher(input).matches();
        }

        return true;
    }

    public String get_raw_regex() {
        return raw_regex;
    }

    public static Pattern compile(String raw_regex) {
        if (raw_regex != null && raw_regex.length() > 0) {
            String regex = toRegex(raw_regex);

            if (regex != null && regex.length() > 0) {
                return Pattern.compile(regex);
            }
        }

        return null;
    }

    /**
     * 'a*.txt' becomes 'a.*.txt', which matches 'abc_txt' as well as 'abc.txt'; raw_regex must not
     * be null.
     */
    public static String toRegex(String raw_regex) {
        StringBuilder s = new StringBuilder(raw_regex.length());

        for (int i = 0, is = raw_regex.length(); i < is; i++) {
            char c = raw_regex.charAt(i);
            switch (c) {
                case '*':
                    s.append(".*");
                    break;
                case '?':
                    s.append(".");
                    break;
                default:
                    s.append(c);
                    break;
            }
        }

        return s.toString();
    }

    @Override
    public String toString() {
        if (raw_regex == null) {
            return "";
        } else {
            return raw_regex;
        }
    }
}
