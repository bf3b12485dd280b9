package unnamed;

import java.util.Vector;

/**
 * The physics world: shapes, bodies, constraints, a landscape, tracks and particle emitters,
 * stepped 1/20 s at a time. Gravity is in Q12 pixels per second squared.
 */
public class ArrayUtil {

	/** 1/20 s and its inverse, in Q12. */
	private static final int TIMESTEP = 205;
	/**
	 * 20 in Q12 is 81920. TIMESTEP is 4096 / 20 = 204.8 rounded up to 205.
	 */
	private static final long INV_TIMESTEP = 20 << 12;

	private Vec2 gravity = new Vec2();
	private int iterations = 5;
	private ShapeList shapes = new ShapeList();
	private Particle[] bodies = new Particle[0];
	/**
	 * These are the same bodies as in bodies, re-sorted by minX for the landscape sweep. bodies
	 * keeps load order, so bodies[i].index == i.
	 */
	private Particle[] order = new Particle[0];
	private Constraint[] constraints = new Constraint[0];
	private ContactManager landscape;
	private Track[] tracks = new Track[0];
	private ContactQuery[] emitters = new ContactQuery[0];

	// script state of the tracks: command index, frame counter and driven body per channel
	int[] indices = new int[0];
	int[] counters = new int[0];
	Particle[] particles = new Particle[0];

	/**
	 * This holds body-against-body contacts. It grows through growContacts, and only the first
	 * contactCount entries count.
	 */
	Contact[] contacts = new Contact[16];
	int contactCount;

	// landscape contacts that have ended, kept for reuse
	static Contact[] contactPool = new Contact[64];
	static int contactPoolSize;

	public ArrayUtil() {
	}

	/** A copy that steps apart from its source; shapes are shared. */
	public ArrayUtil(ArrayUtil source) {
		gravity.set(source.gravity);
		iterations = source.iterations;
		shapes = new ShapeList(source.shapes);
		bodies = new Particle[source.bodies.length];
		for (int i = 0; i < bodies.length; i++) {
			bodies[i] = new Particle(source.bodies[i]);
		}
		// The copy starts in body order. Its first sweep sorts it again.
		order = new Particle[bodies.length];
		System.arraycopy(bodies, 0, order, 0, bodies.length);
		constraints = new Constraint[source.constraints.length];
		for (int i = 0; i < constraints.length; i++) {
			constraints[i] = source.constraints[i].remap(bodies);
		}
		if (source.landscape != null) {
			landscape = new ContactManager(source.landscape);
		}
		tracks = new Track[source.tracks.length];
		particles = new Particle[tracks.length];
		for (int i = 0; i < tracks.length; i++) {
			tracks[i] = new Track(source.tracks[i]);
			// The driven body is looked up by its index. This relies on index being the body's
			// position in bodies, as load sets it.
			particles[i] = source.particles[i] == null ? null : bodies[source.particles[i].index];
		}
		indices = copy(source.indices);
		counters = copy(source.counters);
		emitters = new ContactQuery[source.emitters.length];
		for (int i = 0; i < emitters.length; i++) {
			emitters[i] = source.emitters[i].remapAnchors(bodies);
		}
	}

