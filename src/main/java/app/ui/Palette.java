/*
 * Fixed UI colours as packed ARGB ints, built once at class load with Color.rgb (opaque) or
 * Color.argb (translucent).
 */
package app.ui;

import android.graphics.Color;

public abstract class Palette {
    /**
     * The darkest base colour. The surface colours below step up in lightness from it.
     */
    public static final int background = Color.rgb(13, 15, 18);
    /**
     * Shares its RGB with KeyboardShortcuts.overlayColor, which adds alpha 235.
     */
    public static final int surface = Color.rgb(21, 24, 29);
    public static final int surfaceRaised = Color.rgb(27, 31, 37);
    public static final int border = Color.rgb(38, 43, 51);
    public static final int borderStrong = Color.rgb(52, 59, 69);
    public static final int surfaceHigh = Color.rgb(35, 40, 48);
    public static final int surfaceDeep = Color.rgb(15, 18, 22);
    public static final int text = Color.rgb(236, 238, 241);
    public static final int textSecondary = Color.rgb(160, 168, 179);
    public static final int textMuted = Color.rgb(124, 133, 145);
    public static final int accent = Color.rgb(37, 99, 235);
    public static final int green = Color.rgb(87, 227, 137);
    public static final int accentLight = Color.rgb(127, 176, 255);
    public static final int surfaceAlt = Color.rgb(34, 39, 46);
    public static final int yellow = Color.rgb(249, 196, 64);
    public static final int red = Color.rgb(248, 113, 113);
    public static final int surfaceDark = Color.rgb(17, 19, 23);
    /**
     * The RGB of accent at alpha 46 of 255, about 18 percent opacity.
     */
    public static final int accentTint = Color.argb(46, 37, 99, 235);
    /**
     * The RGB of yellow at alpha 20, about 8 percent. yellowTint below uses alpha 64, about 25
     * percent.
     */
    public static final int yellowFaint = Color.argb(20, 249, 196, 64);
    public static final int yellowTint = Color.argb(64, 249, 196, 64);

    /*
     * The same tones under the longer names some callers use.
     */
    public static final int textPrimary = text;
    public static final int muted = textMuted;
    public static final int accentBlue = accent;
    public static final int accentLightBlue = accentLight;
    public static final int highlight = accentLight;
    public static final int successGreen = green;
    public static final int errorRed = red;
    public static final int danger = red;
    public static final int warning = yellow;
    public static final int focusBlueTint = accentTint;
    public static final int bgSurface = surface;
    public static final int bgSurfaceRaised = surfaceRaised;
    public static final int bgDarkest = background;
    public static final int bgDark = surfaceDark;
    public static final int borderColor = border;
    public static final int divider = border;
    public static final int outline = borderStrong;
    public static final int controlBg = surfaceHigh;
    public static final int borderSubtle = surfaceAlt;
}
