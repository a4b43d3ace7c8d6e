/*
 * Tracks step progress and heart-rate measurements for a watch face and reports each changed value
 * to the listener as a list of DataType keys. Step counts arrive through setValue or from a step
 * complication whose text is reduced to its digits, and each count change recomputes the goal
 * percentage. Heart rate is measured by registering this object as a sensor listener while the
 * screen is interactive, the watch is worn and the configured interval has passed. onSensorChanged
 * then saves the reading to the "model_health" preferences, stops the sensor and schedules a
 * repeating timer. loadState, reached from onConnected or a permission grant, must run before any
 * measurement, because it sets measureInterval and heartRateEnabled.
 */
package app.watch.model;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import support.util.CalendarUtil;

import app.watch.face.PermissionCallback;
import app.watch.face.PermissionRequester;
import app.watch.face.WatchfaceContext;
import app.watch.face.action.provider.LoopingProvider;
import app.watch.face.data.core.DataType;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldValue;
import app.watch.face.data.core.WatchContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class is its own SensorEventListener, so every register and unregister call passes this, and
 * both sensors report to onSensorChanged.
 */
public class HealthModel extends BaseModel implements SensorEventListener {
    public final Handler handler;
    public final SensorManager sensorManager;
    public final boolean hasHeartRateSensor;
    public final boolean hasOffBodySensor;
    public final Sensor heartRateSensor;
    public final WatchContext watchContext;
    public final Sensor offBodySensor;
    public int stepPercent;
    /**
     * Zero means no measurement is running; any other value is the start time in epoch
     * milliseconds, read by isMeasuring and by the 20-second window in onSensorChanged.
     */
    public long measureStartTime = 0;
    /**
     * Epoch milliseconds of the last finished measurement attempt, persisted as hr_updated; zero
     * makes shouldMeasure skip its elapsed-time test.
     */
    public long lastUpdated = 0;
    /**
     * Milliseconds between automatic measurements, from the HR_MEASURING_TIME_INTERVAL config; -1
     * turns off both the interval check and the re-check timer.
     */
    public long measureInterval;
    public boolean measureResult = false;
    public long lastMeasuredTime = 0;
    public boolean ambient;
    public boolean onBody;
    public boolean stepListenerRegistered = false;
    public int stepCount;
    public int stepGoal;
    public boolean offBodyEnabled;
    public boolean heartRateEnabled;
    /**
     * Positive readings gathered in the current measurement; the list is emptied once they are
     * averaged.
     */
    public final List<Integer> heartRateSamples = new ArrayList<>();
    public Timer timer;
    /**
     * Raised for each new timer and lowered when one is stopped; its only use in this class is in
     * the timer thread name.
     */
    public long timerCounter = 0;
    public int heartRate;
    /**
     * Created on the first heart-rate registration and reused afterwards.
     */
    public PowerManager.WakeLock wakeLock;

    public static boolean canMeasure(HealthModel model) {
        return model.shouldMeasure();
    }

