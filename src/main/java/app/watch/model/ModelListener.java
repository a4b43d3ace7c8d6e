/*
 * Receives, in one call, the list of DataTypes whose values a model changed.
 */
package app.watch.model;

import app.watch.face.data.core.DataType;

import java.util.List;

/**
 * Told by a model which of its types have new values (LocaleRegistry reads and passes them on).
 */
public interface ModelListener {
    void onDataChanged(List<DataType> types);
}
