package MainMenu;

import MainMenu.AppUI.RDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Finds the monitor on the serial port and hands it the command. Commands: 1 connect, 3 erase the
 * current session, 4 clear the memory, 5 all data dump, 6 download the current session, 7 sync
 * time, 9 clear the tamper flag, 11 default file name, 12 session list, 13 read the display flags,
 * 14 set the display flags.
 */
public class ScanComm {
    // How long to wait for each line from the device, in milliseconds
    public static int timeoutMs = 1500;
    static SerialPort port;
    static BufferedReader reader;
    // The device's answer to ID: "ID", type, serial, firmware
    static String[] idFields;

    /**
     * Opens the port that COMPort names (auto: each port the system lists, in turn), asks it for
     * its ID and hands the command to the protocol of the type found. Returns NONE when nothing
     * answers; every failure is logged, none is thrown.
     */
    public static synchronized RDevice run(int command) {
        RDevice found = RDevice.NONE;
        try {
            SerialPort[] ports = AppUI.strUserComPort.equals("auto") ? SerialPort.getCommPorts()
                    : new SerialPort[] {SerialPort.getCommPort(AppUI.strUserComPort)};
            for (SerialPort p : ports) {
                port = p;
                port.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
                port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, timeoutMs, 0);
                if (!port.openPort()) {
                    Logging.main("Unable to open port " + port.getSystemPortPath() + ".");
                    continue;
                }
                try {
                    // Whatever an earlier command left unread is dropped
                    port.flushIOBuffers();
                    reader = new BufferedReader(new InputStreamReader(port.getInputStream(), StandardCharsets.US_ASCII));
                    idFields = Command("ID").getFirst().split(",", -1);
                    found = RDevice.valueOf(idFields[1].trim());
                    Logging.main(found + " #" + idFields[2] + " found on " + port.getSystemPortPath() + ".");
                    MainMenuUI.appUI.deviceType = found;
                    switch (found) {
                        case RECON:
                            ReconProtocol.run(command);
                            break;
                        case TM:
                        case MTM:
                        case MTM2:
                            TMProtocol.run(command, found);
                            break;
                        default:
                            break;
                    }
                }
                catch (Exception anyEx) {
                    if (found == RDevice.NONE) {
                        Logging.main("No answer on " + port.getSystemPortPath() + ": " + anyEx.getMessage());
                    }
                    else {
                        LogException(anyEx);
                    }
                }
                port.closePort();
                if (found != RDevice.NONE) {
                    break;
                }
            }
        }
        catch (Exception anyEx) {
            LogException(anyEx);
        }
        if (found == RDevice.NONE) {
            Logging.main("No device found on " + AppUI.strUserComPort + ".");
        }
        return found;
    }

    static void LogException(Exception anyEx) {
        StringWriter sw = new StringWriter();
        anyEx.printStackTrace(new PrintWriter(sw));
        Logging.main("ERROR: " + sw);
    }

    // Sends one command line and returns the lines before OK; ERR or silence throws
    static LinkedList<String> Command(String cmd) throws IOException {
        AppUI.lastSentCommand = cmd;
        byte[] out = (cmd + "\r\n").getBytes(StandardCharsets.US_ASCII);
        port.writeBytes(out, out.length);
        LinkedList<String> lines = new LinkedList<>();
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                throw new IOException("Port closed after " + cmd);
            }
            line = line.trim();
            if (line.equals("OK")) {
                return lines;
            }
            if (line.startsWith("ERR")) {
                throw new IOException(cmd + " answered " + line);
            }
            lines.add(line);
        }
    }

    // Answer lines split into trimmed fields
    static LinkedList<String[]> Rows(LinkedList<String> lines) {
        LinkedList<String[]> rows = new LinkedList<>();
        for (String line : lines) {
            String[] fields = line.split(",", -1);
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].trim();
            }
            rows.add(fields);
        }
        return rows;
    }

    /**
     * The session number (1-based) to work on: the one picked in cboSessionSelect when picked is
     * true and a valid one is selected, else the newest.
     */
    static int ChosenSession(boolean picked) throws IOException {
        int count = Command("LIST").size();
        int index = AppUI.cboSessionSelect.getSelectedIndex();
        return (picked && index >= 0 && index < count) ? index + 1 : count;
    }

    // Fills sessionStrings with one line a session, oldest first
    static void SessionList() throws IOException {
        AppUI.sessionStrings.clear();
        for (String[] s : Rows(Command("LIST"))) {
            AppUI.sessionStrings.add("Session " + s[1] + ": " + s[2] + "/" + s[3] + "/" + s[4] + " " + s[5] + ":" + s[6]
                    + ", " + s[7] + " hours");
        }
    }

    // The month, day, two-digit year, hour and minute at fields[i..i+4] in dateFormatStartEndTime
    static String RowDate(String[] fields, int i) throws Exception {
        Date date = new SimpleDateFormat("MM/dd/yy HH:mm").parse(fields[i] + "/" + fields[i + 1] + "/" + fields[i + 2]
                + " " + fields[i + 3] + ":" + fields[i + 4]);
        return AppUI.dateFormatStartEndTime.format(date);
    }

    /**
     * The default file name: the test site's first line when chkUseStreetAddressForFilename is
     * ticked, else the serial and the session start (month, day, year, hour, minute at
     * fields[i..i+4]), e.g. 1234_2023-08-03_1000.
     */
    static String DefaultName(String serial, String[] fields, int i) {
        String site = AppUI.txtTestSiteInfo.getText().trim().split("\n")[0].trim();
        if (MainMenuUI.appUI.chkUseStreetAddressForFilename.isSelected() && !site.isEmpty()) {
            return site;
        }
        return serial + "_20" + fields[i + 2] + "-" + fields[i] + "-" + fields[i + 1] + "_" + fields[i + 3] + fields[i + 4];
    }

    /**
     * Writes the downloaded rows to data/<txtNewFileName>.json, or under the default name when
     * that name is empty or has a character a file name can't hold (invalidFilename stays true).
     * Returns the file's path.
     */
    static String SaveSession(LinkedList<String[]> rows, String defaultName) {
        String name = MainMenuUI.appUI.txtNewFileName.getText().trim();
        MainMenuUI.appUI.invalidFilename = name.isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*");
        if (MainMenuUI.appUI.invalidFilename) {
            Logging.main("Invalid file name \"" + name + "\"; using " + defaultName + ".");
            name = defaultName;
        }
        String path = new File(InitDirs.dataDir, name + ".json").getPath();
        CreateJSONData.main(rows, path, false, false);
        Logging.main("Session saved to " + path + ".");
        MainMenuUI.appUI.displayProgressLabel("Saved " + name + ".json");
        return path;
    }

    // Every row in the device into a text file in the data folder
    static void Dump(String serial) throws IOException {
        MainMenuUI.appUI.displayProgressLabel("Reading all data...");
        LinkedList<String> lines = Command("DUMP");
        File dump = new File(InitDirs.dataDir, serial + "_dump_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt");
        try (PrintWriter pw = new PrintWriter(dump)) {
            for (String line : lines) {
                pw.println(line);
            }
        }
        Logging.main(lines.size() + " rows dumped to " + dump.getPath() + ".");
        MainMenuUI.appUI.displayProgressLabel("Data dump saved to " + dump.getName());
    }

    // Sets the device clock to the computer's
    static void SyncTime() throws IOException {
        Command("TIME," + new SimpleDateFormat("MM,dd,yy,HH,mm,ss").format(new Date()));
        Logging.main("Device time synchronized.");
        MainMenuUI.appUI.displayProgressLabel("Device time synchronized.");
    }
}
