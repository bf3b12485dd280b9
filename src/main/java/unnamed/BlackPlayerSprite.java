/*
 * Draws an animated, mirrored figure for a Particle. It uses three frames loaded once and advances
 * one frame per draw while animation is on.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BlackPlayerSprite {

    private Image images[];
    private Sprite imgSprite[];
    private int frame;
    private boolean animating;

    BlackPlayerSprite() {
        // The arrays have four slots, but only slots 0 to 2 are loaded; a failed load stops the
        // loop and leaves the later slots null.
        images = new Image[4];
        imgSprite = new Sprite[4];
        int img = 0;
        try {
            while (img < 3) {
                images[img] = Image.createImage("/res/game/bplayer" + img + ".png");
                imgSprite[img] = new Sprite(images[img]);
                img++;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void draw(Graphics g, Particle particle) {
        Vec2 vec2[] = particle.getCorners();
        // A missing frame is skipped, but the frame counter still advances.
        if (imgSprite[frame] != null) {
            // mirrored, drawn below the body
            imgSprite[frame].setTransform(Sprite.TRANS_MIRROR_ROT180);
            imgSprite[frame].setRefPixelPosition(vec2[2].getX(), vec2[2].getY() + imgSprite[frame].getHeight());
            imgSprite[frame].paint(g);
        }
        if (animating) {
            // Cycles 0, 1, 2, 0, so slot 3 is never drawn.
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
