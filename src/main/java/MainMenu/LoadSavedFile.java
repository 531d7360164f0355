package MainMenu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.Hour;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Opens a saved data file into the session buffer and holds its test details. The radon rules
 * that the graph, the PDF and the exports share are here too.
 */
public class LoadSavedFile {
    public enum DataType {
        RECON,
        TM;
    }

    public static DataType dataType = DataType.RECON;
    public static LinkedList<String[]> fileBuffer = new LinkedList<>();
    public static String strInstrumentSerial = "";
    public static String strCalDate = "";
    public static String strFirmwareVersion = "";
    public static double LoadedReconCF1 = 0;
    public static double LoadedReconCF2 = 0;
    public static String strCustomerInfo = "";
    public static String strTestSiteInfo = "";
    public static String strStartDate = "";
    public static String strEndDate = "";
    public static String strReportProtocol = "";
    public static String strReportTampering = "";
    public static String strReportWeather = "";
    public static String strReportMitigation = "";
    public static String strReportComment = "";
    public static String strLocation = "";
    public static String strDeployedBy = "";
    public static String strRetrievedBy = "";
    public static String strAnalyzedBy = "";
    // First and last index, among the hourly samples, of the range in use
    public static int rangeStart = 0;
    public static int rangeEnd = Integer.MAX_VALUE;

    public static void main(String path) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }

    // The hourly sample rows (type S) inside the range in use
    public static LinkedList<String[]> GetSamples() {
        LinkedList<String[]> samples = new LinkedList<>();
        int index = 0;
        for (String[] row : fileBuffer) {
            if (row[2].trim().equals("S")) {
                if (index >= rangeStart && index <= rangeEnd) {
                    samples.add(row);
                }
                index++;
            }
        }
        return samples;
    }

    // A RECON chamber's radon in pCi/L: its counts / its CF
    public static double ChamberPCiL(String[] row, int chamber) {
        return Double.parseDouble(row[7 + chamber].trim()) / (chamber == 1 ? LoadedReconCF1 : LoadedReconCF2);
    }

    // The hour's radon in pCi/L: the mean of the two chambers for RECON, field 8 (Bq/m3) / 37 for the TM family
    public static double RadonPCiL(String[] row) {
        if (dataType == DataType.RECON) {
            return (ChamberPCiL(row, 1) + ChamberPCiL(row, 2)) / 2;
        }
        return Double.parseDouble(row[8].trim()) / 37;
    }

    // pCi/L in the unit type: Bq/m3 for SI
    public static double ToUnitType(double pCiL) {
        return AppUI.unitType.equals("SI") ? pCiL * 37 : pCiL;
    }

    public static double Temperature(String[] row) {
        double celsius = Double.parseDouble(row[11].trim());
        return AppUI.unitType.equals("SI") ? celsius : celsius * 9 / 5 + 32;
    }

    public static double Pressure(String[] row) {
        double mbar = Double.parseDouble(row[10].trim());
        return AppUI.unitType.equals("SI") ? mbar : mbar * 0.02953;
    }

    // The average radon of the samples in use, in the unit type, without the first four while excludeFirst4Hours
    public static double AverageRadon() {
        LinkedList<String[]> samples = GetSamples();
        double sum = 0;
        int count = 0;
        for (int i = 0; i < samples.size(); i++) {
            if (AppUI.excludeFirst4Hours && i < 4) {
                continue;
            }
            sum += RadonPCiL(samples.get(i));
            count++;
        }
        return count == 0 ? 0 : ToUnitType(sum / count);
    }

    // The time of a row, from its month, day, year, hour and minute fields
    public static Date RowDate(String[] row) throws java.text.ParseException {
        return new SimpleDateFormat("MM,dd,yy,HH,mm").parse(row[3].trim() + "," + row[4].trim() + "," + row[5].trim() + "," + row[6].trim() + "," + row[7].trim());
    }

    // The graph of the loaded session, shared by the main window, LegacyUI, Images and the PDF
    public static JFreeChart CreateChart() {
        TimeSeries radon = new TimeSeries("Radon");
        for (String[] row : GetSamples()) {
            try {
                radon.addOrUpdate(new Hour(RowDate(row)), ToUnitType(RadonPCiL(row)));
            }
            catch (java.text.ParseException pEx) {
                Logging.main("Skipping a row with a bad date in the graph.");
            }
        }
        return ChartFactory.createTimeSeriesChart(null, "Time", AppUI.unitType.equals("SI") ? "Radon (Bq/m\u00B3)" : "Radon (pCi/L)",
                new TimeSeriesCollection(radon), true, false, false);
    }
}
