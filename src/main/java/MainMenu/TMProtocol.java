package MainMenu;

import MainMenu.AppUI.RDevice;

import java.util.LinkedList;

// The TM, MTM and MTM2 side of every ScanComm command
public class TMProtocol {
    public static String instrumentSerial = "";
    public static String firmwareVersion = "";
    public static String strStartDateTime = "";
    public static String strEndDateTime = "";
    public static String filenameJSON = "";
    public static int currentSession = 0;
    public static String defaultFilename = "";

    // Runs the command on the TM, MTM or MTM2 that ScanComm has opened and identified
    static void run(int command, RDevice type) throws Exception {
        instrumentSerial = ScanComm.idFields[2].trim();
        // A plain number, which EnableFileNaming compares with 4.08 for the MTM2
        firmwareVersion = ScanComm.idFields[3].trim();
        AppUI ui = MainMenuUI.appUI;
        switch (command) {
            case 1:
                ui.displaySerialNumber(instrumentSerial);
                ui.displayFirmwareVersion(firmwareVersion);
                Info(type);
                ui.displayProgressLabel("Connected to " + type + " #" + instrumentSerial + ".");
                break;
            case 3:
                // TM and MTM: RESET clears the one data set; MTM2: the chosen session is erased
                if (type == RDevice.MTM2) {
                    int erased = Session(type);
                    ScanComm.Command("ERASE," + erased);
                    Logging.main("Session " + erased + " erased.");
                }
                else {
                    ScanComm.Command("RESET");
                    Logging.main(type + " data reset.");
                }
                Info(type);
                ui.displayProgressLabel("Data erased.");
                break;
            case 5:
                ScanComm.Dump(instrumentSerial);
                break;
            case 6:
                int session = Session(type);
                ui.displayProgressLabel("Downloading " + type + " data...");
                LinkedList<String[]> rows = ScanComm.Rows(ScanComm.Command("READ," + session));
                strStartDateTime = ScanComm.RowDate(rows.getFirst(), 3);
                strEndDateTime = ScanComm.RowDate(rows.getLast(), 3);
                defaultFilename = ScanComm.DefaultName(instrumentSerial, rows.getFirst(), 3);
                filenameJSON = ScanComm.SaveSession(rows, defaultFilename);
                // A TM or MTM starts a new measurement once its data is saved
                if (type != RDevice.MTM2 && AppUI.autoResetTM) {
                    ScanComm.Command("RESET");
                    Logging.main(type + " data reset after the download.");
                    Info(type);
                }
                ui.checkAutoLoadFile();
                break;
            case 7:
                ScanComm.SyncTime();
                break;
            case 11:
                String[] start = ScanComm.Rows(ScanComm.Command("LIST")).get(Session(type) - 1);
                defaultFilename = ScanComm.DefaultName(instrumentSerial, start, 2);
                break;
            case 12:
                ScanComm.SessionList();
                break;
        }
    }

    // "New data: N" for TM and MTM, "Data Sessions: N" for MTM2, from INFO
    static void Info(RDevice type) throws Exception {
        String[] info = ScanComm.Command("INFO").getFirst().split(",", -1);
        MainMenuUI.appUI.displayDataSessions(type, info[1].trim());
    }

    /**
     * The session to work on (1-based): TM and MTM have one data set; an MTM2 from firmware 4.08
     * on uses the one picked in cboSessionSelect, an older one its newest.
     */
    static int Session(RDevice type) throws Exception {
        int session = ScanComm.ChosenSession(type == RDevice.MTM2 && Double.parseDouble(firmwareVersion) >= 4.08);
        currentSession = session - 1;
        return session;
    }
}
