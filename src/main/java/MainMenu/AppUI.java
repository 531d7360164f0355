/*
 * Serves as the common JFrame behind the MainMenuUI and LegacyUI windows, which the code tells
 * apart with instanceof checks. It keeps program-wide settings in static fields, writes the JSON
 * configuration files when they are missing, and reads them back over the field defaults. Button
 * actions run as SwingWorker subclasses: each disables the buttons, passes a numeric code to
 * ScanComm.run, stores the returned RDevice in deviceType, then shows or hides controls for that
 * device. Session count and firmware version are read back from label text, so the wording the
 * display methods write is relied on elsewhere. Loaded-file work (auto-load, closing with an
 * optional rewrite, and export) goes through LoadSavedFile, CreateJSONData and DataExporter.
 */
package MainMenu;

import Config.Config_2;
import Config.FlagForm;

import java.awt.Desktop;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import jxl.read.biff.BiffException;
import jxl.write.WriteException;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Many components are static, so every new instance replaces the references that static methods
 * such as RefreshStartEndDateLabels and convertFirmwareVersionToNumber use. The instance fields
 * belong to the current window only. The constructor only instantiates the components; it does not
 * lay them out.
 */
public class AppUI extends JFrame {
    String version = "v1.1.27"; // program version

    // Boolean keeps track of whether or not a file is loaded onto the main UI
    public static boolean isFileLoaded = false;
    /**
     * CloseFile checks this flag when the loaded file is closed. If it is set, CloseFile rewrites
     * the data file from LoadSavedFile.fileBuffer and then clears the flag, so each request causes
     * at most one rewrite.
     */
    public static boolean rewriteDataFile = false;
    /**
     * Declared volatile, so a write from one thread, such as a SwingWorker background thread,
     * becomes visible to reads on other threads without extra locking.
     */
    public static volatile boolean recoveringDataFile = false;
    /**
     * ScanComm.run returns one of these values, and it is stored in deviceType after every device
     * call. NONE means no supported device answered; it is also the starting value before any
     * scan.
     */
    public enum RDevice {
        RECON,
        CWLM,
        TM,
        MTM,
        MTM2,
        NONE;
    }

    /**
     * Platform line separator. createDateFmtJSON appends it after each comma when writing
     * datefmt.json, so the file has one format string per line.
     */
    public static String newline = System.getProperty("line.separator");

    public static boolean initializedLogging = false;

    // Determines the type of radon device connected
    public RDevice deviceType = RDevice.NONE;
    // Stores the command most recently sent to the device
    public static String lastSentCommand = "";

    public static long LastCount_Ch1 = 0;
    public static long LastCount_Ch2 = 0;

    // Calibration facility sticker date
    static String stickerCalDate = "Unknown";
    // Next calibration date for the sticker
    static String stickerNextCalDate = "Unknown";
    // The firmware of the Recon loaded as a number for version comparison
    public static double numFirmwareRevision = 0.0;
    public static String strLoadedFilePath = "Unknown";
    public static String strLoadedFileName = "Unknown";
    /**
     * Starts true and is set elsewhere. DownloadSession checks it after a download, together with
     * a positive session count and a completed download, to warn that the default filename was
     * used.
     */
    public boolean invalidFilename = true;
    /**
     * Emptied and refilled by RefreshSessionList. The ScanComm.run call made there fills it, and
     * its entries become the items of cboSessionSelect in the same order.
     */
    public static LinkedList<String> sessionStrings = new LinkedList<>();
    /**
     * Filled only by parseDateFmtJSON. SetDateFormats indexes into it with intDateFormatIndex, so
     * the list must be loaded before SetDateFormats is called.
     */
    public static LinkedList<String> dateFormatStrings = new LinkedList<>();
    public static double ConsecutiveZeroLimit = 5;


    /**
     * Both values are joined by SetStartEndDateStrings as "month,day,year,hour,minute".
     * RefreshStartEndDateLabels parses them with the pattern MM,dd,yy,HH,mm. They stay null until
     * the setter has run for each side.
     */
    protected static String startDateTime;
    protected static String endDateTime;


    // Configuration
    public static String strCompanyName = "";
    public static String strAddress1 = "";
    public static String strAddress2 = "";
    public static String strAddress3 = "";
    /**
     * Only the exact value "SI" selects metric display in DisplayAvgRadonLabel. Every other string
     * is treated as US units.
     */
    public static String unitType = "US";
    public static boolean displayLogo = false;
    public static int displaySig = 1;
    public static boolean highlightAverage = true;
    public static boolean openPDFWind = true;
    public static int tiltSensitivity = 5;
    public static boolean autoLoadFile = true;
    public static boolean boolUseTwoChambers = false;
    public static boolean boolShowCMButton = false;
    public static boolean boolShowWXButton = false;
    public static boolean boolShowXLSHighlights = false;
    public static boolean countLimiter = true;
    public static boolean photodiodeFailureRecovery = false;
    /**
     * Holds the inverse of the IncludeFirstFourHours config option. parseConfigJSON negates the
     * stored boolean, so a config value of false leaves this field true.
     */
    public static boolean excludeFirst4Hours = true;
    /**
     * This name and pageSizePDF are kept in step. parseConfigJSON sets both together from the same
     * switch case, and only for A4, LEGAL or LETTER.
     */
    public static String strPageSizePDF = "LETTER";
    public static PDRectangle pageSizePDF = PDRectangle.LETTER;
    public static boolean autoGeneratePDF = true;
    public static boolean configNagDownload = true;
    public static boolean usingLegacyUI = false;
    public static boolean archiveImportedFiles = true;
    public static boolean allowDataRangeSetting = false;
    public static String strJavaLookAndFeel = "FlatLaf";
    public static String strFlatLafTheme = "Light";

    // Report Defaults
    public static String strProtocol = "Closed Building Conditions Met";
    public static String strTampering = "No Tampering Detected";
    public static String strWeather = "No Abnormal Weather Conditions";
    public static String strMitigation = "No Mitigation System Installed";
    public static String strComment = "Thanks for the business!";
    public static String strDeployedBy = "";
    public static String strRetrievedBy = "";
    public static String strAnalyzedBy = "";

    public static String strReportText = "Radon is the second leading cause of lung cancer after smoking. The U.S. Environmental Protection Agency (US EPA) and the Surgeon General strongly recommend that further action be taken when a home’s radon test results are 4.0 pCi/L or greater. The national average indoor radon level is about 1.3 pCi/L. The higher the home’s radon level, the greater the health risk to you and your family. Reducing your radon levels can be done easily, effectively and fairly inexpensively. Even homes with very high radon levels can be reduced below 4.0 pCi/L. Please refer to the EPA website at www.epa.gov/radon for further information to assist you in evaluating your test results or deciding if further action is needed.";
    /**
     * When parseConfigJSON reads this as true, it also forces usingLegacyUI to false, whatever
     * LegacyUI says in the file.
     */
    public static boolean forceMainMenuUI = false;

    // User default COM port
    public static String strUserComPort = "auto";
    public static boolean autoResetTM = true;
    /**
     * Position in dateFormatStrings that picks the active date pattern. Index 0 is the first entry
     * of datefmt.json.
     */
    public static int intDateFormatIndex = 0;
    /**
     * The default is replaced in SetDateFormats by the entry at intDateFormatIndex. It is also the
     * first pattern createDateFmtJSON writes.
     */
    public static String strDateFormat = "MMM-dd-yyyy";
    public static boolean use24HourTime = true;

    // Chart configuration
    public static String strChartRangeRadon = "auto";
    public static String strChartRangeHumidity = "0 100";
    public static String strChartRangeTemperatureUS = "50 100";
    public static String strChartRangeTemperatureSI = "10 40";
    public static String strChartRangePressureUS = "28 32";
    public static String strChartRangePressureSI = "975 1025";
    public static String strChartRangeTilts = "0 10";
    public static String strChartTickUnitRadon = "auto";
    public static String strChartTickUnitHumidity = "10";
    public static String strChartTickUnitTemperatureUS = "5";
    public static String strChartTickUnitTemperatureSI = "3";
    public static String strChartTickUnitPressureUS = "0.5";
    public static String strChartTickUnitPressureSI = "5";
    public static String strChartTickUnitTilts = "1";
    /**
     * Each default holds two space-separated digit counts. createChartJSON and parseChartJSON pass
     * them through as plain strings.
     */
    public static String strChartFractionDigitsRadonUS = "1 1";
    public static String strChartFractionDigitsRadonSI = "0 0";
    public static String strChartFractionDigitsTemperatureUS = "0 0";
    public static String strChartFractionDigitsTemperatureSI = "0 0";
    public static String strChartFractionDigitsPressureUS = "1 1";
    public static String strChartFractionDigitsPressureSI = "0 0";
    public static String strChartFractionDigitsHumidity = "0 0";
    public static String strChartFractionDigitsTilts = "0 0";
    /**
     * Line widths for the chart series. createChartJSON writes them with Float.toString, so 3
     * becomes "3.0" and 1.25f becomes "1.25"; parseChartJSON reads them back with
     * Float.parseFloat.
     */
    public static float fltChartStrokeRadonAvg = 3;
    public static float fltChartStrokeRadon1 = 1.25f;
    public static float fltChartStrokeRadon2 = 1.25f;
    public static float fltChartStrokeHumidity = 1.5f;
    public static float fltChartStrokeTemperature = 1.5f;
    public static float fltChartStrokePressure = 1.5f;
    public static float fltChartStrokeTilts = 1.0f;
    /**
     * Colours are stored as hex strings with a leading '#', and are copied to and from chart.json
     * without validation.
     */
    public static String strChartColorRadonAvg = "#666666";
    public static String strChartColorRadon1 = "#00cc00";
    public static String strChartColorRadon2 = "#ff00ff";
    public static String strChartColorHumidity = "#0000ff";
    public static String strChartColorTemperature = "#ff0000";
    public static String strChartColorPressure = "#ff6600";
    public static String strChartColorTilts = "#cccccc";
    public static String strChartColorBackground = "#ffffff";
    public static String strChartColorXAxisLabels = "#000000";
    public static String strChartColorLegendBackground = "#ffffff";
    public static String strChartColorLegendLabels = "#000000";
    /**
     * Chart image size in pixels. It is written to chart.json as text such as "500", and parsed
     * back with Integer.parseInt.
     */
    public static int intChartImageWidth = 500;
    public static int intChartImageHeight = 300;

    // PDF variables
    public static int intPDFMarginTop = 10;
    public static int intPDFMarginBottom = 30;
    public static int intPDFMarginSide = 30;
    public static int intPDFBannerFontSize = 18;
    public static int intPDFFooterFontSize = 8;
    public static int intPDFHeadingFontSize = 14;
    public static int intPDFPrimaryFontSize = 12;
    public static String strPDFPrimaryFontColor = "#000000";
    public static String strPDFBannerFontColor = "#000000";
    public static String strPDFHourlyDetailedFontColor = "#000000";
    public static String strPDFHourlyExcludedFontColor = "#999999";
    public static String strPDFHighlightColor = "#ffffcc";
    public static String strPDFLineColor = "#000000";
    public static String strPDFBackgroundColor = "#ffffff";

    // Date formats
    public static SimpleDateFormat dateFormat;
    public static SimpleDateFormat dateTimeFormat;
    /**
     * Fixed patterns that do not follow the user's date-format choice. RefreshStartEndDateLabels
     * uses niceDateFormat to display the start and end labels.
     */
    public static SimpleDateFormat dateFormatCalibration = new SimpleDateFormat("MM/dd/yyyy");
    public static SimpleDateFormat dateFormatStartEndTime = new SimpleDateFormat("MM-dd-yyyy HH:mm");
    public static SimpleDateFormat niceDateFormat = new SimpleDateFormat("MMM d, yyyy @ HH:mm");


    /**
     * Rebuilds both shared formatters from the current index and the 24-hour option. For example,
     * index 0 with use24HourTime true gives "MMM-dd-yyyy HH:mm", and with it false gives
     * "MMM-dd-yyyy h:mm a". An index outside dateFormatStrings throws IndexOutOfBoundsException,
     * which is also what happens if the list is empty.
     */
    public void SetDateFormats() {
        strDateFormat = dateFormatStrings.get(intDateFormatIndex);
        dateFormat = new SimpleDateFormat(strDateFormat);
        if(use24HourTime) {
            dateTimeFormat = new SimpleDateFormat(strDateFormat + " HH:mm");
        }
        else {
            dateTimeFormat = new SimpleDateFormat(strDateFormat + " h:mm a");
        }
    }

    /**
     * Uses today's date for two outputs. As a side effect it stores the "MMM d, yyyy" form in
     * stickerCalDate, and it returns the "M/dd/yyyy" form to the caller. Both formats are built
     * from the same LocalDate, so they always describe the same day.
     */
    public String DefaultCalDate() {
        // Retrieves the calibration date in default string format
        LocalDate caldate = LocalDate.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("M/dd/yyyy");
        DateTimeFormatter sticker_format = DateTimeFormatter.ofPattern("MMM d, yyyy");
        stickerCalDate = caldate.format(sticker_format);
        return caldate.format(formatter);
    }

    /**
     * Takes a date in M/d/yyyy form, where single- or two-digit month and day both parse,
     * including the M/dd/yyyy output of DefaultCalDate. It stores the date in the "MMM d, yyyy"
     * form that the static NextCalDate expects. Text that does not match throws
     * DateTimeParseException to the caller, and stickerCalDate is left unchanged.
     */
    public void SetCalDate(String newDate) {
        // Recon data may return invalid day value -- this detects that and prints out "Not calibrated" by default for the sticker value
        if(newDate.contains("255")) {
            stickerCalDate = "Not calibrated";
            return;
        }

        DateTimeFormatter originalFormat = DateTimeFormatter.ofPattern("M/d/yyyy");
        DateTimeFormatter calDateFormat = DateTimeFormatter.ofPattern("MMM d, yyyy");
        // This parse happens only after the "255" check has returned early, so the invalid-day
        // marker never reaches LocalDate.parse.
        LocalDate calDate = LocalDate.parse(newDate, originalFormat);
        stickerCalDate = calDate.format(calDateFormat);
    }

    /**
     * Works like DefaultCalDate but with one year added. It sets stickerNextCalDate in the "MMM d,
     * yyyy" form and returns the "M/dd/yyyy" form.
     */
    public String NextCalDate(){
        // Retrieves the next calibration date in default format
        LocalDate nextcaldate = LocalDate.now().plusYears(1);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("M/dd/yyyy");
        DateTimeFormatter sticker_format = DateTimeFormatter.ofPattern("MMM d, yyyy");
        stickerNextCalDate = nextcaldate.format(sticker_format);
        return nextcaldate.format(formatter);
    }

