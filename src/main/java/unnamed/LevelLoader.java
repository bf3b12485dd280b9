/*
 * Loads one level from a data path into static fields: the renderer, its sprite array and count,
 * and then initialises that renderer.
 */
package unnamed;

public final class LevelLoader {

    public static ArrayUtil loader;
    public static Particle[] sprites;
    public static int spriteCount;

    public static void loadLevel(String path) {
        loader = new ArrayUtil();
        loader.setCapacity(5);
        DataReader temp = new DataReader(path);
        loader = new GameRenderer(ArrayUtil.load(temp));
        sprites = loader.getSprites();
        spriteCount = loader.getSpriteCount();
        loader.init();

    }
}
