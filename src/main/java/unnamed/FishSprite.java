/*
 * Moves one fish image horizontally across the screen, two pixels per draw. It starts one image
 * width outside the edge it enters from.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FishSprite {
    private Image image;
    private String imagePaths[];
    private int x;
    private int direction;
    private int y;
    private Sprite sprite;

    public FishSprite(int type, int yPos) {
        // type indexes this table, so it must be 0 to 5; the same value also sets the direction.
        imagePaths = (new String[] {
            "/res/game/fishes/fish1.png", "/res/game/fishes/fish2.png", "/res/game/fishes/fish3.png", "/res/game/fishes/fish4.png", "/res/game/fishes/fish5.png", "/res/game/fishes/fish6.png"
        });
        y = yPos;
        direction = type;
        // A load failure is swallowed, leaving image and sprite null.
        try {
            image = Image.createImage(imagePaths[type]);
            sprite = new Sprite(image);
        } catch (Exception exception) {
        }
        // types 1, 2 and 4 swim in from the left, the others from the right
        if (direction == 1 || direction == 2 || direction == 4) {
            x = -image.getWidth();
        } else {
            // Starts one image width past the right edge of the shared game screen width.
            x = ShadowGame.instance.screenWidth + image.getWidth();
        }
    }

    public final void draw(Graphics g) {
        // Draws at the current spot before moving, so the first frame is still entirely off
        // screen.
        sprite.setRefPixelPosition(x, y);
        sprite.paint(g);
        if (direction == 1 || direction == 2 || direction == 4) {
            x += 2;
        } else {
            x -= 2;
        }
    }

    public final int getX() {
        return x;
    }

    public final int getWidth() {
        return image.getWidth();
    }
}
