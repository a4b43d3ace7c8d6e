package com.example.app.scene;

import android.graphics.Matrix;

/**
 * In traverseBackward the matrix is the accumulated transform in effect at that node.
 */
public interface MatrixVisitor {
    /**
     * Visits the Node with a Matrix.
     */
    void visit(Node node, Matrix matrix);
}
