/*
 * Stateless singleton filter whose test accepts every node, so a traversal using it skips nothing.
 */
package com.example.app.scene;

import java.util.function.Predicate;

public final class AlwaysTruePredicate implements Predicate<Node> {
    public static final AlwaysTruePredicate INSTANCE = new AlwaysTruePredicate();

    private AlwaysTruePredicate() { }

    @Override
    public final boolean test(Node node) {
        return true;
    }
}
