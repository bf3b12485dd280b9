package unnamed;

import java.util.Vector;

/**
	Shape registry - each registered shape stores its index in the list.
*/
public final class ShapeList {

	/**
	 * A registered shape's registryIndex equals its position in this vector.
	 */
	private Vector shapes = new Vector();

	public ShapeList() {
	}

	/**
	 * Shares the same Shape objects in the same order, so their registryIndex values stay valid
	 * for the copy.
	 */
	public ShapeList(ShapeList source) {
		for (int i = 0; i < source.shapes.size(); ++i) {
			shapes.addElement(source.shapes.elementAt(i));
		}
	}

	/**
		Registers shape to the registry, if the shape is already registered,
		this call has no effect.
	*/
	public final void addShape(Shape s_) {
		// registryIndex belongs to the shape, not the list, so a shape registered in another list
		// is skipped here too.
		if(s_.registryIndex >= 0) {
			// already registered
			return;
		}

		s_.registryIndex = shapes.size();
		shapes.addElement(s_);
	}

	/**
		Adds all not yet registered shapes from the vector of shapes to the list.
	*/
	public final void addShapes(Vector shapes_) {
		for(int i = 0; i < shapes_.size(); ++i) {
			Shape s_ = (Shape) shapes_.elementAt(i);
			if(s_.registryIndex < 0) {
				s_.registryIndex = shapes.size();
				shapes.addElement(s_);
			}
		}
	}

	public final Vector getShapes() {
		return shapes;
	}
}
