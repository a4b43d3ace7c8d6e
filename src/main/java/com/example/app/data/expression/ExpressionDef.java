/*
 * Parses a condition text once, in the constructor, by recursive descent into a tree of lambdas,
 * then evaluates that tree against the values map on each isTrue call. Parsing runs parseOr,
 * parseAnd, parseComparison and parseUnary, from lowest to highest precedence, all sharing the
 * cursor pos. take skips blanks and then consumes a token. Field names found while parsing are
 * gathered in fieldNames so bindings can subscribe to them.
 */
package com.example.app.data.expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A boolean condition over data fields, e.g. {@code [BATTERY_PERCENT] < 20 || [STEP_COUNT] >= 100}.
 *
 * <p>Operands are numbers and field references in square brackets; operators are the comparisons
 * {@code == != < <= > >=}, {@code &&}, {@code ||}, {@code !} and parentheses. A bare operand is true
 * when it is not 0. Field values are set through setValue; a field not yet set counts as 0.
 */
public class ExpressionDef {

    private interface Expr {
        float eval(Map<String, Float> values);
    }

    public final String text;
    /**
     * Each name appears once, in order of first appearance; names are trimmed, so [ A ] and [A]
     * are the same field.
     */
    public final List<String> fieldNames = new ArrayList<>();
    public final Map<String, Float> values = new HashMap<>();
    private final Expr root;

    private int pos;

    /**
     * @throws IllegalArgumentException when the text is not a valid condition.
     */
    public ExpressionDef(String text) {
        this.text = text;
        this.pos = 0;
        this.root = parseOr();
        // Once the whole expression has parsed, only blanks may remain: "[A] < 1 < 2" stops after
        // the first comparison and fails here with unexpected text.
        skipSpaces();
        if (pos != text.length()) {
            throw error("unexpected text");
        }
    }

    public String getText() {
        return text;
    }

    public void setValue(String field, float value) {
        values.put(field, value);
    }

    public boolean isTrue() {
        // Operators yield 1 or 0, and any non-zero result counts as true, so a bare 0.5 is true.
        return root.eval(values) != 0f;
    }

    private Expr parseOr() {
        Expr left = parseAnd();
        while (take("||")) {
            Expr l = left, r = parseAnd();
            // The loop folds to the left: a || b || c becomes (a || b) || c.
            left = v -> (l.eval(v) != 0f || r.eval(v) != 0f) ? 1f : 0f;
        }
        return left;
    }

    private Expr parseAnd() {
        Expr left = parseComparison();
        while (take("&&")) {
            Expr l = left, r = parseComparison();
            left = v -> (l.eval(v) != 0f && r.eval(v) != 0f) ? 1f : 0f;
        }
        return left;
    }

    private Expr parseComparison() {
        // Operands come from parseUnary, so ! binds tighter than a comparison: ![A] == 0 means
        // (![A]) == 0, which is true when A is not 0.
        Expr l = parseUnary();
        // Two-character operators are tried before their one-character prefixes.
        for (String op : new String[]{"==", "!=", "<=", ">=", "<", ">"}) {
            if (take(op)) {
                Expr r = parseUnary();
                switch (op) {
                    case "==": return v -> l.eval(v) == r.eval(v) ? 1f : 0f;
                    case "!=": return v -> l.eval(v) != r.eval(v) ? 1f : 0f;
                    case "<=": return v -> l.eval(v) <= r.eval(v) ? 1f : 0f;
                    case ">=": return v -> l.eval(v) >= r.eval(v) ? 1f : 0f;
                    case "<": return v -> l.eval(v) < r.eval(v) ? 1f : 0f;
                    default: return v -> l.eval(v) > r.eval(v) ? 1f : 0f;
                }
            }
        }
        // At most one comparison is parsed per level; without an operator, the operand is returned
        // as it stands.
        return l;
    }

    private Expr parseUnary() {
        if (take("!")) {
            Expr e = parseUnary();
            return v -> e.eval(v) == 0f ? 1f : 0f;
        }
        if (take("(")) {
            Expr e = parseOr();
            if (!take(")")) throw error("missing )");
            return e;
        }
        if (take("[")) {
            int end = text.indexOf(']', pos);
            if (end < 0) throw error("missing ]");
            String name = text.substring(pos, end).trim();
            pos = end + 1;
            if (!fieldNames.contains(name)) fieldNames.add(name);
            return v -> {
                Float f = v.get(name);
                return f == null ? 0f : f;
            };
        }
        skipSpaces();
        int start = pos;
        // Only a leading minus is accepted, and only before digits: "-[A]" reads just "-" and
        // fails with operand expected.
        if (pos < text.length() && text.charAt(pos) == '-') pos++;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
        try {
            // Digits and dots are taken greedily, so "1.2.3" also fails here.
            float number = Float.parseFloat(text.substring(start, pos));
            return v -> number;
        } catch (NumberFormatException e) {
            // The position is reset so the message points at the start of the operand.
            pos = start;
            throw error("operand expected");
        }
    }

    private boolean take(String token) {
        skipSpaces();
        if (text.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException(what + " at " + pos + " in \"" + text + "\"");
    }
}
