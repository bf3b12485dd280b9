/*
 * Checks the physics world the game steps, loaded straight from .phy resources without the
 * emulator. Each world is read by ArrayUtil.load over a DataReader and initialised, then updated
 * once per tick. Where walking is tested, the figure, the body tagged 2, is moved three times per
 * tick. Positions use fixed point with 12 fractional bits: the raw x and y fields hold n << 12,
 * while getX and getY give whole pixels. faults.phy gathers several bodies and parts so each test
 * looks at one of them, and parts.phy checks a copied world against its source.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Test;

/** The physics world as the game steps it: standing, walls, jumps, shapes, and its parts. */
public class WorldTest {

	/**
	 * One pixel to the right in the 12-bit fixed point; move takes this once per step.
	 */
	private static final Vec2 RIGHT = new Vec2(4096, 0);

	/**
	 * Every world here is initialised right after loading, before its first update.
	 */
	private static ArrayUtil load(String path) {
		ArrayUtil world = ArrayUtil.load(new DataReader(path));
		world.init();
		return world;
	}

	/**
	 * Throws instead of returning null, so a missing body fails with its tag named.
	 */
	private static Particle find(Particle[] bodies, int count, int tag) {
		for (int i = 0; i < count; i++) {
			if (bodies[i].getUserData().getTag() == tag) {
				return bodies[i];
			}
		}
		throw new AssertionError("no body of tag " + tag);
	}

	private static Particle figure(ArrayUtil world) {
		return find(world.getSprites(), world.getSpriteCount(), 2);
	}

	/** Three one-pixel steps right, as a held key makes each tick. */
	private static void walk(Particle figure, ArrayUtil world) {
		for (int i = 0; i < 3; i++) {
			figure.move(RIGHT, world);
		}
	}

	/**
	 * Standing means no vertical velocity and a centre within one pixel of y.
	 */
	private static boolean stands(Particle figure, int y) {
		return figure.getVelocity().getY() == 0 && Math.abs(figure.getPosition().getY() - y) <= 1;
	}

	@Test
	public void figureRestsOnTheGroundInBothWorlds() {
		// The same level in two folders; the figure rests at y 148 in one and at 188 in the other,
		// and must neither drift nor gain speed over 100 ticks.
		String[] paths = {"/Level/level1.phy", "/Level1/level1.phy"};
		int[] ys = {148, 188};
		for (int w = 0; w < 2; w++) {
			ArrayUtil world = load(paths[w]);
			Particle f = figure(world);
			for (int tick = 0; tick < 100; tick++) {
				world.update();
				assertEquals(paths[w] + " y at tick " + tick, ys[w], f.getPosition().getY());
				assertEquals(paths[w] + " velocity y at tick " + tick, 0, f.getVelocity().getY());
			}
		}
	}

	@Test
	public void wallStopsTheShadowButNotThePlayer() {
		int[] xs = new int[2];
		String[] paths = {"/Level1/level4.phy", "/Level/level4.phy"};
		for (int w = 0; w < 2; w++) {
			ArrayUtil world = load(paths[w]);
			Particle f = figure(world);
			// Each tick updates the world, then walks three pixels, so 50 ticks offer up to 150 px
			// of walking.
			for (int tick = 0; tick < 50; tick++) {
				world.update();
				walk(f, world);
			}
			xs[w] = f.getPosition().getX();
		}
		assertTrue("shadow went through the wall at 150 to x " + xs[0], xs[0] < 137 && xs[0] > 120);
		assertTrue("player stopped at x " + xs[1], xs[1] > 160);
	}

	@Test
	public void figureJumpsOverALowBrickAndLandsBeyond() {
		ArrayUtil world = load("/Level/level2.phy");
		Particle f = figure(world);
		boolean jumped = false;
		// Starts at the resting height 148; since y grows downward, the smallest y seen is the top
		// of the jump.
		int top = 148;
		for (int tick = 0; tick < 60; tick++) {
			world.update();
			// Jumps only once, and only from standing, as soon as the figure reaches x 70.
			if (!jumped && f.getPosition().getX() >= 70 && f.getVelocity().getY() == 0) {
				// Negative y points up; -100 << 12 is 100 in the fixed point.
				f.setVelocity(new Vec2(0, -100 << 12));
				jumped = true;
			}
			walk(f, world);
			top = Math.min(top, f.getPosition().getY());
		}
		assertTrue("never stood still to jump", jumped);
		assertTrue("never rose above the brick (top 144): figure centre reached " + top, top < 132);
		assertTrue("not beyond the brick at 102..118: x " + f.getPosition().getX(), f.getPosition().getX() > 126);
		assertTrue("not back on the ground: y " + f.getPosition().getY(), stands(f, 148));
	}

