package MainMenu;

import java.io.File;

/**
 * The program's folders. They sit under the folder the program starts in, or under the user's
 * home folder on macOS (findOperatingSystem sets boolMacOS before main runs).
 */
public class InitDirs {
    public static boolean boolMacOS = false;
    public static File baseDir;
    public static File configDir;
    public static File dataDir;
    public static File reportsDir;
    public static File logsDir;

    // Sets the folder paths and makes any folder that is missing
    public static void main() {
        baseDir = boolMacOS ? new File(System.getProperty("user.home"), "RadonData") : new File(System.getProperty("user.dir"));
        configDir = new File(baseDir, "config");
        dataDir = new File(baseDir, "data");
        reportsDir = new File(baseDir, "reports");
        logsDir = new File(baseDir, "logs");
        for (File dir : new File[] {configDir, dataDir, reportsDir, logsDir}) {
            if (!dir.exists() && !dir.mkdirs()) {
                Logging.main("ERROR: Unable to create folder " + dir.getAbsolutePath());
            }
        }
    }
}
