package unnamed;

/**
 * Q12 fixed-point helpers. Angles are Q12 radians.
 */
public final class MathUtil {

	/**
	 * This is π * 4096 = 12867.96, rounded.
	 */
	public static final int PI = 12868;

	public static int toFixed(int value) {
		return value << 12;
	}

	public static int mulFixed(int a, int b) {
		return (int) ((long) a * b >> 12);
	}

	/** Wraps an angle into [-PI, PI). */
	public static int normalizeAngle(int angle) {
		// % keeps the sign of angle, so the result lies in (-2PI, 2PI) before the shift. For
		// example, 3PI becomes PI, then -PI.
		angle %= 2 * PI;
		if (angle >= PI) {
			angle -= 2 * PI;
		} else if (angle < -PI) {
			angle += 2 * PI;
		}
		return angle;
	}

	/** The shortest turn from angle a to angle b. */
	public static int angleDifference(int a, int b) {
		return normalizeAngle(b - a);
	}
}
