/*
 * Enumerates four image kinds as plain constants with no data or behaviour.
 */
package app.ui.image.loader.drawable;

public enum ImageType {
    IMAGE,
    AGIF,
    WEBP,
    LOTTIE
}
