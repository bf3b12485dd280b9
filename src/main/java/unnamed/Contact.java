package unnamed;

/**
 * A contact between two bodies, or a body and a landscape segment: normal (Q12 unit) points from
 * bodyA to bodyB, depth is the overlap along it and point the world point where they touch.
 */
public final class Contact {

	public Particle bodyA;
	public Particle bodyB;
	public int indexA;
	public int indexB;
	public boolean alive = true;
	Vec2 normal = new Vec2();
	Vec2 point = new Vec2();
	int depth;
	/**
	 * This scratch is static and shared by every Contact, so solve must never run on two threads
	 * at once.
	 */
	private static Vec2 rA = new Vec2();
	private static Vec2 rB = new Vec2();
	private static Vec2 impulse = new Vec2();

	/** Velocity of body p at offset r, in Q12 pixels per second. */
	private static void pointVelocity(Particle p, Vec2 r, Vec2 out) {
		out.set(p.velocity.x + (int) ((long) p.angularVelocity * r.y >> 24),
				p.velocity.y - (int) ((long) p.angularVelocity * r.x >> 24));
	}

	/**
	 * Stops the bodies moving into each other along the normal; a fast hit bounces back by the
	 * product of the two restitutions.
	 */
	final void solve() {
		rA.setDifference(point, bodyA.position);
		rB.setDifference(point, bodyB.position);
		pointVelocity(bodyB, rB, impulse);
		int bx = impulse.x, by = impulse.y;
		pointVelocity(bodyA, rA, impulse);
		// vn is the velocity of B relative to A along the normal, in Q12. A negative value means
		// the bodies approach.
		long vn = (long) (bx - impulse.x) * normal.x + (long) (by - impulse.y) * normal.y >> 12;
		if (vn >= 0) {
			return;
		}
		long crossA = (long) rA.x * normal.y - (long) rA.y * normal.x >> 12;
		long crossB = (long) rB.x * normal.y - (long) rB.y * normal.x >> 12;
		long k = bodyA.getInverseMass() + bodyB.getInverseMass()
				+ (bodyA.getInverseInertia() * (crossA * crossA >> 12) >> 12)
				+ (bodyB.getInverseInertia() * (crossB * crossB >> 12) >> 12);
		// Two bodies that neither move nor turn give k == 0. Nothing changes for them, and the
		// division below is avoided.
		if (k == 0) {
			return;
		}
		// Only a closing speed above 81920, which is 20 px/s in Q12, bounces. The product of the
		// two Q12 restitutions is also Q12.
		long bounce = vn < -81920 ? (long) bodyA.shape.restitution * bodyB.shape.restitution >> 12 : 0;
		// vn times (1 + bounce) is raised to Q24 to match the Q24 inverse masses in k, so j is a
		// Q12 impulse.
		long j = (-vn * (4096 + bounce) >> 12 << 24) / k;
		impulse.set((int) (j * normal.x >> 12), (int) (j * normal.y >> 12));
		bodyB.applyDisplacement(impulse, rB);
		impulse.multiply(-1);
		bodyA.applyDisplacement(impulse, rA);
	}

	/** Moves the bodies apart by the depth, shared by their inverse masses. */
	final void correct() {
		long a = bodyA.getInverseMass();
		long total = a + bodyB.getInverseMass();
		if (depth <= 0 || total == 0) {
			return;
		}
		// shareB takes the remainder so the two shares always sum to depth. For example, depth
		// 4096 with equal masses gives 2048 each.
		int shareA = (int) (depth * a / total);
		int shareB = depth - shareA;
		bodyA.position.x -= (int) ((long) normal.x * shareA >> 12);
		bodyA.position.y -= (int) ((long) normal.y * shareA >> 12);
		bodyB.position.x += (int) ((long) normal.x * shareB >> 12);
		bodyB.position.y += (int) ((long) normal.y * shareB >> 12);
	}
}
