// Stand-in for the ad kit's AdLoader: AdScreen's loading loop, giving up after a few rounds.
package obsatra;

final class AdLoader implements Runnable {
	private AdScreen screen;

	AdLoader(AdScreen screen) {
		this.screen = screen;
	}

	public void run() {
		AdScreen.refreshAd(screen);
		while (AdScreen.isLoading(screen)) {
			try {
				Thread.sleep(AdScreen.getTimeoutMs(screen));
			} catch (InterruptedException e) {
			}
			AdScreen.nextRetry(screen);
			if (AdScreen.getRetryCount(screen) > 10) {
				screen.setIndex(0);
				return;
			}
		}
	}
}
