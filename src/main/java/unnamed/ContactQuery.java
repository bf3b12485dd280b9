/*
 * Emits particles from the segment between emitStart and emitEnd and moves them with Verlet
 * integration, all in Q12 fixed point. The segment is in world space, or is attached to an
 * optional anchor particle. readFrom fills the fields in stream order, and remapAnchors clones an
 * emitter onto a new particle set. Each update spawns, integrates and reorders the particles.
 * applyForce and resolveCollision then adjust positions by slot index. The static rotator and
 * scratch vectors are shared by every instance and are overwritten by update and resolveCollision.
 */
package unnamed;

import java.util.Random;

public final class ContactQuery {

	/**
	 * In Q12, 4096 is 1.0 and 2048 is 0.5; masking a random int with 0xfff gives 0..4095.
	 */
	private static final int FP_UNIT = 4096;
	private static final int FP_HALF = 2048;
	private static final int FP_MASK = 0xfff;
	private static final int FIXED_SHIFT = 12;

	// emission rate
	private int emitRate = FP_UNIT;
	/**
	 * Raw value as read; update uses the scaled emitBudgetVariance instead.
	 */
	private int emitRateVariance = 0;

	// emission budget per frame (Q12) and its variance, scaled by the reader's scale;
	// the accumulator gains FP_UNIT per emitted particle and is reduced by the budget each frame
	private int emitBudget;
	private int emitBudgetVariance;
	private int emitAccumulator = 0;

	// particle spawn parameters per emitted particle (all FixedPoint)
	private int speedBase = 0;
	private int speedSpread = 0;
	/**
	 * Length of all five per-particle arrays; allocate replaces them only when this changes.
	 */
	protected int capacity = 0;
	/**
	 * Q12 multiplier, default 2048, on the normal velocity component that resolveCollision pulls
	 * back from the position.
	 */
	private int drag = FP_UNIT >> 1;
	/**
	 * Multiplies dt squared in applyForce.
	 */
	private int forceScale = FP_UNIT;
	/**
	 * Q12 fraction of each step's displacement removed per update; 0 selects the undamped branch.
	 */
	private int velocityDamping = 0;

	// anchor and emission geometry
	private Particle anchor;
	private Vec2 emitStart, emitEnd;
	/**
	 * True adds the spawn offset to the anchor position unrotated and ignores the anchor angle for
	 * heading; false rotates the offset by the anchor.
	 */
	private boolean relativeToAnchor;

	// spawn velocity magnitude parameters
	private int angleBase = FP_UNIT;
	private int angleSpread = 0;

	// heading spawn parameters
	private int headingBase = 0;
	private int headingSpread = 0;

	// state
	boolean enabled = true;

	// per-particle state — position and previous position as fixed-point components
	protected int[] particleX, particleY;
	protected int[] prevX, prevY;
	/**
	 * Frames left per slot; 0 or less marks the slot dead and free for spawning.
	 */
	protected short[] remainingLife;
	private Random random = new Random();

	// scratch to save allocation
	private static Matrix2 rotator = new Matrix2();
	private static Vec2 scratch = new Vec2();
	private static Vec2 scratchSecond = new Vec2();

	// displacement curve loaded with the emitter
	private Displacement curve = null;

	private ContactQuery(int maxParticles) {
		allocate(maxParticles);
	}

	/**
	 * Copies the setup but shares the anchor, emitStart and emitEnd references; only the curve is
	 * copied. The arrays from allocate are zero-filled, so every slot of the copy starts dead.
	 */
	private ContactQuery(ContactQuery source) {
		this(source.capacity);
		emitRate = source.emitRate;
		emitBudget = source.emitBudget;
		emitRateVariance = source.emitRateVariance;
		emitBudgetVariance = source.emitBudgetVariance;
		speedBase = source.speedBase;
		speedSpread = source.speedSpread;
		anchor = source.anchor;
		emitStart = source.emitStart;
		emitEnd = source.emitEnd;
		relativeToAnchor = source.relativeToAnchor;
		angleBase = source.angleBase;
		angleSpread = source.angleSpread;
		headingBase = source.headingBase;
		headingSpread = source.headingSpread;
		drag = source.drag;
		forceScale = source.forceScale;
		velocityDamping = source.velocityDamping;
		if (source.curve != null) {
			curve = source.curve.copy();
		}
	}