	private static int[] copy(int[] a) {
		int[] b = new int[a.length];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	/**
	 * Reads a world: the version (taken by DataReader), gravity, then shapes (a kind byte, 0 plain,
	 * 1 composite), bodies (shape, position, flags: 1 moves, 2 does not turn, 4 passes through
	 * others; type tag), constraints (a kind byte: 0 Joint, 1 SpringConstraint, 2 AngleConstraint),
	 * a landscape when the next byte is 1, tracks each followed by the body it drives, and emitters.
	 * Every count is a byte.
	 */
	public static ArrayUtil load(DataReader in) {
		ArrayUtil world = new ArrayUtil();
		world.gravity = in.readPoint();
		int count = in.readByte();
		for (int i = 0; i < count; i++) {
			if (in.readByte() == 1) {
				// A composite is given the shapes read so far, so it can refer only to earlier
				// ones.
				world.shapes.addShape(CompositeShape.read(in, null, world.shapes.getShapes()));
			} else {
				world.shapes.addShape(Shape.read(in, null));
			}
		}
		count = in.readByte();
		world.bodies = new Particle[count];
		Vector bodies = new Vector();
		for (int i = 0; i < count; i++) {
			// The shape is picked by a byte index into the shapes read above.
			Shape shape = (Shape) world.shapes.getShapes().elementAt(in.readByte());
			Vec2 p = in.readPoint();
			int flags = in.readByte();
			Particle body = new Particle(p.x, p.y, shape, (flags & 1) != 0);
			// Flag bits 2 and 4 are set to switch a feature off, so a clear bit means the body
			// turns or collides.
			body.rotates = (flags & 2) == 0;
			body.collidable = (flags & 4) == 0;
			body.userData = new Displacement(in.readByte());
			// The copy constructor and track remapping rely on index matching the array position.
			body.index = i;
			world.bodies[i] = body;
			bodies.addElement(body);
		}
		world.order = new Particle[count];
		System.arraycopy(world.bodies, 0, world.order, 0, count);
		// Constraints come after the bodies because they are resolved against the bodies vector.
		// Any kind byte other than 0 or 1 is read as an AngleConstraint.
		world.constraints = new Constraint[in.readByte()];
		for (int i = 0; i < world.constraints.length; i++) {
			int kind = in.readByte();
			if (kind == 0) {
				world.constraints[i] = Joint.read(in, bodies, null);
			} else if (kind == 1) {
				world.constraints[i] = SpringConstraint.deserialize(in, bodies, null);
			} else {
				world.constraints[i] = AngleConstraint.deserialize(in, bodies, null);
			}
		}
		if (in.readByte() == 1) {
			world.landscape = ContactManager.load(in);
		}
		count = in.readByte();
		world.tracks = new Track[count];
		world.particles = new Particle[count];
		world.indices = new int[count];
		world.counters = new int[count];
		for (int i = 0; i < count; i++) {
			world.tracks[i] = Track.read(in);
			// The body a track drives is a byte index into bodies.
			world.particles[i] = world.bodies[in.readByte()];
		}
		world.emitters = new ContactQuery[in.readByte()];
		for (int i = 0; i < world.emitters.length; i++) {
			world.emitters[i] = ContactQuery.readFrom(in, world, null);
		}
		in.close();
		return world;
	}

	/** The number of solver iterations a step makes. */
	public final void setCapacity(int iterations_) {
		iterations = iterations_;
	}

	public final Particle[] getSprites() {
		return bodies;
	}

	public final int getSpriteCount() {
		return bodies.length;
	}

	public final Particle getParticle(int i) {
		// An index out of range gives null, not an exception.
		return i >= 0 && i < bodies.length ? bodies[i] : null;
	}

	/** The timestep, in Q12 seconds. */
	public final int getScale() {
		return TIMESTEP;
	}

	public final void init() {
		for (int i = 0; i < bodies.length; i++) {
			bodies[i].updateBounds();
		}
	}

	/** One step of the world. */
	public final void update() {
		// Tracks run first so that the bodies they drive are moved before gravity and contacts are
		// applied.
		for (int i = 0; i < tracks.length; i++) {
			if (particles[i] != null) {
				tracks[i].applyChannel(i, this);
			}
		}
		for (int i = 0; i < bodies.length; i++) {
			if (bodies[i].dynamic) {
				// Gravity is scaled by the Q12 timestep. For example, gravity y = 40960 (10 px/s²)
				// adds 40960 * 205 >> 12 = 2050, about 0.5 px/s.
				bodies[i].velocity.addScaled(gravity, TIMESTEP);
			}
			// Bounds must be fresh before findContacts, whose broad phase reads them.
			bodies[i].updateBounds();
		}
		findContacts();
		for (int i = 0; i < constraints.length; i++) {
			constraints[i].step(INV_TIMESTEP);
		}
		// Each pass solves every contact, then every constraint, always for a fixed number of
		// passes.
		for (int n = 0; n < iterations; n++) {
			for (int i = 0; i < contactCount; i++) {
				contacts[i].solve();
			}
			for (int i = 0; i < constraints.length; i++) {
				constraints[i].solve(INV_TIMESTEP);
			}
		}
		for (int i = 0; i < bodies.length; i++) {
			Particle p = bodies[i];
			if (p.dynamic) {
				// Positions move only after velocities are solved, so the step uses the corrected
				// velocities.
				p.position.addScaled(p.velocity, TIMESTEP);
				// Q24 rad/s times the Q12 timestep, shifted right by 24, gives Q12 radians. For
				// example, 1 << 24 (1 rad/s) adds 205, which is 0.05 rad.
				p.setRotation(MathUtil.normalizeAngle(p.angle + (int) ((long) p.angularVelocity * TIMESTEP >> 24)));
			}
		}
		for (int i = 0; i < contactCount; i++) {
			// Overlap still left after the velocity passes is pushed out here, using depths found
			// before the move.
			contacts[i].correct();
		}
		for (int i = 0; i < emitters.length; i++) {
			emitters[i].update(TIMESTEP);
			emitters[i].applyForce(gravity, TIMESTEP);
			if (landscape != null) {
				landscape.queryContacts(emitters[i]);
			}
		}
	}

	/** Body against body, then the landscape sweep over the bodies in minX order. */
	private void findContacts() {
		// Body contacts are found anew each step, so the old ones are marked dead before the count
		// is reset.
		for (int i = 0; i < contactCount; i++) {
			contacts[i].alive = false;
		}
		contactCount = 0;
		for (int i = 0; i < bodies.length; i++) {
			Particle a = bodies[i];
			for (int j = i + 1; j < bodies.length; j++) {
				Particle b = bodies[j];
				// A pair is tested only if at least one body moves, both collide, they share no
				// group bit, and their bounds overlap.
				if ((a.dynamic || b.dynamic) && a.collidable && b.collidable && (a.collisionGroups & b.collisionGroups) == 0
						&& a.minX <= b.maxX && b.minX <= a.maxX && a.minY <= b.maxY && b.minY <= a.maxY) {
					Contact c = ContactFinder.find(a, b);
					if (c != null) {
						// The array must grow before the store, because it is full once
						// contactCount reaches its length.
						contacts = growContacts(contacts, contactCount);
						contacts[contactCount++] = c;
					}
				}
			}
		}
		if (landscape == null) {
			return;
		}
		// Insertion sort by minX. order keeps its order from the last step, so it is mostly sorted
		// and the pass is close to linear.
		for (int i = 1; i < order.length; i++) {
			Particle p = order[i];
			int j = i - 1;
			for (; j >= 0 && order[j].minX > p.minX; j--) {
				order[j + 1] = order[j];
			}
			order[j + 1] = p;
		}
		landscape.reset();
		for (int i = 0; i < order.length; i++) {
			if (order[i].dynamic) {
				landscape.collide(this, order[i]);
			}
		}
		landscape.removeInactive();
	}

	static Vec2[] growVec2s(Vec2[] a, int count) {
		if (count < a.length) {
			return a;
		}
		// The new length is twice the old plus one, so an empty array grows too; for example, 16
		// becomes 33. Callers must keep the returned array.
		Vec2[] b = new Vec2[a.length * 2 + 1];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	static short[] growShorts(short[] a, int count) {
		if (count < a.length) {
			return a;
		}
		short[] b = new short[a.length * 2 + 1];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	static int[] growInts(int[] a, int count) {
		if (count < a.length) {
			return a;
		}
		int[] b = new int[a.length * 2 + 1];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	static Contact[] growContacts(Contact[] a, int count) {
		if (count < a.length) {
			return a;
		}
		Contact[] b = new Contact[a.length * 2 + 1];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}

	/** Drops the -1 entries of the first count, keeping the order; returns the new count. */
	static int compactIndices(int[] a, int count) {
		// This works in place. Entries from the returned count up to count keep stale values.
		int n = 0;
		for (int i = 0; i < count; i++) {
			if (a[i] != -1) {
				a[n++] = a[i];
			}
		}
		return n;
	}
}
