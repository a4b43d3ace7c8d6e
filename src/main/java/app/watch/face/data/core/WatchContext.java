package app.watch.face.data.core;

/**
 * What a model is given about the watch face it serves (see WatchfaceContext.ModelContext).
 */
public interface WatchContext {
}
