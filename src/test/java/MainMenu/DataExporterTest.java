/*
 * Exports one hand-built RECON session and reads the results back. The Export button's file dialog
 * is driven with the raw xls filter and the workbook is checked through jxl, then ExportCSV is
 * checked in US and SI units. The session goes into the static LoadSavedFile state once, before
 * all tests, and both tests share it. The Export test clicks the button on the Swing event thread
 * and works the file dialog from the test thread while that click is still running.
 */
package MainMenu;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jxl.Sheet;
import jxl.Workbook;

class DataExporterTest {
    @TempDir
    static Path tmp;

    @BeforeAll
    static void Start() throws Exception {
        System.setProperty("user.dir", tmp.toString());
        // Started on the event thread, where Swing components are meant to be built.
        SwingUtilities.invokeAndWait(() -> MainMenuUI.Start());
        // A RECON session of 6 hours from Aug-03-2023 11:00 at 4 pCi/L, 21.5 C, 1013.2 mbar
        LoadSavedFile.fileBuffer.add("1,1,H,08,03,23,10,00,0,0,1013.2,21.5,45,0,0,5250,5000".split(","));
        for (int i = 1; i <= 6; i++) {
            // Six sample rows at 11:00 to 16:00 with 21 and 20 counts and 2 tilts; with CFs of
            // 5.25 and 5.0, both chambers read 21 / 5.25 = 20 / 5 = 4 pCi/L.
            LoadSavedFile.fileBuffer.add((i + 1 + ",1,S,08,03,23," + (10 + i) + ",00,21,20,1013.2,21.5,45,2,0,0,0").split(","));
        }
        LoadSavedFile.fileBuffer.add("8,1,Z,08,03,23,17,00,0,0,0,0,0,0,0,0,0".split(","));
        LoadSavedFile.LoadedReconCF1 = 5.25;
        LoadSavedFile.LoadedReconCF2 = 5.0;
        LoadSavedFile.strInstrumentSerial = "R-12345";
        AppUI.isFileLoaded = true;
        LoadSavedFile.ShowSession(LoadSavedFile.fileBuffer.getFirst(), LoadSavedFile.fileBuffer.getLast());
    }

    /**
     * Depth-first search of a component tree for the first JFileChooser, returning null when there
     * is none.
     */
    static JFileChooser Chooser(Component c) {
        if (c instanceof JFileChooser) {
            return (JFileChooser) c;
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            JFileChooser found = Chooser(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // The Export button, the "raw" xls filter chosen in its dialog, and the file read back with jxl
    @Test
    void testExportXLSFromDialog() throws Exception {
        CountDownLatch exported = new CountDownLatch(1);
        // The latch marks when the click has returned on the event thread; counting down in
        // finally lets await end even if the export throws.
        SwingUtilities.invokeLater(() -> {
            try {
                MainMenuUI.appUI.btnExport.doClick();
            }
            finally {
                exported.countDown();
            }
        });
        JFileChooser chooser = null;
        // Polls every 100 ms, for about 10 seconds at most, until a showing window holds a file
        // chooser; if none shows, dialog stays null and the invokeAndWait below fails.
        for (int n = 0; chooser == null && n < 100; n++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                chooser = w.isShowing() && chooser == null ? Chooser(w) : chooser;
            }
        }
        JFileChooser dialog = chooser;
        File xls = new File(InitDirs.dataDir, "site.xls");
        SwingUtilities.invokeAndWait(() -> {
            for (FileFilter filter : dialog.getChoosableFileFilters()) {
                // Picks the filter whose description mentions raw, so the sheet keeps the rows'
                // raw fields such as H, 5250 and 21.
                if (filter.getDescription().contains("raw")) {
                    dialog.setFileFilter(filter);
                }
            }
            dialog.setSelectedFile(xls);
            dialog.approveSelection();
        });
        assertTrue(exported.await(30, TimeUnit.SECONDS));
        Workbook workbook = Workbook.getWorkbook(xls);
        Sheet data = workbook.getSheet(0);
        // Nine rows: the heading row plus the H row, six S rows and the Z row. jxl's getCell takes
        // the column first, so (15, 1) is the header row's first raw CF.
        assertEquals(9, data.getRows());
        assertEquals("Chamber 1 Counts", data.getCell(8, 0).getContents());
        assertEquals("H", data.getCell(2, 1).getContents());
        assertEquals("5250", data.getCell(15, 1).getContents());
        assertEquals("21", data.getCell(8, 2).getContents());
        assertEquals("Z", data.getCell(2, 8).getContents());
        Sheet details = workbook.getSheet(1);
        // The details sheet holds label and value pairs: findCell locates the label, and column 1
        // of its row has the value.
        assertEquals("R-12345", details.getCell(1, details.findCell("InstrumentSerial").getRow()).getContents());
        assertEquals("Aug-03-2023 17:00", details.getCell(1, details.findCell("EndDateTime").getRow()).getContents());
        workbook.close();
    }

    // US: pCi/L, F, inHg; SI: Bq/m3 (x 37), C, mbar
    @Test
    void testCSVUnits() throws Exception {
        File csv = tmp.resolve("site.csv").toFile();
        AppUI.unitType = "US";
        DataExporter.ExportCSV(csv);
        List<String> lines = Files.readAllLines(csv.toPath());
        // Seven lines: the heading plus the six S rows, with the H and Z rows left out.
        assertEquals(7, lines.size());
        assertEquals("Date/Time,Radon (pCi/L),Chamber 1 (pCi/L),Chamber 2 (pCi/L),Temperature (\u00B0F),Pressure (inHg),Humidity (%),Tilts", lines.get(0));
        // 1013.2 mbar is 29.92 inHg, and radon and both chambers are 4 pCi/L.
        assertEquals("Aug-03-2023 11:00,4,4,4,70.7,29.92,45,2", lines.get(1));
        AppUI.unitType = "SI";
        DataExporter.ExportCSV(csv);
        lines = Files.readAllLines(csv.toPath());
        assertEquals("Date/Time,Radon (Bq/m\u00B3),Chamber 1 (Bq/m\u00B3),Chamber 2 (Bq/m\u00B3),Temperature (\u00B0C),Pressure (mbar),Humidity (%),Tilts", lines.get(0));
        // The second export overwrites the first; lines.get(6) is the 16:00 row, and 4 pCi/L x 37
        // = 148 Bq/m3.
        assertEquals("Aug-03-2023 16:00,148,148,148,21.5,1013.2,45,2", lines.get(6));
    }
}