    /**
     * The input must be in "MMM d, yyyy" form, as SetCalDate and DefaultCalDate store
     * stickerCalDate. Values such as "Unknown" or "Not calibrated" throw DateTimeParseException,
     * which is why ConnectWorker checks for "Not calibrated" before calling this.
     */
    public static String NextCalDate(String startDate){
        // Retrieves the next calibration date, one year after the given sticker date
        DateTimeFormatter calDateFormat = DateTimeFormatter.ofPattern("MMM d, yyyy");
        LocalDate nextCalDate = LocalDate.parse(startDate, calDateFormat).plusYears(1);
        return nextCalDate.format(calDateFormat);
    }

    public void displayProgressLabel(String update_progress) {
        lblSystemConsole.setText(update_progress);
    }

    public void displaySerialNumber(String ReconSerial) {
        lblReconSN.setVisible(true);
        lblReconSN.setText("Device S/N: #" + ReconSerial);
    }

    public void displayFirmwareVersion(String FirmwareVersion) {
        lblFirmwareVersion.setVisible(true);
        lblFirmwareVersion.setText("Firmware v" + FirmwareVersion);
    }

    /**
     * TM and MTM labels read "New data: ", while every other device uses "Data Sessions: ".
     * getDataSessions relies on that 15-character second prefix for RECON and MTM2, so changing
     * the wording breaks the count.
     */
    public void displayDataSessions(RDevice devType, String NumSessions) {
        switch(devType) {
            case TM:
                lblDataSessions.setText("New data: " + NumSessions);
                lblDataSessions.setVisible(true);
                break;
            case MTM:
                lblDataSessions.setText("New data: " + NumSessions);
                lblDataSessions.setVisible(true);
                break;
            default:
                lblDataSessions.setText("Data Sessions: " + NumSessions);
                lblDataSessions.setVisible(true);
                break;
        }
    }

    public void displayCalibrationDate(String calDate) {
        lblCalibrationDate.setVisible(true);
        lblCalibrationDate.setText("Calibration Date: " + calDate);
    }

    public void displayCalibrationDue(String calDueDate) {
        lblCalibrationDue.setVisible(true);
        lblCalibrationDue.setText("Calibration Due: " + calDueDate);
    }

    /**
     * The count is derived from deviceType. TM and MTM always report 1 without reading the label,
     * and NONE or CWLM report 0. RECON and MTM2 parse the number after the label prefix, so text
     * that is not numeric throws NumberFormatException to the caller.
     */
    public int getDataSessions() {
        String sessionString = null;
        switch(deviceType) {
            case TM:
                return 1;
            case MTM:
                return 1;
            case RECON:
                // "Data Sessions: " is 15 characters long. For the label "Data Sessions: 3",
                // substring(15) gives "3", and the method returns 3.
                sessionString = lblDataSessions.getText().substring(15).trim();
                return  Integer.parseInt(sessionString);
            case MTM2:
                sessionString = lblDataSessions.getText().substring(15).trim();
                return  Integer.parseInt(sessionString);
            default:
                return 0;
        }
    }

    /**
     * Parses the firmware label shared by all windows, stores the result in numFirmwareRevision
     * and returns it. Any failure returns 0, and so does a label with nothing after its prefix.
     * Callers comparing against a minimum version therefore treat unreadable firmware as too old.
     */
    public static double convertFirmwareVersionToNumber() {
        try {
            String strFirmwareRevision = lblFirmwareVersion.getText();
            // Ensures the firmware is loaded, since a blank string will
            // throw exceptions when substring'd
            if (strFirmwareRevision.length() <= 10) {
                return 0;
            }
            // For the label "Firmware v1.16", substring(10) is "1.16", which parses to 1.16. A
            // version with two dots, such as "1.16.2", fails to parse, and the catch returns 0.
            numFirmwareRevision = Double.parseDouble(strFirmwareRevision.substring(10));
            Logging.main("MainMenuUI.convertFirmwareVersionToNumber() = " + numFirmwareRevision);
            return numFirmwareRevision;
        }
        catch(Exception e){
            return 0;
        }
    }

    // Creates the chart.json config file if it doesn't already exist.
    public void createChartJSON() {
        // Writes the current static chart values as one JSON object whose "Chart" key holds an
        // array of single-key objects. parseChartJSON expects exactly that shape. Numeric settings
        // are written as strings, which parseChartJSON accepts because it calls toString before
        // parsing.
        LinkedList<String> jsonStrings = new LinkedList<>();
        String pathChartJSON = InitDirs.configDir + File.separator + "chart.json";
        MyJSONObject jsonObjChart = new MyJSONObject();
        JSONArray jsonChart = new JSONArray();

        // Abort if chart.json exists
        if (new File(pathChartJSON).exists()) {
            return;
        }
        // Otherwise, add values to JSONArray
        jsonChart.add(new MyJSONObject("ChartRangeRadon", strChartRangeRadon));
        jsonChart.add(new MyJSONObject("ChartRangeHumidity", strChartRangeHumidity));
        jsonChart.add(new MyJSONObject("ChartRangeTemperatureUS", strChartRangeTemperatureUS));
        jsonChart.add(new MyJSONObject("ChartRangeTemperatureSI", strChartRangeTemperatureSI));
        jsonChart.add(new MyJSONObject("ChartRangePressureUS", strChartRangePressureUS));
        jsonChart.add(new MyJSONObject("ChartRangePressureSI", strChartRangePressureSI));
        jsonChart.add(new MyJSONObject("ChartRangeTilts", strChartRangeTilts));
        jsonChart.add(new MyJSONObject("ChartTickUnitRadon", strChartTickUnitRadon));
        jsonChart.add(new MyJSONObject("ChartTickUnitHumidity", strChartTickUnitHumidity));
        jsonChart.add(new MyJSONObject("ChartTickUnitTemperatureUS", strChartTickUnitTemperatureUS));
        jsonChart.add(new MyJSONObject("ChartTickUnitTemperatureSI", strChartTickUnitTemperatureSI));
        jsonChart.add(new MyJSONObject("ChartTickUnitPressureUS", strChartTickUnitPressureUS));
        jsonChart.add(new MyJSONObject("ChartTickUnitPressureSI", strChartTickUnitPressureSI));
        jsonChart.add(new MyJSONObject("ChartTickUnitTilts", strChartTickUnitTilts));
        jsonChart.add(new MyJSONObject("ChartFractionDigitsRadonUS", strChartFractionDigitsRadonUS));
        jsonChart.add(new MyJSONObject("ChartFractionDigitsRadonSI", strChartFractionDigitsRadonSI));
        jsonChart.add(new MyJSONObject("ChartFractionDigitsTemperatureUS", strChartFractionDigitsTemperatureUS));
        jsonChart.add(new MyJSONObject("ChartFractionDigitsTemperatureSI", strChartFractionDigitsTemperatureSI));
        jsonChart.add(new MyJSONObject("ChartFractionDigitsPressureUS", strChartFractionDigitsPressureUS));
        jsonChart.add(new MyJSONObject("ChartFractionDigitsPressureSI", strChartFractionDigitsPressureSI));
        jsonChart.add(new MyJSONObject("ChartFractionDigitsHumidity", strChartFractionDigitsHumidity));
        jsonChart.add(new MyJSONObject("ChartFractionDigitsTilts", strChartFractionDigitsTilts));
        jsonChart.add(new MyJSONObject("ChartStrokeRadonAvg", Float.toString(fltChartStrokeRadonAvg)));
        jsonChart.add(new MyJSONObject("ChartStrokeRadon1", Float.toString(fltChartStrokeRadon1)));
        jsonChart.add(new MyJSONObject("ChartStrokeRadon2", Float.toString(fltChartStrokeRadon2)));
        jsonChart.add(new MyJSONObject("ChartStrokeHumidity", Float.toString(fltChartStrokeHumidity)));
        jsonChart.add(new MyJSONObject("ChartStrokeTemperature", Float.toString(fltChartStrokeTemperature)));
        jsonChart.add(new MyJSONObject("ChartStrokePressure", Float.toString(fltChartStrokePressure)));
        jsonChart.add(new MyJSONObject("ChartStrokeTilts", Float.toString(fltChartStrokeTilts)));
        jsonChart.add(new MyJSONObject("ChartColorRadonAvg", strChartColorRadonAvg));
        jsonChart.add(new MyJSONObject("ChartColorRadon1", strChartColorRadon1));
        jsonChart.add(new MyJSONObject("ChartColorRadon2", strChartColorRadon2));
        jsonChart.add(new MyJSONObject("ChartColorHumidity", strChartColorHumidity));
        jsonChart.add(new MyJSONObject("ChartColorTemperature", strChartColorTemperature));
        jsonChart.add(new MyJSONObject("ChartColorPressure", strChartColorPressure));
        jsonChart.add(new MyJSONObject("ChartColorTilts", strChartColorTilts));
        jsonChart.add(new MyJSONObject("ChartColorBackground", strChartColorBackground));
        jsonChart.add(new MyJSONObject("ChartColorXAxisLabels", strChartColorXAxisLabels));
        jsonChart.add(new MyJSONObject("ChartColorLegendBackground", strChartColorLegendBackground));
        jsonChart.add(new MyJSONObject("ChartColorLegendLabels", strChartColorLegendLabels));
        jsonChart.add(new MyJSONObject("ChartImageWidth", Integer.toString(intChartImageWidth)));
        jsonChart.add(new MyJSONObject("ChartImageHeight", Integer.toString(intChartImageHeight)));

        // Add config to the main JSON object
        jsonObjChart.put("Chart", jsonChart);
        jsonStrings.add(jsonObjChart.toJSONString());
        // Attempt to write to file
        try {
            // The PrintWriter constructor creates the file or truncates it. A missing config
            // directory throws FileNotFoundException, which is logged by the catch below, and then
            // no file is written.
            PrintWriter pw = new PrintWriter(pathChartJSON);
            // Write formatted JSON String to the config JSON file
            for(int i=0; i<jsonStrings.size(); i++) {
                pw.write(jsonStrings.get(i));
            }
            pw.close();
        }
        catch (Exception anyEx) {
            Logging.main("ERROR: Unable to create chart.json file!");
        }
    }

