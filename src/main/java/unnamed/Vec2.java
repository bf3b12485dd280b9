package unnamed;

/**
 * Two-component vector in Q12 fixed point: 4096 is 1.0, and one unit is one pixel.
 */
public final class Vec2 {

	public int x;
	public int y;

	public Vec2() {
	}

	public Vec2(int x_, int y_) {
		x = x_;
		y = y_;
	}

	public Vec2(Vec2 v) {
		x = v.x;
		y = v.y;
	}

	/** Whole pixels of x. */
	public final int getX() {
		// An arithmetic shift floors toward negative infinity. For example, -2048 (-0.5) gives -1.
		return x >> 12;
	}

	/** Whole pixels of y. */
	public final int getY() {
		return y >> 12;
	}

	public final void set(int x_, int y_) {
		x = x_;
		y = y_;
	}

	public final void set(Vec2 v) {
		x = v.x;
		y = v.y;
	}

	/** This becomes (x_, y_) times the Q12 factor s. */
	public final void setScaled(int x_, int y_, int s) {
		x = (int) ((long) x_ * s >> 12);
		y = (int) ((long) y_ * s >> 12);
	}

	public final void setDifference(Vec2 a, Vec2 b) {
		x = a.x - b.x;
		y = a.y - b.y;
	}

	public final void add(Vec2 v) {
		x += v.x;
		y += v.y;
	}

	public final void subtract(Vec2 v) {
		x -= v.x;
		y -= v.y;
	}

	/** Adds v times the Q12 factor s. */
	public final void addScaled(Vec2 v, long s) {
		x += (int) (v.x * s >> 12);
		y += (int) (v.y * s >> 12);
	}

	/** Multiplies by the Q12 factor s. */
	public final void scale(long s) {
		// Both operands are in Q12. For example, s = 2048 halves the vector.
		x = (int) (x * s >> 12);
		y = (int) (y * s >> 12);
	}

	/** Multiplies by a plain integer. */
	public final void multiply(int m) {
		x *= m;
		y *= m;
	}

	/** Divides by the Q12 value d. */
	public final void divide(int d) {
		// d == 0 throws ArithmeticException. Callers such as normalize check for it first.
		x = (int) (((long) x << 12) / d);
		y = (int) (((long) y << 12) / d);
	}

	public final void clampMax(int max) {
		x = Math.min(x, max);
		y = Math.min(y, max);
	}

	public final void clampMin(int min) {
		x = Math.max(x, min);
		y = Math.max(y, min);
	}

	public final long dot(Vec2 v) {
		// The products are taken as long so Q12 times Q12 cannot overflow. The result is back in
		// Q12.
		return (long) x * v.x + (long) y * v.y >> 12;
	}

	/** Squared length in whole pixels squared. */
	public final long lengthSquared() {
		// The >> 24 drops the fraction, so a vector shorter than one pixel gives 0.
		return (long) x * x + (long) y * y >> 24;
	}

	/** Length in Q12. */
	public final int length() {
		// The square root of the Q24 sum is Q12. For example, (3 * 4096, 4 * 4096) gives 20480,
		// which is 5.0.
		return (int) Math.sqrt((double) ((long) x * x + (long) y * y));
	}

	/** Scales to length 1.0; the zero vector stays as it is. */
	public final void normalize() {
		int len = length();
		if (len != 0) {
			divide(len);
		}
	}
}