	/**
	 * Used by readFrom; capacity is 0 and the arrays are null until allocate runs.
	 */
	private ContactQuery() {
	}

	/**
	 * Gives the copy the particle at anchor.index in remap, so an emitter can follow a cloned
	 * particle set; a null remap keeps the same anchor.
	 */
	public final ContactQuery remapAnchors(Particle[] remap) {
		ContactQuery copy = new ContactQuery(this);
		if (anchor != null) {
			if (remap == null) {
				copy.anchor = anchor;
			} else {
				copy.anchor = remap[anchor.index];
			}
		}
		return copy;
	}

	/**
	 * Returns the first slot at or after searchIndex whose life is 0 or less, or -1 when none
	 * remains, which stops spawning.
	 */
	private int findNextDead(int searchIndex) {
		for (int idx = searchIndex; idx < capacity; ++idx) {
			if (remainingLife[idx] <= 0) {
				return idx;
			}
		}
		return -1;
	}

	public final void update(int dt) {

		int searchIndex = findNextDead(0);
		// Each spawn adds 4096 to the accumulator. With budget 8192 and accumulator 0, two
		// particles are spawned (0 → 4096 → 8192), unless dead slots run out first.
		while (emitAccumulator < emitBudget && searchIndex != -1) {

			// per-particle lifespan — fixed-point arithmetic
			int rand2 = random.nextInt() & FP_MASK;
			// rand2 - FP_HALF lies in -2048..2047, so speed is speedBase ± speedSpread/2. For
			// example, base 4096, spread 2048 and rand2 3072 give 4096 + (1024·2048 >> 12) = 4608.
			int particleSpeed = speedBase + ((int) ((long) (rand2 - FP_HALF) * speedSpread) >> FIXED_SHIFT);
			// The Q12 product is shifted to whole frames, and the cast keeps its low 16 bits. A
			// result of 0 or less leaves the slot dead.
			int lifespanFrames = MathUtil.mulFixed(particleSpeed, dt) >> FIXED_SHIFT;
			remainingLife[searchIndex] = (short) lifespanFrames;

			// emitPos/4096 is the fraction along the segment from emitStart toward emitEnd; 2048
			// is the midpoint.
			int emitPos = random.nextInt() & FP_MASK;
			if (anchor == null) {
				particleX[searchIndex] = emitStart.x + (int) (((long) emitPos * (emitEnd.x - emitStart.x)) >> FIXED_SHIFT);
				particleY[searchIndex] = emitStart.y + (int) (((long) emitPos * (emitEnd.y - emitStart.y)) >> FIXED_SHIFT);
			} else {
				if (relativeToAnchor) {
					particleX[searchIndex] = anchor.position.x + emitStart.x + ((int) ((long) emitPos * (emitEnd.x - emitStart.x)) >> FIXED_SHIFT);
					particleY[searchIndex] = anchor.position.y + emitStart.y + ((int) ((long) emitPos * (emitEnd.y - emitStart.y)) >> FIXED_SHIFT);
				} else {
					// The unrotated offset goes into scratch, is rotated into scratchSecond by the
					// anchor's rotation, then translated to the anchor position.
					scratch.set(emitStart.x + (int) (((long) emitPos * (emitEnd.x - emitStart.x)) >> FIXED_SHIFT),
								emitStart.y + (int) (((long) emitPos * (emitEnd.y - emitStart.y)) >> FIXED_SHIFT));
					anchor.getRotation().transform(scratch, scratchSecond);
					particleX[searchIndex] = scratchSecond.x + anchor.position.x;
					particleY[searchIndex] = scratchSecond.y + anchor.position.y;
				}
			}

			// Heading is headingBase ± headingSpread/2; in rotated mode the anchor's angle is
			// added so spawns turn with it.
			int heading = (random.nextInt() & FP_MASK) - FP_HALF;
			int angle = headingBase + (int) (((long) headingSpread * heading) >> FIXED_SHIFT);
			if (!relativeToAnchor && anchor != null) {
				angle += anchor.angle;
			}
			angle = MathUtil.normalizeAngle(angle);
			rotator.setAngle(angle);
			int veltheta = (random.nextInt() & FP_MASK) - FP_HALF;
			// The magnitude angleBase ± angleSpread/2 is laid along x and rotated to the heading,
			// which gives the spawn velocity in scratch.
			rotator.transformComponents(angleBase + (int) ((angleSpread * (long) veltheta) >> 12), 0, scratch);
			// Spawned particles inherit the anchor's velocity.
			if (anchor != null) {
				scratch.x += anchor.velocity.x;
				scratch.y += anchor.velocity.y;
			}
			scratch.scale((long) dt);
			// Setting prev = pos − velocity·dt encodes the spawn velocity in the form the Verlet
			// step reads.
			prevX[searchIndex] = particleX[searchIndex] - scratch.x;
			prevY[searchIndex] = particleY[searchIndex] - scratch.y;

			emitAccumulator += FP_UNIT;

			// The scan restarts at the slot just filled. An alive slot is skipped, but one spawned
			// with lifespan 0 or less is returned and overwritten again. The accumulator still
			// grows each pass, so the loop ends.
			searchIndex = findNextDead(searchIndex);
		}
		// keep variance jitter (symmetric around 0) but clamp so accumulator can't go negative
		int jitter = (random.nextInt() & FP_MASK) - FP_HALF;
		// Budget 2048 spawns every other frame. Frame 1 spawns (0 → 4096), then drops to 2048.
		// Frame 2 does not spawn, since 2048 is not below 2048, and drops to 0. The clamp stops a
		// deficit from carrying over.
		emitAccumulator = Math.max(0, emitAccumulator - emitBudget
			- (int) ((long) jitter * emitBudgetVariance >> 12));

		// Verlet integration with velocity damping
		int dampRetain = FP_UNIT - velocityDamping;
		for (int p = 0; p < capacity; p++) {
			if (remainingLife[p] > 0) {
				int px = particleX[p];
				int py = particleY[p];
				if (dampRetain != FP_UNIT) {
					particleX[p] += (int) ((long) dampRetain * (particleX[p] - prevX[p])) >> 12;
					particleY[p] += (int) ((long) dampRetain * (particleY[p] - prevY[p])) >> 12;
				} else {
					particleX[p] += (particleX[p] - prevX[p]);
					particleY[p] += (particleY[p] - prevY[p]);
				}
				// The pre-move position becomes prev, so next frame's difference is this frame's
				// step.
				prevX[p] = px;
				prevY[p] = py;
				// When this reaches 0, the slot becomes available to findNextDead.
				remainingLife[p] -= 1;
			}
		}

		// insertion sort of the particle arrays by x-position;
		// live particles are moved ahead of dead particles (life <= 0).
		for (int i = 1; i < capacity; ++i) {
			// Dead slots are never keys; they move back only as live keys shift past them. Slot
			// indices change here, so any index held from before the update no longer names the
			// same particle.
			if (remainingLife[i] <= 0) continue;
			int keyX = particleX[i];
			int keyY = particleY[i];
			short keyLife = remainingLife[i];
			int keyPrevX = prevX[i];
			int keyPrevY = prevY[i];
			int j = i - 1;
			while (j >= 0 && (particleX[j] > keyX || remainingLife[j] <= 0)) {
				particleX[j + 1] = particleX[j];
				particleY[j + 1] = particleY[j];
				remainingLife[j + 1] = remainingLife[j];
				prevX[j + 1] = prevX[j];
				prevY[j + 1] = prevY[j];
				j--;
			}
			particleX[j + 1] = keyX;
			particleY[j + 1] = keyY;
			remainingLife[j + 1] = keyLife;
			prevX[j + 1] = keyPrevX;
			prevY[j + 1] = keyPrevY;
		}
	}

