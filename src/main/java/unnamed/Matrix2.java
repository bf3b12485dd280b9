package unnamed;

/**
 * 2x2 matrix in Q12 fixed point, used as a body's rotation and as a small linear system.
 */
public final class Matrix2 {

	/**
	 * A new matrix is the identity.
	 */
	public int m00 = 4096, m01, m10, m11 = 4096;

	public Matrix2() {
	}

	public Matrix2(Matrix2 m) {
		m00 = m.m00;
		m01 = m.m01;
		m10 = m.m10;
		m11 = m.m11;
	}

	/**
	 * Rotation by angle (Q12 radians). A body turning at angularVelocity w moves its point r at
	 * w times (r.y, -r.x), the convention the constraints use.
	 */
	public final void setAngle(int angle) {
		double a = angle / 4096.0;
		m00 = (int) (Math.cos(a) * 4096);
		// m01 = sin and m10 = -sin, so (x, y) maps to (x cos + y sin, -x sin + y cos). The casts
		// truncate toward zero.
		m01 = (int) (Math.sin(a) * 4096);
		m10 = -m01;
		m11 = m00;
	}

	/** Inverts in place; a singular matrix is left as it is. */
	public final void invert() {
		// det is in Q12, so dividing the Q24 entries by it gives Q12. For the identity, det is
		// 4096 and every entry comes back unchanged.
		long det = ((long) m00 * m11 - (long) m01 * m10) >> 12;
		if (det == 0) {
			return;
		}
		int a = m00;
		m00 = (int) (((long) m11 << 12) / det);
		m01 = (int) (-((long) m01 << 12) / det);
		m10 = (int) (-((long) m10 << 12) / det);
		m11 = (int) (((long) a << 12) / det);
	}

	public final void transform(Vec2 v, Vec2 out) {
		transformComponents(v.x, v.y, out);
	}

	public final void transformComponents(int x, int y, Vec2 out) {
		out.set((int) ((long) m00 * x + (long) m01 * y >> 12), (int) ((long) m10 * x + (long) m11 * y >> 12));
	}
}
