/*
 * Keeps two particles' anchor points at a target distance. step runs first each frame: it finds
 * the world axis, current length, lever arms and effective mass, and applies one soft correction
 * when stiffness is positive. solve reuses those values and applies rigid corrections until one is
 * small enough. The static scratch vectors are shared by all joints.
 */
package unnamed;

import java.util.Vector;

/**
 * Holds the distance between anchorA on bodyA and anchorB on bodyB at targetOffset. With stiffness
 * above 0 the correction is applied once in step; otherwise solve iterates it.
 */
public final class Joint implements Constraint {

	private static final int FIXED_SHIFT = 12;

	private Particle bodyA;
	private Particle bodyB;
	private Vec2 anchorA;
	private Vec2 anchorB;
	private int targetOffset;
	private int stiffness = 0;
	private Displacement curve = null;

	/**
	 * Cross products of each lever arm with the axis; they measure how much each body's spin moves
	 * its anchor along the axis.
	 */
	private long relVelocityA, relVelocityB;
	private Vec2 axis = new Vec2();
	private int currentOffset;
	private Vec2 offsetA = new Vec2();
	private Vec2 offsetB = new Vec2();
	/**
	 * Inverse masses plus rotational terms; solve divides by it.
	 */
	private long effectiveMass;
	/**
	 * Running total of the corrections solve has applied; only solve changes it.
	 */
	private int accumulatedImpulse = 0;

	private static Vec2 scratchA = new Vec2();
	private static Vec2 scratchB = new Vec2();
	private static Vec2 scratchC = new Vec2();

	/**
	 * Copies the setup only; axis, effectiveMass and the other per-step values are rebuilt by
	 * step. Bodies are looked up in remap by index.
	 */
	private Joint(Joint source, Particle[] remap) {
		if (remap == null) {
			bodyA = source.bodyA;
			bodyB = source.bodyB;
		} else {
			// Bodies are found in remap by index so the copy binds to the cloned particles.
			bodyA = remap[source.bodyA.index];
			bodyB = remap[source.bodyB.index];
		}
		// New vectors, so the copy does not share anchors with source.
		anchorA = new Vec2(source.anchorA);
		anchorB = new Vec2(source.anchorB);
		targetOffset = source.targetOffset;
		stiffness = source.stiffness;
		if (source.curve != null) {
			curve = source.curve.copy();
		}
	}

	public final Constraint remap(Particle[] remap) {
		return new Joint(this, remap);
	}

	private Joint() {
	}

	/**
	 * The bytes index the shapes vector; values are read in fixed order.
	 */
	public static Joint read(DataReader in, Vector shapes, Displacement curveResource) {
		Joint result = new Joint();
		int particleIndex = in.readByte();
		result.bodyA = (Particle)shapes.elementAt(particleIndex);
		result.anchorA = in.readPoint();
		particleIndex = in.readByte();
		result.bodyB = (Particle)shapes.elementAt(particleIndex);
		result.anchorB = in.readPoint();
		result.targetOffset = in.readCoordinate();
		result.stiffness = in.readCoordinate();
		if (in.getLength() > 1792) {
			in.readString();
			if (curveResource != null) {
				result.curve = curveResource.copy();
			}
		}
		return result;
	}

	public final void step(long dt) {
		bodyA.transformPoint(anchorA, scratchB);
		bodyB.transformPoint(anchorB, scratchC);
		axis.setDifference(scratchC, scratchB);
		currentOffset = axis.length();
		// Coincident anchors have no axis. The lever arms and effectiveMass keep their previous
		// values, and solve reuses them.
		if (currentOffset == 0) {
			return;
		}
		// Lever arms are the rotated anchors without translation.
		bodyA.getRotation().transform(anchorA, offsetA);
		bodyB.getRotation().transform(anchorB, offsetB);
		axis.divide(currentOffset);
		relVelocityA = -((long) axis.x * offsetA.y - (long) axis.y * offsetA.x >> FIXED_SHIFT);
		relVelocityB = -((long) axis.x * offsetB.y - (long) axis.y * offsetB.x >> FIXED_SHIFT);
		// Each rotational term is inverse inertia times the squared cross term, with each Q12
		// product shifted back.
		int imp1 = (int)(bodyA.getInverseInertia() * (relVelocityA * relVelocityA >> FIXED_SHIFT) >> FIXED_SHIFT);
		int imp2 = (int)(bodyB.getInverseInertia() * (relVelocityB * relVelocityB >> FIXED_SHIFT) >> FIXED_SHIFT);
		effectiveMass = bodyA.getInverseMass() + imp1 + bodyB.getInverseMass() + imp2;
		if (stiffness > 0) {
			// Stiffness 2048, target 8192, current 12288 and dt 4096 give 2048. A then receives
			// +2048 along the axis toward B, and B the negated vector.
			int offsetVelocity = -(int)(((long)stiffness * (targetOffset - currentOffset) << FIXED_SHIFT) / dt >> FIXED_SHIFT);
			scratchA.x = axis.x;
			scratchA.y = axis.y;
			scratchA.scale((long) offsetVelocity);
			bodyA.applyDisplacement(scratchA, offsetA);
			// Negated so the two bodies get equal and opposite corrections.
			scratchA.multiply(-1);
			bodyB.applyDisplacement(scratchA, offsetB);
		}
	}

	public final boolean solve(long dt) {
		// Returning true means nothing is left to correct here: soft joints were handled in
		// step, and a zero sum cannot be divided by.
		if (stiffness > 0 || effectiveMass == 0) {
			return true;
		}

		// Relative velocity along the axis, from the linear and spin terms, plus a quarter
		// (1024/4096) of the length error times dt, divided by effectiveMass.
		int offsetVelocity = -(int)(((((long)bodyA.velocity.x * axis.x + (long)bodyA.velocity.y * axis.y) >> FIXED_SHIFT) - ((bodyA.angularVelocity * relVelocityA) >> 24) - (((long)bodyB.velocity.x * axis.x + (long)bodyB.velocity.y * axis.y) >> FIXED_SHIFT) + ((bodyB.angularVelocity * relVelocityB) >> 24) + (((1024L * (targetOffset - currentOffset)) >> FIXED_SHIFT) * dt >> FIXED_SHIFT) << 24) / effectiveMass);

		scratchA.x = axis.x;
		scratchA.y = axis.y;
		scratchA.scale((long) offsetVelocity);
		bodyA.applyDisplacement(scratchA, offsetA);
		scratchA.multiply(-1);
		bodyB.applyDisplacement(scratchA, offsetB);
		accumulatedImpulse += offsetVelocity;
		// The joint counts as settled when a correction is under 16/4096 of a unit.
		if (Math.abs(offsetVelocity) < 16) {
			return true;
		} else {
			return false;
		}
	}
}
