/*
 * Central store and change notifier for field values keyed by FieldKey. Values reach listeners in
 * three ways: setTime recomputes attached time fields through DateFieldFormatter, models push
 * through onDataChanged once connected, and setValue stores plain fields or forwards model fields
 * to their model. Each Field connects its model when the first listener attaches and disconnects
 * it when the last one leaves, so models run only while watched. The formatter is rebuilt when the
 * default zone or locale changes, and getValue computes without caching.
 */
package app.watch.face.data;

import android.icu.util.ULocale;

import app.locale.field.LocaleAware;
import app.watch.face.data.core.DataType;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldKeyFactory;
import app.watch.face.data.core.FieldValue;
import app.watch.model.BaseModel;
import app.watch.model.ModelListener;

import datetime.fields.DateFieldFormatter;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data registry of a watch face. Time fields are computed from the current time (zoned) by
 * DateFieldFormatter, model fields come from the registered models, and any other field holds the
 * value last set on it (e.g. complication texts). Listeners attach per field through
 * lookup(key).attach(key, listener) and hear each change of that field's value.
 */
public class LocaleRegistry implements ModelListener {
    /**
     * Set at construction and replaced by each setTime; time fields attached before the first
     * setTime are formatted from this instant.
     */
    public ZonedDateTime zoned = ZonedDateTime.now();
    public DateFieldFormatter formatter = new DateFieldFormatter();
    public ZoneId formatterZone = ZoneId.systemDefault();
    /**
     * LinkedHashMap, so setTime and addModel visit fields in creation order. lookup creates
     * entries even for fields that never get a listener.
     */
    public final Map<FieldKey, Field> fields = new LinkedHashMap<>();
    /**
     * Earlier models win: modelFor returns the first one that serves a type.
     */
    public final List<BaseModel> models = new ArrayList<>();

    /**
     * One field and its listeners.
     */
    public class Field {
        public final FieldKey key;
        public final DataType type;
        public final List<LocaleAware> listeners = new ArrayList<>();
        public FieldValue value;

        public Field(FieldKey key) {
            this.key = key;
            this.type = FieldKeyFactory.dataTypeOf(key);
        }

        /**
         * Adds a listener. The first listener of a time field takes its current value; the first
         * listener of a model field connects the model for that type.
         */
        public void attach(FieldKey key, LocaleAware listener) {
            // Read before the add so the first-listener work runs once per field. Attaching the
            // same listener twice adds it twice.
            boolean first = listeners.isEmpty();
            listeners.add(listener);
            // A key whose dataTypeOf is null, such as a complication text, only collects
            // listeners.
            if (!first || type == null) {
                return;
            }
            if (type.isTime()) {
                // Stored without notifying. It becomes the baseline that setTime compares against,
                // so the new listener hears only later changes.
                value = formatter.formatField(zoned, key, null);
                return;
            }
            // A type that no registered model serves stays unconnected until addModel brings a
            // model that serves it.
            BaseModel model = modelFor(type);
            if (model != null) {
                model.connect(type);
            }
        }

        /**
         * Removes a listener; the model of a model field is disconnected when the last one leaves.
         */
        public void detach(FieldKey key, LocaleAware listener) {
            // remove returns false for a listener that was never attached, so a stray detach
            // disconnects nothing. Time fields have no model to release.
            if (listeners.remove(listener) && listeners.isEmpty() && type != null && !type.isTime()) {
                BaseModel model = modelFor(type);
                if (model != null) {
                    model.disconnect(type);
                }
            }
        }

        public void notifyListeners() {
            // A copy, so listeners may attach or detach while being told.
            for (LocaleAware listener : new ArrayList<>(listeners)) {
                listener.applyLocale(key, value);
            }
        }
    }

    public Field lookup(FieldKey key) {
        Field field = fields.get(key);
        if (field == null) {
            // Keeping the new Field lets setTime, addModel and onDataChanged find it later.
            field = new Field(key);
            fields.put(key, field);
        }
        return field;
    }

    /**
     * Adds a model; fields of its that already have listeners connect it at once.
     */
    public void addModel(BaseModel model) {
        models.add(model);
        for (Field field : new ArrayList<>(fields.values())) {
            // Only fields that already have listeners connect, in line with attach, which connects
            // on the first listener.
            if (field.type != null && !field.listeners.isEmpty() && model.serves(field.type)) {
                model.connect(field.type);
            }
        }
    }

    public BaseModel modelFor(DataType type) {
        for (BaseModel model : models) {
            if (model.serves(type)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Sets the current time: every attached time field is computed again, and the listeners of
     * each one whose value changed are told.
     */
    public void setTime(ZonedDateTime time) {
        zoned = time;
        if (!formatterZone.equals(ZoneId.systemDefault()) || !formatter.locale.equals(ULocale.getDefault())) {
            // The default zone or locale changed: a new formatter takes the new defaults.
            formatterZone = ZoneId.systemDefault();
            formatter = new DateFieldFormatter();
        }
        for (Field field : new ArrayList<>(fields.values())) {
            // Fields without listeners are skipped, so unobserved time fields cost nothing per
            // tick.
            if (field.type == null || !field.type.isTime() || field.listeners.isEmpty()) {
                continue;
            }
            FieldValue value = formatter.formatField(time, field.key, null);
            // A null result, from a type without a formatter case, and an unchanged value notify
            // no one. A MINUTE field set every second is therefore told about the change once per
            // minute.
            if (value != null && !value.equals(field.value)) {
                field.value = value;
                field.notifyListeners();
            }
        }
    }

    /**
     * The current value of a field: computed for time fields, read from the model for model
     * fields, else the value last set.
     */
    public FieldValue getValue(FieldKey key) {
        DataType type = FieldKeyFactory.dataTypeOf(key);
        if (type != null && type.isTime()) {
            // Computed fresh from zoned, so a value is returned even for a time field with no
            // listener.
            return formatter.formatField(zoned, key, null);
        }
        BaseModel model = type != null ? modelFor(type) : null;
        if (model != null) {
            // For a model field, any value stored in its Field is ignored.
            return model.getValue(type);
        }
        Field field = fields.get(key);
        return field != null ? field.value : null;
    }

    /**
     * Sets a field's value: a model field goes to its model (which reports back through
     * onDataChanged), any other field is stored and its listeners told when it changed.
     */
    public void setValue(FieldKey key, FieldValue value) {
        DataType type = FieldKeyFactory.dataTypeOf(key);
        BaseModel model = type != null ? modelFor(type) : null;
        if (model != null) {
            model.setValue(type, value);
            return;
        }
        Field field = lookup(key);
        // A null value is ignored, so setValue cannot clear a field, and an equal value notifies
        // no one.
        if (value != null && !value.equals(field.value)) {
            field.value = value;
            field.notifyListeners();
        }
    }

    @Override
    public void onDataChanged(List<DataType> types) {
        for (DataType type : types) {
            BaseModel model = modelFor(type);
            // The field is found through the key that forType gives for the type; a type whose
            // field was never looked up is skipped.
            Field field = fields.get(FieldKeyFactory.forType(type));
            if (model == null || field == null) {
                continue;
            }
            // Notifies even when the model's value equals the previous one, unlike setTime and
            // setValue.
            field.value = model.getValue(type);
            field.notifyListeners();
        }
    }
}
