/*
 * Holds a number as text and formats it. setText trims trailing zeros from plain decimals, stores
 * the result, then reformats the node's item with a formatter built from digits, pattern, truncate
 * and decimals, and notifies the listener.
 */
package app.template.property;

import java.math.BigDecimal;

import com.example.app.scene.Node;

public class NumberFormatProperty extends TextNode {
    public int digits;
    public String pattern;
    public boolean truncate;
    public int decimals;

    @Override
    public void setText(String s)
    {
        // Only plain decimals such as "-12.5" lose their trailing zeros, every digit kept. Inputs
        // like "1e3" or "+5" pass through unchanged.
        if (s.matches("-?\\d+(\\.\\d+)?"))
            s = new BigDecimal(s).stripTrailingZeros().toPlainString();

        super.setText(s);

        // Prepare for new formatter
        if (item != null)
        {
            item.formatter = null;
            TextElement.TextFormatter formatter =
                    item.new TextFormatter(truncate, decimals, digits, pattern);
            String text = item.text;
            if (text != null && !text.isEmpty())
                item.setText(formatter.format(item.text));
            item.formatter = formatter;
        }
        notifyListener();
    }

    public NumberFormatProperty(Node parent, int digits, String pattern, boolean truncate, int decimals)
    {
        super(parent);

        this.digits = digits;
        this.pattern = pattern;
        this.truncate = truncate;
        this.decimals = decimals;
    }

    @Override
    public void prepare() { }
}
