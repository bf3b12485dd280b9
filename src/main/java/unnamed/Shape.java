package unnamed;

import java.util.Vector;

/**
 * A polygon of at most 12 vertices, or a circle when there is one vertex. Coordinates are Q12, and
 * 2^36 divided by a Q12 value gives its inverse in Q24.
 */
public class Shape {

	private static final int FP_UNIT = 4096;
	private static final int FIXED_SHIFT = 12;

	// list of vertices of the shape
	protected Vec2[] vertices;
	// vertex-index of an edge's start point and end point
	int[] edgeIndices;
	// number of used entries in edgeIndices, two per unique edge
	int edgeCount = 0;

	// shape's bounding radius (integer)
	private int radius;
	private int minExtent;
	int maxExtent;
	// area enclosed by the shape (fixed point)
	long area = 0;

	// physics properties
	protected int density = 0;
	protected int restitution = 1024;
	int scale = FP_UNIT;
	long invMass = FP_UNIT * FP_UNIT;
	long inertia = FP_UNIT;
	long invInertia = FP_UNIT * FP_UNIT;
	int registryIndex = -1;
	protected Vec2 centroid = new Vec2();

	/**
	 * Stream length selects the layout. Up to 512 a leading byte is skipped, from 1280 a scale
	 * follows, and above 1536 a name string is read and dropped.
	 */
	public static Shape read(DataReader pf, Displacement curve) {
		int version = pf.getLength();
		if (version <= 512) {
			pf.readByte();
		}
		Vec2[] vertices = new Vec2[pf.readByte()];
		for(int i = 0; i < vertices.length; ++i) {
			vertices[i] = pf.readPoint();
		}
		Shape result = new Shape(vertices);
		int density = pf.readCoordinate();
		result.density = density;
		int restitution = pf.readCoordinate();
		result.restitution = restitution;
		if (version >= 1280) {
			int scale = pf.readCoordinate();
			result.setScale(scale);
		}
		if (pf.getLength() > 1536) {
			pf.readString();
		}
		return result;
	}

	public Shape(Vec2[] vertices_) {
		// More than 12 vertices leaves vertices null and bounds and mass unset.
		if(vertices_.length > 12) {
			// invalid shape, maximum size exceeded
			return;
		}
		vertices = vertices_;
		computeBounds();
		setScale(FP_UNIT);
	}

	protected Shape() {
	}

	protected final void computeBounds() {
		buildEdges();
		radius = 0;
		Vec2 v;
		for(int i = 0; i < vertices.length; ++i) {
			v = vertices[i];
			if(v.lengthSquared() > radius * radius) {
				// radius keeps only the integer part of the longest vertex length.
				radius = v.length() >> FIXED_SHIFT;
			}
		}

		// Set before computeMassProperties, which reads it for circles.
		radiusFixed = radius << FIXED_SHIFT;
		computeMassProperties();

		// Both extents start at the diameter. Projections only raise maxExtent or lower minExtent,
		// so a circle keeps the diameter for both.
		minExtent = radiusFixed << 1;
		maxExtent = radiusFixed << 1;


		// project the vertices onto each unique edge's perpendicular to find the smallest and largest extent
		for(int i = 0; i < edgeIndices.length; i+=2) {
			if(edgeIndices[i] >= 0) {
				Vec2 proj = new Vec2(vertices[edgeIndices[i]]);
				proj.subtract(vertices[edgeIndices[i+1]]);
				proj.normalize();

				// The cross product with the unit edge direction is the vertex's distance along
				// the edge's perpendicular.
				long minDist = (long)vertices[0].x * proj.y -
							   (long)vertices[0].y * proj.x >> 12;
				long maxDist = minDist;
				long dist;

				for(int j = 1; j < vertices.length; ++j) {
					dist = (long)vertices[j].x * proj.y -
						   (long)vertices[j].y * proj.x >> 12;
					if (dist < minDist) {
						minDist = dist;
					} else if (dist > maxDist) {
						maxDist = dist;
					}
				}

				if(maxExtent < maxDist - minDist) {
					maxExtent = (int)(maxDist - minDist);
				}
				if(minExtent > maxDist - minDist) {
					minExtent = (int)(maxDist - minDist);
				}
			} else {
				// reached end of edge vector
				break;
			}
		}
	}

	public final int getRadiusSquared() {
		return radius * radius;
	}

	int radiusFixed;