	public final void applyForce(Vec2 force, int dt) {
		// dt^2 * forceScale in fixed point, folded into one stepOffset applied per axis
		int stepOffset = (int) ((long) dt * dt * forceScale >> 24);
		for (int p = 0; p < capacity; p++) {
			if (remainingLife[p] > 0) {
				particleX[p] += (int) ((long) stepOffset * force.x) >> 12;
				particleY[p] += (int) ((long) stepOffset * force.y) >> 12;
			}
		}
	}

	/**
	 * Both positions move by the penetration vector, so the separation adds no velocity. That must
	 * happen before normalize, which changes the caller's vector.
	 */
	protected final void resolveCollision(Vec2 normal, int particleIndex) {
			// separation along contact normal
			particleX[particleIndex] -= normal.x;
			particleY[particleIndex] -= normal.y;
			prevX[particleIndex] -= normal.x;
			prevY[particleIndex] -= normal.y;

			// damp particle velocity against the surface: reflect the position-based velocity
			// off the contact normal and subtract a drag fraction of it
			normal.normalize();
			// scratchSecond is the current step displacement; its dot product with the unit
			// normal, laid back along the normal, is its normal component.
			scratchSecond.set(particleX[particleIndex] - prevX[particleIndex],
							  particleY[particleIndex] - prevY[particleIndex]);
			scratch.set(normal);
			scratch.scale((long)scratchSecond.x * normal.x + (long)scratchSecond.y * normal.y >> FIXED_SHIFT);
			// Adding that component to prev removes it from position − prev, cancelling motion
			// along the normal.
			prevX[particleIndex] += scratch.x;
			prevY[particleIndex] += scratch.y;
			scratch.scale((long) drag);
			// The same component scaled by drag is then taken off the position.
			particleX[particleIndex] -= scratch.x;
			particleY[particleIndex] -= scratch.y;
	}

