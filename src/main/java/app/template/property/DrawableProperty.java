/*
 * Shows a drawable as a text run. prepare creates one from the stored name and size, and
 * setDrawable accepts one from outside; both hand it to attachDrawable, which wraps it in a
 * DrawableTextRun and measures it with the node's style.
 */
package app.template.property;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.example.app.scene.Node;

public class DrawableProperty extends TextNode {
    public int width;
    public int height;
    public int leftOffset;
    public int rightOffset;
    public String text;
    public int alignment;

    public final void attachDrawable(Drawable drawable) {
        // A null drawable leaves item unchanged.
        if (drawable != null)
        {
            // The run's rect is shifted left by leftOffset and narrowed by rightOffset: width 20,
            // leftOffset 2, rightOffset 3 gives Rect(-2, 0, 15, height).
            DrawableTextRun textItem = new DrawableTextRun(drawable,
                    new Rect(-leftOffset,0, -leftOffset + width - rightOffset, height));

            textItem.alignment = alignment;
            item = textItem;
            item.measure(style);
        }

    }

    public DrawableProperty(Node parent, int width, int height,
                            int leftOffset, int rightOffset, String fname, int alignment)
    {
        super(parent);
        this.width = width;
        this.height = height;
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
        this.text = fname;
        this.alignment = alignment;
    }

    @Override
    public String describe() {
        return text;
    }

    public void setDrawable(Drawable drawable)
    {
        // Only this path sets bounds and notifies the listener; prepare attaches silently.
        if (drawable != null)
        {
            drawable.setBounds(0, 0, width, height);
            attachDrawable(drawable);
            notifyListener();
        }
    }

    @Override
    public void prepare() {
        Drawable drawable = createDrawable(
                text, width, height);

        attachDrawable(drawable);
    }
}
