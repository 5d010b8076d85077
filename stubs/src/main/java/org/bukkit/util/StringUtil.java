package org.bukkit.util;

import java.util.Collection;
import java.util.Locale;

/**
 * Stand-in for the Paper server API: string helpers for tab completion.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Adds to the collection each original that starts with the token, ignoring case.
     */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals,
                                                                               T collection) {
        String prefix = token.toLowerCase(Locale.ROOT);
        for (String original : originals) {
            if (original.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                collection.add(original);
            }
        }
        return collection;
    }
}
