package unnamed;

import java.util.Vector;

/**
 * Two-body joint that pins a local point on each particle together, with an optional angular
 * spring toward the angle difference captured at load time.
 */
public final class SpringConstraint implements Constraint {
  private Particle nodeA;
  private Particle nodeB;
  private Vec2 vecA;        // Constant local vectors from centroids to joint points
  private Vec2 vecB;
  private boolean flexible;
  private int restDelta;
  private Matrix2 matrix = new Matrix2();
  private Vec2 forceA = new Vec2();
  private Vec2 forceB = new Vec2();
  private Vec2 combined = new Vec2();
  private int bias = 0;
  private long massSum;
  private Vec2 output = new Vec2();
  private static Vec2 scratchA = new Vec2();
  private static Vec2 scratchB = new Vec2();

  // --- Additional Variables ---
  private Displacement extra = null;

  /**
   * Copy used by remap; with a null table both ends stay on the same particles, otherwise each end
   * is looked up by its particle index in the new array.
   */
  private SpringConstraint(SpringConstraint c, Particle[] remap) {
    if (remap == null) {
      nodeA = c.nodeA;
      nodeB = c.nodeB;
    } else {
      nodeA = remap[c.nodeA.index];
      nodeB = remap[c.nodeB.index];
    }
    vecA = new Vec2(c.vecA);
    vecB = new Vec2(c.vecB);
    flexible = c.flexible;
    restDelta = c.restDelta;
    if (c.extra != null) {
      extra = c.extra.copy();
    }
  }

  public final Constraint remap(Particle[] remap) {
    return new SpringConstraint(this, remap);
  }

  private SpringConstraint() {
  }

  public static SpringConstraint deserialize(DataReader reader, Vector particles, Displacement curveResource) {
    SpringConstraint jc = new SpringConstraint();
    jc.nodeA = (Particle)particles.elementAt(reader.readByte());
    jc.vecA = reader.readPoint();
    jc.nodeB = (Particle)particles.elementAt(reader.readByte());
    jc.vecB = reader.readPoint();
    jc.flexible = reader.readByte() > 0;
    // The rest angle is the relative angle at load time, so the spring pulls back toward the pose
    // the particles were read in.
    jc.restDelta = MathUtil.normalizeAngle(jc.nodeA.angle - jc.nodeB.angle);

    // Additional variables:
    if (reader.getLength() > 1792) {
      reader.readString();
      if (curveResource != null)
        jc.extra = curveResource.copy();
    }
    return jc;
  }

  public final void step(long invTimestep) {
    int radA = (int)nodeA.getRadius();
    int radB = (int)nodeB.getRadius();
    long invMass0 = nodeA.getInverseMass();
    long invMass1 = nodeB.getInverseMass();

    // The inverse masses and the sum of radii, shifted down by 9, are added to the diagonal before
    // inversion so the matrix stays invertible when both lever arms are zero.
    int rad2 = ((radA + radB) >> 9) + (int) ((invMass0 + invMass1) >> 12);

    // These are the lever arms rotated a quarter turn, and they serve as the angular Jacobian
    // terms for each body.
    nodeA.getRotation().transformComponents(-vecA.y, vecA.x, forceA);
    nodeB.getRotation().transformComponents(vecB.y, -vecB.x, forceB);

    // The products are shifted by 12, then by 21 after the inverse-mass multiply, so the entries
    // stay within int for the fixed-point inverse.
    matrix.m00 = (int)((((long)forceA.x * (long)forceA.x >> 12) * invMass0 + ((long)forceB.x * (long)forceB.x >> 12) * invMass1 >> 21)) + rad2;
    matrix.m01 = (int)((((long)forceA.x * (long)forceA.y >> 12) * invMass0 + ((long)forceB.x * (long)forceB.y >> 12) * invMass1 >> 21));
    matrix.m10 = matrix.m01;
    matrix.m11 = (int)((((long)forceA.y * (long)forceA.y >> 12) * invMass0 + ((long)forceB.y * (long)forceB.y >> 12) * invMass1 >> 21)) + rad2;
    // The matrix is inverted once per step and then reused by every solve iteration.
    matrix.invert();

    // Pre-compute the impulse bias, and the error correction impulse.
    nodeA.transformPoint(vecA, scratchA);
    nodeB.transformPoint(vecB, scratchB);
    combined.setDifference(scratchA, scratchB);

    // Scaling the gap between the world joint points by the inverse timestep turns position error
    // into a velocity bias. It is A less B, as the relative velocity in solve is.
    combined.scale(invTimestep);
    combined.scale(1024L);

    if (flexible) {
      // massSum is only set while flexible; solve skips the angular spring when it is zero, which
      // avoids a division by zero.
      massSum = invMass0 + invMass1;
      long dist = MathUtil.angleDifference(restDelta, MathUtil.normalizeAngle(nodeA.angle - nodeB.angle));
      long offset = (dist * invTimestep) >> 12;
      // Multiplying by 3072 and shifting by 12 keeps three quarters of the angular error rate as
      // the bias.
      offset *= 3072L;
      bias = (int)(offset >> 12);
    }
  }

  public final boolean solve(long invTimestep) {
    // Angular spring impulse.
    if (flexible && massSum != 0) {
      long cdot = (long)(nodeA.angularVelocity - nodeB.angularVelocity) - bias;
      // This divides by massSum, which is nonzero here because of the guard above.
      int impulse = (int)(((cdot << 12)) / massSum);
      nodeA.applyAngularImpulse(impulse);
      nodeB.applyAngularImpulse(-impulse);
    }

    // Relative velocity of the joint points plus the error correction term.
    Vec2 force = scratchB;
    // scratchB and scratchA are static, so they are shared by every instance, and step overwrites
    // them; solve must not be interleaved with another constraint's step.
    force.set(
      (int)(nodeA.velocity.x
          - (((long)forceA.x * (long)nodeA.angularVelocity) >> 24)
          - nodeB.velocity.x
          - (((long)forceB.x * (long)nodeB.angularVelocity) >> 24)),
      (int)(nodeA.velocity.y
          - (((long)forceA.y * (long)nodeA.angularVelocity) >> 24)
          - nodeB.velocity.y
          - (((long)forceB.y * (long)nodeB.angularVelocity) >> 24)));
    force.add(combined);
    force.multiply(-1);

    Vec2 impulse = scratchA;
    matrix.transform(force, impulse);

    // Perform impulse
    nodeA.applyImpulse(impulse);
    nodeA.applyAngularImpulse((int)(((long)impulse.x * (long)forceA.x >> 12) + ((long)impulse.y * (long)forceA.y >> 12)));
    nodeB.applyAngularImpulse((int)(((long)impulse.x * (long)forceB.x >> 12) + ((long)impulse.y * (long)forceB.y >> 12)));

    // The second body receives the negated impulse.
    impulse.multiply(-1);
    nodeB.applyImpulse(impulse);
    impulse.multiply(-1);

    output.x = impulse.x;
    output.y = impulse.y;

    // The joint reports convergence once the impulse squared length is below 16.
    if (impulse.lengthSquared() < 16)
      return true;
    else
      return false;
  }
}
