/*
 * Static slots for a loader, its sprite array and sprite count, shared program-wide.
 */
package unnamed;

public final class LevelHolder {

    public static ArrayUtil loader;
    public static Particle[] sprites;
    public static int spriteCount;
}
