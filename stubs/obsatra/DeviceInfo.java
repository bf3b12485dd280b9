// Stand-in for the ad kit's DeviceInfo: keeps the touch screen flag.
package obsatra;

public final class DeviceInfo {
	private static boolean touchScreen;

	public static void setTouchScreen(boolean touch) {
		touchScreen = touch;
	}
}
