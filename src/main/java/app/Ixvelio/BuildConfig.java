package app.Ixvelio;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
