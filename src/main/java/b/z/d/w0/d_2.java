package b.z.d.w0;

import com.wearable.common.option.OptionSet;
import com.samsung.android.wearable.watchfacestudio.editor.ui.ValueExtractor;

/**
 * Value source of one page: the value of the option currently selected in its option set.
 */
public class d_2 {
    public final OptionSet options;

    public d_2(OptionSet options) {
        this.options = options;
    }

    public Object c() {
        return ValueExtractor.INSTANCE.apply(options.getSelected());
    }
}