	/**
	 * Calling with the current size keeps the existing particle state. New arrays are zero-filled,
	 * so all slots start dead.
	 */
	private void allocate(int maxParticles) {
		if (capacity != maxParticles) {
			capacity = maxParticles;
			particleX = new int[capacity];
			particleY = new int[capacity];
			prevX = new int[capacity];
			prevY = new int[capacity];
			remainingLife = new short[capacity];
		}
	}

	/**
	 * Fields are read in a fixed order, so the reads must stay in sequence.
	 */
	public static ContactQuery readFrom(DataReader in, ArrayUtil arrays, Displacement curveResource) {
		ContactQuery ep = new ContactQuery();
		ep.anchor = arrays.getParticle(in.readByte());
		// Any nonzero byte selects anchor-relative mode.
		ep.relativeToAnchor = (in.readByte() == 0)== false;
		ep.emitStart = in.readPoint();
		ep.emitEnd = in.readPoint();
		int headingBase = in.readCoordinate();
		int headingSpread = in.readCoordinate();
		ep.headingBase = headingBase;
		ep.headingSpread = headingSpread;
		int angleBase = in.readCoordinate();
		int angleSpread = in.readCoordinate();
		ep.angleBase = angleBase;
		ep.angleSpread = angleSpread;
		int rate = in.readCoordinate();
		int variance = in.readCoordinate();
		int scale = arrays.getScale();
		ep.emitRate = rate;
		// The budget is rate times the reader's scale in Q12; scale 4096 and rate 2048 give 2048,
		// half a particle per frame.
		ep.emitBudget = (int)((long) scale * rate)>>12;
		ep.emitRateVariance = variance;
		ep.emitBudgetVariance = (int)((long) scale * variance)>>12;
		int speedBase = in.readCoordinate();
		int speedSpread = in.readCoordinate();
		ep.speedBase = speedBase;
		ep.speedSpread = speedSpread;
		ep.allocate(in.readInt());
		int drag = in.readCoordinate();
		ep.drag = drag;
		int forceScale = in.readCoordinate();
		ep.forceScale = forceScale;
		int velocityDamping = in.readCoordinate();
		ep.velocityDamping = velocityDamping;
		// Above 1792, a string follows; it is read and dropped, and the curve resource is copied
		// in.
		if (in.getLength() > 1792) {
			in.readString();
			if (curveResource != null) {
				ep.curve = curveResource.copy();
			}
		}
		return ep;
	}
}
