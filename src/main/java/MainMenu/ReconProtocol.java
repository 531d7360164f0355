package MainMenu;

import java.util.LinkedList;

// The RECON side of every ScanComm command
public class ReconProtocol {
    public static String instrumentSerial = "";
    public static String firmwareVersion = "";
    public static String calibrationDate = "";
    public static String strConnectedReconCF1 = "0";
    public static String strConnectedReconCF2 = "0";
    public static LinkedList<String[]> reconSession = new LinkedList<>();
    public static String strStartDateTime = "";
    public static String strEndDateTime = "";
    public static String filenameJSON = "";
    public static int currentSession = 0;
    public static String defaultFilename = "";
}
