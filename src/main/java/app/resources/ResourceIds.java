/*
 * Exposes three integer resource identifiers as one shared static array.
 */
package app.resources;

public final class ResourceIds {
    // Raw resource identifiers
    public static final int[] resourceIds = {2130903752, 2130903844, 2130903913};
}
