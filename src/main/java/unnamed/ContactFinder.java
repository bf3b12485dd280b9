package unnamed;

/**
 * Narrow phase of the world: separating-axis tests between bodies, and between a body and a
 * landscape segment. Circles are shapes of one vertex, with the body position as centre. It keeps
 * no shared scratch, as the game's paint thread walks the figures while its loop steps the world.
 */
public final class ContactFinder {

	/** Projects points from..to (or the circle of body p) onto n, into range. */
	private static void project(Particle p, Vec2[] points, int from, int to, Vec2 n, int[] range) {
		// A circle projects as its centre plus or minus its radius. The points are not read.
		if (p.shape.vertices.length == 1) {
			int c = (int) p.position.dot(n);
			range[0] = c - p.shape.radiusFixed;
			range[1] = c + p.shape.radiusFixed;
			return;
		}
		range[0] = Integer.MAX_VALUE;
		range[1] = Integer.MIN_VALUE;
		for (int i = from; i < to; i++) {
			int d = (int) points[i].dot(n);
			range[0] = Math.min(range[0], d);
			range[1] = Math.max(range[1], d);
		}
	}

	/**
	 * The least overlap of points fromA..toA of a and fromB..toB of b over the edge normals of both
	 * (the centre line for a circle), with best set to its axis pointing from a's points to b's; -1
	 * when they are apart.
	 */
	private static int leastOverlap(Particle a, int fromA, int toA, Particle b, int fromB, int toB, Vec2 best) {
		// These are allocated per call, never static, so concurrent calls from the paint thread
		// and the loop share nothing.
		Vec2 axis = new Vec2();
		int[] range = new int[2];
		Vec2[] pa = a.getCorners();
		Vec2[] pb = b.getCorners();
		int least = Integer.MAX_VALUE;
		boolean flip = false;
		for (int side = 0; side < 2; side++) {
			Particle p = side == 0 ? a : b;
			Vec2[] pts = side == 0 ? pa : pb;
			int from = side == 0 ? fromA : fromB;
			int to = side == 0 ? toA : toB;
			for (int i = from; i < to; i++) {
				if (pts.length == 1) {
					// A circle has a single axis, from its centre to the other body.
					axis.setDifference((side == 0 ? b : a).position, p.position);
				} else {
					// The last vertex wraps to from, so each part is a closed polygon.
					Vec2 next = pts[i + 1 == to ? from : i + 1];
					axis.set(next.y - pts[i].y, pts[i].x - next.x);
				}
				axis.normalize();
				// Coincident centres give a zero axis, which is skipped. If every axis is skipped,
				// least stays MAX_VALUE, and find treats that as no contact.
				if (axis.x == 0 && axis.y == 0) {
					continue;
				}
				project(a, pa, fromA, toA, axis, range);
				int minA = range[0], maxA = range[1];
				project(b, pb, fromB, toB, axis, range);
				int overlap = Math.min(maxA, range[1]) - Math.max(minA, range[0]);
				if (overlap < 0) {
					return -1;
				}
				if (overlap < least) {
					least = overlap;
					best.set(axis);
					// a's points lie further along the axis than b's
					flip = (long) minA + maxA > (long) range[0] + range[1];
				}
			}
		}
		// The axis is flipped so the normal points from a to b, as Contact expects.
		if (flip) {
			best.multiply(-1);
		}
		return least;
	}

	/** The vertex ranges of p's parts: part i spans entries i to i+1; a plain shape is one part. */
	private static int[] parts(Particle p) {
		return p.shape instanceof CompositeShape ? ((CompositeShape) p.shape).partOffsets : new int[] {0, p.shape.vertices.length};
	}

	/** The deepest contact between a part of a and a part of b, or null when they are apart. */
	public static Contact find(Particle a, Particle b) {
		int[] partsA = parts(a);
		int[] partsB = parts(b);
		Contact deepest = null;
		for (int i = 0; i + 1 < partsA.length; i++) {
			for (int j = 0; j + 1 < partsB.length; j++) {
				Contact c = find(a, partsA[i], partsA[i + 1], b, partsB[j], partsB[j + 1]);
				// The deepest overlap over all part pairs decides, so a composite gets at most one
				// contact per body pair.
				if (c != null && (deepest == null || c.depth > deepest.depth)) {
					deepest = c;
				}
			}
		}
		return deepest;
	}

