/*
 * Draws the animated player figure at a body's corner 2, cycling three frames while animation is
 * on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class WhitePlayerSprite {

    private Image images[];
    private Sprite imgSprite[];
    private int frame;
    private boolean animating;

    WhitePlayerSprite() {
        images = new Image[4];
        // Only frames 0 to 2 are loaded into the four-slot arrays.
        imgSprite = new Sprite[4];
        int img = 0;
        try {
            while (img < 3) {
                images[img] = Image.createImage("/res/game/wplayer" + img + ".png");
                imgSprite[img] = new Sprite(images[img]);
                img++;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void draw(Graphics g, Particle particle) {
        Vec2 vec2[] = particle.getCorners();
        g.setColor(0xff);
        // The frame's top-left corner, its default reference pixel, is placed on body corner 2.
        imgSprite[frame].setRefPixelPosition(vec2[2].getX(), vec2[2].getY());
        imgSprite[frame].paint(g);
        // Advances after drawing, so the next call shows the next frame: 0, 1, 2, then 0.
        if (animating) {
            if (frame < 2) {
                frame++;
            } else {
                frame = 0;
            }
        }
    }

    protected final void startAnimation() {
        animating = true;
    }

    protected final void stopAnimation() {
        animating = false;
    }
}
