/*
 * Marker type for a run's font source; LabelTextRun casts its value to FontHolder.
 */
package app.template.property;

public interface TextRunStyle {

}
