/*
 * A single-particle constraint with two modes, both driven by an impulse total kept in accum.
 * Locked mode pushes the body's angular velocity toward angleA. Otherwise it pushes linear
 * velocity toward the vector (angleA, angleB), turned by the inverse body rotation when stiff, and
 * taken whole when isFixed or only along its direction when not. step reapplies the stored total
 * and computes targetPos and offset, which solve reads. Call step before solve. solve is then
 * repeated, applying clamped increments until one is small. The static scratch vectors are shared
 * by all instances.
 */
package unnamed;

import java.util.Vector;

public final class AngleConstraint implements Constraint {
  private Particle body;
  private int angleA;
  private int angleB;
  private boolean locked;
  private boolean stiff;
  private boolean isFixed;
  private int limit;
  private static Vec2 tmpA = new Vec2();
  private static Vec2 tmpB = new Vec2();
  private static Vec2 tmpC = new Vec2();
  private Vec2 last = new Vec2();
  private Vec2 targetPos = new Vec2();
  private Vec2 offset = new Vec2();
  private Vec2 accum = new Vec2();

  // --- Additional Variables ---
  private Displacement extra = null;

  /**
   * Rebinds the body by its index when a remap table is given. accum, last, targetPos and offset
   * start as fresh vectors, so the copy starts with no accumulated impulse.
   */
  private AngleConstraint(AngleConstraint c, Particle[] remap) {
    if (remap != null) {
      body = remap[c.body.index];
    } else {
      body = c.body;
    }
    angleA = c.angleA;
    angleB = c.angleB;
    locked = c.locked;
    stiff = c.stiff;
    isFixed = c.isFixed;
    limit = c.limit;
    if (c.extra != null) {
      extra = c.extra.copy();
    }
  }

  public final Constraint remap(Particle[] remap) {
    return new AngleConstraint(this, remap);
  }

  private AngleConstraint() {
  }

  /**
   * Reads a particle index byte, three ints and a flag byte whose bits 1, 2 and 4 set locked,
   * stiff and isFixed; a string is read and dropped when the reader length exceeds 1792.
   */
  public static AngleConstraint deserialize(DataReader reader, Vector particles, Displacement curveResource) {
    AngleConstraint jc = new AngleConstraint();
    jc.body = (Particle)particles.elementAt(reader.readByte());
    jc.angleA = reader.readInt();
    jc.angleB = reader.readInt();
    jc.limit = reader.readInt();
    int flags = reader.readByte();
    jc.locked = (flags & 1) > 0;
    jc.stiff = (flags & 2) > 0;
    jc.isFixed = (flags & 4) > 0;

    // Additional variables.
    if (reader.getLength() > 1792) {
      reader.readString();
      if (curveResource != null)
        jc.extra = curveResource.copy();
    }
    return jc;
  }

  public final void step(long invTimestep) {
    if (locked) {
      body.applyAngularImpulse(accum.x);
      return;
    }

    tmpA.set(angleA, angleB);
    if (stiff) {
      Matrix2 rot = new Matrix2(body.getRotation());
      rot.invert();
      rot.transform(tmpA, targetPos);
    } else {
      targetPos.x = tmpA.x;
      targetPos.y = tmpA.y;
    }

    if (!isFixed) {
      offset.x = targetPos.x;
      offset.y = targetPos.y;
      offset.normalize();
    }
    body.applyImpulse(accum);
  }

  public final boolean solve(long invTimestep) {
    if (locked) {
      int impulse = (int)((body.angularVelocity - angleA) * body.shape.inertia >> 24);

      tmpC.x = accum.x;
      // Clamps the running total to [-limit, limit] and applies only the change, so the total ever
      // applied equals the clamped total: accum 90, limit 100, impulse 30 gives 100 and a delta of
      // 10.
      accum.x = Math.max(Math.min(accum.x + impulse, limit), -limit);
      int delta = accum.x - tmpC.x;
      body.applyAngularImpulse(delta);
      if (Math.abs(delta) < 16)
        return true;
      return false;
    }

    last.x = targetPos.x;
    last.y = targetPos.y;
    if (isFixed) {
      last.addScaled(body.velocity, -4096L);
    } else {
      // Component of velocity along the unit offset, rescaled by 12 bits so only that component is
      // cancelled.
      long scale = ((offset.x * (long)body.velocity.x + offset.y * (long)body.velocity.y) >> 12);
      last.addScaled(offset, -scale);
    }
    last.scale((long)body.shape.area);
    tmpC.set(accum);
    accum.x += last.x;
    accum.y += last.y;
    accum.clampMax(limit);
    accum.clampMin(-limit);
    // The applied increment is the clamped total less its previous value.
    tmpB.setDifference(accum, tmpC);
    body.applyImpulse(tmpB);
    if (tmpB.lengthSquared() < 16)
      return true;
    else
      return false;
  }
}
