/*
 * Checks that MainMenuUI.Start, run once on the event thread in a temporary home, writes the
 * program's config files with default values. It also checks that parseConfigJSON reads edits back
 * into AppUI's static fields. Edits are plain text replacements in config.json, and
 * pageSizeTakesEachCase ends on LETTER again for the other tests. The legacy test points
 * InitDirs.configDir at its own folder, builds config.json from old text files and restores the
 * folder afterwards.
 */
package MainMenu;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainMenuUITest {
    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        // Set before Start, so the config, data and log folders are made under the test's
        // temporary directory.
        System.setProperty("user.dir", home.toString());
        // Start runs on the event thread, and invokeAndWait holds the tests back until it returns.
        SwingUtilities.invokeAndWait(MainMenuUI::Start);
    }

    static void writeConfig(String from, String to) throws Exception {
        // A literal replace: if from is not found exactly as written, spacing included, the file
        // is left unchanged and the later assert fails.
        Path config = InitDirs.configDir.toPath().resolve("config.json");
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    @Test
    void startMakesTheConfigFilesAndReadsThemBack() throws Exception {
        for (String name : new String[] {"config.json", "chart.json", "pdf.json", "datefmt.json"}) {
            assertTrue(new File(InitDirs.configDir, name).isFile(), name);
        }
        assertTrue(MainMenuUI.appUI instanceof MainMenuUI);
        assertEquals(21, AppUI.dateFormatStrings.size());
        assertEquals("MMM-dd-yyyy HH:mm", AppUI.dateTimeFormat.toPattern());
        assertEquals(AppUI.strProtocol, AppUI.txtMainProtocol.getText());
        // Every typed entry written by createConfigJSON parses back: the last one in the file is read
        writeConfig("\"Use24HourTime\":true", "\"Use24HourTime\":false");
        writeConfig("\"DisplaySig\":1", "\"DisplaySig\":2");
        AppUI.parseConfigJSON();
        assertFalse(AppUI.use24HourTime);
        assertEquals(2, AppUI.displaySig);
        // An empty task queued after whatever Start queued; once it has run, earlier log appends
        // on the event thread have reached txtLogScroll.
        SwingUtilities.invokeAndWait(() -> {});
        assertTrue(AppUI.txtLogScroll.getText().contains("Creating file with default values."));
        // The run leaves exactly one log file in logsDir.
        assertTrue(InitDirs.dataDir.isDirectory() && InitDirs.logsDir.list().length == 1);
    }

    @Test
    void pageSizeTakesEachCase() throws Exception {
        // Each step replaces the value the step before wrote, so the order matters, and the last
        // step puts LETTER back.
        writeConfig("\"PageSize\":\"LETTER\"", "\"PageSize\":\"A4\"");
        AppUI.parseConfigJSON();
        assertEquals(PDRectangle.A4, AppUI.pageSizePDF);
        writeConfig("\"PageSize\":\"A4\"", "\"PageSize\":\"LEGAL\"");
        AppUI.parseConfigJSON();
        // strPageSizePDF keeps the name as read, and pageSizePDF holds the matching PDFBox
        // rectangle.
        assertEquals("LEGAL", AppUI.strPageSizePDF);
        assertEquals(PDRectangle.LEGAL, AppUI.pageSizePDF);
        writeConfig("\"PageSize\":\"LEGAL\"", "\"PageSize\":\"LETTER\"");
        AppUI.parseConfigJSON();
        assertEquals(PDRectangle.LETTER, AppUI.pageSizePDF);
    }

    @Test
    void olderTextFilesAreCarriedIntoConfigJson() throws Exception {
        File started = InitDirs.configDir;
        // A fresh folder holds no config.json, so createConfigJSON builds one from the old text
        // files written next.
        Path dir = Files.createTempDirectory(home, "old");
        InitDirs.configDir = dir.toFile();
        // The company name comes first and then the address lines, so the fourth line, State,
        // becomes strAddress3.
        Files.writeString(dir.resolve("company.txt"), "Radon Co\n1 Main St\nTown\nState\n");
        // The # line is skipped, the space after PageSize= is trimmed and DownloadNag=0 turns the
        // nag off, as the asserts below require.
        Files.writeString(dir.resolve("config.txt"), "# options\nUnitType=SI\nTiltSensitivity=7\nPageSize= A4\nDownloadNag=0\n");
        Files.writeString(dir.resolve("deployment.txt"), "Protocol: Open house\nComment: Call us\n");
        // Key=value lines come first, and the remaining free text becomes strReportText.
        Files.writeString(dir.resolve("report.txt"), "DeployedBy=Ann\nAnalyzedBy=Bob\nOur report text.\n");
        new AppUI().createConfigJSON();
        AppUI.parseConfigJSON();
        assertEquals("Radon Co", AppUI.strCompanyName);
        assertEquals("State", AppUI.strAddress3);
        assertEquals("SI", AppUI.unitType);
        assertEquals(7, AppUI.tiltSensitivity);
        assertEquals(PDRectangle.A4, AppUI.pageSizePDF);
        assertFalse(AppUI.configNagDownload);
        assertEquals("Open house", AppUI.strProtocol);
        assertEquals("Call us", AppUI.strComment);
        assertEquals("Ann", AppUI.strDeployedBy);
        assertEquals("Bob", AppUI.strAnalyzedBy);
        assertEquals("Our report text.", AppUI.strReportText);
        // Put back so that later tests read the config Start made.
        InitDirs.configDir = started;
    }

    @Test
    void firmwareNumberIsReadFromTheLabel() throws Exception {
        SwingUtilities.invokeAndWait(() -> MainMenuUI.appUI.displayFirmwareVersion("1.16"));
        // The number is parsed from the label's text, and an empty label gives 0.
        assertEquals(1.16, MainMenuUI.convertFirmwareVersionToNumber(), 1e-9);
        SwingUtilities.invokeAndWait(() -> MainMenuUI.appUI.displayFirmwareVersion(""));
        assertEquals(0, MainMenuUI.convertFirmwareVersionToNumber());
    }
}
