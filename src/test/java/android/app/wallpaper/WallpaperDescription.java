package android.app.wallpaper;

/**
 * Robolectric 4.18's ShadowWallpaperManager names this SDK 36 class in its methods; SDK 35 lacks
 * it, so WallpaperManager can't load without an empty class of this name.
 */
public final class WallpaperDescription {
}