	private static ContactQuery emitter(ArrayUtil world) throws Exception {
		// emitters is a private array of the world, so reflection reaches its first entry.
		Field f = ArrayUtil.class.getDeclaredField("emitters");
		f.setAccessible(true);
		return ((ContactQuery[]) f.get(world))[0];
	}

	/**
	 * A slot counts as live while its remaining life is above zero; capacity bounds the slots.
	 */
	private static int live(ContactQuery emitter) {
		int live = 0;
		for (int k = 0; k < emitter.capacity; k++) {
			live += emitter.remainingLife[k] > 0 ? 1 : 0;
		}
		return live;
	}

	/**
	 * faults.phy after 40 steps: a U-shaped composite, a bar, a box dropped on each, a box on a
	 * track, a box hung by a spring, an emitter.
	 */
	private static ArrayUtil stepFaults() {
		ArrayUtil world = load("/faults.phy");
		for (int tick = 0; tick < 40; tick++) {
			world.update();
		}
		return world;
	}

	@Test
	public void compositeInertiaIsTheSumOfItsParts() {
		// Body 0 of faults.phy is the U-shaped composite.
		CompositeShape u = (CompositeShape) stepFaults().getParticle(0).getShape();
		long sum = 0;
		for (int i = 0; i < u.partCount(); i++) {
			// After 40 steps, the composite's inertia must equal the plain sum of its parts'
			// inertia.
			sum += u.parts[i].inertia;
		}
		assertEquals(sum, u.inertia);
	}

	@Test
	public void boxDroppedOnTheFarEndOfABarRestsThere() {
		ArrayUtil world = stepFaults();
		assertEquals("bar radius", 24 * 24, world.getParticle(2).getShape().getRadiusSquared());
		// The box's centre is 4 px above the bar's top at 98, so it rests with a half-height of 4.
		assertEquals("box on the bar top at 98", 94, world.getParticle(3).getPosition().getY());
	}

	@Test
	public void boxDroppedIntoTheNotchOfACompositeRestsOnItsBase() {
		// As with the bar, the centre sits 4 px above the U's base at 106.
		assertEquals("box on the U's base at 106", 102, stepFaults().getParticle(1).getPosition().getY());
	}

	@Test
	public void emitterParticlesStopAtAVerticalSegmentAndPassAboveIt() throws Exception {
		ContactQuery emitter = emitter(stepFaults());
		int beyond = 0;
		for (int k = 0; k < emitter.capacity; k++) {
			if (emitter.remainingLife[k] > 0) {
				int x = emitter.particleX[k], y = emitter.particleY[k];
				// x is left of 200 exactly when y is 50 or more: particles at the segment's height
				// are held on its left, while those above its top end (y under 50) have gone past.
				assertTrue("particle at " + (x >> 12) + "," + (y >> 12) + " against the segment x 200, y 50..100",
						x < 200 << 12 == y >= 50 << 12);
				// Only particles right of x 200 count, and at least one must have passed.
				beyond += x > 200 << 12 ? 1 : 0;
			}
		}
		assertTrue("no particle passed above the segment", beyond > 0);
	}

	@Test
	public void emitterCarriesOverWhatIsLeftOfItsBudget() throws Exception {
		ArrayUtil world = load("/faults.phy");
		// Ten steps give 3 + 9 * 2 = 21 live particles, if none dies within those steps.
		for (int tick = 0; tick < 10; tick++) {
			world.update();
		}
		// a budget of 8200 a step against 4096 a particle: three at the first step, then two a step
		// as the 4088 left over carries
		assertEquals(21, live(emitter(world)));
	}

	@Test
	public void trackCommandsEachTakeTheirDuration() {
		ArrayUtil world = load("/faults.phy");
		// Body 4 rides the track: each y holds for two steps, then moves 10 px.
		int[] ys = {30, 30, 40, 40, 50, 50};
		for (int step = 0; step < ys.length; step++) {
			world.update();
			assertEquals("y after step " + (step + 1), ys[step], world.getParticle(4).getPosition().getY());
		}
	}