	private static Contact find(Particle a, int fromA, int toA, Particle b, int fromB, int toB) {
		Vec2 best = new Vec2();
		int depth = leastOverlap(a, fromA, toA, b, fromB, toB, best);
		if (depth < 0 || depth == Integer.MAX_VALUE) {
			return null;
		}
		Contact c = new Contact();
		c.bodyA = a;
		c.bodyB = b;
		c.depth = depth;
		c.normal.set(best);
		// The point lies between the faces that touch, in the middle of their common stretch.
		Vec2 t = new Vec2(-best.y, best.x);
		int[] faceA = face(a, fromA, toA, best, t, 1);
		int[] faceB = face(b, fromB, toB, best, t, -1);
		// t and best form an orthonormal basis. along is the middle of the overlap of the two
		// faces' stretches along t, and across is the mean of their depths along best.
		long along = (Math.max(faceA[0], faceB[0]) + (long) Math.min(faceA[1], faceB[1])) / 2;
		long across = ((long) faceA[2] + faceB[2]) / 2;
		c.point.set((int) (along * t.x + across * best.x >> 12), (int) (along * t.y + across * best.y >> 12));
		return c;
	}

	/**
	 * The stretch along t of the face of p's points from..to that lies furthest along sign times n,
	 * and its depth.
	 */
	private static int[] face(Particle p, int from, int to, Vec2 n, Vec2 t, int sign) {
		Vec2[] pts = p.getCorners();
		int[] f = new int[] {Integer.MAX_VALUE, Integer.MIN_VALUE, 0};
		if (pts.length == 1) {
			int c = (int) p.position.dot(t);
			f[0] = c;
			f[1] = c;
			// A circle's face is one point, at its extreme along sign times n.
			f[2] = (int) p.position.dot(n) + sign * p.shape.radiusFixed;
			return f;
		}
		int far = Integer.MIN_VALUE;
		for (int i = from; i < to; i++) {
			far = Math.max(far, sign * (int) pts[i].dot(n));
		}
		for (int i = from; i < to; i++) {
			// Vertices within 512 (1/8 pixel) of the furthest count as on the face. This lets an
			// edge square to n give two vertices despite rounding.
			if (sign * (int) pts[i].dot(n) >= far - 512) {
				int d = (int) pts[i].dot(t);
				f[0] = Math.min(f[0], d);
				f[1] = Math.max(f[1], d);
			}
		}
		// The sign is undone so the depth is a plain coordinate along n again.
		f[2] = sign * far;
		return f;
	}

	public static Contact findContact(Particle body, ContactManager landscape, int segment) {
		return segmentContact(body, 0, 0, body.shape.vertices.length, landscape, segment);
	}

	/** The contact of one part of a body of CompositeShape with a segment. */
	public static Contact findPartContact(Particle body, int part, ContactManager landscape, int segment) {
		CompositeShape shape = (CompositeShape) body.shape;
		return segmentContact(body, part, shape.partOffsets[part], shape.partOffsets[part + 1], landscape, segment);
	}

	/**
	 * The upward normal of a segment: flag 1 keeps bodies on the side it points to, flag 2 on the
	 * other side, flag 0 on the side the body's centre is on.
	 */
	private static Vec2 surfaceNormal(ContactManager landscape, int segment, Vec2 from) {
		Vec2 a = landscape.contactsA[segment];
		Vec2 b = landscape.contactsB[segment];
		Vec2 n = new Vec2(b.y - a.y, a.x - b.x);
		n.normalize();
		// && binds before ||, so flag 2 always flips the normal. Flag 0 flips it only when from
		// lies behind the segment, and flag 1 never flips it.
		if (landscape.flags[segment] == 2 || landscape.flags[segment] == 0 && n.x * (long) (from.x - a.x) + n.y * (long) (from.y - a.y) < 0) {
			n.multiply(-1);
		}
		return n;
	}

