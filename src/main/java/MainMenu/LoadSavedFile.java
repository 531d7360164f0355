package MainMenu;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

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
        File file = new File(path);
        // An older .txt file is imported to .json, which is then opened in its place
        if (file.getName().toLowerCase().endsWith(".txt")) {
            ImportTxt(file);
            return;
        }
        JSONArray fileParts;
        try (FileReader reader = new FileReader(file)) {
            fileParts = (JSONArray) new JSONParser().parse(reader);
        }
        // A number-like value comes back as a Long, so every value is read through toString
        LinkedList<String[]> rows = new LinkedList<>();
        ClearDetails();
        for (Object part : fileParts) {
            Map<?, ?> partMap = (Map<?, ?>) part;
            if (partMap.containsKey("DataSamples")) {
                for (Object sample : (List<?>) partMap.get("DataSamples")) {
                    for (Object value : ((Map<?, ?>) sample).values()) {
                        rows.add(value.toString().split(":"));
                    }
                }
            }
            if (partMap.containsKey("TestDetails")) {
                for (Object detail : (List<?>) partMap.get("TestDetails")) {
                    ((Map<?, ?>) detail).forEach((key, value) -> SetDetail(key.toString(), value.toString()));
                }
            }
        }
        if (rows.isEmpty() || !rows.getLast()[2].trim().equals("Z")) {
            throw new Exception("No end (Z) row in " + path);
        }
        fileBuffer = rows;
        // A TM-family file has no chamber CFs (a rewritten one has "0.000")
        dataType = (LoadedReconCF1 > 0 && LoadedReconCF2 > 0) ? DataType.RECON : DataType.TM;
        rangeStart = 0;
        rangeEnd = Integer.MAX_VALUE;

        AppUI.strLoadedFilePath = file.getAbsolutePath();
        AppUI.strLoadedFileName = file.getName();
        AppUI.lblLoadedFileName.setText(file.getName());
        AppUI.txtCustomerInfo.setText(strCustomerInfo);
        AppUI.txtTestSiteInfo.setText(strTestSiteInfo);
        AppUI.txtLocation.setText(strLocation);
        AppUI.txtMainProtocol.setText(strReportProtocol);
        AppUI.txtMainTampering.setText(strReportTampering);
        AppUI.txtMainWeather.setText(strReportWeather);
        AppUI.txtMainMitigation.setText(strReportMitigation);
        AppUI.txtMainComment.setText(strReportComment);
        AppUI.txtMainDeployedBy.setText(strDeployedBy);
        AppUI.txtMainRetrievedBy.setText(strRetrievedBy);
        AppUI.txtMainAnalyzedBy.setText(strAnalyzedBy);
        ShowSession(rows.getFirst(), rows.getLast());
        AppUI.isFileLoaded = true;
        Logging.main("Loaded " + file.getAbsolutePath() + ".");
    }

    // The loaded file's name, from the label while strLoadedFileName is unset
    static String LoadedFileName() {
        return AppUI.strLoadedFileName.equals("Unknown") || AppUI.strLoadedFileName.isEmpty() ? AppUI.lblLoadedFileName.getText() : AppUI.strLoadedFileName;
    }

    // Shows the dates from the first and last rows of the range in use, its average and its graph
    static void ShowSession(String[] first, String[] last) {
        AppUI.SetStartEndDateStrings("start", first[3].trim(), first[4].trim(), first[5].trim(), first[6].trim(), first[7].trim());
        AppUI.SetStartEndDateStrings("end", last[3].trim(), last[4].trim(), last[5].trim(), last[6].trim(), last[7].trim());
        AppUI.RefreshStartEndDateLabels();
        MainMenuUI.appUI.DisplayAvgRadonLabel(AverageRadon());
        if (MainMenuUI.appUI instanceof LegacyUI) {
            LegacyUI.CloseGraphWindows();
            LegacyUI.ShowGraphWindow();
        }
        else {
            AppUI.pnlGraph.removeAll();
            AppUI.pnlGraph.add(new ChartPanel(CreateChart()), BorderLayout.CENTER);
            AppUI.pnlGraph.revalidate();
            AppUI.pnlGraph.repaint();
        }
    }

    static void ClearDetails() {
        strInstrumentSerial = strCalDate = strFirmwareVersion = strCustomerInfo = strTestSiteInfo = strStartDate = strEndDate = "";
        strReportProtocol = strReportTampering = strReportWeather = strReportMitigation = strReportComment = "";
        strLocation = strDeployedBy = strRetrievedBy = strAnalyzedBy = "";
        LoadedReconCF1 = LoadedReconCF2 = 0;
    }

    // One test detail, under the key CreateJSONData writes it with
    static void SetDetail(String key, String value) {
        switch (key) {
            case "InstrumentSerial": strInstrumentSerial = value; break;
            case "CalDate": strCalDate = value; break;
            case "FirmwareVersion": strFirmwareVersion = value; break;
            case "Chamber1CF": LoadedReconCF1 = Double.parseDouble(value); break;
            case "Chamber2CF": LoadedReconCF2 = Double.parseDouble(value); break;
            case "CustomerInformation": strCustomerInfo = value; break;
            case "TestSiteInformation": strTestSiteInfo = value; break;
            case "StartDateTime": strStartDate = value; break;
            case "EndDateTime": strEndDate = value; break;
            case "Protocol": strReportProtocol = value; break;
            case "Tampering": strReportTampering = value; break;
            case "Weather": strReportWeather = value; break;
            case "Mitigation": strReportMitigation = value; break;
            case "Comment": strReportComment = value; break;
            case "Location": strLocation = value; break;
            case "DeployedBy": strDeployedBy = value; break;
            case "RetrievedBy": strRetrievedBy = value; break;
            case "AnalyzedBy": strAnalyzedBy = value; break;
        }
    }

    /**
     * Imports an older .txt data file: "Key: value" lines, then one bracketed row a line. The CFs
     * are written there as the JSON file holds them (5.250, where the header row has 5250), so
     * they are taken as they are. The rows keep their brackets, which CreateJSONData strips. The
     * .json of the same name in the data folder is opened, and the .txt archived.
     */
    static void ImportTxt(File txt) throws Exception {
        LinkedList<String[]> rows = new LinkedList<>();
        ClearDetails();
        for (String line : Files.readAllLines(txt.toPath())) {
            line = line.trim();
            if (line.startsWith("[")) {
                String[] fields = line.split(",");
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].trim();
                }
                rows.add(fields);
            }
            else if (line.contains(":")) {
                SetDetail(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
            }
        }
        String jsonPath = InitDirs.dataDir + File.separator + txt.getName().replaceFirst("(?i)\\.txt$", ".json");
        Logging.main("Importing " + txt.getAbsolutePath() + " to " + jsonPath + ".");
        CreateJSONData.main(rows, jsonPath, true, false);
        main(jsonPath);
        if (AppUI.archiveImportedFiles) {
            File archiveDir = new File(InitDirs.dataDir, "archive");
            try {
                archiveDir.mkdirs();
                Files.move(txt.toPath(), new File(archiveDir, txt.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                Logging.main("Archived " + txt.getName() + " to " + archiveDir.getAbsolutePath() + ".");
            }
            catch (IOException ioEx) {
                Logging.main("ERROR: Unable to archive " + txt.getAbsolutePath() + ": " + ioEx.getMessage());
            }
        }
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
        return Average(LoadSavedFile::RadonPCiL);
    }

    // The average of a row's radon in pCi/L over the samples in use, as AverageRadon takes it
    public static double Average(ToDoubleFunction<String[]> pCiL) {
        LinkedList<String[]> samples = GetSamples();
        double sum = 0;
        int count = 0;
        for (int i = 0; i < samples.size(); i++) {
            if (AppUI.excludeFirst4Hours && i < 4) {
                continue;
            }
            sum += pCiL.applyAsDouble(samples.get(i));
            count++;
        }
        return count == 0 ? 0 : ToUnitType(sum / count);
    }

    // The time of a row, from its month, day, year, hour and minute fields
    public static Date RowDate(String[] row) throws ParseException {
        return new SimpleDateFormat("MM,dd,yy,HH,mm").parse(row[3].trim() + "," + row[4].trim() + "," + row[5].trim() + "," + row[6].trim() + "," + row[7].trim());
    }

    // The session's start or end in dateTimeFormat, as the window shows them (SetStartEndDateStrings)
    public static String SessionDateTime(String startOrEnd) throws ParseException {
        return AppUI.dateTimeFormat.format(new SimpleDateFormat("MM,dd,yy,HH,mm").parse(startOrEnd.equals("start") ? AppUI.startDateTime : AppUI.endDateTime));
    }

    // The graph of the loaded session, shared by the main window, LegacyUI, Images and the PDF
    // Radon on the left axis; temperature, pressure, humidity and tilts each on an axis of its own on the right.
    public static JFreeChart CreateChart() {
        boolean si = AppUI.unitType.equals("SI");
        boolean chambers = AppUI.boolUseTwoChambers && dataType == DataType.RECON;
        TimeSeries radon = new TimeSeries(si ? "Radon (Bq/m\u00B3)" : "Radon (pCi/L)");
        TimeSeries chamber1 = new TimeSeries("Chamber 1");
        TimeSeries chamber2 = new TimeSeries("Chamber 2");
        TimeSeries temperature = new TimeSeries(si ? "Temperature (\u00B0C)" : "Temperature (\u00B0F)");
        TimeSeries pressure = new TimeSeries(si ? "Pressure (mbar)" : "Pressure (inHg)");
        TimeSeries humidity = new TimeSeries("Humidity (%)");
        TimeSeries tilts = new TimeSeries("Tilts");
        for (String[] row : GetSamples()) {
            try {
                Minute minute = new Minute(RowDate(row));
                radon.addOrUpdate(minute, ToUnitType(RadonPCiL(row)));
                if (chambers) {
                    chamber1.addOrUpdate(minute, ToUnitType(ChamberPCiL(row, 1)));
                    chamber2.addOrUpdate(minute, ToUnitType(ChamberPCiL(row, 2)));
                }
                temperature.addOrUpdate(minute, Temperature(row));
                pressure.addOrUpdate(minute, Pressure(row));
                humidity.addOrUpdate(minute, Double.parseDouble(row[12].trim()));
                tilts.addOrUpdate(minute, Double.parseDouble(row[13].trim()));
            }
            catch (ParseException pEx) {
                Logging.main("Skipping a row with a bad date in the graph.");
            }
        }
        Color xAxisColor = Color.decode(AppUI.strChartColorXAxisLabels);
        DateAxis timeAxis = new DateAxis("Time");
        timeAxis.setLabelPaint(xAxisColor);
        timeAxis.setTickLabelPaint(xAxisColor);
        timeAxis.setDateFormatOverride(new SimpleDateFormat("M/d HH:mm"));
        XYPlot plot = new XYPlot();
        plot.setDomainAxis(timeAxis);
        plot.setBackgroundPaint(Color.decode(AppUI.strChartColorBackground));
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        TimeSeriesCollection radonSet = new TimeSeriesCollection(radon);
        if (chambers) {
            radonSet.addSeries(chamber1);
            radonSet.addSeries(chamber2);
        }
        AddChartSeries(plot, 0, radonSet, AppUI.strChartRangeRadon, AppUI.strChartTickUnitRadon,
                si ? AppUI.strChartFractionDigitsRadonSI : AppUI.strChartFractionDigitsRadonUS,
                new String[] {AppUI.strChartColorRadonAvg, AppUI.strChartColorRadon1, AppUI.strChartColorRadon2},
                new float[] {AppUI.fltChartStrokeRadonAvg, AppUI.fltChartStrokeRadon1, AppUI.fltChartStrokeRadon2});
        AddChartSeries(plot, 1, new TimeSeriesCollection(temperature),
                si ? AppUI.strChartRangeTemperatureSI : AppUI.strChartRangeTemperatureUS,
                si ? AppUI.strChartTickUnitTemperatureSI : AppUI.strChartTickUnitTemperatureUS,
                si ? AppUI.strChartFractionDigitsTemperatureSI : AppUI.strChartFractionDigitsTemperatureUS,
                new String[] {AppUI.strChartColorTemperature}, new float[] {AppUI.fltChartStrokeTemperature});
        AddChartSeries(plot, 2, new TimeSeriesCollection(pressure),
                si ? AppUI.strChartRangePressureSI : AppUI.strChartRangePressureUS,
                si ? AppUI.strChartTickUnitPressureSI : AppUI.strChartTickUnitPressureUS,
                si ? AppUI.strChartFractionDigitsPressureSI : AppUI.strChartFractionDigitsPressureUS,
                new String[] {AppUI.strChartColorPressure}, new float[] {AppUI.fltChartStrokePressure});
        AddChartSeries(plot, 3, new TimeSeriesCollection(humidity), AppUI.strChartRangeHumidity, AppUI.strChartTickUnitHumidity,
                AppUI.strChartFractionDigitsHumidity, new String[] {AppUI.strChartColorHumidity}, new float[] {AppUI.fltChartStrokeHumidity});
        AddChartSeries(plot, 4, new TimeSeriesCollection(tilts), AppUI.strChartRangeTilts, AppUI.strChartTickUnitTilts,
                AppUI.strChartFractionDigitsTilts, new String[] {AppUI.strChartColorTilts}, new float[] {AppUI.fltChartStrokeTilts});
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        chart.setBackgroundPaint(Color.decode(AppUI.strChartColorBackground));
        chart.getLegend().setBackgroundPaint(Color.decode(AppUI.strChartColorLegendBackground));
        chart.getLegend().setItemPaint(Color.decode(AppUI.strChartColorLegendLabels));
        return chart;
    }

    // One dataset on its own range axis, with chart.json's range ("auto" or "low high"), tick unit ("auto" or a
    // number), fraction digits ("min max"), and a colour and stroke for each of its series
    private static void AddChartSeries(XYPlot plot, int index, TimeSeriesCollection dataset, String range, String tickUnit,
            String fractionDigits, String[] colors, float[] strokes) {
        NumberAxis axis = new NumberAxis(index == 0 ? dataset.getSeriesKey(0).toString() : null);
        Color color = Color.decode(colors[0]);
        axis.setTickLabelPaint(index == 0 ? Color.decode(AppUI.strChartColorXAxisLabels) : color);
        axis.setLabelPaint(axis.getTickLabelPaint());
        axis.setAutoRangeIncludesZero(index == 0);
        if (!range.trim().equals("auto")) {
            String[] lowHigh = range.trim().split("\\s+");
            axis.setRange(Double.parseDouble(lowHigh[0]), Double.parseDouble(lowHigh[1]));
        }
        String[] digits = fractionDigits.trim().split("\\s+");
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(Integer.parseInt(digits[0]));
        format.setMaximumFractionDigits(Integer.parseInt(digits[1]));
        axis.setNumberFormatOverride(format);
        if (!tickUnit.trim().equals("auto")) {
            axis.setTickUnit(new NumberTickUnit(Double.parseDouble(tickUnit.trim())));
        }
        else if (format.getMaximumFractionDigits() == 0) {
            // Whole-number labels need whole-number ticks
            axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        }
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            renderer.setSeriesPaint(i, Color.decode(colors[i]));
            renderer.setSeriesStroke(i, new BasicStroke(strokes[i]));
        }
        plot.setDataset(index, dataset);
        plot.setRangeAxis(index, axis);
        plot.setRangeAxisLocation(index, index == 0 ? AxisLocation.BOTTOM_OR_LEFT : AxisLocation.BOTTOM_OR_RIGHT);
        plot.mapDatasetToRangeAxis(index, index);
        plot.setRenderer(index, renderer);
    }
}
