/*
 * Two constants distinguish the interactive display from the ambient one.
 */
package com.example.app.display;

/**
 * Display mode of the watch face.
 */
public enum ScreenMode {
    INTERACTIVE,
    AMBIENT
}