	private static Contact segmentContact(Particle body, int part, int from, int to, ContactManager landscape, int segment) {
		Vec2 a = landscape.contactsA[segment];
		Vec2 best = surfaceNormal(landscape, segment, body.position);
		// the body's centre must be above the surface, and its lowest point below it
		Vec2 axis = new Vec2(body.position);
		axis.subtract(a);
		// A centre behind the surface gives no contact.
		if (best.dot(axis) < 0) {
			return null;
		}
		Vec2[] pts = body.getCorners();
		int[] range = new int[2];
		axis.set(a);
		project(body, pts, from, to, best, range);
		// The surface's position along the normal minus the body's lowest projection gives depth.
		// A positive value means the body has sunk in.
		int depth = (int) axis.dot(best) - range[0];
		Vec2 t = new Vec2(-best.y, best.x);
		project(body, pts, from, to, t, range);
		int start = (int) a.dot(t);
		int end = (int) landscape.contactsB[segment].dot(t);
		// The body's extent along the segment must overlap the segment's ends.
		if (depth < 0 || range[1] < Math.min(start, end) || range[0] > Math.max(start, end)) {
			return null;
		}
		// The contact is kept per body, part and segment, so it persists across steps. A new one
		// is taken from the pool first and allocated only when the pool is empty.
		Contact c = landscape.findJoint(body, part, segment);
		if (c == null) {
			c = ArrayUtil.contactPoolSize > 0 ? ArrayUtil.contactPool[--ArrayUtil.contactPoolSize] : new Contact();
			landscape.addJoint(c);
		}
		c.alive = true;
		c.bodyA = body;
		c.bodyB = landscape.getBody();
		c.indexA = part;
		c.indexB = segment;
		c.depth = depth;
		// The normal is negated so it points from the body (A) into the landscape (B), matching
		// Contact.
		c.normal.set(-best.x, -best.y);
		// the point sits under the middle of the part, on the surface
		long along = ((long) Math.max(range[0], Math.min(start, end)) + Math.min(range[1], Math.max(start, end))) / 2;
		long across = axis.dot(best);
		c.point.set((int) (along * t.x + across * best.x >> 12), (int) (along * t.y + across * best.y >> 12));
		return c;
	}

	/**
	 * Where an emitter particle stepping from (x0, y0) to (x1, y1) crosses a segment from its open
	 * side: the vector from the surface to the particle, along the normal; null when it does not.
	 */
	public static Vec2 intersect(ContactManager landscape, int segment, int x0, int y0, int x1, int y1) {
		Vec2 a = landscape.contactsA[segment];
		Vec2 b = landscape.contactsB[segment];
		Vec2 best = surfaceNormal(landscape, segment, new Vec2(x0, y0));
		Vec2 axis = new Vec2(x0 - a.x, y0 - a.y);
		long d0 = axis.dot(best);
		axis.set(x1 - a.x, y1 - a.y);
		long d1 = axis.dot(best);
		// A hit needs the step to start on or above the surface and end below it.
		if (d0 < 0 || d1 >= 0) {
			return null;
		}
		// the crossing point must lie between the segment's ends, along the segment
		axis.set(x0 + (int) ((long) (x1 - x0) * d0 / (d0 - d1)) - a.x, y0 + (int) ((long) (y1 - y0) * d0 / (d0 - d1)) - a.y);
		Vec2 along = new Vec2(b.x - a.x, b.y - a.y);
		long s = axis.dot(along);
		// s lies between 0 and the squared length of the segment only when the crossing projects
		// onto the segment itself.
		if (s < 0 || s > along.dot(along)) {
			return null;
		}
		// d1 is negative, so the vector points from the surface into the closed side. Its length
		// is how far the particle went past.
		return new Vec2((int) (best.x * d1 >> 12), (int) (best.y * d1 >> 12));
	}
}
