package com.example.app.scene;

public interface NodeVisitor {
    /**
     * Visits the Node.
     *
     * @param node The node to be visited.
     * @return {@code true} to go on into the children in a forward visit, {@code false} otherwise.
     */
    boolean visit(Node node);
}
