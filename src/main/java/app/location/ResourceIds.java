/*
 * Holds a fixed table of ten attribute resource ids in one public static int array and contains no
 * other code.
 */
package app.location;

public final class ResourceIds {

    /* Attribute resource ids. */
    public static final int[] ids = {2130968851, 2130968880, 2130969007, 2130969008, 2130969009, 2130969012, 2130969013,
            2130969178, 2130969261, 2130969455};
}
