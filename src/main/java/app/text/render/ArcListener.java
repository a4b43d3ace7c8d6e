package app.text.render;

/**
 * The callback used to notify others that the arc changed in some way.
 * @hidden
 */
public interface ArcListener {

}
