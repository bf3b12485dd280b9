/*
 * Loads the block, home and destination images once and hands them out through getters. A load
 * failure is swallowed, so that image and any after it stay null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LevelImages {

    private Image brickImage;
    private Image homeImage;
    private Image destinationImage;

    public LevelImages() {
        try {
            brickImage = Image.createImage("/res/game/bricks.png");
            homeImage = Image.createImage("/res/game/home.png");
            destinationImage = Image.createImage("/res/game/destination.png");
            Image.createImage("/res/game/player.png");
        } catch (Exception _ex) {
        }
    }

    public final Image getBrickImage() {
        return brickImage;
    }

    public final Image getHomeImage() {
        return homeImage;
    }

    public final Image getDestinationImage() {
        return destinationImage;
    }
}
