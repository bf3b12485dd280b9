/*
 * Pair of package-visible flags for a button's pressed and released states.
 */
package unnamed;

public final class ButtonState {
    boolean pressed;
    boolean released;
}
