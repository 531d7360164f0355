package MainMenu;

// The TM, MTM and MTM2 side of every ScanComm command
public class TMProtocol {
    public static String instrumentSerial = "";
    public static String firmwareVersion = "";
    public static String strStartDateTime = "";
    public static String strEndDateTime = "";
    public static String filenameJSON = "";
    public static int currentSession = 0;
    public static String defaultFilename = "";
}
