/*
 * Draws a marker image centred on a body, using the shared home and destination images.
 */
package unnamed;

import com.dortavex.I_And_My_Shadow.IAndMyShadowMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MarkerDrawer {

    private Image onImage;
    private Image offImage;

    public MarkerDrawer() {
        onImage = IAndMyShadowMidlet.levelImages.getHomeImage();
        offImage = IAndMyShadowMidlet.levelImages.getDestinationImage();
    }

    public final void drawMarker(Graphics g, Particle particle, int type) {
        Vec2 corners[] = particle.getCorners();
        // The centre is the midpoint of the diagonal from corner 0 to corner 2: corners (10, 20)
        // and (30, 40) give (20, 30).
        int centerX = (corners[0].getX() + corners[2].getX()) / 2;
        int centerY = (corners[0].getY() + corners[2].getY()) / 2;
        // Type 1 picks the home image; any other value picks the destination image.
        if (type == 1) {
            g.drawImage(onImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.drawImage(offImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
