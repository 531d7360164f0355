package MainMenu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingUtilities;

/**
 * Writes one timestamped line to this run's log file in the logs folder, to the console and to
 * the Application Log panel when it exists.
 */
public class Logging {
    private static File logFile;

    public static synchronized void main(String logText) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + logText;
        System.out.println(line);
        // The log file of this run is set up once the folders exist
        if (!AppUI.initializedLogging && InitDirs.logsDir != null) {
            logFile = new File(InitDirs.logsDir, "log_" + new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date()) + ".txt");
            AppUI.initializedLogging = true;
        }
        if (logFile != null) {
            try (PrintWriter pw = new PrintWriter(new FileWriter(logFile, true))) {
                pw.println(line);
            }
            catch (IOException ioEx) {
                System.out.println("Unable to write to " + logFile.getAbsolutePath());
            }
        }
        if (AppUI.txtLogScroll != null) {
            SwingUtilities.invokeLater(() -> {
                AppUI.txtLogScroll.append(line + "\n");
                AppUI.txtLogScroll.setCaretPosition(AppUI.txtLogScroll.getDocument().getLength());
            });
        }
    }
}
