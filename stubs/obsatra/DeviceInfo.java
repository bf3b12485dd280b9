// Stand-in for the ad kit's DeviceInfo: takes the touch screen flag and keeps nothing.
package obsatra;

public final class DeviceInfo {
	public static void setTouchScreen(boolean touch) {
	}
}
