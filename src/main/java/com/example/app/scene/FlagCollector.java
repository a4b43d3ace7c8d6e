package com.example.app.scene;

import java.util.List;

/**
 * A {@link NodeVisitor} implementation that collects the Scene Layer of every
 * visited Layer whose ambient flag matches.
 */
public final class FlagCollector implements NodeVisitor {
    /**
     * Receives SceneLayer values, not Layers.
     */
    private final List list;
    private final boolean ambient;

    public FlagCollector(boolean ambient, List list) {
        this.ambient = ambient;
        this.list = list;
    }

    @Override
    public final boolean visit(Node node) {
        SceneRenderer.addByFlag(this.ambient, list, node);
        return true;
    }
}
