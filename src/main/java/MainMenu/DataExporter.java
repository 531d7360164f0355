/*
 * Writes the loaded session to CSV, XLS, plain text and XLSX, and builds the range-trimmed row
 * list. The hourly exports share HourlyTitles, HourlyValues, DateTime and Number, so their columns
 * and number formats agree. The text and spreadsheet exports share TestDetails. Every method reads
 * the static state of LoadSavedFile and AppUI as it stands when called. Date parse errors are
 * rethrown as IOException to the caller.
 */
package MainMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

// The export formats and the trimmed session that CloseFile writes back
public class DataExporter {
    /**
     * Only rows typed "S" in field 2 are counted and filtered; every other row is kept. With
     * rangeStart 2 and rangeEnd 5, the third to sixth samples survive.
     */
    public static LinkedList<String[]> GetTrimmedDataSession(LinkedList<String[]> rows) {
        // The header, the hourly samples inside the range in use and the end row, as copies
        LinkedList<String[]> trimmed = new LinkedList<>();
        // Counts samples across the whole list, including those outside the range.
        int index = 0;
        for (String[] row : rows) {
            if (!row[2].trim().equals("S") || (index >= LoadSavedFile.rangeStart && index <= LoadSavedFile.rangeEnd)) {
                trimmed.add(row.clone());
            }
            if (row[2].trim().equals("S")) {
                index++;
            }
        }
        // Once a range is set, the header and end row take the times of its first and last sample
        if (LoadSavedFile.rangeStart > 0 || LoadSavedFile.rangeEnd != Integer.MAX_VALUE) {
            // A range counts as set when rangeStart is above 0 or rangeEnd is not
            // Integer.MAX_VALUE. Fields 3 to 7 (month, day, year, hour, minute in the XLS titles)
            // are copied from the first and last kept samples. This needs the header first, the
            // end row last and at least one sample between them.
            System.arraycopy(trimmed.get(1), 3, trimmed.getFirst(), 3, 5);
            System.arraycopy(trimmed.get(trimmed.size() - 2), 3, trimmed.getLast(), 3, 5);
        }
        return trimmed;
    }

    // One line an hour: date/time, radon in the unit type, RECON's chambers, temperature, pressure, humidity, tilts
    public static void ExportCSV(File file) throws IOException {
        // The file is created or truncated and written as UTF-8, which the degree and cube signs
        // in the titles need.
        try (PrintWriter pw = new PrintWriter(file, StandardCharsets.UTF_8)) {
            pw.println(String.join(",", HourlyTitles()));
            for (String[] row : LoadSavedFile.GetSamples()) {
                StringBuilder line = new StringBuilder(DateTime(row));
                // Values pass through Number, so 4.1666 prints as 4.17 and 3.0 as 3.
                for (double value : HourlyValues(row)) {
                    line.append(",").append(Number(value));
                }
                pw.println(line);
            }
        }
    }

    // The session's raw rows, one field a cell, under a header row, and the test details on a second sheet
    public static void ExportXLS(File file) throws IOException, BiffException, WriteException {
        // The workbook must be written before it is closed.
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet data = workbook.createSheet("Data", 0);
        String[] titles = {"Row", "Session", "Type", "Month", "Day", "Year", "Hour", "Minute", "Chamber 1 Counts", "Chamber 2 Counts",
                "Pressure (mbar)", "Temperature (C)", "Humidity (%)", "Tilts", "Tamper", "Chamber 1 CF", "Chamber 2 CF"};
        for (int c = 0; c < titles.length; c++) {
            data.addCell(new Label(c, 0, titles[c]));
        }
        // fileBuffer row r goes to sheet row r + 1, below the titles. Every field is written, even
        // past the last titled column.
        for (int r = 0; r < LoadSavedFile.fileBuffer.size(); r++) {
            String[] row = LoadSavedFile.fileBuffer.get(r);
            for (int c = 0; c < row.length; c++) {
                // A padded " 12" trims to 12 and becomes a number cell; "1e3" or "+5" don't match
                // the pattern and stay text.
                String field = row[c].trim();
                // Numbers go in as numbers, the row type as text
                data.addCell(field.matches("-?\\d+(\\.\\d+)?") ? new jxl.write.Number(c, r + 1, Double.parseDouble(field)) : new Label(c, r + 1, field));
            }
        }
        WritableSheet details = workbook.createSheet("Test Details", 1);
        int r = 0;
        // LinkedHashMap keeps TestDetails' insertion order, so the sheet rows follow it.
        for (Map.Entry<String, String> detail : TestDetails().entrySet()) {
            details.addCell(new Label(0, r, detail.getKey()));
            details.addCell(new Label(1, r++, detail.getValue()));
        }
        workbook.write();
        workbook.close();
    }