    // Creates the config.json file if it doesn't already exist.
    // If the old text config files are all present, their values are carried over;
    // otherwise the default values are written.
    public void createConfigJSON() {
        // Builds config.json from local defaults, or from the older text files when all four of
        // them exist. If any one is missing, every legacy value is skipped. Each text file is read
        // in its own try block, so a failure in one keeps the values already read from it and from
        // the others. The file is then written as a bracketed list of four objects: Company,
        // Options, Deployment and Report.
        LinkedList<String> jsonStrings = new LinkedList<>();

        // Strings to hold values from text files in the case of update
        String strLocalCompany = "";
        String strLocalCompanyAddr1 = "";
        String strLocalCompanyAddr2 = "";
        String strLocalCompanyAddr3 = "";
        String strLocalUnitType = "US";
        String strLocalDisplayLogo = Boolean.toString(false);
        String strLocalDisplaySig = Integer.toString(1);
        String strLocalHighlightAverage = Boolean.toString(true);
        String strLocalOpenPDFWindow = Boolean.toString(true);
        String strLocalTiltSensitivity = Integer.toString(5);
        String strLocalAutoLoadFile = Boolean.toString(true);
        String strLocalDiagMode = Boolean.toString(false);
        String strLocalCountLimiter = Boolean.toString(true);
        String strLocalPhotodiodeFailureRecovery = Boolean.toString(false);
        String strLocalIncludeFirstFourHours = Boolean.toString(false);
        String strLocalPageSize = "LETTER";
        String strLocalAutoGenPDF = Boolean.toString(true);
        String strLocalDownloadNag = Boolean.toString(true);
        String strLocalLegacyUI = Boolean.toString(false);
        String strLocalArchiveImportedFiles = Boolean.toString(true);
        String strLocalAllowDataRangeSetting = Boolean.toString(false);
        String strLocalJavaLookAndFeel = "FlatLaf";
        String strLocalFlatLafTheme = "Light";
        String strLocalProtocol = "Closed Building Conditions Met";
        String strLocalTampering = "No Tampering Detected";
        String strLocalWeather = "No Abnormal Weather Conditions";
        String strLocalMitigation = "No Mitigation System Installed";
        String strLocalComment = "Thanks for the business!";
        String strLocalDeployedBy = "";
        String strLocalRetrievedBy = "";
        String strLocalAnalyzedBy = "";
        String strLocalReportText = "Radon is the second leading cause of lung cancer after smoking. The U.S. Environmental Protection Agency (US EPA) and the Surgeon General strongly recommend that further action be taken when a home’s radon test results are 4.0 pCi/L or greater. The national average indoor radon level is about 1.3 pCi/L. The higher the home’s radon level, the greater the health risk to you and your family. Reducing your radon levels can be done easily, effectively and fairly inexpensively. Even homes with very high radon levels can be reduced below 4.0 pCi/L. Please refer to the EPA website at www.epa.gov/radon for further information to assist you in evaluating your test results or deciding if further action is needed.";
        File fileCompany = new File(InitDirs.configDir + File.separator + "company.txt");
        File fileConfig = new File(InitDirs.configDir + File.separator + "config.txt");
        File fileDeployment = new File(InitDirs.configDir + File.separator + "deployment.txt");
        File fileReport = new File(InitDirs.configDir + File.separator + "report.txt");

        // Variables for building the JSON file
        String newFilename = InitDirs.configDir + File.separator + "config.json";
        MyJSONObject jsonObjCompany = new MyJSONObject();
        MyJSONObject jsonObjOptions = new MyJSONObject();
        MyJSONObject jsonObjDeployment = new MyJSONObject();
        MyJSONObject jsonObjReport = new MyJSONObject();
        JSONArray jsonCompany = new JSONArray();
        JSONArray jsonOptions = new JSONArray();
        JSONArray jsonDeployment = new JSONArray();
        JSONArray jsonReport = new JSONArray();

        // Abort file creation if JSON file already exists
        if (new File(newFilename).exists()) {
            return;
        }

        // Try to pull values from old text files
        if(fileCompany.exists() && fileConfig.exists() && fileDeployment.exists() && fileReport.exists()){
            // If there is an error, it should not cause this method to fail!
            try {
                // The four readLine calls take the first four lines in order. A file with fewer
                // lines leaves the remaining company fields null, because readLine returns null at
                // end of file.
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileCompany.getAbsolutePath())));
                strLocalCompany = br.readLine();
                strLocalCompanyAddr1 = br.readLine();
                strLocalCompanyAddr2 = br.readLine();
                strLocalCompanyAddr3 = br.readLine();
                br.close();
            }
            catch(Exception anyEx) {
                Logging.main("createConfigJSON(): Pulling values from company.txt failed.");
                anyEx.printStackTrace();
            }
            // Reads config.txt in key=value form. Blank lines and lines starting with '#' are
            // skipped. Because the branches form an else-if chain, a line is matched only by the
            // first key it contains.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileConfig.getAbsolutePath())))) {
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    if (!strLine.isEmpty() && strLine.charAt(0) != '#') {
                        // Read in appropriate default values
                        if (strLine.equals("DiagMode=0011")) {
                            strLocalDiagMode = "true";
                        }
                        else if (strLine.contains("COUNT_LIMITER=OFF")) {
                            strLocalCountLimiter = "false";
                        }
                        else if (strLine.contains("PhotodiodeFailureRecovery=")) {
                            strLocalPhotodiodeFailureRecovery = Boolean.toString(strLine.endsWith("1"));
                        }
                        else if (strLine.contains("UnitType=")) {
                            if (strLine.contains("SI")) {
                                strLocalUnitType = "SI";
                            }
                            else {
                                strLocalUnitType = "US";
                            }
                        }
                        else if (strLine.contains("DisplayLogo=")) {
                            // The last character of the line must be a digit. "DisplayLogo=1"
                            // gives true and "DisplayLogo=0" gives false, while a non-digit
                            // throws. The catch below then ends the scan of config.txt, keeping
                            // the values read so far.
                            if (Integer.parseInt(strLine.substring(strLine.length() - 1)) != 0) {
                                strLocalDisplayLogo = Boolean.toString(true);
                            }
                            else {
                                strLocalDisplayLogo = Boolean.toString(false);
                            }

                        }
                        else if (strLine.contains("DisplaySig=")) {
                            // Keeps only the final character of the line, so "DisplaySig=2" gives
                            // "2". A multi-digit value keeps just its last digit.
                            strLocalDisplaySig = strLine.substring(strLine.length() - 1);
                        }
                        else if (strLine.contains("HighlightAverage=")) {
                            // True unless a '0' appears anywhere on the line, so
                            // "HighlightAverage=1" is true and "HighlightAverage=0" is false. The
                            // same rule is used for AutoLoadFile, IncludeFirstFourHours,
                            // AutoGenPDF, DownloadNag and LegacyUI.
                            strLocalHighlightAverage = Boolean.toString(!strLine.contains("0"));
                        }
                        else if (strLine.contains("OpenPDFWindow=")) {
                            if (Integer.parseInt(strLine.substring(strLine.length() - 1)) != 0) {
                                strLocalOpenPDFWindow = Boolean.toString(true);
                            }
                            else {
                                strLocalOpenPDFWindow = Boolean.toString(false);
                            }
                        }
                        else if (strLine.contains("TiltSensitivity=")) {
                            String[] strSplitTiltSensitivity = strLine.split("=");
                            // "TiltSensitivity=" is 16 characters, so a shorter line has no value
                            // and falls back to "5". For "TiltSensitivity=7", the split gives "7".
                            if (strLine.length() < 17) {
                                strLocalTiltSensitivity = "5";
                            }
                            else {
                                strLocalTiltSensitivity = strSplitTiltSensitivity[1];
                            }
                        }
                        else if (strLine.contains("AutoLoadFile=")) {
                            strLocalAutoLoadFile = Boolean.toString(!strLine.contains("0"));
                        }
                        else if (strLine.contains("IncludeFirstFourHoursInAverage=")) {
                            strLocalIncludeFirstFourHours = Boolean.toString(!strLine.contains("0"));
                        }
                        else if (strLine.contains("PageSize=")) {
                            // Takes the text after '=' and trims it, so "PageSize= A4" gives "A4".
                            // With nothing after '=', split returns a single element, index 1
                            // throws, and the catch ends the scan of config.txt.
                            String[] strPageSize = strLine.split("=");
                            strPageSize[1] = strPageSize[1].trim();
                            strLocalPageSize = strPageSize[1];
                        }
                        else if (strLine.contains("AutoGenPDF=")) {
                            strLocalAutoGenPDF = Boolean.toString(!strLine.contains("0"));
                        }
                        else if (strLine.contains("DownloadNag=")) {
                            strLocalDownloadNag = Boolean.toString(!strLine.contains("0"));
                        }
                        else if (strLine.contains("LegacyUI=")) {
                            strLocalLegacyUI = Boolean.toString(!strLine.contains("0"));
                        }
                    }
                }
            }
            catch(Exception anyEx) {
                Logging.main("createConfigJSON(): Pulling values from config.txt failed.");
                anyEx.printStackTrace();
            }
            try {
                String strLine;
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileDeployment.getAbsolutePath())));
                while ((strLine = br.readLine()) != null) {
                    int lineLength = strLine.length();
                    // Each length test ensures the fixed-width prefix substring is in range.
                    // "Protocol:" is 9 characters, so a line of 9 or more characters is needed.
                    // The remainder after the prefix is trimmed, so "Protocol: Closed" gives
                    // "Closed".
                    if (lineLength > 8 && strLine.substring(0, 9).contains("Protocol:")) {
                        strLocalProtocol = strLine.substring(9).trim();
                    }
                    else if (lineLength > 9 && strLine.substring(0, 10).contains("Tampering:")) {
                        strLocalTampering = strLine.substring(10).trim();
                    }
                    else if (lineLength > 7 && strLine.substring(0, 8).contains("Weather:")) {
                        strLocalWeather = strLine.substring(8).trim();
                    }
                    else if (lineLength > 10 && strLine.substring(0, 11).contains("Mitigation:")) {
                        strLocalMitigation = strLine.substring(11).trim();
                    }
                    else if (lineLength > 7 && strLine.substring(0, 8).contains("Comment:")) {
                        strLocalComment = strLine.substring(8).trim();
                    }
                }
                br.close();
            }
            catch(Exception anyEx) {
                Logging.main("createConfigJSON(): Pulling values from deployment.txt failed.");
                anyEx.printStackTrace();
            }
            try {
                String strLine;
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileReport.getAbsolutePath())));
                while((strLine = br.readLine()) != null) {
                    int lineLength = strLine.length();
                    // Unlike the deployment reader, these are separate if statements rather than
                    // else-if. The prefixes are 11, 12 and 11 characters long, and the length
                    // checks keep substring in range.
                    if(lineLength > 10 && strLine.substring(0,11).contains("DeployedBy=")) {
                        strLocalDeployedBy = strLine.substring(11).trim();
                    }
                    if(lineLength > 11 && strLine.substring(0,12).contains("RetrievedBy=")) {
                        strLocalRetrievedBy = strLine.substring(12).trim();
                    }
                    if(lineLength > 10 && strLine.substring(0,11).contains("AnalyzedBy=")) {
                        strLocalAnalyzedBy = strLine.substring(11).trim();
                        // NOTE: the Report Text value needs to be read from the next line at this point
                        strLocalReportText = br.readLine();
                    }
                }
                br.close();
            }
            catch(Exception anyEx) {
                Logging.main("createConfigJSON(): Pulling values from report.txt failed.");
                anyEx.printStackTrace();
            }
        }
        else {
            Logging.main("createConfigJSON(): At least one of the txt config files is missing. Creating file with default values.");
        }


        // Company values go out under keys Line1 to Line4. parseConfigJSON maps these back to
        // strCompanyName and strAddress1 to strAddress3.
        jsonCompany.add(new MyJSONObject("Line1", strLocalCompany));
        jsonCompany.add(new MyJSONObject("Line2", strLocalCompanyAddr1));
        jsonCompany.add(new MyJSONObject("Line3", strLocalCompanyAddr2));
        jsonCompany.add(new MyJSONObject("Line4", strLocalCompanyAddr3));
        jsonOptions.add(new MyJSONObject("UnitType", strLocalUnitType));
        jsonOptions.add(new MyJSONObject("DisplayLogo", strLocalDisplayLogo));
        jsonOptions.add(new MyJSONObject("DisplaySig", strLocalDisplaySig));
        jsonOptions.add(new MyJSONObject("HighlightAverage", strLocalHighlightAverage));
        jsonOptions.add(new MyJSONObject("OpenPDFWindow", strLocalOpenPDFWindow));
        jsonOptions.add(new MyJSONObject("TiltSensitivity", strLocalTiltSensitivity));
        jsonOptions.add(new MyJSONObject("AutoLoadFile", strLocalAutoLoadFile));
        // Options the text files never held are taken from the current static fields. Whatever
        // those fields hold at call time becomes the file's first saved value.
        jsonOptions.add(new MyJSONObject("UseTwoChambers", Boolean.toString(boolUseTwoChambers)));
        jsonOptions.add(new MyJSONObject("ShowCMButton", Boolean.toString(boolShowCMButton)));
        jsonOptions.add(new MyJSONObject("ShowWXButton", Boolean.toString(boolShowWXButton)));
        jsonOptions.add(new MyJSONObject("ShowXLSHighlights", Boolean.toString(boolShowXLSHighlights)));
        jsonOptions.add(new MyJSONObject("CountLimiter", strLocalCountLimiter));
        jsonOptions.add(new MyJSONObject("PhotodiodeFailureRecovery", strLocalPhotodiodeFailureRecovery));
        jsonOptions.add(new MyJSONObject("IncludeFirstFourHours", strLocalIncludeFirstFourHours));
        jsonOptions.add(new MyJSONObject("PageSize", strLocalPageSize));
        jsonOptions.add(new MyJSONObject("AutoGenPDF", strLocalAutoGenPDF));
        jsonOptions.add(new MyJSONObject("DownloadNag", strLocalDownloadNag));
        jsonOptions.add(new MyJSONObject("LegacyUI", strLocalLegacyUI));
        jsonOptions.add(new MyJSONObject("ArchiveImportedFiles", strLocalArchiveImportedFiles));
        jsonOptions.add(new MyJSONObject("AllowDataRangeSetting", strLocalAllowDataRangeSetting));
        jsonOptions.add(new MyJSONObject("JavaLookAndFeel", strLocalJavaLookAndFeel));
        jsonOptions.add(new MyJSONObject("FlatLafTheme", strLocalFlatLafTheme));
        jsonOptions.add(new MyJSONObject("ForceMainMenuUI", Boolean.toString(forceMainMenuUI)));
        jsonOptions.add(new MyJSONObject("COMPort", strUserComPort));
        jsonOptions.add(new MyJSONObject("AutoResetTM", Boolean.toString(autoResetTM)));
        jsonOptions.add(new MyJSONObject("DateFormatIndex", Integer.toString(intDateFormatIndex)));
        jsonOptions.add(new MyJSONObject("Use24HourTime", Boolean.toString(use24HourTime)));
        jsonDeployment.add(new MyJSONObject("Protocol", strLocalProtocol));
        jsonDeployment.add(new MyJSONObject("Tampering", strLocalTampering));
        jsonDeployment.add(new MyJSONObject("Weather", strLocalWeather));
        jsonDeployment.add(new MyJSONObject("Mitigation", strLocalMitigation));
        jsonDeployment.add(new MyJSONObject("Comment", strLocalComment));
        jsonReport.add(new MyJSONObject("DeployedBy", strLocalDeployedBy));
        jsonReport.add(new MyJSONObject("RetrievedBy", strLocalRetrievedBy));
        jsonReport.add(new MyJSONObject("AnalyzedBy", strLocalAnalyzedBy));
        jsonReport.add(new MyJSONObject("ReportText", strLocalReportText));
        jsonObjCompany.put("Company", jsonCompany);
        jsonObjOptions.put("Options", jsonOptions);
        jsonObjDeployment.put("Deployment", jsonDeployment);
        jsonObjReport.put("Report", jsonReport);
        // The four objects are concatenated between an opening and a closing bracket.
        // parseConfigJSON adds brackets only when they are missing, so this array layout reads
        // back as-is.
        jsonStrings.add("[\n\n");
        // The first three objects use toJSONArrayElementString and the last uses toJSONString.
        // Reordering them changes which object is last in the array.
        jsonStrings.add(jsonObjCompany.toJSONArrayElementString());
        jsonStrings.add(jsonObjOptions.toJSONArrayElementString());
        jsonStrings.add(jsonObjDeployment.toJSONArrayElementString());
        jsonStrings.add(jsonObjReport.toJSONString());
        jsonStrings.add("\n\n]");
        // Attempt to write to file
        try {
            // A write failure is logged and no exception reaches the caller. config.json may then
            // be missing, and parseConfigJSON will log an IOException and keep the field defaults.
            PrintWriter pw = new PrintWriter(newFilename);
            // Write formatted JSON String to the config JSON file
            for(int i=0; i<jsonStrings.size(); i++) {
                pw.write(jsonStrings.get(i));
            }
            pw.close();
        }
        catch (Exception anyEx) {
            Logging.main("ERROR: Unable to create config.json file!");
        }
    }

    // Creates the pdf.json config file if it doesn't already exist.
    // The pdf.json file has values that are used with CreatePDF
    public void createPDFJSON() {
        // Writes the current static PDF layout values as one object whose "PDF" key holds an array
        // of single-key objects. This is the shape parsePDFJSON reads. Integer values are written
        // as strings and parsed back with Integer.parseInt.
        LinkedList<String> jsonStrings = new LinkedList<>();
        String pathPDFJSON = InitDirs.configDir + File.separator + "pdf.json";
        MyJSONObject jsonObjPDF = new MyJSONObject();
        JSONArray jsonPDF = new JSONArray();

        // Abort if pdf.json exists
        if (new File(pathPDFJSON).exists()) {
            return;
        }
        // Otherwise, add values to JSONArray
        jsonPDF.add(new MyJSONObject("PDFMarginTop", Integer.toString(intPDFMarginTop)));
        jsonPDF.add(new MyJSONObject("PDFMarginBottom", Integer.toString(intPDFMarginBottom)));
        jsonPDF.add(new MyJSONObject("PDFMarginSide", Integer.toString(intPDFMarginSide)));
        jsonPDF.add(new MyJSONObject("PDFBannerFontSize", Integer.toString(intPDFBannerFontSize)));
        jsonPDF.add(new MyJSONObject("PDFFooterFontSize", Integer.toString(intPDFFooterFontSize)));
        jsonPDF.add(new MyJSONObject("PDFHeadingFontSize", Integer.toString(intPDFHeadingFontSize)));
        jsonPDF.add(new MyJSONObject("PDFPrimaryFontSize", Integer.toString(intPDFPrimaryFontSize)));
        jsonPDF.add(new MyJSONObject("PDFBannerFontColor", strPDFBannerFontColor));
        jsonPDF.add(new MyJSONObject("PDFPrimaryFontColor", strPDFPrimaryFontColor));
        jsonPDF.add(new MyJSONObject("PDFHourlyDetailedFontColor", strPDFHourlyDetailedFontColor));
        jsonPDF.add(new MyJSONObject("PDFHourlyExcludedFontColor", strPDFHourlyExcludedFontColor));
        jsonPDF.add(new MyJSONObject("PDFHighlightColor", strPDFHighlightColor));
        jsonPDF.add(new MyJSONObject("PDFLineColor", strPDFLineColor));
        jsonPDF.add(new MyJSONObject("PDFBackgroundColor", strPDFBackgroundColor));

        // Add config to the main JSON object
        jsonObjPDF.put("PDF", jsonPDF);
        jsonStrings.add(jsonObjPDF.toJSONString());
        // Attempt to write to file
        try {
            PrintWriter pw = new PrintWriter(pathPDFJSON);
            // Write formatted JSON String to the config JSON file
            for(int i=0; i<jsonStrings.size(); i++) {
                pw.write(jsonStrings.get(i));
            }
            pw.close();
        }
        catch (Exception anyEx) {
            Logging.main("ERROR: Unable to create pdf.json file!");
        }
    }

    // Creates the datefmt.json config file if it doesn't already exist.
    // The datefmt.json file has values that are used in date formatting
    public void createDateFmtJSON() {
        // Writes the built-in list of date patterns to datefmt.json, one entry per line, and only
        // if the file is absent. The order of entries matters: intDateFormatIndex selects from the
        // parsed list by position.
        String pathDateFmtJSON = InitDirs.configDir + File.separator + "datefmt.json";
        JSONArray jsonArrDateFmt = new JSONArray();
        LinkedList<String> formattedLines = new LinkedList<>();

        // Abort if datefmt.json exists
        if (new File(pathDateFmtJSON).exists()) {
            return;
        }

        // Date formats
        jsonArrDateFmt.add("MMM-dd-yyyy"); // Aug-03-2023
        jsonArrDateFmt.add("MMM/dd/yyyy"); // Aug/03/2023
        jsonArrDateFmt.add("MMM.dd.yyyy"); // Aug.03.2023
        jsonArrDateFmt.add("MMM/dd/yy"); // Aug/03/23
        jsonArrDateFmt.add("MM/dd/yyyy"); // 08/03/2023
        jsonArrDateFmt.add("MM/dd/yy"); // 08/03/23
        jsonArrDateFmt.add("yyyy-MM-dd"); // 2023-08-03
        jsonArrDateFmt.add("yyyy/MM/dd"); // 2023/08/03
        jsonArrDateFmt.add("yyyy.MM.dd"); // 2023.08.03
        jsonArrDateFmt.add("dd.MM.yyyy"); // 03.08.2023
        jsonArrDateFmt.add("dd/MM/yyyy"); // 03/08/2023
        jsonArrDateFmt.add("dd-MM-yyyy"); // 03-08-2023
        jsonArrDateFmt.add("dd.MMM.yyyy"); // 03.Aug.2023
        jsonArrDateFmt.add("dd/MMM/yyyy"); // 03/Aug/2023
        jsonArrDateFmt.add("dd-MMM-yyyy"); // 03-Aug-2023
        jsonArrDateFmt.add("dd.MM.yy"); // 03.08.23
        jsonArrDateFmt.add("dd/MM/yy"); // 03/08/23
        jsonArrDateFmt.add("dd-MM-yy"); // 03-08-23
        jsonArrDateFmt.add("dd.MMM.yy"); // 03.Aug.23
        jsonArrDateFmt.add("dd/MMM/yy"); // 03/Aug/23
        jsonArrDateFmt.add("dd-MMM-yy"); // 03-Aug-23

        // Format for JSON (line breaks after each comma)
        String strJSONString = jsonArrDateFmt.toJSONString();
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<strJSONString.length(); i++) {
            sb.append(strJSONString.charAt(i));
            if(strJSONString.charAt(i) == ',') {
                sb.append(newline);
                formattedLines.add(sb.toString());
                sb.setLength(0);
            }
        }
        // The text after the last comma is the final pattern and the closing bracket. It has no
        // comma to trigger the split inside the loop, so it is added here with a trailing newline.
        formattedLines.add(sb.toString() + newline);

        // Attempt to write to file
        try {
            PrintWriter pw = new PrintWriter(pathDateFmtJSON);
            // Write formatted JSON String to the config JSON file
            for(int i=0; i<formattedLines.size(); i++) {
                pw.write(formattedLines.get(i));
            }
            pw.close();
        }
        catch (Exception anyEx) {
            Logging.main("ERROR: Unable to create datefmt.json!");
        }
    }

    // Reads the values from config.json into the static configuration fields
    public static void parseConfigJSON() {
        // Reads config.json line by line and joins the lines without separators, then parses the
        // result as one array. Each object's Company, Options, Deployment or Report array is
        // copied into the static fields. Keys that are absent keep their current values. A type
        // mismatch stops the remaining keys from being read, but fields already assigned keep
        // their new values.
        String configFileName = InitDirs.configDir + File.separator + "config.json";
        StringBuilder configJSONStringBuilder = new StringBuilder();
        String strAllConfig = null;

        try {
            // Parse from the file
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(configFileName)));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                // Concatenate the lines of the file into a single string
                configJSONStringBuilder.append(strLine);
            }
            br.close();
            strAllConfig = configJSONStringBuilder.toString().trim();
            // Adds missing outer brackets, so a file that holds one object, or comma-separated
            // objects without brackets, still parses as an array.
            if(!strAllConfig.startsWith("[")) {
                strAllConfig = "[" + strAllConfig;
            }
            if(!strAllConfig.endsWith("]")) {
                strAllConfig = strAllConfig + "]";
            }
            // Parse from a multi-line JSON file, using JSONValue
            JSONArray jsonArrConfigAll = (JSONArray) JSONValue.parseWithException(strAllConfig);

            // Get values
            Iterator<JSONObject> jsonArrIter = jsonArrConfigAll.iterator();
            // Iterate and find items based on name
            while(jsonArrIter.hasNext()) {
                JSONObject tempObj = jsonArrIter.next();

                // Check for Company
                if (tempObj.containsKey("Company")) {
                    // The nested array is turned back into text and parsed again to get a
                    // JSONArray. The same pattern is used for the Options, Deployment and Report
                    // sections.
                    JSONArray jsonArrSubObj = (JSONArray) JSONValue.parseWithException(tempObj.get("Company").toString());
                    Iterator<JSONObject> jsonArrSubIter = jsonArrSubObj.iterator();
                    while (jsonArrSubIter.hasNext()) {
                        JSONObject tempSubObj = jsonArrSubIter.next();
                        if (tempSubObj.containsKey("Line1")) {
                            strCompanyName = (String) tempSubObj.get("Line1");
                        }
                        if (tempSubObj.containsKey("Line2")) {
                            strAddress1 = (String) tempSubObj.get("Line2");
                        }
                        if (tempSubObj.containsKey("Line3")) {
                            strAddress2 = (String) tempSubObj.get("Line3");
                        }
                        if (tempSubObj.containsKey("Line4")) {
                            strAddress3 = (String) tempSubObj.get("Line4");
                        }
                    }
                }

                // Check for Options
                if (tempObj.containsKey("Options")) {
                    JSONArray jsonArrSubObj = (JSONArray) JSONValue.parseWithException(tempObj.get("Options").toString());
                    Iterator<JSONObject> jsonArrSubIter = jsonArrSubObj.iterator();
                    while (jsonArrSubIter.hasNext()) {
                        JSONObject tempSubObj = jsonArrSubIter.next();
                        if (tempSubObj.containsKey("UnitType")) {
                            unitType = (String) tempSubObj.get("UnitType");
                        }
                        if (tempSubObj.containsKey("DisplayLogo")) {
                            // The casts need a real JSON boolean, number or string for each key. A
                            // value of the wrong type, such as the string "true", throws
                            // ClassCastException, which the last catch logs.
                            displayLogo = (Boolean) tempSubObj.get("DisplayLogo");
                        }
                        if (tempSubObj.containsKey("DisplaySig")) {
                            // json-simple parses whole numbers as Long, so the value is read as
                            // Long and narrowed to int. The same applies to TiltSensitivity and
                            // DateFormatIndex.
                            Long longJSONval = (Long) tempSubObj.get("DisplaySig");
                            displaySig = longJSONval.intValue();
                        }
                        if (tempSubObj.containsKey("HighlightAverage")) {
                            highlightAverage = (Boolean) tempSubObj.get("HighlightAverage");
                        }
                        if (tempSubObj.containsKey("OpenPDFWindow")) {
                            openPDFWind = (Boolean) tempSubObj.get("OpenPDFWindow");
                        }
                        if (tempSubObj.containsKey("TiltSensitivity")) {
                            Long longJSONVal = (Long) tempSubObj.get("TiltSensitivity");
                            tiltSensitivity = longJSONVal.intValue();
                        }
                        if (tempSubObj.containsKey("AutoLoadFile")) {
                            autoLoadFile = (Boolean) tempSubObj.get("AutoLoadFile");
                        }
                        if (tempSubObj.containsKey("UseTwoChambers")) {
                            boolUseTwoChambers = (Boolean) tempSubObj.get("UseTwoChambers");
                        }
                        if (tempSubObj.containsKey("ShowCMButton")) {
                            boolShowCMButton = (Boolean) tempSubObj.get("ShowCMButton");
                        }
                        if (tempSubObj.containsKey("ShowWXButton")) {
                            boolShowWXButton = (Boolean) tempSubObj.get("ShowWXButton");
                        }
                        if (tempSubObj.containsKey("ShowXLSHighlights")) {
                            boolShowXLSHighlights = (Boolean) tempSubObj.get("ShowXLSHighlights");
                        }
                        if (tempSubObj.containsKey("CountLimiter")) {
                            countLimiter = (Boolean) tempSubObj.get("CountLimiter");
                        }
                        if (tempSubObj.containsKey("PhotodiodeFailureRecovery")) {
                            photodiodeFailureRecovery = (Boolean) tempSubObj.get("PhotodiodeFailureRecovery");
                        }
                        if (tempSubObj.containsKey("IncludeFirstFourHours")) {
                            // The file stores the positive option, and the field stores its
                            // inverse. IncludeFirstFourHours true sets excludeFirst4Hours false.
                            excludeFirst4Hours = !((Boolean) tempSubObj.get("IncludeFirstFourHours"));
                        }
                        if (tempSubObj.containsKey("PageSize")) {
                            String configPageSize = (String) tempSubObj.get("PageSize");
                            // Only the three listed names change the page size. Any other text
                            // leaves both pageSizePDF and strPageSizePDF at their previous values.
                            switch(configPageSize) {
                                case "A4":
                                    pageSizePDF = PDRectangle.A4;
                                    strPageSizePDF = "A4";
                                    break;
                                case "LEGAL":
                                    pageSizePDF = PDRectangle.LEGAL;
                                    strPageSizePDF = "LEGAL";
                                    break;
                                case "LETTER":
                                    pageSizePDF = PDRectangle.LETTER;
                                    strPageSizePDF = "LETTER";
                                    break;
                            }
                        }
                        if (tempSubObj.containsKey("AutoGenPDF")) {
                            autoGeneratePDF = (Boolean) tempSubObj.get("AutoGenPDF");
                        }
                        if (tempSubObj.containsKey("DownloadNag")) {
                            configNagDownload = (Boolean) tempSubObj.get("DownloadNag");
                        }
                        if (tempSubObj.containsKey("LegacyUI")) {
                            usingLegacyUI = (Boolean) tempSubObj.get("LegacyUI");
                        }
                        if (tempSubObj.containsKey("ArchiveImportedFiles")) {
                            archiveImportedFiles = (Boolean) tempSubObj.get("ArchiveImportedFiles");
                        }
                        if (tempSubObj.containsKey("AllowDataRangeSetting")) {
                            allowDataRangeSetting = (Boolean) tempSubObj.get("AllowDataRangeSetting");
                        }
                        if (tempSubObj.containsKey("JavaLookAndFeel")) {
                            strJavaLookAndFeel = (String) tempSubObj.get("JavaLookAndFeel");
                        }
                        if (tempSubObj.containsKey("FlatLafTheme")) {
                            strFlatLafTheme = (String) tempSubObj.get("FlatLafTheme");
                        }
                        if (tempSubObj.containsKey("ForceMainMenuUI")) {
                            forceMainMenuUI = (Boolean) tempSubObj.get("ForceMainMenuUI");
                        }
                        // ForceMainMenuUI overrides the legacy UI setting
                        if (forceMainMenuUI) {
                            usingLegacyUI = false;
                        }
                        if (tempSubObj.containsKey("COMPort")) {
                            strUserComPort = (String) tempSubObj.get("COMPort");
                        }
                        if (tempSubObj.containsKey("AutoResetTM")) {
                            autoResetTM = (Boolean) tempSubObj.get("AutoResetTM");
                        }
                        if (tempSubObj.containsKey("DateFormatIndex")) {
                            // Stored without a range check. SetDateFormats will throw if the index
                            // is beyond the loaded date format list.
                            Long longformat = (Long) tempSubObj.get("DateFormatIndex");
                            intDateFormatIndex = longformat.intValue();
                        }
                        if (tempSubObj.containsKey("Use24HourTime")) {
                            use24HourTime = (Boolean) tempSubObj.get("Use24HourTime");
                        }
                    }
                }
                // Check for Deployment
                if (tempObj.containsKey("Deployment")) {
                    JSONArray jsonArrSubObj = (JSONArray) JSONValue.parseWithException(tempObj.get("Deployment").toString());
                    Iterator<JSONObject> jsonArrSubIter = jsonArrSubObj.iterator();
                    while (jsonArrSubIter.hasNext()) {
                        JSONObject tempSubObj = jsonArrSubIter.next();
                        if (tempSubObj.containsKey("Protocol")) {
                            strProtocol = (String) tempSubObj.get("Protocol");
                        }
                        if (tempSubObj.containsKey("Tampering")) {
                            strTampering = (String) tempSubObj.get("Tampering");
                        }
                        if (tempSubObj.containsKey("Weather")) {
                            strWeather = (String) tempSubObj.get("Weather");
                        }
                        if (tempSubObj.containsKey("Mitigation")) {
                            strMitigation = (String) tempSubObj.get("Mitigation");
                        }
                        if (tempSubObj.containsKey("Comment")) {
                            strComment = (String) tempSubObj.get("Comment");
                        }
                    }
                }
                // Check for Report
                if (tempObj.containsKey("Report")) {
                    JSONArray jsonArrSubObj = (JSONArray) JSONValue.parseWithException(tempObj.get("Report").toString());
                    Iterator<JSONObject> jsonArrSubIter = jsonArrSubObj.iterator();
                    while (jsonArrSubIter.hasNext()) {
                        JSONObject tempSubObj = jsonArrSubIter.next();
                        if (tempSubObj.containsKey("DeployedBy")) {
                            strDeployedBy = (String) tempSubObj.get("DeployedBy");
                        }
                        if (tempSubObj.containsKey("RetrievedBy")) {
                            strRetrievedBy = (String) tempSubObj.get("RetrievedBy");
                        }
                        if (tempSubObj.containsKey("AnalyzedBy")) {
                            strAnalyzedBy = (String) tempSubObj.get("AnalyzedBy");
                        }
                        if (tempSubObj.containsKey("ReportText")) {
                            strReportText = (String) tempSubObj.get("ReportText");
                        }
                    }
                }
            } // END GET VALUES
        }
        catch(IOException ioEX) {
            Logging.main("Unhandled IOException in parseConfigJSON()!");
        }
        catch(ParseException pe) {
            Logging.main("Parse exception when parsing config.json!");
            pe.printStackTrace();
        }
        catch(ClassCastException ccEx) {
            Logging.main("ClassCastException in parseConfigJSON(). Recommended to regenerate config files and try again.");
            ccEx.printStackTrace();
        }
    }

    // Reads the values from chart.json into the static chart fields
    public static void parseChartJSON() {
        // Loads chart.json into the chart fields. A missing file is logged and the defaults stay.
        // Every value is converted with toString and then parsed, so numbers stored either as JSON
        // strings or as JSON numbers are accepted.
        try {
            File chartResource = new File(InitDirs.configDir + File.separator + "chart.json");
            if (!chartResource.exists()) {
                Logging.main("Chart.json could not be found. Using default values for all charts.");
                return;
            }
            // Parse from the file
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(chartResource.getAbsolutePath())))) {
                String currentLine;

                StringBuilder sb = new StringBuilder();
                // Read the whole file into a single string
                while ((currentLine = br.readLine()) != null) {
                    sb.append(currentLine);
                }
                String strChart = sb.toString();
                // The file must be a single object with a "Chart" array. A missing key makes the
                // cast yield null, and the loop then throws. Any exception in this method ends up
                // in the outer catch, and fields set before it keep their new values.
                JSONObject objChartShell = (JSONObject)JSONValue.parseWithException(strChart);
                for (Object simpleObj : (JSONArray) objChartShell.get("Chart")) {
                    JSONObject objChart = (JSONObject) simpleObj;
                    if (objChart.containsKey("ChartRangeRadon")) {
                        strChartRangeRadon = objChart.get("ChartRangeRadon").toString();
                    }
                    if (objChart.containsKey("ChartRangeHumidity")) {
                        strChartRangeHumidity = objChart.get("ChartRangeHumidity").toString();
                    }
                    if (objChart.containsKey("ChartRangeTemperatureUS")) {
                        strChartRangeTemperatureUS = objChart.get("ChartRangeTemperatureUS").toString();
                    }
                    if (objChart.containsKey("ChartRangeTemperatureSI")) {
                        strChartRangeTemperatureSI = objChart.get("ChartRangeTemperatureSI").toString();
                    }
                    if (objChart.containsKey("ChartRangePressureUS")) {
                        strChartRangePressureUS = objChart.get("ChartRangePressureUS").toString();
                    }
                    if (objChart.containsKey("ChartRangePressureSI")) {
                        strChartRangePressureSI = objChart.get("ChartRangePressureSI").toString();
                    }
                    if (objChart.containsKey("ChartRangeTilts")) {
                        strChartRangeTilts = objChart.get("ChartRangeTilts").toString();
                    }
                    if (objChart.containsKey("ChartTickUnitRadon")) {
                        strChartTickUnitRadon = objChart.get("ChartTickUnitRadon").toString();
                    }
                    if (objChart.containsKey("ChartTickUnitHumidity")) {
                        strChartTickUnitHumidity = objChart.get("ChartTickUnitHumidity").toString();
                    }
                    if (objChart.containsKey("ChartTickUnitTemperatureUS")) {
                        strChartTickUnitTemperatureUS = objChart.get("ChartTickUnitTemperatureUS").toString();
                    }
                    if (objChart.containsKey("ChartTickUnitTemperatureSI")) {
                        strChartTickUnitTemperatureSI = objChart.get("ChartTickUnitTemperatureSI").toString();
                    }
                    if (objChart.containsKey("ChartTickUnitPressureUS")) {
                        strChartTickUnitPressureUS = objChart.get("ChartTickUnitPressureUS").toString();
                    }
                    if (objChart.containsKey("ChartTickUnitPressureSI")) {
                        strChartTickUnitPressureSI = objChart.get("ChartTickUnitPressureSI").toString();
                    }
                    if (objChart.containsKey("ChartTickUnitTilts")) {
                        strChartTickUnitTilts = objChart.get("ChartTickUnitTilts").toString();
                    }
                    if (objChart.containsKey("ChartFractionDigitsRadonUS")) {
                        strChartFractionDigitsRadonUS = objChart.get("ChartFractionDigitsRadonUS").toString();
                    }
                    if (objChart.containsKey("ChartFractionDigitsRadonSI")) {
                        strChartFractionDigitsRadonSI = objChart.get("ChartFractionDigitsRadonSI").toString();
                    }
                    if (objChart.containsKey("ChartFractionDigitsTemperatureUS")) {
                        strChartFractionDigitsTemperatureUS = objChart.get("ChartFractionDigitsTemperatureUS").toString();
                    }
                    if (objChart.containsKey("ChartFractionDigitsTemperatureSI")) {
                        strChartFractionDigitsTemperatureSI = objChart.get("ChartFractionDigitsTemperatureSI").toString();
                    }
                    if (objChart.containsKey("ChartFractionDigitsPressureUS")) {
                        strChartFractionDigitsPressureUS = objChart.get("ChartFractionDigitsPressureUS").toString();
                    }
                    if (objChart.containsKey("ChartFractionDigitsPressureSI")) {
                        strChartFractionDigitsPressureSI = objChart.get("ChartFractionDigitsPressureSI").toString();
                    }
                    if (objChart.containsKey("ChartFractionDigitsHumidity")) {
                        strChartFractionDigitsHumidity = objChart.get("ChartFractionDigitsHumidity").toString();
                    }
                    if (objChart.containsKey("ChartFractionDigitsTilts")) {
                        strChartFractionDigitsTilts = objChart.get("ChartFractionDigitsTilts").toString();
                    }
                    if (objChart.containsKey("ChartStrokeRadonAvg")) {
                        fltChartStrokeRadonAvg = Float.parseFloat(objChart.get("ChartStrokeRadonAvg").toString());
                    }
                    if (objChart.containsKey("ChartStrokeRadon1")) {
                        fltChartStrokeRadon1 = Float.parseFloat(objChart.get("ChartStrokeRadon1").toString());
                    }
                    if (objChart.containsKey("ChartStrokeRadon2")) {
                        fltChartStrokeRadon2 = Float.parseFloat(objChart.get("ChartStrokeRadon2").toString());
                    }
                    if (objChart.containsKey("ChartStrokeHumidity")) {
                        fltChartStrokeHumidity = Float.parseFloat(objChart.get("ChartStrokeHumidity").toString());
                    }
                    if (objChart.containsKey("ChartStrokeTemperature")) {
                        fltChartStrokeTemperature = Float.parseFloat(objChart.get("ChartStrokeTemperature").toString());
                    }
                    if (objChart.containsKey("ChartStrokePressure")) {
                        fltChartStrokePressure = Float.parseFloat(objChart.get("ChartStrokePressure").toString());
                    }
                    if (objChart.containsKey("ChartStrokeTilts")) {
                        fltChartStrokeTilts = Float.parseFloat(objChart.get("ChartStrokeTilts").toString());
                    }
                    if (objChart.containsKey("ChartColorRadonAvg")) {
                        strChartColorRadonAvg = objChart.get("ChartColorRadonAvg").toString();
                    }
                    if (objChart.containsKey("ChartColorRadon1")) {
                        strChartColorRadon1 = objChart.get("ChartColorRadon1").toString();
                    }
                    if (objChart.containsKey("ChartColorRadon2")) {
                        strChartColorRadon2 = objChart.get("ChartColorRadon2").toString();
                    }
                    if (objChart.containsKey("ChartColorHumidity")) {
                        strChartColorHumidity = objChart.get("ChartColorHumidity").toString();
                    }
                    if (objChart.containsKey("ChartColorTemperature")) {
                        strChartColorTemperature = objChart.get("ChartColorTemperature").toString();
                    }
                    if (objChart.containsKey("ChartColorPressure")) {
                        strChartColorPressure = objChart.get("ChartColorPressure").toString();
                    }
                    if (objChart.containsKey("ChartColorTilts")) {
                        strChartColorTilts = objChart.get("ChartColorTilts").toString();
                    }
                    if (objChart.containsKey("ChartColorBackground")) {
                        strChartColorBackground = objChart.get("ChartColorBackground").toString();
                    }
                    if (objChart.containsKey("ChartColorXAxisLabels")) {
                        strChartColorXAxisLabels = objChart.get("ChartColorXAxisLabels").toString();
                    }
                    if (objChart.containsKey("ChartColorLegendBackground")) {
                        strChartColorLegendBackground = objChart.get("ChartColorLegendBackground").toString();
                    }
                    if (objChart.containsKey("ChartColorLegendLabels")) {
                        strChartColorLegendLabels = objChart.get("ChartColorLegendLabels").toString();
                    }
                    if (objChart.containsKey("ChartImageWidth")) {
                        // Integer.parseInt rejects decimal text, so a width written as "500.0"
                        // throws and stops the remaining keys from being read.
                        intChartImageWidth = Integer.parseInt(objChart.get("ChartImageWidth").toString());
                    }
                    if (objChart.containsKey("ChartImageHeight")) {
                        intChartImageHeight = Integer.parseInt(objChart.get("ChartImageHeight").toString());
                    }
                }
            }
        }
        catch(Exception anyEx) {
            Logging.main("Exception caught in AppUI.parseChartJSON()!");
            anyEx.printStackTrace();
        }
    }

    // Reads the values from pdf.json into the static PDF fields
    public static void parsePDFJSON() {
        // Same read pattern as parseChartJSON, applied to pdf.json and its "PDF" array. Margins
        // and font sizes must be whole-number text. Colours are copied as strings.
        try {
            File pdfResource = new File(InitDirs.configDir + File.separator + "pdf.json");
            if (!pdfResource.exists()) {
                Logging.main("PDF.json could not be found. Using default values for all PDF variables.");
                return;
            }
            // Parse from the file
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(pdfResource.getAbsolutePath())))) {
                String currentLine;

                StringBuilder sb = new StringBuilder();
                // Read the whole file into a single string
                while ((currentLine = br.readLine()) != null) {
                    sb.append(currentLine);
                }
                String strPDF = sb.toString();
                JSONObject objPDFShell = (JSONObject)JSONValue.parseWithException(strPDF);
                for (Object simpleObj : (JSONArray) objPDFShell.get("PDF")) {
                    JSONObject objPDF = (JSONObject) simpleObj;
                    if (objPDF.containsKey("PDFMarginTop")) {
                        intPDFMarginTop = Integer.parseInt(objPDF.get("PDFMarginTop").toString());
                    }
                    if (objPDF.containsKey("PDFMarginBottom")) {
                        intPDFMarginBottom = Integer.parseInt(objPDF.get("PDFMarginBottom").toString());
                    }
                    if (objPDF.containsKey("PDFMarginSide")) {
                        intPDFMarginSide = Integer.parseInt(objPDF.get("PDFMarginSide").toString());
                    }
                    if (objPDF.containsKey("PDFBannerFontSize")) {
                        intPDFBannerFontSize = Integer.parseInt(objPDF.get("PDFBannerFontSize").toString());
                    }
                    if (objPDF.containsKey("PDFFooterFontSize")) {
                        intPDFFooterFontSize = Integer.parseInt(objPDF.get("PDFFooterFontSize").toString());
                    }
                    if (objPDF.containsKey("PDFHeadingFontSize")) {
                        intPDFHeadingFontSize = Integer.parseInt(objPDF.get("PDFHeadingFontSize").toString());
                    }
                    if (objPDF.containsKey("PDFPrimaryFontSize")) {
                        intPDFPrimaryFontSize = Integer.parseInt(objPDF.get("PDFPrimaryFontSize").toString());
                    }
                    if (objPDF.containsKey("PDFPrimaryFontColor")) {
                        strPDFPrimaryFontColor = objPDF.get("PDFPrimaryFontColor").toString();
                    }
                    if (objPDF.containsKey("PDFBannerFontColor")) {
                        strPDFBannerFontColor = objPDF.get("PDFBannerFontColor").toString();
                    }
                    if (objPDF.containsKey("PDFHourlyDetailedFontColor")) {
                        strPDFHourlyDetailedFontColor = objPDF.get("PDFHourlyDetailedFontColor").toString();
                    }
                    if (objPDF.containsKey("PDFHourlyExcludedFontColor")) {
                        strPDFHourlyExcludedFontColor = objPDF.get("PDFHourlyExcludedFontColor").toString();
                    }
                    if (objPDF.containsKey("PDFHighlightColor")) {
                        strPDFHighlightColor = objPDF.get("PDFHighlightColor").toString();
                    }
                    if (objPDF.containsKey("PDFLineColor")) {
                        strPDFLineColor = objPDF.get("PDFLineColor").toString();
                    }
                    if (objPDF.containsKey("PDFBackgroundColor")) {
                        strPDFBackgroundColor = objPDF.get("PDFBackgroundColor").toString();
                    }
                }
            }
        }
        catch(Exception anyEx) {
            Logging.main("Exception caught in AppUI.parsePDFJSON()!");
            anyEx.printStackTrace();
        }
    }

    // Reads the date format strings from datefmt.json into dateFormatStrings
    public static void parseDateFmtJSON() {
        // Appends every string in datefmt.json to dateFormatStrings without clearing the list
        // first. If the file is missing, the list stays empty, and SetDateFormats would then fail.
        try {
            File fileResource = new File(InitDirs.configDir + File.separator + "datefmt.json");
            if (!fileResource.exists()) {
                Logging.main("datefmt.json could not be found. Using default values for all date format variables.");
                return;
            }
            String currentLine;
            StringBuilder sb = new StringBuilder();
            // Parse from the file
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileResource.getAbsolutePath())));
            // Read in entire DateFmt configuration
            while ((currentLine = br.readLine()) != null) {
                sb.append(currentLine);
            }
            // Done with br, so close it now
            br.close();

            // The file must hold a bare JSON array. The line breaks written by createDateFmtJSON
            // are dropped when the lines are joined, so they do not affect parsing.
            JSONArray arrDateFmtStrings = (JSONArray) JSONValue.parseWithException(sb.toString());
            for (int i=0; i<arrDateFmtStrings.size(); i++) {
                // Each element is cast to String, so a number or a nested value in the file throws
                // ClassCastException. The catch below logs it, and the entries read before it stay
                // in the list.
                dateFormatStrings.add((String) arrDateFmtStrings.get(i));
            }
        }
        catch(Exception anyEx) {
            Logging.main("Exception caught in AppUI.parseDateFmtJSON()!");
            anyEx.printStackTrace();
        }
    }

    /**
     * Sets InitDirs.boolMacOS from the os.name system property. Any name that starts with "Mac"
     * counts as macOS.
     */
    public static void findOperatingSystem() {
        String strOperatingSystem = System.getProperty("os.name");
        Logging.main("Operating System: " + strOperatingSystem);

        if (strOperatingSystem.startsWith("Mac")) {
            InitDirs.boolMacOS = true;
        }
        else {
            InitDirs.boolMacOS = false;
        }
    }

    /**
     * SI values are shown with no decimals and a Bq/m³ unit, and US values with one decimal and
     * pCi/L. For example, 4.26 in US units shows "4.3 pCi/L", and 148.6 in SI shows "149 Bq/m³".
     */
    public void DisplayAvgRadonLabel(double AvgRnC) {
        String strAvgRnC;
        if(unitType.equals("SI")) {
            // SI configuration
            strAvgRnC = new DecimalFormat("0").format(AvgRnC);
        }
        else {
            // US configuration
            strAvgRnC = new DecimalFormat("0.0").format(AvgRnC);
        }
        lblFinalAvg.setText("Average Radon: " + strAvgRnC + (unitType.equals("SI") ? " Bq/m\u00B3" : " pCi/L"));
    }

    /**
     * Closes any loaded file first, then picks the auto-load file for the current device and loads
     * it when it exists and autoLoadFile is true. On success the file controls are shown; if
     * loading throws, they are hidden.
     */
    public void checkAutoLoadFile() {
        File dataFile = null;
        // Closing first clears the previous file's labels and graph, and performs any pending
        // data-file rewrite, before a new file replaces the buffer.
        CloseFile();
        // Provide correct data filename file based on radon device
        switch(deviceType) {
            case RECON:
                dataFile = new File(ReconProtocol.filenameJSON);
                break;
            case CWLM:
                break;
            default:
                dataFile = new File(TMProtocol.filenameJSON);
                break;
        }
        // If the auto-load file exists and the user want to auto-load the file
        if (dataFile != null && dataFile.exists() && autoLoadFile) {
            try {
                // Import the data into main UI session buffer
                LoadSavedFile.main(dataFile.getAbsolutePath());
                // Make UI changes based on the imported data file
                lblLoadedFile.setVisible(true);
                lblLoadedFileName.setVisible(true);
                btnGeneratePDF.setVisible(true);
                btnMainImages.setVisible(true);
                btnGeneratePDF.setEnabled(true);
                btnCloseFile.setVisible(true);
                btnExport.setVisible(true);
                // btnTestDetails is used only when the application window is a MainMenuUI,
                // matching the field note that the button is defined there.
                if(MainMenuUI.appUI instanceof MainMenuUI) {
                    btnTestDetails.setVisible(true);
                }
            }
            catch(Exception ex) {
                Logging.main("ERROR when auto-loading the file!");
                lblLoadedFile.setVisible(false);
                lblLoadedFileName.setVisible(false);
                btnGeneratePDF.setVisible(false);
                btnMainImages.setVisible(false);
                btnGeneratePDF.setEnabled(false);
                btnCloseFile.setVisible(false);
                btnExport.setVisible(false);
                if(MainMenuUI.appUI instanceof MainMenuUI) {
                    btnTestDetails.setVisible(false);
                }
            }
        }
    }

    /**
     * Runs the connect scan on a SwingWorker background thread. It hides all device and file
     * controls, calls ScanComm.run(1), then shows the controls for the device found. RECON and
     * MTM2 also refresh the session list before the default filename.
     */
    protected class ConnectWorker extends SwingWorker<Void, Void> {
        @Override
        protected Void doInBackground() throws Exception {
            EnableAllButtons(false);
            lblReconSN.setVisible(false);
            lblFirmwareVersion.setVisible(false);
            lblDataSessions.setVisible(false);
            lblCalibrationDate.setVisible(false);
            lblCalibrationDue.setVisible(false);
            btnClearMemory.setVisible(false);
            btnClearSession.setVisible(false);
            btnAllDataDump.setVisible(false);
            btnDownloadSession.setVisible(false);
            btnClearTamperFlag.setVisible(false);
            btnOpenSavedFile.setVisible(true);
            btnOpenPDF.setVisible(true);
            btnGeneratePDF.setVisible(false);
            btnEraseReconData.setVisible(false);
            lblLoadedFile.setVisible(false);
            lblLoadedFileName.setVisible(false);
            btnMainImages.setVisible(false);
            Logging.main("Connect button pressed.");
            // The returned RDevice replaces deviceType. Every later step in this worker, including
            // getDataSessions and EnableFileNaming, branches on this value.
            deviceType = ScanComm.run(1);
            switch(deviceType) {
                case TM:
                    lblStatusNoRecon.setVisible(false);
                    btnDownloadSession.setVisible(true);
                    btnSyncTime.setVisible(true);
                    btnEraseReconData.setVisible(true);
                    btnAllDataDump.setVisible(true);
                    // If there is a count, download it and display the new filename
                    RefreshDefaultFileName();
                    break;
                case MTM:
                    lblStatusNoRecon.setVisible(false);
                    btnDownloadSession.setVisible(true);
                    btnSyncTime.setVisible(true);
                    btnEraseReconData.setVisible(true);
                    btnAllDataDump.setVisible(true);
                    RefreshDefaultFileName();
                    break;
                case RECON:
                    lblStatusNoRecon.setVisible(false);
                    // If we are showing the CM or WX buttons
                    if(boolShowCMButton) {
                        btnClearMemory.setVisible(true);
                    }
                    else {
                        btnClearMemory.setVisible(false);
                    }
                    if(boolShowWXButton) {
                        btnClearTamperFlag.setVisible(true);
                    }
                    else {
                        btnClearTamperFlag.setVisible(false);
                    }
                    btnClearSession.setVisible(false);
                    btnAllDataDump.setVisible(true);
                    btnDownloadSession.setVisible(true);
                    btnOpenSavedFile.setVisible(true);
                    btnGeneratePDF.setVisible(false);
                    btnEraseReconData.setVisible(true);
                    btnOpenPDF.setVisible(true);
                    btnDisplaySettings.setVisible(true);
                    btnSyncTime.setVisible(true);

                    // Update calibration labels (in case they were previously hidden)
                    if(stickerCalDate.contains("Not calibrated")) {
                        // Uncalibrated device gets its own label text
                        lblCalibrationDate.setText("Calibration Date: not calibrated");
                        lblCalibrationDue.setText("Calibration Due: not calibrated");
                    }
                    else {
                        lblCalibrationDate.setText("Calibration Date: " + stickerCalDate);
                        // NextCalDate needs the "MMM d, yyyy" form. The check above routes the
                        // "Not calibrated" marker away from it.
                        lblCalibrationDue.setText("Calibration Due: " + NextCalDate(stickerCalDate));
                    }
                    // If there is a count, download it and display the new filename
                    RefreshSessionList();
                    // Runs after RefreshSessionList, which selects the newest session and sets
                    // ReconProtocol.currentSession. The default filename then refers to that
                    // session.
                    RefreshDefaultFileName();
                    break;
                case MTM2:
                    lblStatusNoRecon.setVisible(false);
                    btnDownloadSession.setVisible(true);
                    btnSyncTime.setVisible(true);
                    btnEraseReconData.setVisible(true);
                    btnAllDataDump.setVisible(true);
                    RefreshSessionList();
                    RefreshDefaultFileName();
                    break;
                case CWLM:
                    HideReconConnectedComponents();
                    break;
                case NONE:
                    HideReconConnectedComponents();
                    break;
            }
            // The buttons are re-enabled for every device outcome, including NONE, so the user can
            // always try connecting again.
            EnableAllButtons(true);
            lblFinalAvg.setText("");
            return null;
        }
    }

    /**
     * Runs ScanComm.run(5) on a background thread with all buttons disabled, and stores the
     * resulting device type. The controls themselves are not refreshed here.
     */
    protected class AllDataDump extends SwingWorker<Void, Void> {
        @Override
        protected Void doInBackground() throws Exception {
            EnableAllButtons(false);
            Logging.main("AllDataDump button pressed.");
            deviceType = ScanComm.run(5);
            EnableAllButtons(true);
            return null;
        }
    }

    /**
     * Runs ScanComm.run(3), then rebuilds the session list and the default filename. This keeps
     * the combo box and filename field in step with the device's new session count.
     */
    protected class ClearCurrentSession extends SwingWorker<Void, Void> {
        @Override
        protected Void doInBackground() throws Exception {
            EnableAllButtons(false);
            Logging.main("Clear Current Session button pressed.");
            deviceType = ScanComm.run(3);
            EnableAllButtons(true);
            RefreshSessionList();
            RefreshDefaultFileName();
            return null;
        }
    }

    /**
     * Runs ScanComm.run(4), then hides the filename controls and the session selector through
     * EnableFileNaming(false).
     */
    protected class ClearReconMemory extends SwingWorker<Void, Void> {
        @Override
        protected Void doInBackground() throws Exception {
            EnableAllButtons(false);
            Logging.main("Clear Session button pressed.");
            deviceType = ScanComm.run(4);
            EnableAllButtons(true);
            EnableFileNaming(false);
            return null;
        }
    }

    /**
     * Downloads a session with ScanComm.run(6), asking for confirmation first when
     * configNagDownload is on. It then refreshes controls for the returned device type and, if
     * autoGeneratePDF is set and a download ran, starts a separate GeneratePDF worker.
     */
    protected class DownloadSession extends SwingWorker<Void, Void> {
        @Override
        protected Void doInBackground() throws Exception {
            EnableAllButtons(false);
            Logging.main("Download Session button pressed.");
            boolean downloadingSession = false;

            // If user has the nag enabled, ask first, otherwise skip this section
            if(configNagDownload) {
                // Create checkbox
                JCheckBox chkDoNotRemind = new JCheckBox("Do not show again.");

                // Create message
                String msg = "Be sure to fill out the deployment information prior\n"
                        + "to generating your report! You may update the fields\n"
                        + "at any time and generate your report again if you\n"
                        + "forget.\n\n";

                Object[] message = {
                        msg,
                        chkDoNotRemind
                };

                int proceed = JOptionPane.showConfirmDialog(null, message, "Proceed with download?", JOptionPane.YES_NO_OPTION,  JOptionPane.QUESTION_MESSAGE);
                // 0 is JOptionPane.YES_OPTION. Choosing NO or closing the dialog leaves
                // downloadingSession false, so no warning appears and no PDF is generated
                // afterwards.
                if(proceed == 0) {
                    downloadingSession = true;
                    deviceType = ScanComm.run(6);
                }
                // If checkbox was changed, update variable and config file
                configNagDownload = !chkDoNotRemind.isSelected(); // true if unchecked
                // The checkbox is read whatever the answer was. When it is ticked, a hidden
                // Config_2 window is created only to save the setting with UpdateNagSetting, and
                // is then disposed.
                if(!configNagDownload) {
                    Config_2 tempConfig = new Config_2();
                    tempConfig.setVisible(false);
                    tempConfig.UpdateNagSetting();
                    tempConfig.dispose();
                }
            }
            else {
                downloadingSession = true;
                deviceType = ScanComm.run(6);
            }

            // getDataSessions reads the session label, so this warning depends on the count left
            // by the scan and on the invalidFilename flag.
            if(getDataSessions() > 0 && downloadingSession && invalidFilename){
                JOptionPane.showMessageDialog(null, "Invalid characters detected in filename. Default filename used.");
            }
            switch(deviceType) {
                case TM:
                    EnableAllButtons(true);
                    RefreshDefaultFileName();
                    if(autoGeneratePDF && downloadingSession) {
                        // The PDF worker is started after EnableAllButtons(true). It then disables
                        // the buttons again itself until the PDF has been created.
                        GeneratePDF pdfWorker = new GeneratePDF();
                        pdfWorker.execute();
                    }
                    break;
                case MTM:
                    EnableAllButtons(true);
                    RefreshDefaultFileName();
                    if(autoGeneratePDF && downloadingSession) {
                        GeneratePDF pdfWorker = new GeneratePDF();
                        pdfWorker.execute();
                    }
                    break;
                case RECON:
                    EnableAllButtons(true);
                    RefreshSessionList();
                    RefreshDefaultFileName();
                    if(autoGeneratePDF && downloadingSession) {
                        GeneratePDF pdfWorker = new GeneratePDF();
                        pdfWorker.execute();
                    }
                    break;
                case MTM2:
                    EnableAllButtons(true);
                    RefreshSessionList();
                    RefreshDefaultFileName();
                    if(autoGeneratePDF && downloadingSession) {
                        GeneratePDF pdfWorker = new GeneratePDF();
                        pdfWorker.execute();
                    }
                    break;
                // CWLM and NONE share one branch: the device controls are hidden and the buttons
                // re-enabled, so no refresh or PDF runs for them.
                case CWLM:
                case NONE:
                    HideReconConnectedComponents();
                    EnableAllButtons(true);
                    break;
            }
            return null;
        }
    }

    /**
     * Builds the report with CreatePDF on a background thread. If openPDFWind is on, it then opens
     * InitDirs.reportsDir through the desktop. An IOException from opening the folder is ignored,
     * and the buttons are re-enabled either way.
     */
    protected class GeneratePDF extends SwingWorker<Void, Void> {
        @Override
        protected Void doInBackground() throws Exception {
            EnableAllButtons(false);
            Logging.main("Generate PDF button pressed.");
            CreatePDF generate_pdf = new CreatePDF();
            generate_pdf.main();
            // Open the reports folder automatically
            Desktop desktop = null;
            if(openPDFWind) {
                try {
                    if (Desktop.isDesktopSupported()) {
                        desktop = Desktop.getDesktop();
                        desktop.open(InitDirs.reportsDir);
                    } else {
                        Logging.main("Opening PDF folder window - unsupported desktop.");
                    }
                } catch (IOException ioe) {
                }
            }
            EnableAllButtons(true);
            return null;
        }
    }

    /**
     * Runs ScanComm.run(7). If the returned type is NONE, the device controls are hidden, because
     * the device is no longer answering.
     */
    protected class SyncReconTime extends SwingWorker<Void, Void> {
        @Override
        protected Void doInBackground() throws Exception {
            EnableAllButtons(false);
            Logging.main("SyncTime button pressed.");
            deviceType = ScanComm.run(7);
            EnableAllButtons(true);
            // If the device was just removed
            if(deviceType == RDevice.NONE) {
                HideReconConnectedComponents();
            }
            return null;
        }
    }

    /**
     * Reconnects with ScanComm.run(1) to learn the device type and firmware first. Only a RECON
     * whose parsed firmware is 1.16 or higher gets ScanComm.run(9). A firmware label that cannot
     * be read counts as 0 and skips that call.
     */
    protected class ClearTamperStatus extends SwingWorker<Void, Void> {
        @Override
        protected Void doInBackground() throws Exception {
            EnableAllButtons(false);
            Logging.main("ClearTamperFlag button pressed.");
            deviceType = ScanComm.run(1);
            // Clear the tamper flag in Recons with firmware 1.16 or newer
            if(deviceType == RDevice.RECON && MainMenuUI.convertFirmwareVersionToNumber() >= 1.16) {
                deviceType = ScanComm.run(9);
            }
            EnableAllButtons(true);
            // If the Recon was just removed
            if(deviceType != RDevice.RECON) {
                HideReconConnectedComponents();
            }
            return null;
        }
    }

    /**
     * Switches every main-window button together, so a worker can lock the interface during device
     * I/O and unlock it afterwards. btnTestDetails and btnRange are touched only when the
     * application window is a MainMenuUI.
     */
    public void EnableAllButtons(boolean boolEnableButtons) {
        btnAllDataDump.setEnabled(boolEnableButtons);
        btnClearMemory.setEnabled(boolEnableButtons);
        btnClearSession.setEnabled(boolEnableButtons);
        btnClearTamperFlag.setEnabled(boolEnableButtons);
        btnConfig.setEnabled(boolEnableButtons);
        btnConnect.setEnabled(boolEnableButtons);
        btnDownloadSession.setEnabled(boolEnableButtons);
        btnEraseReconData.setEnabled(boolEnableButtons);
        btnGeneratePDF.setEnabled(boolEnableButtons);
        btnOpenPDF.setEnabled(boolEnableButtons);
        btnOpenSavedFile.setEnabled(boolEnableButtons);
        btnSyncTime.setEnabled(boolEnableButtons);
        btnCloseFile.setEnabled(boolEnableButtons);
        btnDisplaySettings.setEnabled(boolEnableButtons);
        btnExport.setEnabled(boolEnableButtons);
        btnMainImages.setEnabled(boolEnableButtons);
        // Only in MainMenuUI case
        if (MainMenuUI.appUI instanceof MainMenuUI) {
            btnTestDetails.setEnabled(boolEnableButtons);
            btnRange.setEnabled(boolEnableButtons);
        }

        // Also apply to the FlagForm buttons if a FlagForm window exists
        Window[] windows = Window.getWindows();
        // Windows are matched by the text of their class name. FlagForm.EnableAllButtons is a
        // static call, so it runs once for each matching window with the same argument.
        for (Window window : windows) {
            if (window.getClass().toString().contains("Config.FlagForm")) {
                FlagForm.EnableAllButtons(boolEnableButtons);
            }
        }
    }

    /**
     * Returns the device panel to its no-device state. Device buttons and labels are hidden,
     * filename entry is turned off, and the no-device status label is shown. File buttons such as
     * open and generate are left as they are.
     */
    public void HideReconConnectedComponents() {
        btnEraseReconData.setVisible(false);
        btnClearSession.setVisible(false);
        btnClearMemory.setVisible(false);
        btnAllDataDump.setVisible(false);
        btnClearTamperFlag.setVisible(false);
        btnSyncTime.setVisible(false);
        btnDisplaySettings.setVisible(false);
        EnableFileNaming(false);
        lblReconSN.setVisible(false);
        lblFirmwareVersion.setVisible(false);
        lblDataSessions.setVisible(false);
        lblCalibrationDate.setVisible(false);
        lblCalibrationDue.setVisible(false);
        btnDownloadSession.setVisible(false);
        lblStatusNoRecon.setVisible(true);
        btnDisplaySettings.setVisible(false);
    }

    /**
     * Shows or hides the filename field and the address checkbox together. When enabling, it also
     * decides whether the session selector applies to the current device; when disabling, it
     * always hides the selector.
     */
    public void EnableFileNaming(boolean boolWantToEnable) {
        txtNewFileName.setEnabled(boolWantToEnable);
        txtNewFileName.setVisible(boolWantToEnable);
        chkUseStreetAddressForFilename.setEnabled(boolWantToEnable);
        chkUseStreetAddressForFilename.setVisible(boolWantToEnable);

        if(boolWantToEnable) {
            // Use cboSessionSelect for Recon and MTM2
            // Hide it for TM and MTM
            switch (deviceType) {
                case TM:
                    cboSessionSelect.setVisible(false);
                    break;
                case MTM:
                    cboSessionSelect.setVisible(false);
                    break;
                case RECON:
                    cboSessionSelect.setVisible(true);
                    break;
                case MTM2:
                    // Session selection only for MTM2 firmware 4.08 or newer
                    if (Double.parseDouble(TMProtocol.firmwareVersion) < 4.08) {
                        // TMProtocol.firmwareVersion must be numeric text. For example, "4.07"
                        // hides the selector and "4.08" shows it. Text that is not numeric throws
                        // NumberFormatException to the caller, and RefreshDefaultFileName logs it.
                        cboSessionSelect.setVisible(false);
                    }
                    else {
                        cboSessionSelect.setVisible(true);
                    }
                    break;
                default:
                    cboSessionSelect.setVisible(false);
                    break;
            }
        }
        // Any time we disable it, hide cboSessionSelect
        else {
            // boolWantToEnable is false in this branch, so the call hides the selector.
            cboSessionSelect.setVisible(boolWantToEnable);
        }
    }

    /**
     * When the device reports at least one session, this enables filename entry, asks
     * ScanComm.run(11) for the default name, and puts it in the text field. Otherwise it hides the
     * naming controls. Exceptions are logged with their full stack trace instead of reaching the
     * worker.
     */
    protected void RefreshDefaultFileName() {
        try {
            if(getDataSessions() > 0) {
                // and if there's a session selected -- it will be 0 by default in a scenario with just one session
                if (ReconProtocol.currentSession < 0) {
                    // A negative index, which RefreshSessionList can leave when it lists no
                    // sessions, is raised to 0. The filename request then always refers to a real
                    // first session.
                    ReconProtocol.currentSession = 0;
                }
                // In TMProtocol case, also start at zero index
                if (TMProtocol.currentSession < 0) {
                    TMProtocol.currentSession = 0;
                }
                // Filename entry is enabled before the device call, so the field and the selector
                // are visible even if the name lookup fails.
                EnableFileNaming(true);
                deviceType = ScanComm.run(11);
                switch(deviceType) {
                    case RECON:
                        // Only RECON takes its name from ReconProtocol. MTM2 and every other
                        // device read TMProtocol.defaultFilename.
                        txtNewFileName.setText(ReconProtocol.defaultFilename);
                        break;
                    case MTM2:
                        txtNewFileName.setText(TMProtocol.defaultFilename);
                        break;
                    default:
                        txtNewFileName.setText(TMProtocol.defaultFilename);
                        break;
                }
                txtNewFileName.requestFocus(); // Set the focus to the filename bar
                txtNewFileName.selectAll(); // Highlight the entire filename so it just needs to be replaced if user chooses
            }
            else {
                EnableFileNaming(false);
            }
        }
        catch(Exception anyEx) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            anyEx.printStackTrace(pw);
            Logging.main(sw.toString());
        }
    }

    /**
     * Clears the stored session strings and the combo box first, so sessions from an earlier
     * device never remain. It refills both only when getDataSessions reports at least one session.
     */
    protected void RefreshSessionList() {
        sessionStrings.clear();
        cboSessionSelect.removeAllItems();

        // Only refresh the list if there's a session recorded in the device
        if(getDataSessions() < 1) {
            return;
        }

        try {
            // This populates the sessionStrings LinkedList
            deviceType = ScanComm.run(12);
            // Each session string is logged and added in list order, so combo box index k matches
            // sessionStrings index k.
            for(int k=0; k<sessionStrings.size(); k++) {
                Logging.main("Session detected: " + sessionStrings.get(k));
                cboSessionSelect.addItem(sessionStrings.get(k));
            }
            // After refresh, default to selecting the newest session (with the highest index)
            cboSessionSelect.setSelectedIndex(cboSessionSelect.getItemCount() - 1);
            // Selecting index count - 1 picks the last item, the newest session. With three
            // sessions this is index 2. If the list is empty, the index is -1, and
            // ReconProtocol.currentSession becomes -1 until RefreshDefaultFileName raises it to 0.
            ReconProtocol.currentSession = cboSessionSelect.getSelectedIndex();
        }
        catch(Exception anyEx) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            anyEx.printStackTrace(pw);
            Logging.main(sw.toString());
        }
    }

    /**
     * Builds the start or end string from its date and time parts. Any value other than "start" or
     * "end" changes nothing.
     */
    public static void SetStartEndDateStrings(String startOrEnd, String month, String day, String year, String hour, String minute) {
        switch(startOrEnd) {
            case "start":
                startDateTime = month + "," + day + "," + year + "," + hour + "," + minute;
                break;
            case "end":
                endDateTime = month + "," + day + "," + year + "," + hour + "," + minute;
                break;
        }
    }

    /**
     * Parses both stored strings, shows them with niceDateFormat, and shows the whole hours
     * between them. Any exception is swallowed, including one caused by either string still being
     * null. In that case the labels and the panel stay as they were.
     */
    public static void RefreshStartEndDateLabels() {
        try {
            // With the yy pattern, a two-digit year is placed in a window around the current date,
            // while a longer year is taken as written.
            SimpleDateFormat originalFormat = new SimpleDateFormat("MM,dd,yy,HH,mm");

            Date startDate = originalFormat.parse(startDateTime);
            Date endDate = originalFormat.parse(endDateTime);

            lblStartDateTimeDynamic.setText(niceDateFormat.format(startDate));
            lblEndDateTimeDynamic.setText(niceDateFormat.format(endDate));
            // The millisecond difference is divided by 3,600,000 with integer division.
            // 172,800,000 ms gives 48, and 90 minutes gives 1, because the remainder is dropped.
            lblTotalHoursDynamic.setText(Long.toString((endDate.getTime() - startDate.getTime()) / (60 * 60 * 1000)));

            // Display Range button only if data range setting is enabled in the configuration
            if(allowDataRangeSetting) {
                btnRange.setEnabled(true);
                btnRange.setVisible(true);
            }
            else {
                btnRange.setEnabled(false);
                btnRange.setVisible(false);
            }
            // The panel is shown only after both dates have parsed and the labels are set, so a
            // parse failure never shows a half-filled panel.
            pnlStartEndDate.setVisible(true);
        }
        catch(Exception e) { }
    }

    /**
     * Does nothing unless a file is loaded. It clears the loaded-file state and controls, resets
     * the graph panel or the legacy graph windows, and writes any pending rewrite of the data
     * file.
     */
    protected void CloseFile() {
        if(isFileLoaded) {
            // The file name is read from the label before the label is cleared, because both the
            // log line and the rewrite path need it afterwards.
            String fileName = lblLoadedFileName.getText();
            Logging.main("Closing " + fileName + ".");
            isFileLoaded = false;
            lblFinalAvg.setText("");
            lblLoadedFileName.setText("");
            lblLoadedFile.setVisible(false);
            btnMainImages.setVisible(false);
            btnCloseFile.setVisible(false);
            btnGeneratePDF.setVisible(false);
            btnExport.setVisible(false);
            // Also reset data range labels only in MainMenuUI case
            if (this instanceof MainMenuUI) {
                btnTestDetails.setVisible(false);
                lblStartDateTimeDynamic.setText("");
                lblEndDateTimeDynamic.setText("");
                lblTotalHoursDynamic.setText("");
                pnlStartEndDate.setVisible(false);
                // And reset the graph
                pnlGraph.removeAll();
                // revalidate and repaint after removeAll make the emptied panel redraw at once,
                // instead of showing the old graph until the next layout pass.
                pnlGraph.revalidate();
                pnlGraph.repaint();
            }
            else if (this instanceof LegacyUI) {
                // Otherwise, close the graph windows
                LegacyUI.CloseGraphWindows();
            }
            // Rewrite the data file if it was flagged for rewriting
            if(rewriteDataFile) {
                Logging.main("Rewriting data file " + fileName + ".");
                // Rewrites the file in InitDirs.dataDir from the trimmed session in
                // LoadSavedFile.fileBuffer, under the same name. The flag is cleared afterwards,
                // so a later close does not rewrite again.
                CreateJSONData.main(DataExporter.GetTrimmedDataSession(LoadSavedFile.fileBuffer), InitDirs.dataDir + File.separator + fileName, false, true);
                rewriteDataFile = false;
            }
        }
    }

    /**
     * Opens a save dialog with four export filters and a suggested name built from fileName. The
     * chosen filter decides the export method. CSV is allowed for any loaded data, while the other
     * three formats are allowed only when LoadSavedFile.dataType is RECON.
     */
    protected void ShowExportDialog(String fileName) {
        // Pull up a JFileChooser dialog
        JFileChooser exportDataFileChooser = new JFileChooser();
        exportDataFileChooser.setDialogTitle("Export Data Session");
        exportDataFileChooser.setCurrentDirectory(InitDirs.dataDir);
        // Turning off the accept-all filter means one of the four extension filters is always
        // selected. The description checks below rely on that.
        exportDataFileChooser.setAcceptAllFileFilterUsed(false);
        // Create filters of accepted file extension
        FileNameExtensionFilter csvFilter = new FileNameExtensionFilter("Comma Separated Values (.csv)", "csv");
        FileNameExtensionFilter xlsFilter = new FileNameExtensionFilter("MS Excel raw data (.xls)", "xls");
        FileNameExtensionFilter rrmFilter = new FileNameExtensionFilter("Radon Report Manager txt (.txt)", "txt");
        FileNameExtensionFilter xlsxRepFilter = new FileNameExtensionFilter("MS Excel Report (.xlsx)", "xlsx");
        // Set filter options - default to xls
        exportDataFileChooser.setFileFilter(xlsFilter);
        // The xls filter is set first, so it is the initial choice, and the suggested name starts
        // with the .xls extension.
        exportDataFileChooser.addChoosableFileFilter(xlsxRepFilter);
        exportDataFileChooser.addChoosableFileFilter(csvFilter);
        exportDataFileChooser.addChoosableFileFilter(rrmFilter);
        // Set default filename
        exportDataFileChooser.setSelectedFile(new File(fileName + ".xls"));
        // Set the list to automatically update with file extension choice
        exportDataFileChooser.addPropertyChangeListener("fileFilterChanged", new PropertyChangeListener() {
            // When the user switches filters, the suggested name's extension is replaced to match.
            // Each filter is matched by a substring of its description, so changing a
            // description's wording breaks that match.
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Match the file extension to the newly selected filter
                if (exportDataFileChooser.getFileFilter().getDescription().contains("csv")) {
                    exportDataFileChooser.setSelectedFile(new File(fileName + ".csv"));
                }
                else if(exportDataFileChooser.getFileFilter().getDescription().contains("raw")) {
                    exportDataFileChooser.setSelectedFile(new File(fileName + ".xls"));
                }
                else if(exportDataFileChooser.getFileFilter().getDescription().contains("Report Manager")) {
                    exportDataFileChooser.setSelectedFile(new File(fileName + ".txt"));
                }
                else if(exportDataFileChooser.getFileFilter().getDescription().contains("Excel Report")) {
                    exportDataFileChooser.setSelectedFile(new File(fileName + ".xlsx"));
                }
            }
        });

        File finalFile = null;
        // showSaveDialog blocks until the user closes the dialog. Only APPROVE_OPTION leads to an
        // export; cancelling returns without a log entry.
        int selection = exportDataFileChooser.showSaveDialog(this);
        // Begin data export if user chose a valid location
        if (selection == JFileChooser.APPROVE_OPTION) {
            try {
                // In each branch, the extension is added if the typed name lacks it, and
                // ShowFileExistsOptionPane is asked before any write. Declining or closing the
                // overwrite prompt logs a cancel and returns before the success log.
                if (exportDataFileChooser.getFileFilter().getDescription().contains("csv")) {
                    // If the .csv file extension is not present, add it,
                    // BUT be sure to check if such file already exists!
                    if (!exportDataFileChooser.getSelectedFile().getName().endsWith(".csv")) {
                        // For example, a typed name "site" becomes "site.csv" in the same folder,
                        // and the overwrite check is made against that final path.
                        finalFile = new File(exportDataFileChooser.getSelectedFile().getAbsolutePath() + ".csv");
                        // Show an existence popup first to ask if they want to overwrite the existing file
                        if (ShowFileExistsOptionPane(finalFile.getAbsolutePath())) {
                            DataExporter.ExportCSV(finalFile);
                        } else {
                            Logging.main("Export .csv cancelled.");
                            return;
                        }
                    }
                    // Otherwise, a csv extension is already present, so we can auto export,
                    // but we still need to see if the file is already present
                    else {
                        finalFile = new File(exportDataFileChooser.getSelectedFile().getAbsolutePath());
                        if (ShowFileExistsOptionPane(finalFile.getAbsolutePath())) {
                            DataExporter.ExportCSV(finalFile);
                        } else {
                            Logging.main("Export .csv cancelled.");
                            return;
                        }
                    }
                    // If file was exported, log the event
                    Logging.main("Exported to csv file: " + finalFile.getAbsolutePath());
                } // End .csv export
                else if (exportDataFileChooser.getFileFilter().getDescription().contains("raw")) {
                    // If the data is not loaded from a Recon device, don't even bother!
                    if(LoadSavedFile.dataType != LoadSavedFile.DataType.RECON) {
                        // Non-RECON data ends the export here, before any file is created. The CSV
                        // branch above has no such check.
                        Logging.main("XLS export is currently only available for Recon data.");
                        Logging.main("Export to CSV and open in a spreadsheet program instead.");
                        return;
                    }
                    // If the .xls file extension is not present, add it!
                    if (!exportDataFileChooser.getSelectedFile().getName().endsWith(".xls")) {
                        finalFile = new File(exportDataFileChooser.getSelectedFile().getAbsolutePath() + ".xls");
                        // Show an existence popup first to ask if they want to overwrite the existing file
                        if (ShowFileExistsOptionPane(finalFile.getAbsolutePath())) {
                            DataExporter.ExportXLS(finalFile);
                        } else {
                            Logging.main("Export .xls cancelled.");
                            return;
                        }
                    }
                    // Otherwise, a xls extension is already present, so we can auto export
                    else {
                        finalFile = new File(exportDataFileChooser.getSelectedFile().getAbsolutePath());
                        if (ShowFileExistsOptionPane(finalFile.getAbsolutePath())) {
                            DataExporter.ExportXLS(finalFile);
                        } else {
                            Logging.main("Export .xls cancelled.");
                            return;
                        }
                    }
                    // If file was exported, log the event
                    Logging.main("Exported to xls file: " + finalFile.getAbsolutePath());
                }
                else if (exportDataFileChooser.getFileFilter().getDescription().contains("Report Manager")) {
                    // If the data is not loaded from a Recon device, don't even bother!
                    if(LoadSavedFile.dataType != LoadSavedFile.DataType.RECON) {
                        Logging.main("RRM export is currently only available for Recon data.");
                        return;
                    }
                    // If the .txt file extension is not present, add it!
                    if (!exportDataFileChooser.getSelectedFile().getName().endsWith(".txt")) {
                        finalFile = new File(exportDataFileChooser.getSelectedFile().getAbsolutePath() + ".txt");
                        // Show an existence popup first to ask if they want to overwrite the existing file
                        if (ShowFileExistsOptionPane(finalFile.getAbsolutePath())) {
                            DataExporter.ExportRRMText(finalFile);
                        } else {
                            Logging.main("Export RRM .txt cancelled.");
                            return;
                        }
                    }
                    // Otherwise, a txt extension is already present, so we can auto export
                    else {
                        finalFile = new File(exportDataFileChooser.getSelectedFile().getAbsolutePath());
                        if (ShowFileExistsOptionPane(finalFile.getAbsolutePath())) {
                            DataExporter.ExportRRMText(finalFile);
                        } else {
                            Logging.main("Export RRM .txt cancelled.");
                            return;
                        }
                    }
                    // If file was exported, log the event
                    Logging.main("Exported to txt file: " + finalFile.getAbsolutePath());
                }
                else if (exportDataFileChooser.getFileFilter().getDescription().contains("Excel Report")) {
                    // If the data is not loaded from a Recon device, don't even bother!
                    if (LoadSavedFile.dataType != LoadSavedFile.DataType.RECON) {
                        Logging.main("This export format is only available for Recon data.");
                        return;
                    }
                    // If the .xlsx file extension is not present, add it!
                    if (!exportDataFileChooser.getSelectedFile().getName().endsWith(".xlsx")) {
                        finalFile = new File(exportDataFileChooser.getSelectedFile().getAbsolutePath() + ".xlsx");
                        // Show an existence popup first to ask if they want to overwrite the existing file
                        if (ShowFileExistsOptionPane(finalFile.getAbsolutePath())) {
                            DataExporter.ExportXLSXReport(finalFile);
                        } else {
                            Logging.main("Export Excel Report xlsx cancelled.");
                            return;
                        }
                    }
                    // Otherwise, a xlsx extension is already present, so we can auto export
                    else {
                        finalFile = new File(exportDataFileChooser.getSelectedFile().getAbsolutePath());
                        if (ShowFileExistsOptionPane(finalFile.getAbsolutePath())) {
                            DataExporter.ExportXLSXReport(finalFile);
                        } else {
                            Logging.main("Export Excel Report xlsx cancelled.");
                            return;
                        }
                    }
                    // If file was exported, log the event
                    Logging.main("Exported to xlsx file: " + finalFile.getAbsolutePath());
                }
            }
            catch(BiffException bEx) {
                // Each exception type is logged with its own message, and the method returns
                // normally. A partially written file may therefore remain on disk.
                Logging.main("ERROR: BiffException when attempting to export to xls!");
                return;
            }
            catch(InterruptedException iEx) {
                Logging.main("ERROR: InterruptedException when attempting to export file!");
            }
            catch(WriteException wEx) {
                Logging.main("ERROR: WriteException when attempting to export to xls!");
            }
            catch(IOException ioEx) {
                Logging.main("ERROR: IOException when attempting to export file!");
            }
        }
    }

    /**
     * Returns true when the path does not exist, or when the user answers YES to overwriting it.
     * NO, or closing the dialog, returns false, so the caller skips the export.
     */
    public boolean ShowFileExistsOptionPane(String fileName) {
        File theFile = new File(fileName);
        if(theFile.exists()) {
            int result = JOptionPane.showConfirmDialog(this, theFile.getName() + " exists.\nOverwrite?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            // Only an explicit YES allows overwriting
            if (result == JOptionPane.YES_OPTION) {
                return true;
            }
            else if (result == JOptionPane.NO_OPTION) {
                return false;
            }
            else { // Closing the dialog also aborts the export
                return false;
            }
        }
        else {
            // If the file doesn't exist, return true so the file can be exported
            return true;
        }
    }

    /**
     * Creates fresh component objects only. Every static component reference, such as
     * btnGeneratePDF or lblDataSessions, is replaced by this instance's object, so static methods
     * act on the window built most recently.
     */
    public AppUI() {
        lblSystemConsole = new JLabel();
        btnConnect = new JButton();
        lblVersion = new JLabel();
        limiterLabel = new JLabel();
        lblFinalAvg = new JLabel();
        pnlMainDeployment = new JPanel();
        lblCustomerInfo = new JLabel();
        scrollPaneCustomerInfo = new JScrollPane();
        txtCustomerInfo = new JTextArea();
        lblTestSiteInfo = new JLabel();
        scrollPaneTestSiteInfo = new JScrollPane();
        txtTestSiteInfo = new JTextArea();
        lblLocation = new JLabel();
        lblMainWeather = new JLabel();
        lblMainProtocol = new JLabel();
        lblMainMitigation = new JLabel();
        lblMainTampering = new JLabel();
        lblMainComment = new JLabel();
        txtLocation = new JTextField();
        txtMainTampering = new JTextField();
        txtMainProtocol = new JTextField();
        txtMainWeather = new JTextField();
        txtMainMitigation = new JTextField();
        lblMainDeployedBy = new JLabel();
        txtMainDeployedBy = new JTextField();
        lblMainRetrievedBy = new JLabel();
        txtMainRetrievedBy = new JTextField();
        lblMainAnalyzedBy = new JLabel();
        txtMainAnalyzedBy = new JTextField();
        txtMainComment = new JTextField();
        pnlStartEndDate = new JPanel();
        lblStartDate = new JLabel();
        lblEndDateTime = new JLabel();
        lblTotalHours = new JLabel();
        btnRange = new JButton();
        lblStartDateTimeDynamic = new JLabel();
        lblEndDateTimeDynamic = new JLabel();
        lblTotalHoursDynamic = new JLabel();
        btnMainImages = new JButton();
        pnlFileMgmt = new JPanel();
        btnOpenSavedFile = new JButton();
        btnOpenPDF = new JButton();
        btnGeneratePDF = new JButton();
        btnCloseFile = new JButton();
        pnlReconStatus = new JPanel();
        cboSessionSelect = new JComboBox<>();
        txtNewFileName = new JTextField();
        chkUseStreetAddressForFilename = new JCheckBox();
        lblFirmwareVersion = new JLabel();
        lblReconSN = new JLabel();
        lblCalibrationDate = new JLabel();
        lblDataSessions = new JLabel();
        lblCalibrationDue = new JLabel();
        btnDownloadSession = new JButton();
        lblStatusNoRecon = new JLabel();
        pnlGraph = new JPanel();
        lblLoadedFile = new JLabel();
        lblLoadedFileName = new JLabel();
        pnlReconButtons = new JPanel();
        btnEraseReconData = new JButton();
        btnClearSession = new JButton();
        btnClearMemory = new JButton();
        btnAllDataDump = new JButton();
        btnClearTamperFlag = new JButton();
        btnSyncTime = new JButton();
        btnDisplaySettings = new JButton();
        pnlAppControl = new JPanel();
        btnConfig = new JButton();
        btnCloseProgram = new JButton();
        pnlDisplayHelp = new JPanel();
        pnlApplicationLog = new JPanel();
        scrollPaneLog = new JScrollPane();
        txtLogScroll = new JTextArea();
    }

    // Variables declaration
    protected JButton btnAllDataDump;
    protected JButton btnClearMemory;
    protected JButton btnClearSession;
    protected JButton btnClearTamperFlag;
    /**
     * Static, so one shared reference serves CloseFile and checkAutoLoadFile, whichever window is
     * active.
     */
    protected static JButton btnCloseFile;
    protected JButton btnCloseProgram;
    public static JButton btnConfig;
    protected JButton btnConnect;
    protected JButton btnDisplaySettings;
    protected JButton btnDownloadSession;
    protected static JButton btnRange;
    protected JButton btnEraseReconData;
    /**
     * Not created in the AppUI constructor, so it stays null unless a subclass assigns it.
     */
    protected JButton btnExport; // defined in LegacyUI or MainMenuUI
    protected JButton btnTestDetails; // defined in MainMenuUI
    public static JButton btnGeneratePDF;
    public static JButton btnMainImages;
    protected JButton btnOpenPDF;
    protected JButton btnOpenSavedFile;
    protected JButton btnSyncTime;
    /**
     * Static and shared. RefreshSessionList fills it, and its selected index is copied into
     * ReconProtocol.currentSession.
     */
    public static JComboBox<String> cboSessionSelect;
    public JCheckBox chkUseStreetAddressForFilename;
    protected JScrollPane scrollPaneTestSiteInfo;
    protected JScrollPane scrollPaneCustomerInfo;
    protected static JLabel lblCalibrationDate;
    protected static JLabel lblCalibrationDue;
    /**
     * Its text carries the session count that getDataSessions parses, so it must keep the "Data
     * Sessions: " prefix for RECON and MTM2.
     */
    public static JLabel lblDataSessions;
    protected JLabel lblEndDateTime;
    protected static JLabel lblEndDateTimeDynamic;
    public static JLabel lblFinalAvg;
    /**
     * Static, because convertFirmwareVersionToNumber is static and reads the version back from
     * this label's text.
     */
    public static JLabel lblFirmwareVersion;
    public static JLabel lblLoadedFile;
    public static JLabel lblLoadedFileName;
    protected JLabel lblLocation;
    protected JLabel lblMainAnalyzedBy;
    protected JLabel lblMainComment;
    protected JLabel lblMainDeployedBy;
    protected JLabel lblMainMitigation;
    protected JLabel lblMainProtocol;
    protected JLabel lblMainRetrievedBy;
    protected JLabel lblMainTampering;
    protected JLabel lblMainWeather;
    /**
     * Created by its field initializer, which runs before the constructor body, unlike the
     * components assigned in the constructor.
     */
    protected JLabel lblRadonScoutQuickCal = new JLabel();
    public static JLabel lblReconSN;
    protected JLabel lblStartDate;
    protected static JLabel lblStartDateTimeDynamic;
    protected JLabel lblStatusNoRecon;
    public static JLabel lblSystemConsole;
    protected JLabel lblTestSiteInfo;
    protected JLabel lblCustomerInfo;
    protected JLabel lblTotalHours;
    protected static JLabel lblTotalHoursDynamic;
    public static JLabel lblVersion;
    protected JLabel limiterLabel;
    protected JPanel pnlAppControl;
    protected JPanel pnlApplicationLog;
    protected JPanel pnlDisplayHelp;
    protected JPanel pnlFileMgmt;
    /**
     * Static, so CloseFile empties the graph on whichever panel was created most recently.
     */
    public static JPanel pnlGraph;
    protected JPanel pnlMainDeployment;
    protected JPanel pnlReconButtons;
    protected JPanel pnlReconStatus;
    protected static JPanel pnlStartEndDate;
    protected JScrollPane scrollPaneLog;
    public static JTextArea txtCustomerInfo;
    public static JTextField txtLocation;
    public static JTextArea txtLogScroll;
    public static JTextField txtMainAnalyzedBy;
    public static JTextField txtMainComment;
    public static JTextField txtMainDeployedBy;
    public static JTextField txtMainMitigation;
    public static JTextField txtMainProtocol;
    public static JTextField txtMainRetrievedBy;
    public static JTextField txtMainTampering;
    public static JTextField txtMainWeather;
    /**
     * An instance field, unlike most components. RefreshDefaultFileName writes the default name
     * here, and EnableFileNaming controls whether it is shown.
     */
    public JTextField txtNewFileName;
    public static JTextArea txtTestSiteInfo;
}
