/*
 * Drives the loading of saved sessions end to end. Each test writes a data file and opens it,
 * either through LoadSavedFile.main or through the menu's file chooser. It then checks the labels
 * and static fields in AppUI and LoadSavedFile that the load fills in. Dialogs opened by menu
 * actions are answered by Answer, which is armed before the call that shows them, while Find and
 * ClickOK pick controls out of those dialogs. The program is started once for the class and every
 * test shares its static state, so RadonRulesAndTrimming sets unitType and excludeFirst4Hours back
 * after changing them.
 */
package MainMenu;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Opening, showing, trimming and closing a data file, through the program's own code
class LoadSavedFileTest {
    /**
     * Appended after the FirmwareVersion entry inside the TestDetails array, so it must begin with
     * a comma; the TM case turns both values into 0.000 with a regex.
     */
    static final String CFS = ",{\"Chamber1CF\":\"5.000\"},{\"Chamber2CF\":\"4.000\"}";
    // Chamber 1 counts / 5 and chamber 2 counts / 4: four hours of 10 pCi/L, then two of 3
    static final int[][] COUNTS = {{50, 40}, {50, 40}, {50, 40}, {50, 40}, {10, 16}, {20, 8}};

    /**
     * Runs once before all tests, so user.dir is set first and Start builds its folders under the
     * temporary directory.
     */
    @BeforeAll
    static void StartProgram() throws Exception {
        System.setProperty("user.dir", Files.createTempDirectory("lsf").toString());
        MainMenuUI.Start();
    }

    // A session from 08/03/23 10:00: the header, one sample an hour, the end row
    static String[] Rows(int[][] counts) {
        // Two slots more than the counts: row 0 is the header H and the last row is the end row Z,
        // so six counts give the eight rows the tests expect in fileBuffer.
        String[] rows = new String[counts.length + 2];
        rows[0] = "1:1:H:08:03:23:10:00:0:0:1013.2:21.5:45:0:0:5000:4000";
        for (int i = 0; i < counts.length; i++) {
            // Sample i gets record number i + 2 and hour 11 + i, so six samples run from 11:00 to
            // 16:00; the seventh and eighth colon fields are the two chamber counts.
            rows[i + 1] = (i + 2) + ":1:S:08:03:23:" + (11 + i) + ":00:" + counts[i][0] + ":" + counts[i][1] + ":1010.0:20.0:50:0:0:0:0";
        }
        // The end row takes the last record number and hour 10 + length, 16:00 for six counts,
        // which becomes the session end shown in lblEndDateTimeDynamic.
        rows[counts.length + 1] = (counts.length + 2) + ":1:Z:08:03:23:" + (10 + counts.length) + ":00:0:0:1013.0:22.0:45:0:0:0:0";
        return rows;
    }

    // A data file in CreateJSONData's format, with the CF entries given
    static File Json(String name, String cfs, int[][] counts) throws Exception {
        // The JSON is built as literal text, as a top-level array holding a DataSamples object
        // followed by a TestDetails object.
        StringBuilder json = new StringBuilder("[\n\n{\"DataSamples\":[");
        String[] rows = Rows(counts);
        for (int i = 0; i < rows.length; i++) {
            // Each row is its own object keyed by its index as a string, as in {"0":"..."}, and
            // only the first has no leading comma.
            json.append(i == 0 ? "" : ",").append("{\"" + i + "\":\"" + rows[i] + "\"}");
        }
        json.append("]},\n\n{\"TestDetails\":[{\"InstrumentSerial\":3456},{\"FirmwareVersion\":\"1.16\"}" + cfs
                + ",{\"CustomerInformation\":\"Jane Doe\"},{\"Location\":\"Basement\"},{\"DeployedBy\":\"Al\"}]}\n\n]");
        // Written into InitDirs.dataDir, the folder the txt import test also expects its converted
        // json in.
        File file = new File(InitDirs.dataDir, name);
        Files.writeString(file.toPath(), json);
        return file;
    }