    // The test details, one "Key: value" a line, then one hour a line: date/time and radon
    public static void ExportRRMText(File file) throws IOException {
        try (PrintWriter pw = new PrintWriter(file, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, String> detail : TestDetails().entrySet()) {
                // Line breaks inside a value, such as multi-line customer information, become
                // spaces so that each detail stays on one line.
                pw.println(detail.getKey() + ": " + detail.getValue().replaceAll("\\R", " "));
            }
            pw.println();
            for (String[] row : LoadSavedFile.GetSamples()) {
                // A tab separates the date/time from the radon value in the unit type.
                pw.println(DateTime(row) + "\t" + Number(LoadSavedFile.ToUnitType(LoadSavedFile.RadonPCiL(row))));
            }
        }
    }

    // A summary sheet (the details and the average) and an hourly sheet
    public static void ExportXLSXReport(File file) throws IOException, InterruptedException {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet summary = workbook.createSheet("Summary");
            int r = 0;
            for (Map.Entry<String, String> detail : TestDetails().entrySet()) {
                Row row = summary.createRow(r++);
                row.createCell(0).setCellValue(detail.getKey());
                row.createCell(1).setCellValue(detail.getValue());
            }
            Row average = summary.createRow(r);
            average.createCell(0).setCellValue("AverageRadon");
            // Rounded through Number, then parsed back, so the cell holds 4.17 rather than 4.1666.
            // Number's point separator keeps parseDouble working in any locale.
            average.createCell(1).setCellValue(Double.parseDouble(Number(LoadSavedFile.AverageRadon())));
            // autoSizeColumn measures the cells already present, so it runs after the rows are
            // filled.
            summary.autoSizeColumn(0);
            Sheet hourly = workbook.createSheet("Hourly");
            String[] titles = HourlyTitles();
            Row header = hourly.createRow(0);
            for (int c = 0; c < titles.length; c++) {
                header.createCell(c).setCellValue(titles[c]);
            }
            r = 1;
            for (String[] sample : LoadSavedFile.GetSamples()) {
                Row row = hourly.createRow(r++);
                row.createCell(0).setCellValue(DateTime(sample));
                double[] values = HourlyValues(sample);
                for (int c = 0; c < values.length; c++) {
                    row.createCell(c + 1).setCellValue(Double.parseDouble(Number(values[c])));
                }
            }
            hourly.autoSizeColumn(0);
            workbook.write(out);
        }
    }

    // The column titles of the hourly exports, in the unit type
    private static String[] HourlyTitles() {
        boolean si = AppUI.unitType.equals("SI");
        String radon = si ? " (Bq/m\u00B3)" : " (pCi/L)";
        LinkedList<String> titles = new LinkedList<>(List.of("Date/Time", "Radon" + radon));
        // The chamber columns appear only for RECON data, matching HourlyValues.
        if (LoadSavedFile.dataType == LoadSavedFile.DataType.RECON) {
            titles.add("Chamber 1" + radon);
            titles.add("Chamber 2" + radon);
        }
        titles.addAll(List.of(si ? "Temperature (\u00B0C)" : "Temperature (\u00B0F)", si ? "Pressure (mbar)" : "Pressure (inHg)", "Humidity (%)", "Tilts"));
        return titles.toArray(new String[0]);
    }

    // The values of one hour in the order of HourlyTitles after the date/time
    private static double[] HourlyValues(String[] row) {
        double radon = LoadSavedFile.ToUnitType(LoadSavedFile.RadonPCiL(row));
        // Fields 12 and 13 hold humidity and tilts. A value that isn't a number throws
        // NumberFormatException to the exporter's caller.
        double[] rest = {LoadSavedFile.Temperature(row), LoadSavedFile.Pressure(row), Double.parseDouble(row[12].trim()), Double.parseDouble(row[13].trim())};
        if (LoadSavedFile.dataType == LoadSavedFile.DataType.RECON) {
            // The array always has one entry fewer than HourlyTitles (7 against 8 for RECON data,
            // 5 against 6 otherwise), since the date is written separately.
            return new double[] {radon, LoadSavedFile.ToUnitType(LoadSavedFile.ChamberPCiL(row, 1)), LoadSavedFile.ToUnitType(LoadSavedFile.ChamberPCiL(row, 2)), rest[0], rest[1], rest[2], rest[3]};
        }
        return new double[] {radon, rest[0], rest[1], rest[2], rest[3]};
    }

    // The row's time in dateTimeFormat
    private static String DateTime(String[] row) throws IOException {
        try {
            return AppUI.dateTimeFormat.format(LoadSavedFile.RowDate(row));
        }
        catch (ParseException pEx) {
            // Rethrown as IOException so the exporters declare only IOException. The message names
            // the row by its first field.
            throw new IOException("Bad date in row " + row[0].trim(), pEx);
        }
    }

    // Two decimals at most, with a point whatever the locale
    private static String Number(double value) {
        // Drops trailing zeros, so 7.0 prints as 7. Locale.US keeps the point even where a locale
        // uses a comma.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    // The test details of the loaded file, the deployment fields as the main window shows them
    private static LinkedHashMap<String, String> TestDetails() throws IOException {
        LinkedHashMap<String, String> details = new LinkedHashMap<>();
        // Calibration date and chamber factors are included whatever the data type.
        details.put("InstrumentSerial", LoadSavedFile.strInstrumentSerial);
        details.put("CalDate", LoadSavedFile.strCalDate);
        details.put("FirmwareVersion", LoadSavedFile.strFirmwareVersion);
        details.put("Chamber1CF", new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US)).format(LoadSavedFile.LoadedReconCF1));
        details.put("Chamber2CF", new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US)).format(LoadSavedFile.LoadedReconCF2));
        // Free text is trimmed, but inner line breaks stay. Only the RRM text export replaces
        // them.
        details.put("CustomerInformation", AppUI.txtCustomerInfo.getText().trim());
        details.put("TestSiteInformation", AppUI.txtTestSiteInfo.getText().trim());
        try {
            details.put("StartDateTime", LoadSavedFile.SessionDateTime("start"));
            details.put("EndDateTime", LoadSavedFile.SessionDateTime("end"));
        }
        catch (ParseException pEx) {
            throw new IOException("Bad session start or end", pEx);
        }
        // Total hours is taken as the main window displays it, not recomputed.
        details.put("TotalHours", AppUI.lblTotalHoursDynamic.getText());
        details.put("Units", AppUI.unitType.equals("SI") ? "Bq/m\u00B3" : "pCi/L");
        details.put("Protocol", AppUI.txtMainProtocol.getText().trim());
        details.put("Tampering", AppUI.txtMainTampering.getText().trim());
        details.put("Weather", AppUI.txtMainWeather.getText().trim());
        details.put("Mitigation", AppUI.txtMainMitigation.getText().trim());
        details.put("Comment", AppUI.txtMainComment.getText().trim());
        details.put("Location", AppUI.txtLocation.getText().trim());
        details.put("DeployedBy", AppUI.txtMainDeployedBy.getText().trim());
        details.put("RetrievedBy", AppUI.txtMainRetrievedBy.getText().trim());
        details.put("AnalyzedBy", AppUI.txtMainAnalyzedBy.getText().trim());
        return details;
    }
}
