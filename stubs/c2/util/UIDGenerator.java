// Stand-in for the outside library's id generator, which can't be had here.
package c2.util;

import java.util.UUID;

public class UIDGenerator {
    /** A new id, unique across runs, with no '#' in it. */
    public static String generateUID() {
        return UUID.randomUUID().toString();
    }
}
