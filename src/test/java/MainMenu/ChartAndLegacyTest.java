/*
 * Starts the program under different window settings and drives the chart code with one hand-built
 * RECON session. The tests check which window class Start returns, that closing the file disposes
 * every graph window, and that the images button writes a PNG of the size set in chart.json. They
 * also check how the chart's series and axes follow the unit type, chamber and range settings.
 * Each test calls start, which edits the config files and starts the program again, then
 * loadSession fills the static LoadSavedFile state that the chart code reads.
 */
package MainMenu;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChartAndLegacyTest {
    @TempDir
    static Path tmp;

    @BeforeAll
    static void folders() {
        System.setProperty("user.dir", tmp.toString());
    }

    // Starts the program with config.json's LegacyUI and ForceMainMenuUI as given and 640 x 360 images in chart.json
    static AppUI start(boolean legacy, boolean force) throws Exception {
        // The first Start makes sure config.json and chart.json exist for the edits below; the
        // second Start reads the edited files.
        MainMenuUI.Start();
        Path config = tmp.resolve("config/config.json");
        // The LegacyUI and ForceMainMenuUI patterns match only where each key sits alone in its
        // own object with a word value such as true; the size patterns accept the number quoted or
        // not.
        Files.writeString(config, Files.readString(config).replaceAll("\\{\"LegacyUI\":\\w+}", "{\"LegacyUI\":" + legacy + "}")
                .replaceAll("\\{\"ForceMainMenuUI\":\\w+}", "{\"ForceMainMenuUI\":" + force + "}"));
        Path chart = tmp.resolve("config/chart.json");
        Files.writeString(chart, Files.readString(chart).replaceAll("\"ChartImageWidth\":\"?\\d+\"?", "\"ChartImageWidth\":640")
                .replaceAll("\"ChartImageHeight\":\"?\\d+\"?", "\"ChartImageHeight\":360"));
        return MainMenuUI.Start();
    }

    // A loaded RECON file: header, six hours of 20 and 30 counts with CFs of 5, end row
    static void loadSession() {
        LoadSavedFile.fileBuffer.clear();
        LoadSavedFile.dataType = LoadSavedFile.DataType.RECON;
        LoadSavedFile.LoadedReconCF1 = 5;
        LoadSavedFile.LoadedReconCF2 = 5;
        // Row 0 is the H header with raw CFs of 5000, rows 1 to 6 are S rows at 11:00 to 16:00,
        // and row 7 is the Z end row at 17:00.
        for (int i = 0; i < 8; i++) {
            String cf = i == 0 ? "5000" : "0";
            LoadSavedFile.fileBuffer.add(new String[] {"" + i, "1", i == 0 ? "H" : i == 7 ? "Z" : "S", "08", "03", "23",
                    "" + (10 + i), "00", "20", "30", "1013.2", "21.5", "45", "0", "0", cf, cf});
        }
        AppUI.isFileLoaded = true;
        AppUI.strLoadedFileName = "Site.json";
        AppUI.lblLoadedFileName.setText("Site.json");
    }

    static long openGraphWindows() {
        // Disposed frames stay in Frame.getFrames, so only displayable ones titled with the file
        // name are counted.
        return Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals("Site.json") && f.isDisplayable()).count();
    }

    @Test
    void startPicksTheWindowConfigAsksFor() throws Exception {
        // ForceMainMenuUI wins over LegacyUI: only LegacyUI true with ForceMainMenuUI false gives
        // the legacy window, which also becomes appUI.
        assertInstanceOf(LegacyUI.class, start(true, false));
        assertInstanceOf(LegacyUI.class, MainMenuUI.appUI);
        assertInstanceOf(MainMenuUI.class, start(true, true));
        assertInstanceOf(MainMenuUI.class, start(false, false));
    }

    @Test
    void closeFileClosesTheGraphWindows() throws Exception {
        start(true, false);
        loadSession();
        LegacyUI.ShowGraphWindow();
        LegacyUI.ShowGraphWindow();
        assertEquals(2, openGraphWindows());
        AppUI.btnCloseFile.doClick();
        assertEquals(0, openGraphWindows());
        assertFalse(AppUI.isFileLoaded);
    }

    @Test
    void imagesWritesThePngOfTheConfiguredSize() throws Exception {
        start(false, false);
        loadSession();
        AppUI.btnMainImages.doClick();
        // The image is named after the loaded file, Site.json, and is written to the reports
        // folder.
        BufferedImage png = ImageIO.read(tmp.resolve("reports/Site.png").toFile());
        assertEquals(640, png.getWidth());
        assertEquals(360, png.getHeight());
    }

    @Test
    void chartFollowsChartSettingsUnitTypeAndChambers() throws Exception {
        start(false, false);
        loadSession();
        AppUI.unitType = "SI";
        AppUI.boolUseTwoChambers = true;
        AppUI.strChartRangeRadon = "0 400";
        AppUI.strChartTickUnitRadon = "50";
        XYPlot plot = LoadSavedFile.CreateChart().getXYPlot();
        // Radon and its two chambers in Bq/m3: (20/5 + 30/5) / 2 x 37, 4 x 37, 6 x 37
        assertEquals(3, plot.getDataset(0).getSeriesCount());
        assertEquals(185, plot.getDataset(0).getYValue(0, 0), 1e-9);
        assertEquals(148, plot.getDataset(0).getYValue(1, 0), 1e-9);
        // The range string holds the lower and upper bounds separated by a space, and the tick
        // unit string holds the step.
        assertEquals(new Range(0, 400), plot.getRangeAxis(0).getRange());
        assertEquals(50, ((NumberAxis) plot.getRangeAxis(0)).getTickUnit().getSize());
        // Temperature and pressure in the SI variant, with its range
        assertEquals(21.5, plot.getDataset(1).getYValue(0, 0), 1e-9);
        // Range axis 2 is pressure: 975 to 1025 mbar in SI, 28 to 32 inHg in US.
        assertEquals(new Range(975, 1025), plot.getRangeAxis(2).getRange());
        AppUI.unitType = "US";
        AppUI.strChartRangeRadon = "auto";
        plot = LoadSavedFile.CreateChart().getXYPlot();
        // 21.5 C in Fahrenheit: 21.5 x 9 / 5 + 32 = 70.7.
        assertEquals(70.7, plot.getDataset(1).getYValue(0, 0), 1e-9);
        assertEquals(new Range(28, 32), plot.getRangeAxis(2).getRange());
        // The value auto hands the radon axis back to JFreeChart's automatic range.
        assertTrue(plot.getRangeAxis(0).isAutoRange());
        // No chamber lines for the TM family
        LoadSavedFile.dataType = LoadSavedFile.DataType.TM;
        // boolUseTwoChambers is still true here, yet the TM type gets only the radon series.
        assertEquals(1, LoadSavedFile.CreateChart().getXYPlot().getDataset(0).getSeriesCount());
    }
}
