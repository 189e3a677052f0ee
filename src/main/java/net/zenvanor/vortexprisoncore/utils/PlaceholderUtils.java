/*
 * Replaces <name> tags in strings with the values of matching MiniMessagePlaceholder entries by
 * scanning characters one at a time. The String-and-varargs overload does all the work; the list
 * overloads turn the placeholder list into an array or apply it line by line.
 */
package net.zenvanor.vortexprisoncore.utils;

import java.util.ArrayList;
import java.util.List;

import net.zenvanor.vortexprisoncore.core.text.MiniMessagePlaceholder;

public class PlaceholderUtils {

    /**
     * Parses placeholders only using MiniMessage placeholders (<placeholder>)
     * @param string String to parse
     * @param placeholders Placeholders to parse
     * @return Parsed string
     */
    public static String setPlaceholders(String string, MiniMessagePlaceholder... placeholders) {
        StringBuilder parsed = new StringBuilder();

        int i = 0;

        // foundPlaceholder stays true from a '<' until its closing '>', while placeholder collects
        // the tag's inner text.
        boolean foundPlaceholder = false;
        StringBuilder placeholder = new StringBuilder();
        while (i < string.length()) {
            char c = string.charAt(i);
            // A second '<' before any '>' keeps the tag open and drops the earlier '<', so "<a<b>"
            // is looked up as "<ab>".
            if (c == '<') {
                foundPlaceholder = true;
                i++;
            } else if(foundPlaceholder && c != '>') {
                placeholder.append(c);
                i++;
            } else {
                if(foundPlaceholder) {
                    foundPlaceholder = false;
                    // A tag that is no given placeholder (a color, for one) stays as it is
                    String value = "<" + placeholder + ">";
                    for (MiniMessagePlaceholder miniMessagePlaceholder : placeholders) {
                        // The first entry whose full tag matches wins; with "<name>" mapped to
                        // "Steve", "Hi <name>!" becomes "Hi Steve!".
                        if(miniMessagePlaceholder.getPlaceholder().equals("<" + placeholder + ">")) {
                            value = miniMessagePlaceholder.getValue();
                            break;
                        }
                    }
                    parsed.append(value);
                    // Clearing the buffer lets the next tag start empty.
                    placeholder.delete(0, placeholder.length());
                    i++;
                } else {
                    parsed.append(c);
                    i++;
                }
            }
        }
        // An unclosed tag at the end, as in "a<b", is written back as "<b" so no text is lost.
        if (foundPlaceholder) {
            parsed.append('<').append(placeholder);
        }

        return parsed.toString();
    }


    /**
     * Each line is parsed on its own into a new list, and the input list is not changed.
     */
    public static List<String> setPlaceholders(List<String> lines, MiniMessagePlaceholder... placeholders) {
        List<String> parsed = new ArrayList<>();
        for (String line : lines)
            parsed.add(setPlaceholders(line, placeholders));
        return parsed;
    }

    /**
     * Copies the placeholder list into an array and delegates to the varargs form.
     */
    public static String setPlaceholders(String string, List<MiniMessagePlaceholder> placeholders) {
        return setPlaceholders(string, placeholders.toArray(new MiniMessagePlaceholder[0]));
    }

    public static List<String> setPlaceholders(List<String> lines, List<MiniMessagePlaceholder> placeholders) {
        return setPlaceholders(lines, placeholders.toArray(new MiniMessagePlaceholder[0]));
    }

}
