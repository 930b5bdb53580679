/*
 * One static string, not saved, that any code can change while the app runs.
 */
package core.app.config;

public class AppConfig {
    /** The plans page offers "later" from the start screen while this contains "1". */
    public static String backArrowFlag = "1";
}
