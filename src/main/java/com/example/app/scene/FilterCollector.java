package com.example.app.scene;

import java.util.List;

/**
 * A {@link NodeVisitor} implementation that collects every visited Layer whose
 * ambient flag matches and whose Scene Layer is requested.
 */
public final class FilterCollector implements NodeVisitor {
    /**
     * list holds the requested Scene Layers; matches receives the Layers that pass.
     */
    private final List matches;
    private final boolean ambient;
    private final List list;

    public FilterCollector(boolean ambient, List requestedLayer, List collectedNodes) {
        this.ambient = ambient;
        this.list = requestedLayer;
        this.matches = collectedNodes;
    }

    @Override
    public final boolean visit(Node node) {
        SceneRenderer.addIfListed(this.ambient, list, matches, node);
        // Always true, so children are visited.
        return true;
    }
}
