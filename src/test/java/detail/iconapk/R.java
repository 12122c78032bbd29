package detail.iconapk;

/**
 * R class of the APK that MainActivity2Test builds (package detail.iconapk, its one id pinned there
 * by --stable-ids). On a phone MainActivity2 reads it from the APK's dex; the JVM has no dex, so
 * the class loader finds it here.
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f010000;
    }
}
