package app.watch.face;

import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldValue;

/**
 * Stand-in for the system's complication data delivery. On a watch, complication providers (such
 * as the step counter) send their data to the watch face service, which puts each text into
 * WatchfaceContext.complications; that system service is not on these machines, so this plain
 * feed delivers the texts it is given under the same field names ("COMPLICATION.&lt;id&gt;.TEXT").
 */
public class ComplicationFeed {
    /** The step count complication that HealthModel follows. */
    public static final String STEP_COMPLICATION = "internal_step_complication";

    public final WatchfaceContext context;

    public ComplicationFeed(WatchfaceContext context) {
        this.context = context;
    }

    /**
     * Delivers a complication's text, as the system does when the provider's data changes.
     */
    public void deliver(String complicationId, CharSequence text) {
        FieldKey key = new FieldKey("COMPLICATION." + complicationId + ".TEXT");
        context.complications.setValue(key, new FieldValue(text.toString()));
    }
}
