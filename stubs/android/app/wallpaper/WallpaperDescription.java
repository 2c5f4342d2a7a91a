package android.app.wallpaper;

/**
 * Stand-in, for the tests only: Robolectric 4.18.1's shadow of WallpaperManager names this Android 16
 * class in its methods, and SDK 35 has no such class, so without it WallpaperManager cannot load
 * under Robolectric. Nothing on SDK 35 uses it.
 */
public final class WallpaperDescription {
}
