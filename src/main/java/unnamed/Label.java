package unnamed;

/**
 * A floating label of the game screen; nothing creates one yet.
 */
public final class Label {
	public int y;
}
