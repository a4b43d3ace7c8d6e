/*
 * Scene node whose visibility follows a boolean expression. The ExpressionBinding built from the
 * condition reports new values, and each value that differs from the visible flag updates
 * visibility, which cascades the enabled state to the children. It also asks the redraw callback
 * for a frame and dispatches ENABLE or DISABLE to the registered components. Without a condition
 * the node keeps its default visibility.
 */
package com.example.app.scene;

import com.example.app.action.component.Component;
import com.example.app.action.component.ComponentList;
import com.example.app.action.component.Feature;
import app.watch.face.data.LocaleRegistry;
import com.example.app.data.binding.ExpressionBinding;
import com.example.app.data.expression.ExpressionDef;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldValue;

public class ExpressionNode extends Node implements Feature {

    public final ComponentList components;
    public ExpressionBinding expression;

    public ExpressionNode(Node parent, ExpressionDef condition, LocaleRegistry provider) {
        super(parent);
        this.components = new ComponentList();

        if (condition != null) {
            expression = new ExpressionBinding(provider, condition) {
                @Override
                public void onValueChanged(FieldKey key, FieldValue value) {
                    boolean v = value.asBoolean();
                    // Compares against the visible flag, so a condition that turns false while an
                    // ancestor hides the node still hides it.
                    if(v != ExpressionNode.this.visible) {
                        ExpressionNode.this.setVisible(v);
                        if (ExpressionNode.this.callback != null)
                            ExpressionNode.this.callback.requestRedraw();
                        ExpressionNode.this.components.dispatch(v ? "ENABLE" : "DISABLE");
                    }
                }
            };
            // Sets the initial visibility from the condition's current value. setVisible only acts
            // when this differs from the default true, so a true condition changes nothing here
            // and nothing is dispatched.
            setVisible(expression.condition.isTrue());
        }
    }

    @Override
    public String describe() {
        return (expression != null) ? expression.condition.getText() : "no expression";
    }

    @Override
    public void addListener(Component c) {
        // Components added here receive the ENABLE and DISABLE events sent on condition changes.
        components.items.add(c);
    }
}