    // Answers the next dialog from the event thread, as a user would
    static void Answer(Consumer<Container> act) {
        // A Swing timer polls every 100 ms on the event thread, so it keeps running while the test
        // thread is inside the call that shows the dialog.
        Timer timer = new Timer(100, null);
        // A one-element array so the listener lambda can change it; it records that a dialog was
        // already showing on an earlier tick.
        boolean[] seen = {false};
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // The first showing JDialog in the window list is taken, whichever it is, so only
                // one dialog should be open when this fires.
                if (w instanceof JDialog && w.isShowing()) {
                    // A tick after it shows, once its shown event, which clears a JOptionPane's answer, is handled
                    if (seen[0]) {
                        // Stopped before acting, so the answer runs once even if acting opens
                        // another dialog.
                        timer.stop();
                        act.accept((JDialog) w);
                    }
                    seen[0] = true;
                    return;
                }
            }
        });
        timer.start();
    }

    /**
     * Depth-first search of the whole component tree, returning every descendant of the given type
     * in layout order; the chooser and the two combo boxes are picked by their position in this
     * list.
     */
    static <T> List<T> Find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(Find((Container) child, type));
            }
        }
        return found;
    }

    static void ClickOK(Container dialog) {
        // get() throws if no button is labelled exactly OK, which fails the test.
        Find(dialog, JButton.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get().doClick();
    }

    /**
     * Arms the answer and then opens the chooser from the menu; the chooser inside the dialog is
     * given the file and approved as a user's pick would be.
     */
    static void Choose(File file) {
        Answer(d -> {
            JFileChooser chooser = Find(d, JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        MainMenuUI.OpenSavedFile(MainMenuUI.appUI);
    }

    @Test
    void OpenSavedFileShowsTheSessionAndABadFileLeavesNoneLoaded() throws Exception {
        File good = Json("elm.json", CFS, COUNTS);
        Choose(good);
        assertTrue(AppUI.isFileLoaded);
        assertTrue(AppUI.btnCloseFile.isVisible());
        assertEquals("elm.json", AppUI.lblLoadedFileName.getText());
        // RECON because both CFs are non-zero, unlike the TM file loaded below.
        assertEquals(LoadSavedFile.DataType.RECON, LoadSavedFile.dataType);
        assertEquals("3456", LoadSavedFile.strInstrumentSerial);
        // The first four hours are left out by default
        assertEquals("Average Radon: 3.0 pCi/L", AppUI.lblFinalAvg.getText());
        assertEquals("Aug 3, 2023 @ 10:00", AppUI.lblStartDateTimeDynamic.getText());
        assertEquals("Aug 3, 2023 @ 16:00", AppUI.lblEndDateTimeDynamic.getText());
        // From the header at 10:00 to the end row at 16:00 is 6 hours.
        assertEquals("6", AppUI.lblTotalHoursDynamic.getText());
        assertEquals("Jane Doe", AppUI.txtCustomerInfo.getText());
        assertEquals("Basement", AppUI.txtLocation.getText());
        assertTrue(AppUI.pnlGraph.getComponent(0) instanceof ChartPanel);

        // "0.000" CFs, as a rewritten TM file has, mean the TM family: field 8 in Bq/m3
        Choose(Json("oak.json", CFS.replaceAll("[45]\\.000", "0.000"), new int[][] {{111, 0}, {111, 0}, {111, 0}, {111, 0}, {74, 0}}));
        assertEquals(LoadSavedFile.DataType.TM, LoadSavedFile.dataType);
        // After the first four hours only the fifth sample is left: 74 Bq/m3 divided by 37 is 2.0
        // pCi/L.
        assertEquals("Average Radon: 2.0 pCi/L", AppUI.lblFinalAvg.getText());

        File notJson = new File(InitDirs.dataDir, "bad.json");
        Files.writeString(notJson.toPath(), "not json");
        File noEnd = new File(InitDirs.dataDir, "noend.json");
        // Only the end row contains :Z:, so this leaves a session with no end row.
        Files.writeString(noEnd.toPath(), Files.readString(good.toPath()).replace(":Z:", ":S:"));
        // The first bad file comes right after the TM file loaded, so a failed load must clear the
        // loaded session, not just skip the new file.
        for (File bad : new File[] {notJson, noEnd}) {
            Choose(bad);
            assertFalse(AppUI.isFileLoaded);
            assertFalse(AppUI.lblLoadedFileName.isVisible());
            assertFalse(AppUI.btnCloseFile.isVisible());
        }
    }

    @Test
    void TxtFileIsImportedToJsonAndArchived() throws Exception {
        // The older text format: Key: value header lines, then each data row in brackets with its
        // fields separated by a comma and a space.
        StringBuilder txt = new StringBuilder("InstrumentSerial: 4567\nChamber1CF: 5.000\nChamber2CF: 4.000\n"
                + "CustomerInformation: Old Customer\nStartDateTime: 08-03-2023 10:00\nDeployedBy: Tx\n");
        for (String row : Rows(COUNTS)) {
            txt.append("[").append(row.replace(":", ", ")).append("]\n");
        }
        // Put beside the data directory, not inside it, so the asserts can see the import move it:
        // the json appears in dataDir and the txt in dataDir/archive.
        File file = new File(InitDirs.dataDir.getParentFile(), "pine.txt");
        Files.writeString(file.toPath(), txt);
        LoadSavedFile.main(file.getPath());
        assertTrue(new File(InitDirs.dataDir, "pine.json").exists());
        assertTrue(new File(InitDirs.dataDir, "archive" + File.separator + "pine.txt").exists());
        assertFalse(file.exists());
        assertEquals("pine.json", AppUI.lblLoadedFileName.getText());
        // Read from the Chamber1CF line, where 5.000 becomes the double 5.0.
        assertEquals(5.0, LoadSavedFile.LoadedReconCF1);
        assertEquals("Old Customer", AppUI.txtCustomerInfo.getText());
        assertEquals("Tx", AppUI.txtMainDeployedBy.getText());
        assertEquals("Average Radon: 3.0 pCi/L", AppUI.lblFinalAvg.getText());
        // The header, six samples and the end row make 8.
        assertEquals(8, LoadSavedFile.fileBuffer.size());
    }

    @Test
    void RangeThenCloseRewritesTheFileWithTheNewRange() throws Exception {
        File file = Json("range.json", CFS, COUNTS);
        LoadSavedFile.main(file.getPath());
        // By Find's order the first box is the start and the second the end; index 1 lands on the
        // 12:00 sample and index 5 on the 16:00 one, as the asserts show.
        Answer(d -> {
            List<JComboBox> boxes = Find(d, JComboBox.class);
            boxes.get(0).setSelectedIndex(1);
            boxes.get(1).setSelectedIndex(5);
            ClickOK(d);
        });
        MainMenuUI.SetRange(MainMenuUI.appUI);
        // Setting a range marks the file for rewriting; CloseFile writes it and clears the flag.
        assertTrue(AppUI.rewriteDataFile);
        assertEquals("Aug 3, 2023 @ 12:00", AppUI.lblStartDateTimeDynamic.getText());
        // From 12:00 to 16:00 is 4 hours.
        assertEquals("4", AppUI.lblTotalHoursDynamic.getText());
        // 10, 10, 10, 3, 3 without the first four
        assertEquals("Average Radon: 3.0 pCi/L", AppUI.lblFinalAvg.getText());
        MainMenuUI.appUI.CloseFile();
        assertFalse(AppUI.rewriteDataFile);
        LoadSavedFile.main(file.getPath());
        // The 11:00 sample is gone: the header, five samples from 12:00 to 16:00 and the end row
        // make 7, and the header now carries 12:00.
        assertEquals(7, LoadSavedFile.fileBuffer.size());
        assertEquals("Aug 3, 2023 @ 12:00", AppUI.lblStartDateTimeDynamic.getText());
        assertEquals("Aug 3, 2023 @ 16:00", AppUI.lblEndDateTimeDynamic.getText());
        assertEquals("08-03-2023 12:00", LoadSavedFile.strStartDate);
    }

    @Test
    void TestDetailsThenCloseKeepsTheEditedFields() throws Exception {
        File file = Json("details.json", CFS, COUNTS);
        LoadSavedFile.main(file.getPath());
        // Typed on the main form before the details dialog opens; the dialog is then closed with
        // OK.
        AppUI.txtMainDeployedBy.setText("Zed");
        Answer(LoadSavedFileTest::ClickOK);
        MainMenuUI.ShowTestDetails(MainMenuUI.appUI);
        assertTrue(AppUI.rewriteDataFile);
        MainMenuUI.appUI.CloseFile();
        LoadSavedFile.main(file.getPath());
        assertEquals("Zed", AppUI.txtMainDeployedBy.getText());
        // No range set: the session stays whole
        assertEquals(8, LoadSavedFile.fileBuffer.size());
        assertEquals("Aug 3, 2023 @ 10:00", AppUI.lblStartDateTimeDynamic.getText());
    }

    @Test
    void RadonRulesAndTrimming() throws Exception {
        LoadSavedFile.main(Json("rules.json", CFS, COUNTS).getPath());
        // The hour is the mean of the chambers' counts / CF: 10 / 5 and 16 / 4
        assertEquals(3.0, LoadSavedFile.RadonPCiL(LoadSavedFile.fileBuffer.get(5)), 1e-9);
        assertEquals(3.0, LoadSavedFile.AverageRadon(), 1e-9);
        AppUI.excludeFirst4Hours = false;
        // All six hours: four at 10 and two at 3 add up to 46.
        assertEquals(46.0 / 6, LoadSavedFile.AverageRadon(), 1e-9);
        AppUI.unitType = "SI";
        // SI gives Bq/m3, 37 times the pCi/L value.
        assertEquals(46.0 / 6 * 37, LoadSavedFile.AverageRadon(), 1e-9);
        // Restored because every test shares these statics.
        AppUI.unitType = "US";
        AppUI.excludeFirst4Hours = true;

        LinkedList<String[]> rows = LoadSavedFile.fileBuffer;
        // With no range set the session comes back whole, header first at 10:00.
        assertEquals(8, DataExporter.GetTrimmedDataSession(rows).size());
        assertEquals("10", DataExporter.GetTrimmedDataSession(rows).getFirst()[6]);
        // The range counts samples from 0 at 11:00, so 2 and 3 keep the 13:00 and 14:00 samples.
        LoadSavedFile.rangeStart = 2;
        LoadSavedFile.rangeEnd = 3;
        LinkedList<String[]> trimmed = DataExporter.GetTrimmedDataSession(rows);
        // The trimmed copy is the header, the two samples and the end row, with the header and end
        // row retimed to the first and last kept hours.
        assertEquals(4, trimmed.size());
        assertEquals("13", trimmed.get(1)[6]);
        assertEquals("13", trimmed.getFirst()[6]);
        assertEquals("14", trimmed.getLast()[6]);
        assertEquals("Z", trimmed.getLast()[2]);
        // The loaded session itself stays whole
        assertEquals("10", rows.getFirst()[6]);
    }
}