	/**
		Creates a list of unique edge directions for this shape. Edges parallel to an
		edge already in the list are skipped.
	*/
	void buildEdges() {
		// A single vertex is a circle and has no edges.
		if (vertices.length == 1) {
			edgeIndices = new int[0];
			edgeCount = 0;
			return;
		}
		edgeIndices = new int[vertices.length << 1];
		Vector uniqueEdges = new Vector();

		int prevIdx = vertices.length - 1;
		for(int i = 0; i < vertices.length; ++i) {
			Vec2 edge = new Vec2(vertices[i]);
			edge.subtract(vertices[prevIdx]);
			edge.normalize();

			boolean isUnique = true;
			for(int j = 0; j < uniqueEdges.size(); ++j) {
				Vec2 uniq = (Vec2) uniqueEdges.elementAt(j);
				long proj = (long) edge.x * uniq.x + (long) edge.y * uniq.y;

				// A |cos| above 4088/4096, about 3.6 degrees, counts as parallel in either
				// direction.
				if(Math.abs(proj >> FIXED_SHIFT) > 4088L) {
					isUnique = false;
					break;
				}
			}

			if(isUnique) {
				edgeIndices[uniqueEdges.size() << 1] = i;
				edgeIndices[(uniqueEdges.size() << 1) + 1] = prevIdx;
				uniqueEdges.addElement(edge);
			}
			prevIdx = i;
		}

		edgeCount = uniqueEdges.size() << 1;
		// -1 marks the end of the used pairs for computeBounds.
		for(int i = uniqueEdges.size() << 1; i < edgeIndices.length; ++i) {
			edgeIndices[i] = -1;
		}
	}

	/**
	 * Zero area makes the shape immovable: inverse mass and inverse inertia become 0 and scale is
	 * left unchanged. Otherwise invMass is 2^36 / s, so s 4096 gives 16777216, which is 1.0 in
	 * Q24.
	 */
	public final void setScale(int s) {
		if (area == 0) {
			inertia = ( FP_UNIT * FP_UNIT ) + 1;
			invMass = 0;
			invInertia = 0;
			return;
		}
		scale = s;
		invMass = 68719476736L / s;
		computeMassProperties();
	}

	public final int getRegistryIndex() {
		return registryIndex;
	}

	/**
		Computes the mass properties of the shape, area and rotational inertia.
	*/
	void computeMassProperties() {
		area = 0;
		inertia = 0;
		if (vertices.length == 1) {
			// 52707178 / 2^24 is pi, so area is pi r squared; inertia is scale/2 times r squared,
			// as for a solid disc.
			area = 52707178L * ((int) ((long) radiusFixed * radiusFixed >> 24)) >> FIXED_SHIFT;
			inertia = ((int)((long) ((scale / 2)) * radiusFixed * radiusFixed >> 24));
		} else if (vertices.length > 2) {
			// Shoelace sum. With this sign order only one winding gives a positive area, and a
			// non-positive area leaves the centroid at the origin.
			for(int v1 = 0; v1 < vertices.length; ++v1) {
				Vec2 p1 = vertices[v1];
				Vec2 p2 = vertices[v1 + 1 >= vertices.length ? 0 : v1 + 1];
				long factor32 = (((long)p2.x * p1.y) - ((long)p2.y * p1.x)) >> FIXED_SHIFT;
				area += factor32 / 2;
				long factor12 = (((long) p1.x * p1.x) + ((long) p2.x * p1.x) + ((long) p2.x * p2.x)) / 12;
				long factor23 = (((long) p1.y * p1.y) + ((long) p2.y * p1.y) + ((long) p2.y * p2.y)) / 12;
				factor12 = (int)(factor12 >> FIXED_SHIFT);
				factor23 = (int)(factor23 >> FIXED_SHIFT);
				inertia +=  ((factor32 * (factor12 + factor23)) >> FIXED_SHIFT);
			}
			// Dividing by area gives inertia per unit area, which is then multiplied by scale as
			// the mass. Zero area leaves the sum, and setScale then makes the shape immovable.
			if (area != 0) {
				inertia = (((inertia << FIXED_SHIFT) / area) * scale) >> FIXED_SHIFT;
			}
		}

		if (area > 0) {
			long accumX = 0;
			long accumY = 0;
			long accum32 = 0;
			for(int v1 = vertices.length - 1, v2 = 0; v2 < vertices.length; v1 = v2++) {
				accum32 = (((long)vertices[v2].x * vertices[v1].y) - ((long)vertices[v2].y * vertices[v1].x)) >> FIXED_SHIFT;

				accumX += (accum32 * (vertices[v2].x + vertices[v1].x)) >> FIXED_SHIFT;

				accumY += (accum32 * (vertices[v2].y + vertices[v1].y)) >> FIXED_SHIFT;
			}

			accumX = ((accumX << FIXED_SHIFT) / (area * 6));
			accumY = ((accumY << FIXED_SHIFT) / (area * 6));
			centroid.set((int)accumX, (int)accumY);
		} else {
			centroid.set(0,0);
		}

		// The shoelace sum above is already taken about the origin, which the body turns around.
		if (inertia == 0) {
			// avoid division by zero
			invInertia = Integer.MAX_VALUE;
		} else {
			invInertia = 68719476736L / inertia;
		}
	}

	/**
		takes a basis and applies it to all vertices, writing the result
		into the 'out' list of vectors
	*/
	protected final void transformInto(Vec2 position, Matrix2 rotation, Vec2[] out) {
		// Does nothing when out is shorter than vertices.
		if(out.length < vertices.length) {
			return;
		}
		for(int i = 0; i < vertices.length; ++i) {
			rotation.transform(vertices[i], out[i]);
			out[i].x += position.x;
			out[i].y += position.y;
		}
	}
};
