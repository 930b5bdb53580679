package ads.core.keys;

/**
 * Stand-in for the ad library's holder of intent extra keys, which is not part of this app.
 */
public final class ExtraKeys {
    public static final ExtraKeys INSTANCE = new ExtraKeys();

    private ExtraKeys() {
    }

    public String getExitTypeKey() {
        return "exit_type";
    }
}
