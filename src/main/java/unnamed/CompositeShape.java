/*
 * Merges several shapes into one by concatenating their vertex arrays and summing their areas,
 * inertias and scales. partOffsets and partIndices record where each part's vertices and edge
 * indices begin. Each has one trailing entry holding the total. buildEdges needs every part's
 * edgeCount and edgeIndices in place. read builds the shape from byte indices into a shared shape
 * list.
 */
package unnamed;

import java.util.Vector;

public final class CompositeShape extends Shape {
  protected Shape[] parts;
  protected int[] partOffsets;  // Vertex index offsets for sub-shapes.
  protected int[] partIndices;  // Index buffer index offsets for sub-shapes.

  private CompositeShape(Vector shapeList) {
    super();
    parts = new Shape[shapeList.size()];
    partOffsets = new int[shapeList.size() + 1];
    partIndices = new int[shapeList.size() + 1];

    int vertexCount = 0;
    int faceAreaTotal = 0;

    // Compile vertex offsets and total faceArea.
    for (int i = 0; i < shapeList.size(); i++) {
      parts[i] = (Shape)shapeList.elementAt(i);
      partOffsets[i] = vertexCount;
      vertexCount += parts[i].vertices.length;
      faceAreaTotal += parts[i].area;
    }
    // Sentinel so part i spans partOffsets[i] up to partOffsets[i+1]: parts of 3 and 4 vertices
    // give {0, 3, 7}.
    partOffsets[shapeList.size()] = vertexCount;

    // Compile vertices.
    this.vertices = new Vec2[vertexCount];
    int vi = 0;
    for (int i = 0; i < shapeList.size(); i++) {
      for (int i2 = 0; i2 < parts[i].vertices.length; i2++) {
        // Vertex objects are stored by reference, so the composite and its parts share the same
        // Vec2 instances.
        this.vertices[vi++] = parts[i].vertices[i2];
      }
    }

    computeBounds();

    this.area = faceAreaTotal;
  }

  public final int partCount() {
    return parts.length;
  }

  final void buildEdges() {
    // Recompile index buffer.
    int indexCount = 0;
    for ( int i = 0; i < parts.length; i++ )
      indexCount += parts[i].edgeCount;

    edgeCount = indexCount;
    edgeIndices = new int[indexCount];
    indexCount = 0;
    for (int i = 0; i < parts.length; i++) {
      // Halving the running index count makes partIndices count index pairs rather than single
      // indices.
      partIndices[i] = indexCount / 2;
      for (int i2 = 0; i2 < parts[i].edgeCount; i2++) {
        // Shifts each part-local vertex index by the part's start: local index 2 of a part
        // starting at 3 becomes 5.
        edgeIndices[indexCount++] = partOffsets[i] + parts[i].edgeIndices[i2];
      }
    }
    partIndices[parts.length] = indexCount / 2;
  }

  final void computeMassProperties() {
    scale = 0;
    inertia = 0;
    for (int i = 0; i < parts.length; i++) {
      scale += parts[i].scale;
      inertia += parts[i].inertia;
    }
    // Zero total inertia gives the largest int instead of dividing by zero.
    if (inertia == 0) {
      invInertia = 0x7fffffff;
      return;
    }
    invInertia = (1L << 36) / inertia;
  }

  public static CompositeShape read(DataReader reader, Displacement curveResource, Vector shapes) {
    int partCount = reader.readByte();
    Vector partList = new Vector();
    for (int i = 0; i < partCount; i++)
      partList.addElement(shapes.elementAt(reader.readByte()));
    CompositeShape result = new CompositeShape(partList);
    reader.readString();
    return result;
  }
}
