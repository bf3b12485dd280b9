package unnamed;

/**
 * A constraint of the world: step once per update, then solve until it reports convergence.
 */
public interface Constraint {

	/**
	 * Called once per update, before the solver passes. invTimestep is 20 in Q12 (81920).
	 */
	void step(long invTimestep);

	boolean solve(long invTimestep);

	Constraint remap(Particle[] remap);
}
