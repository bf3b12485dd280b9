/*
 * Draws a body as a black four-sided outline through its corners in order, with the block image
 * centred inside.
 */
package unnamed;

import com.dortavex.I_And_My_Shadow.IAndMyShadowMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShadowDrawer {
    private Image shadowImage;

    public ShadowDrawer() {
        try {
            if (shadowImage == null) {
                shadowImage = IAndMyShadowMidlet.levelImages.getBrickImage();
            }
        } catch (Exception ex) {}
    }

    public final void drawShadow(Graphics g, Particle particle) {
        Vec2 corners[] = particle.getCorners();
        g.setColor(0);
        g.drawLine(corners[0].getX(), corners[0].getY(), corners[1].getX(), corners[1].getY());
        g.drawLine(corners[1].getX(), corners[1].getY(), corners[2].getX(), corners[2].getY());
        g.drawLine(corners[2].getX(), corners[2].getY(), corners[3].getX(), corners[3].getY());
        // The fourth edge closes the outline back to corner 0.
        g.drawLine(corners[3].getX(), corners[3].getY(), corners[0].getX(), corners[0].getY());
        // The centre comes from the corner 0 to corner 2 diagonal; the image is drawn after the
        // lines, so it covers them where they overlap.
        int centerX = (corners[0].getX() + corners[2].getX()) / 2;
        int centerY = (corners[0].getY() + corners[2].getY()) / 2;
        g.drawImage(shadowImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    }
}
