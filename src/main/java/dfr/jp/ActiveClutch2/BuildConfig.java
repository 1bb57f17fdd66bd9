package dfr.jp.ActiveClutch2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
