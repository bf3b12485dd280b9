// Stand-in for the ad kit's AdView: answers every request with a blank placeholder ad.
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AdView {
	private static final String URL = "http://ads.example/click";
	private int width;
	private int height;
	private StateListener listener;

	public AdView(MIDlet midlet, int smId, int width, int height, String statsId, StateListener listener) {
		this.width = width;
		this.height = height;
		this.listener = listener;
	}

	/** Delivers image, click URL and one more element, as AdScreen needs more than two. */
	public void requestAd(boolean refresh) {
		Image image = Image.createImage(width * 2 / 3, height / 2);
		Graphics g = image.getGraphics();
		g.setColor(0x808080);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		Vector items = new Vector();
		items.addElement(image);
		items.addElement(URL);
		items.addElement(URL);
		listener.setItems(items);
	}
}
