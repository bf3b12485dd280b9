package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image scaling for MIDP 2.0, which has none of its own: the pixels are resampled by nearest
 * neighbour from getRGB.
 */
public final class ImageScaler {

	public static Image scale(Image image, int width, int height) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] source = new int[w * h];
		image.getRGB(source, 0, w, 0, 0, w, h);
		int[] target = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Integer division floors the source coordinates. For example, scaling 4 pixels up
				// to 8, target x = 7 reads source 7 * 4 / 8 = 3.
				target[y * width + x] = source[(y * h / height) * w + x * w / width];
			}
		}
		// The alpha channel is kept, so transparent pixels stay transparent.
		return Image.createRGBImage(target, width, height, true);
	}

	/** share percent of value. */
	public static int percent(int value, int share) {
		// The product is taken before the division, so the result truncates toward zero. For
		// example, 7 * 50 / 100 = 3.
		return value * share / 100;
	}
}
