/*
 * Bridges a java.util.Timer to HealthModel. run executes on the timer's own thread, so it only
 * posts the heart rate check to the model's handler.
 */
package app.watch.model;

import java.util.TimerTask;

/**
 * HealthModel's periodic re-check: when the timer fires, the heart rate is checked again on the
 * main thread.
 */
public class MeasureTimerTask extends TimerTask {
    public final HealthModel model;

    public MeasureTimerTask(HealthModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        model.handler.post(model::checkHeartRateIfNecessary);
    }
}
