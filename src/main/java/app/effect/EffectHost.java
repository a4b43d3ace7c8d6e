/*
 * Marker type with no methods; ColorEffect.invalidate casts any host to Layer.
 */
package app.effect;

public interface EffectHost {
}
