// Stand-in for the ad kit's AdManager: shows the AdScreen in start or exit mode.
package obsatra;

import javax.microedition.midlet.MIDlet;

public final class AdManager {
	private MIDlet midlet;
	private int smId;
	private String statsId;
	private AdListener listener;

	public AdManager(MIDlet midlet, int smId, String statsId, AdListener listener) {
		this.midlet = midlet;
		this.smId = smId;
		this.statsId = statsId;
		this.listener = listener;
	}

	public void showStartAd() {
		new AdScreen(midlet, smId, statsId, listener).startAds();
	}

	public void showExitAd() {
		new AdScreen(midlet, smId, statsId, listener).restart();
	}
}
