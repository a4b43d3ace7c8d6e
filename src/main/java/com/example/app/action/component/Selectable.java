/*
 * Component that runs one named action through a Consumer whenever a non-control event arrives
 * while it is enabled.
 */
package com.example.app.action.component;

import java.util.function.Consumer;

/**
 * A component that makes its layer tappable: a touch event runs its named action through the
 * host's action runner. ENABLE and DISABLE (from an ExpressionNode) switch it on and off.
 */
public class Selectable implements Component {
    public final String action;
    public final Consumer<String> runner;
    public boolean enabled = true;

    public Selectable(String action, Consumer<String> runner) {
        this.action = action;
        this.runner = runner;
    }

    @Override
    public boolean onEvent(String event) {
        // ENABLE and DISABLE are checked before the enabled flag, so a disabled component can
        // still be switched back on; both report the event as handled.
        if ("ENABLE".equals(event)) {
            enabled = true;
            return true;
        }
        if ("DISABLE".equals(event)) {
            enabled = false;
            return true;
        }
        if ("START".equals(event) || "END".equals(event) || !enabled) {
            return false;
        }
        runner.accept(action);
        return true;
    }
}
