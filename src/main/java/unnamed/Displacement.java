package unnamed;

/**
 * User data of a world object: the type tag the game reads (0 brick, 1 home, 2 figure, 5 camera
 * target, 0..4 and 7 on the menu).
 */
public final class Displacement {

	private int tag;

	public Displacement(int tag_) {
		tag = tag_;
	}

	public final int getTag() {
		return tag;
	}

	/**
	 * Copied worlds get their own tag object.
	 */
	public final Displacement copy() {
		return new Displacement(tag);
	}
}