    /**
     * Sensors are looked up once here; a missing sensor leaves its has* flag false, and later
     * register calls then only log a warning.
     */
    public HealthModel(Context context, boolean visible, WatchContext watchContext, ModelListener listener) {
        super(context, visible, listener);
        // Main-thread handler whose pending callbacks stopTimer removes.
        this.handler = new Handler(Looper.getMainLooper());
        this.watchContext = watchContext;
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        this.offBodySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT);
        this.hasOffBodySensor = this.offBodySensor != null;
        // With no off-body sensor the watch is treated as worn. Otherwise heart-rate checks, which
        // need onBody to be true, could never start.
        if (!this.hasOffBodySensor) {
            this.onBody = true;
        }
        this.heartRateSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
        this.hasHeartRateSensor = this.heartRateSensor != null;
    }

    @Override
    public void onDestroy() {
        stopTimer();
        // Passing only the listener unregisters it from both sensors in one call.
        this.sensorManager.unregisterListener(this);
    }

    @Override
    public void setValue(DataType dataType, FieldValue fieldValue) {
        // Values arrive as strings and are parsed per key, so a malformed number throws
        // NumberFormatException to the caller.
        switch (dataType) {
            case HEALTH_STEP_COUNT:
                updateStepCount(Integer.parseInt(fieldValue.asString()));
                return;
            case HEALTH_STEP_PERCENT:
                // The percent is turned back into a step count against the current goal: "25" with
                // a goal of 8000 gives round(0.25 × 8000) = 2000 steps, while a goal of 0 always
                // gives 0.
                updateStepCount(Math.round(Float.parseFloat(fieldValue.asString()) / 100.0F * this.stepGoal));
                return;
            case HEALTH_STEP_GOAL:
                int goal = Integer.parseInt(fieldValue.asString());
                // A changed goal is announced first, then updateStepPercent may add a
                // HEALTH_STEP_PERCENT event; an equal goal fires nothing.
                if (this.stepGoal != goal) {
                    this.stepGoal = goal;
                    this.listener.onDataChanged(new ArrayList<>(Collections.singletonList(DataType.HEALTH_STEP_GOAL)));
                    updateStepPercent();
                    return;
                }
                return;
            case HEALTH_HEART_RATE_IS_MEASURING:
                setMeasuring(Boolean.parseBoolean(fieldValue.asString()));
                return;
            case HEALTH_HEART_RATE_MEASURE_RESULT:
                setMeasureResult(Boolean.parseBoolean(fieldValue.asString()));
                return;
            case HEALTH_HEART_RATE_LAST_MEASURED_TIME:
                // Kept both in memory and in preferences under hr_last_measured, so loadState
                // restores it.
                this.lastMeasuredTime = Long.parseLong(fieldValue.asString());
                CalendarUtil.putLong(context, "model_health", "hr_last_measured", this.lastMeasuredTime);
                this.listener.onDataChanged(Collections.singletonList(DataType.HEALTH_HEART_RATE_LAST_MEASURED_TIME));
                return;
            case HEALTH_HEART_RATE:
                saveHeartRate(Integer.parseInt(fieldValue.asString()));
                // Both the numeric and the zero-padded key are announced even when saveHeartRate
                // found the value unchanged.
                this.listener.onDataChanged(Arrays.asList(DataType.HEALTH_HEART_RATE, DataType.HEALTH_HEART_RATE_Z));
                return;
            default:
                return;
        }
    }

    @Override
    public void onAmbientChanged(boolean ambientMode) {
        this.ambient = ambientMode;
        // Only leaving ambient mode can start a measurement; entering it does not stop one already
        // running.
        if (!this.ambient) {
            Log.i("Watch:ModelHealth", "onAmbientChanged -> checkHeartRateIfNecessary");
            checkHeartRateIfNecessary();
        }
    }

    @Override
    public DataType getType() {
        return DataType.HEALTH;
    }

    @Override
    public FieldValue getValue(DataType dataType) {
        switch (dataType) {
            case HEALTH_STEP_COUNT:
                return new FieldValue(this.stepCount);
            case HEALTH_STEP_PERCENT:
                return new FieldValue(this.stepPercent);
            case HEALTH_STEP_GOAL:
                return new FieldValue(this.stepGoal);
            case HEALTH_HEART_RATE_IS_MEASURING:
                return new FieldValue(this.isMeasuring());
            case HEALTH_HEART_RATE_MEASURE_RESULT:
                return new FieldValue(this.measureResult);
            case HEALTH_HEART_RATE_LAST_MEASURED_TIME:
                return new FieldValue(this.lastMeasuredTime);
            case HEALTH_HEART_RATE:
                return new FieldValue(this.heartRate);
            case HEALTH_HEART_RATE_Z:
                // %02d pads single digits, so 7 becomes "07"; values of 100 or more keep their
                // digits unchanged.
                return new FieldValue(String.format("%02d", this.heartRate));
            default:
                // Keys this model does not serve yield null.
                return null;
        }
    }

    @Override
    public boolean isEnabled(DataType dataType) {
        // A key absent from enabled counts as disabled.
        return this.enabled.containsKey(dataType) && this.enabled.get(dataType);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onConnected(DataType dataType) {
        KeyguardManager keyguardManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isDeviceLocked = keyguardManager.isDeviceLocked();
        Log.i("Watch:ModelHealth", "onConnected: " + dataType + " isDeviceLocked: " + isDeviceLocked);
        // While the device is locked nothing is set up for any key, neither heart rate nor steps.
        if (isDeviceLocked) {
            return;
        }
        if (dataType == DataType.HEALTH_HEART_RATE || dataType == DataType.HEALTH_HEART_RATE_Z) {
            int hrCountRequestPermission = 0;
            // Setup runs only when neither heart-rate key is enabled yet.
            boolean alreadyEnabled = isEnabled(DataType.HEALTH_HEART_RATE) || isEnabled(DataType.HEALTH_HEART_RATE_Z);
            if (!alreadyEnabled) {
                // Without BODY_SENSORS the host is asked for it and the method returns, skipping
                // the step branch below; loadState then runs only from the callback on a grant.
                if (!((WatchfaceContext.ModelContext) this.watchContext).watchface.host.hasPermissions(new String[]{Manifest.permission.BODY_SENSORS})) {
                    SharedPreferences pref = CalendarUtil.getPreferences(this.context, "model_health");
                    if (pref != null) {
                        hrCountRequestPermission = pref.getInt("hr_count_request_permission", 0);
                    }
                    // Ask for the permission at most twice
                    if (hrCountRequestPermission < 2) {
                        // Copied into an effectively final local so the lambda can capture it.
                        int requestCount = hrCountRequestPermission;
                        PermissionCallback callback = (permissions, grantResults) -> {
                            if (grantResults != null && grantResults.length > 0) {
                                // A grant loads state and
                                // enables heart rate. A denial raises the stored count toward the
                                // cap of 2. A null or empty result leaves the count unchanged.
                                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    this.loadState();
                                } else {
                                    int newCount = requestCount + 1;
                                    SharedPreferences healthPrefs = CalendarUtil.getPreferences(this.context, "model_health");
                                    if (healthPrefs != null) {
                                        SharedPreferences.Editor editor = healthPrefs.edit();
                                        editor.putInt("hr_count_request_permission", newCount);
                                        editor.apply();
                                    }
                                }
                            }
                        };
                        // With no requester the request is dropped and the attempt is not counted.
                        PermissionRequester requester = ((WatchfaceContext.ModelContext) this.watchContext).watchface.host.permissionRequester;
                        if (requester != null) {
                            requester.request(new String[]{Manifest.permission.BODY_SENSORS}, callback);
                        } else {
                            Log.w("Watch: WatchfaceContext", "requestPermission: no requester");
                        }
                    }
                    return;
                }
                // Permission already held: restore persisted heart-rate state and enable measuring
                // at once.
                this.loadState();
            }
        }
        // A step key is any DataType whose ordinal lies between HEALTH_STEP and HEALTH_STEP_MAX
        // inclusive, so this depends on the enum's declaration order; the flag makes the
        // complication attach only once per model.
        if (DataType.HEALTH_STEP.ordinal() <= dataType.ordinal() && dataType.ordinal() <= DataType.HEALTH_STEP_MAX.ordinal() && !this.stepListenerRegistered) {
            // The goal read from the watch-face config replaces any goal set earlier through
            // setValue.
            this.stepGoal = (Integer) ((WatchfaceContext.ModelContext) this.watchContext).watchface.config.get("STEP_GOAL");
            FieldKey key = new FieldKey("COMPLICATION.internal_step_complication.TEXT");
            ((WatchfaceContext.ModelContext) this.watchContext).watchface.complications.lookup(key).attach(key, (fieldKey, fieldValue) -> {
                String text = fieldValue.asString();
                int count = -1;
                if (!CalendarUtil.isEmpty(text)) {
                    Matcher matcher = Pattern.compile("\\d+").matcher(text);
                    StringBuilder stringBuilder = new StringBuilder();

                    while(matcher.find()) {
                        stringBuilder.append(matcher.group());
                    }

                    try {
                        count = Integer.parseInt(stringBuilder.toString());
                    } catch (NumberFormatException e) {
                        Log.w("Watch:ModelHealth", "fail to parse step count: " + text);
                    }
                }

                // -1 marks text with no usable count, so empty or unparsable text never changes
                // the step count.
                if (count != -1) {
                    this.updateStepCount(count);
                }

            });
            this.stepListenerRegistered = true;
        }
    }

    @Override
    public void onResume() {
        if (this.heartRateEnabled) {
            Log.i("Watch:ModelHealth", "onResume -> checkHeartRateIfNecessary");
            checkHeartRateIfNecessary();
        }

        if (this.offBodyEnabled) {
            // Re-registers the off-body sensor only when heart rate has enabled it.
            this.registerOffBodySensorListener();
        }

    }

    @Override
    public void onDisconnected(DataType dataType) {
        Log.i("Watch:ModelHealth", "onDisconnected: " + dataType);
        // Heart rate is turned off only when the disconnected key was the last enabled heart-rate
        // key; && binds tighter than ||, so each pair is tested as a unit.
        if (dataType == DataType.HEALTH_HEART_RATE && !this.isEnabled(DataType.HEALTH_HEART_RATE_Z) || dataType == DataType.HEALTH_HEART_RATE_Z && !this.isEnabled(DataType.HEALTH_HEART_RATE)) {
            this.setHeartRateEnabled(false);
        }
    }

    @Override
    public DataType getMaxType() {
        return DataType.HEALTH_MAX;
    }

    public final void checkHeartRateIfNecessary() {
        // A measurement needs the screen out of ambient mode, the watch worn (onBody true) and
        // shouldMeasure() to pass.
        if (!this.ambient && this.onBody && this.shouldMeasure()) {
            this.registerHeartRateListener();
            // The re-check timer is cancelled when a measurement starts; onSensorChanged schedules
            // a new one when it ends.
            this.stopTimer();
        }
    }

    public final boolean isIntervalDisabled() {
        // -1 is the marker for automatic measuring turned off.
        return this.measureInterval == -1L;
    }

    public final boolean isMeasuring() {
        return this.measureStartTime != 0L;
    }

    public final void loadState() {
        // The interval must be set before setHeartRateEnabled, at the end of this method, runs
        // checkHeartRateIfNecessary.
        this.measureInterval = (Long) ((WatchfaceContext.ModelContext) this.watchContext).watchface.config.get("HR_MEASURING_TIME_INTERVAL");
        SharedPreferences pref = CalendarUtil.getPreferences(this.context, "model_health");
        // Each field falls back to its default when preferences are unavailable.
        this.lastUpdated = pref != null ? pref.getLong("hr_updated", 0L) : 0L;
        pref = CalendarUtil.getPreferences(this.context, "model_health");
        this.measureResult = pref != null && pref.getBoolean("hr_measure_result", false);
        pref = CalendarUtil.getPreferences(this.context, "model_health");
        this.lastMeasuredTime = pref != null ? pref.getLong("hr_last_measured", 0L) : 0L;
        pref = CalendarUtil.getPreferences(this.context, "model_health");
        this.heartRate = pref != null ? pref.getInt("hr_value", 0) : 0;
        // Enabling comes last so the immediate measurement check sees the restored lastUpdated and
        // interval.
        this.setHeartRateEnabled(true);
    }

    public final void registerHeartRateListener() {
        if (this.hasHeartRateSensor) {
            Log.i("Watch:ModelHealth", "registerHeartRateListener");
            this.sensorManager.registerListener(this, this.heartRateSensor, SensorManager.SENSOR_DELAY_UI);
            // A lock still held from an earlier measurement is released first, so the timeout
            // below starts again from now.
            if (this.wakeLock == null) {
                PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
                this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"WatchfaceLoader::ModelHealth");
            } else if (this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
            // 21 seconds: the 20-second measurement window used in onSensorChanged plus one
            // second.
            this.wakeLock.acquire(20000L + 1000L);
            // Measuring is only flagged when the sensor exists, so with no sensor isMeasuring
            // stays false.
            this.setMeasuring(true);
            return;
        }
        Log.w("Watch:ModelHealth", "registerHeartRateListener: sensor is null");

    }

    public final void registerOffBodySensorListener() {
        if (this.hasOffBodySensor) {
            this.sensorManager.registerListener(this, this.offBodySensor, SensorManager.SENSOR_DELAY_UI);
            return;
        }
        Log.w("Watch:ModelHealth", "registerOffBodySensorListener: sensor is null");
    }

    public final void updateStepCount(int stepCount) {
        // Equal counts are ignored, so repeated updates fire no events and leave the percentage
        // alone.
        if (this.stepCount != stepCount) {
            this.stepCount = stepCount;
            this.listener.onDataChanged(new ArrayList<>(Collections.singletonList(DataType.HEALTH_STEP_COUNT)));
            this.updateStepPercent();
        }
    }

    public final boolean shouldMeasure() {
        // With an interval of 600000 ms, a last update 400000 ms ago fails and one 700000 ms ago
        // passes; an interval of -1 fails whatever the elapsed time.
        return this.heartRateEnabled && !this.isMeasuring() && !this.isIntervalDisabled() && (this.lastUpdated == 0 || System.currentTimeMillis() - this.lastUpdated > this.measureInterval);
    }

    public final void setMeasureResult(boolean measureResult) {
        // Persisted as hr_measure_result and announced only when the value changes.
        if (this.measureResult != measureResult) {
            this.measureResult = measureResult;
            SharedPreferences pref = CalendarUtil.getPreferences(this.context, "model_health");
            if (pref != null) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("hr_measure_result", measureResult);
                edit.apply();
            }

            listener.onDataChanged(Collections.singletonList(DataType.HEALTH_HEART_RATE_MEASURE_RESULT));
        }
    }

    public boolean isHeartRateType(DataType dataType) {
        // Both bounds are exclusive, so HEALTH_HR and HEALTH_HR_MAX themselves do not count.
        return DataType.HEALTH_HR.ordinal() < dataType.ordinal() && dataType.ordinal() < DataType.HEALTH_HR_MAX.ordinal();
    }

    public final void setHeartRateEnabled(boolean enable) {
        if (enable) {
            this.heartRateEnabled = true;
            ((WatchfaceContext.ModelContext) this.watchContext).watchface.host.actions.register("action.MEASURE_HEART_RATE", new LoopingProvider() {
                @Override
                public void onAction(String s) {
                    if (!ambient && onBody && !isMeasuring()) {
                        HealthModel.this.registerHeartRateListener();
                        HealthModel.this.stopTimer();
                    }

                }

                @Override
                public boolean isLooping() {
                    return true;
                }
            });
            Log.i("Watch:ModelHealth", "setHeartRateEnabled -> checkHeartRateIfNecessary");
            // Runs an immediate check, so enabling can start a measurement straight away.
            this.checkHeartRateIfNecessary();
        } else {
            this.heartRateEnabled = false;
            // Unregistering the sensor also clears the measuring flag when the sensor exists.
            this.unregisterHeartRateListener();
        }

        if (enable) {
            // Off-body detection is switched on and off together with heart rate.
            this.offBodyEnabled = true;
            this.registerOffBodySensorListener();
        } else {
            this.offBodyEnabled = false;
            if (this.hasOffBodySensor) {
                this.sensorManager.unregisterListener(this, this.offBodySensor);
            } else {
                Log.w("Watch:ModelHealth", "unregisterOffBodySensorListener: sensor is null");
            }
        }
    }

    public final void setMeasuring(boolean measuring) {
        if (this.isMeasuring() != measuring) {
            // Stores the start time in epoch milliseconds, or 0 to stop; the event fires only on a
            // real change.
            this.measureStartTime = measuring ? System.currentTimeMillis() : 0L;
            this.listener.onDataChanged(new ArrayList<>(Collections.singletonList(DataType.HEALTH_HEART_RATE_IS_MEASURING)));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_HEART_RATE:
                if (this.heartRateEnabled) {
                    // Readings of 0 or below are dropped, but the event still reaches the
                    // end-of-measurement test.
                    int heartRate = Math.round(event.values[0]);
                    if (heartRate > 0) {
                        this.heartRateSamples.add(heartRate);
                    }

                    long now = System.currentTimeMillis();
                    // Ends at the first positive sample or once more than 20 seconds have passed:
                    // zero readings at 5 s and 21 s end it at 21 s with no samples.
                    if (now - this.measureStartTime > 20000L || this.heartRateSamples.size() >= 1) {
                        this.unregisterHeartRateListener();
                        if (!this.isIntervalDisabled()) {
                            this.stopTimer();

                            ++this.timerCounter;
                            // A new Timer each time, because a cancelled Timer cannot schedule
                            // again.
                            this.timer = new Timer("WatchHTimer-" + this.timerCounter);

                            // Re-check every five minutes
                            this.timer.schedule(new MeasureTimerTask(this), 300000L, 300000L);
                        }

                        boolean hasHeartRateSamples = this.heartRateSamples.size() > 0;
                        if (hasHeartRateSamples) {
                            int sum = 0;
                            for (Integer heartRateSample : this.heartRateSamples) {
                                sum += heartRateSample;

                            }
                            // Integer average; given the end test above, the list holds one sample
                            // when this runs.
                            saveHeartRate(sum / this.heartRateSamples.size());
                            this.heartRateSamples.clear();
                            long measuredTime = System.currentTimeMillis();
                            if (lastMeasuredTime != measuredTime) {
                                lastMeasuredTime = measuredTime;
                                CalendarUtil.putLong(context, "model_health", "hr_last_measured", measuredTime);
                            }
                            listener.onDataChanged(Arrays.asList(DataType.HEALTH_HEART_RATE, DataType.HEALTH_HEART_RATE_Z, DataType.HEALTH_HEART_RATE_LAST_MEASURED_TIME));
                        }
                        // A false result records a window that ended with no usable reading.
                        setMeasureResult(hasHeartRateSamples);
                        // lastUpdated is stamped after success and failure alike, so a failed
                        // attempt also waits a full interval before the next automatic one.
                        saveLastUpdated(System.currentTimeMillis());
                    }
                }
                break;
            case Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT:
                if (this.offBodyEnabled) {
                    // An off-body event value of 1.0 means worn, which is what onBody stores as
                    // true.
                    boolean onBody = event.values[0] == 1.0F;
                    // Only a change of worn state acts, so repeated identical events do nothing.
                    if (this.onBody != onBody) {
                        this.onBody = onBody;
                        if (this.onBody) {
                            Log.i("Watch:ModelHealth", "onChangeOnBody -> checkHeartRateIfNecessary");
                            this.checkHeartRateIfNecessary();
                        } else if (this.isMeasuring()) {
                            // Taking the watch off mid-measurement ends it as a failed result, and
                            // this path schedules no re-check timer.
                            this.setMeasureResult(false);
                            this.unregisterHeartRateListener();
                        }
                    }
                }
        }
    }

    public final void saveHeartRate(int heartRate) {
        // Persisted as hr_value only when changed; callers send their own change events.
        if (this.heartRate != heartRate) {
            this.heartRate = heartRate;
            SharedPreferences pref = CalendarUtil.getPreferences(this.context, "model_health");
            if (pref != null) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putInt("hr_value", heartRate);
                edit.apply();
            }
        }
    }

    public final void saveLastUpdated(long lastUpdated) {
        // Persisted as hr_updated only when changed.
        if (this.lastUpdated != lastUpdated) {
            this.lastUpdated = lastUpdated;
            SharedPreferences pref = CalendarUtil.getPreferences(this.context, "model_health");
            if (pref != null) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putLong("hr_updated", lastUpdated);
                edit.apply();
            }
        }
    }

    public final void stopTimer() {
        // With no timer only the handler is cleared; purge drops cancelled tasks from the timer's
        // queue.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            --this.timerCounter;
            this.timer = null;
        }

        if (this.handler != null) {
            // A null token removes every pending callback and message on the main-thread handler.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    public final void unregisterHeartRateListener() {
        if (this.hasHeartRateSensor) {
            this.sensorManager.unregisterListener(this, this.heartRateSensor);
            // The measuring flag is cleared only when the sensor exists.
            this.setMeasuring(false);
        } else {
            Log.w("Watch:ModelHealth", "unregisterHeartRateListener: sensor is null");
        }

    }

    public final void updateStepPercent() {
        // The ratio goes through CalendarUtil.clamp with bounds 0 and 100 and is truncated: 4500
        // of 6000 steps gives 75.0, so 75; a goal of 0 gives 0.
        int stepPercent = this.stepGoal != 0 ? (int) CalendarUtil.clamp((float) this.stepCount / this.stepGoal * 100.0F, 0.0F, 100.0F) : 0;
        if (this.stepPercent != stepPercent) {
            this.stepPercent = stepPercent;
            this.listener.onDataChanged(new ArrayList<>(Collections.singletonList(DataType.HEALTH_STEP_PERCENT)));
        }

    }

}
