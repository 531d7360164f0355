/*
 * Holds what was last read from the connected RECON in static fields and carries out each numbered
 * command against it through ScanComm. run first copies the serial and firmware from
 * ScanComm.idFields, so ScanComm must have identified the device before any command. It then sends
 * the device commands for that number and updates the window kept in MainMenuUI.appUI. Info
 * refreshes the calibration date, calibration factors and session count from INFO, and several
 * commands rerun it after changing the device. Session reads the chosen session and also records
 * it zero-based in currentSession. A number with no case only refreshes the serial and firmware.
 */
package MainMenu;

import MainMenu.AppUI.RDevice;

import java.util.LinkedList;

// The RECON side of every ScanComm command
public class ReconProtocol {
    public static String instrumentSerial = "";
    public static String firmwareVersion = "";
    public static String calibrationDate = "";
    /**
     * The calibration factors stay as the device's text and read "0" until Info first runs.
     */
    public static String strConnectedReconCF1 = "0";
    public static String strConnectedReconCF2 = "0";
    public static LinkedList<String[]> reconSession = new LinkedList<>();
    public static String strStartDateTime = "";
    public static String strEndDateTime = "";
    public static String filenameJSON = "";
    /**
     * Zero-based, so session 3 is stored as 2.
     */
    public static int currentSession = 0;
    public static String defaultFilename = "";
    // The display flags that FlagForm reads (command 13) and sets (command 14)
    public static String flagUnits = "US";
    public static boolean flagShowReadings = true;

    // Runs the command on the RECON that ScanComm has opened and identified
    static void run(int command) throws Exception {
        // Fields 2 and 3 of the identification reply hold the serial and the firmware.
        instrumentSerial = ScanComm.idFields[2].trim();
        firmwareVersion = ScanComm.idFields[3].trim();
        AppUI ui = MainMenuUI.appUI;
        switch (command) {
            case 1:
                ui.displaySerialNumber(instrumentSerial);
                ui.displayFirmwareVersion(firmwareVersion);
                Info();
                // An uncalibrated RECON reads "not calibrated", as ConnectWorker writes it
                boolean calibrated = !calibrationDate.equals("Not calibrated");
                ui.displayCalibrationDate(calibrated ? calibrationDate : "not calibrated");
                ui.displayCalibrationDue(calibrated ? AppUI.NextCalDate(calibrationDate) : "not calibrated");
                ui.displayProgressLabel("Connected to RECON #" + instrumentSerial + ".");
                break;
            case 3:
                // The session number is read once and used for both the ERASE command and the
                // messages. Info then runs again so the shown session count matches the device.
                int erased = Session();
                ScanComm.Command("ERASE," + erased);
                Logging.main("Session " + erased + " erased.");
                Info();
                ui.displayProgressLabel("Session " + erased + " erased.");
                break;
            case 4:
                ScanComm.Command("CM");
                Logging.main("Device memory cleared.");
                Info();
                ui.displayProgressLabel("Device memory cleared.");
                break;
            case 5:
                ScanComm.Dump(instrumentSerial);
                break;
            case 6:
                // Info runs before the download so the session count and calibration factors match
                // the device.
                Info();
                int session = Session();
                ui.displayProgressLabel("Downloading session " + session + "...");
                // getFirst and getLast throw on an empty reply, which leaves the earlier session
                // and file name in place and passes the exception to run's caller.
                reconSession = ScanComm.Rows(ScanComm.Command("READ," + session));
                // Field 3 of a READ row holds its date.
                strStartDateTime = ScanComm.RowDate(reconSession.getFirst(), 3);
                strEndDateTime = ScanComm.RowDate(reconSession.getLast(), 3);
                defaultFilename = ScanComm.DefaultName(instrumentSerial, reconSession.getFirst(), 3);
                filenameJSON = ScanComm.SaveSession(reconSession, defaultFilename);
                ui.checkAutoLoadFile();
                break;
            case 7:
                ScanComm.SyncTime();
                break;
            case 9:
                ScanComm.Command("WX");
                Logging.main("Tamper flag cleared.");
                ui.displayProgressLabel("Tamper flag cleared.");
                break;
            case 11:
                // LIST rows are zero-based, so session 2 uses row 1, and its date is in field 2
                // rather than 3.
                String[] start = ScanComm.Rows(ScanComm.Command("LIST")).get(Session() - 1);
                defaultFilename = ScanComm.DefaultName(instrumentSerial, start, 2);
                break;
            case 12:
                ScanComm.SessionList();
                break;
            case 13:
            case 14:
                // 13 only reads the flags, while 14 first sends the current ones, for example
                // "FLAGS,US,1". Both cases then take fields 1 and 2 of the reply, so the fields
                // always hold what the device reports.
                String[] flags = ScanComm.Command(command == 13 ? "FLAGS" : "FLAGS," + flagUnits + "," + (flagShowReadings ? 1 : 0))
                        .getFirst().split(",");
                flagUnits = flags[1].trim();
                flagShowReadings = flags[2].trim().equals("1");
                Logging.main("Display flags: units " + flagUnits + ", readings shown " + flagShowReadings + ".");
                break;
        }
    }

    // The calibration date, the CFs and the session count from INFO
    static void Info() throws Exception {
        // The limit of -1 keeps trailing empty fields, so an empty last field reads as an empty
        // string instead of shortening the array.
        String[] info = ScanComm.Command("INFO").getFirst().split(",", -1);
        // SetCalDate turns 255/255/255 into "Not calibrated", a real date into "MMM d, yyyy"
        MainMenuUI.appUI.SetCalDate(info[2].trim());
        // calibrationDate copies stickerCalDate only after SetCalDate has just set it from this
        // reply.
        calibrationDate = AppUI.stickerCalDate;
        strConnectedReconCF1 = info[3].trim();
        strConnectedReconCF2 = info[4].trim();
        MainMenuUI.appUI.displayDataSessions(RDevice.RECON, info[1].trim());
    }

    // The session picked in cboSessionSelect (1-based), the newest when none is picked
    static int Session() throws Exception {
        // ChosenSession returns a 1-based number; currentSession keeps it less one.
        int session = ScanComm.ChosenSession(true);
        currentSession = session - 1;
        return session;
    }
}