	@Test
	public void springPullsAHangingBoxToItsJoint() {
		// Body 6 hangs by a spring under a fixed box; after 40 steps, its centre must be within a
		// pixel of (340, 48).
		Particle box = stepFaults().getParticle(6);
		assertEquals("top of the box on the fixed box's bottom at 44", 48, box.getPosition().getY(), 1);
		assertEquals(340, box.getPosition().getX(), 1);
	}

	@Test
	public void shapesGetTheirMassAboutTheBodyOrigin() {
		// radius 20, past the 11 where r squared in Q24 leaves an int
		assertEquals("circle area", Math.PI * 400 * 4096, new Shape(new Vec2[] {new Vec2(20 << 12, 0)}).area, 4096);
		// the bar spans x -4..24 and y -2..2: (24^3 + 4^3) / 84 + 2^2 / 3 about the origin
		assertEquals("bar inertia", (13888 / 84.0 + 4 / 3.0) * 4096, load("/faults.phy").getParticle(2).getShape().inertia, 4096);
		// Three points on one line enclose no area, so the shape gets an inverse mass of zero and
		// is not moved.
		Shape line = new Shape(new Vec2[] {new Vec2(0, 0), new Vec2(10 << 12, 0), new Vec2(20 << 12, 0)});
		assertEquals("three points on a line do not move", 0, line.invMass);
	}

	@Test
	public void aStringReadInPiecesLeavesTheNextReadInPlace() throws Exception {
		DataReader reader = new DataReader("/faults.phy");
		Field stream = DataReader.class.getDeclaredField("stream");
		stream.setAccessible(true);
		// The reader's private stream is replaced by one that hands over a single byte per read,
		// so readString must keep reading until the whole string has come; otherwise readInt would
		// start inside the string.
		stream.set(reader, new FilterInputStream(new ByteArrayInputStream(new byte[] {0, 0, 0, 3, 'a', 'b', 'c', 0, 0, 1, 2})) {
			// a byte a read, as an inflating stream may hand them over
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		});
		assertEquals("abc", reader.readString());
		assertEquals(258, reader.readInt());
	}

	@Test
	public void partsWorldCopyStepsApartAndItsPartsWork() throws Exception {
		ArrayUtil source = load("/parts.phy");
		assertEquals(6, source.getSpriteCount());
		// Builds a second world from source; stepping it 60 ticks must leave all six source bodies
		// at their start positions.
		ArrayUtil world = new ArrayUtil(source);
		for (int tick = 0; tick < 60; tick++) {
			world.update();
		}
		int[][] start = {{60, 100}, {120, 60}, {120, 100}, {180, 40}, {180, 80}, {220, 40}};
		for (int i = 0; i < 6; i++) {
			Vec2 at = source.getParticle(i).getPosition();
			assertEquals("source body " + i + " moved", start[i][0] << 12, at.x);
			assertEquals("source body " + i + " moved", start[i][1] << 12, at.y);
		}
		Vec2 d = new Vec2();
		d.setDifference(world.getParticle(4).getPosition(), world.getParticle(3).getPosition());
		// Bodies 3 and 4 must stay 40 px apart, give or take 2, as their joint holds them.
		assertEquals("joint length", 40, d.length() >> 12, 2);
		for (int i = 0; i < 2; i++) {
			Particle b = world.getParticle(i);
			int bottom = Integer.MIN_VALUE;
			// The lowest corner, the largest y, of bodies 0 and 1 must rest near the floor at 150.
			Vec2[] corners = b.getCorners();
			for (int k = 0; k < corners.length; k++) {
				bottom = Math.max(bottom, corners[k].y);
			}
			assertEquals("bottom of body " + i, 150, bottom >> 12, 2);
			// the turning composite bobs by up to two ticks of gravity (15 px/s); a fall is ten times that
			assertEquals("velocity y of body " + i, 0, b.getVelocity().getY(), 16);
		}
		assertTrue("track did not drive the circle", world.getParticle(2).getPosition().getX() > 125);
		Particle composite = world.getParticle(0);
		assertTrue("motor did not turn the composite", composite.angle != 0);
		// The motor's angular speed is 1 with 24 fractional bits, within a tolerance of 1/64 (1 <<
		// 18).
		assertEquals("motor speed", 1 << 24, composite.angularVelocity, 1 << 18);
		assertTrue("no live emitter particle", live(emitter(world)) > 0);
	}
}
