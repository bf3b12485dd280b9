package unnamed;

/**
 * A rigid body of the world. Position and velocity are Q12 pixels and pixels per second, angle is
 * Q12 radians and angularVelocity Q24 radians per second; a point r of the body moves at velocity
 * minus angularVelocity times (-r.y, r.x), the convention the constraints use.
 */
public final class Particle {

	public Vec2 position;
	public Vec2 velocity = new Vec2();
	public int angle;
	public int angularVelocity;
	public int index;
	Shape shape;
	public boolean collidable = true;
	public int collisionGroups;
	int minX, maxX, minY, maxY;
	boolean dynamic;
	boolean rotates = true;
	Displacement userData;
	private Matrix2 rotation = new Matrix2();
	private Vec2[] corners;

	public Particle(int x, int y, Shape shape_, boolean dynamic_) {
		position = new Vec2(x, y);
		shape = shape_;
		dynamic = dynamic_;
		// There is one corner per shape vertex. getCorners overwrites these same objects on every
		// call, so its result changes at the next call.
		corners = new Vec2[shape.vertices.length];
		for (int i = 0; i < corners.length; i++) {
			corners[i] = new Vec2();
		}
	}

	/** A copy for a copied world: the shape is shared, the state is not. */
	Particle(Particle p) {
		// The angle is set through setRotation so the rotation matrix matches it.
		this(p.position.x, p.position.y, p.shape, p.dynamic);
		velocity.set(p.velocity);
		angularVelocity = p.angularVelocity;
		index = p.index;
		collidable = p.collidable;
		collisionGroups = p.collisionGroups;
		rotates = p.rotates;
		if (p.userData != null) {
			userData = p.userData.copy();
		}
		setRotation(p.angle);
	}

	public final Vec2 getPosition() {
		return position;
	}

	public final Vec2 getVelocity() {
		return velocity;
	}

	public final void setVelocity(Vec2 v) {
		velocity.set(v);
	}

	public final Shape getShape() {
		return shape;
	}

	public final Displacement getUserData() {
		return userData;
	}

	/** The shape's vertices in world coordinates. */
	public final Vec2[] getCorners() {
		shape.transformInto(position, rotation, corners);
		return corners;
	}

	/** Bounds of the circle that holds the shape, in Q12; the world sets them before it uses them. */
	final void updateBounds() {
		// The bounds are a square around the circle of radiusFixed, so they hold the shape only if
		// radiusFixed covers its vertices.
		minX = position.x - shape.radiusFixed;
		maxX = position.x + shape.radiusFixed;
		minY = position.y - shape.radiusFixed;
		maxY = position.y + shape.radiusFixed;
	}

	/**
	 * Moves the body by offset, unless that pushes it into a collidable body of world; a body it
	 * only rests on does not stop it.
	 */
	public final void move(Vec2 offset, ArrayUtil world) {
		// The move is made first and undone at the first body it pushes into. A normal with
		// positive dot against offset means the move heads into the other body, while moving out
		// of an overlap is allowed.
		position.add(offset);
		for (int i = 0; i < world.getSpriteCount(); i++) {
			Particle other = world.getSprites()[i];
			if (other != this && other.collidable && collidable) {
				Contact c = ContactFinder.find(this, other);
				if (c != null && c.depth > 0 && c.normal.dot(offset) > 0) {
					position.subtract(offset);
					return;
				}
			}
		}
	}

	public final void setRotation(int angle_) {
		angle = angle_;
		rotation.setAngle(angle_);
	}

	public final Matrix2 getRotation() {
		return rotation;
	}

	/** out becomes the world point of the body-local point v. */
	public final void transformPoint(Vec2 v, Vec2 out) {
		rotation.transform(v, out);
		out.add(position);
	}

	public final void applyImpulse(Vec2 impulse) {
		long invMass = getInverseMass();
		// A Q12 impulse times the Q24 inverse mass, shifted right by 24, gives a Q12 velocity
		// change.
		velocity.x += (int) (impulse.x * invMass >> 24);
		velocity.y += (int) (impulse.y * invMass >> 24);
	}

	public final void applyAngularImpulse(int impulse) {
		// The minus sign matches the velocity convention in the class comment.
		angularVelocity -= (int) (impulse * getInverseInertia() >> 12);
	}

	/** An impulse at offset from the body's origin. */
	public final void applyDisplacement(Vec2 impulse, Vec2 offset) {
		applyImpulse(impulse);
		// offset × impulse, the Q12 torque of an impulse applied off the body's origin.
		applyAngularImpulse((int) ((long) offset.x * impulse.y - (long) offset.y * impulse.x >> 12));
	}

	/** Q24; 0 for a body that does not move. */
	public final long getInverseMass() {
		// A body that does not move acts as infinite mass, in both solve and correct.
		return dynamic ? shape.invMass : 0;
	}

	/** Q24; 0 for a body that does not move or turn. */
	public final long getInverseInertia() {
		return dynamic && rotates ? shape.invInertia : 0;
	}

	public final long getRadius() {
		return shape.radiusFixed;
	}
}
