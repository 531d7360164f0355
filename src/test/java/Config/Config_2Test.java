/*
 * Checks the settings window against config.json in a temporary folder that user.dir points at.
 * Save both writes the file and puts the values into use at once, and parseConfigJSON reads every
 * saved field back. Cancel leaves the file and the settings alone, and UpdateNagSetting changes
 * only DownloadNag. MainMenuUI.Start runs once before both tests, and cfg is the config.json they
 * read and edit afterwards.
 */
package Config;

import static org.junit.jupiter.api.Assertions.*;

import MainMenu.AppUI;
import MainMenu.MainMenuUI;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Config_2Test {
    @TempDir
    static Path tmp;
    static Path cfg;

    @BeforeAll
    static void start() throws Exception {
        // Set before Start so the program's config folder is created inside tmp.
        System.setProperty("user.dir", tmp.toString());
        MainMenuUI.Start();
        cfg = tmp.resolve("config").resolve("config.json");
    }

    // Save takes the window's fields into config.json and into use; the next parse reads them back
    @Test
    void saveAndReadBack() throws Exception {
        Config_2 config = new Config_2();
        config.txtCompany[0].setText("Acme Radon");
        config.txtCompany[3].setText("12345");
        config.cboUnitType.setSelectedItem("SI");
        config.cboPageSize.setSelectedItem("A4");
        config.cboDateFormat.setSelectedIndex(6);
        config.txtCOMPort.setText("/tmp/radon-monitor");
        config.chkFlags[10].setSelected(true); // Include first four hours
        config.spnTiltSensitivity.setValue(8);
        config.txtReportText.setText("Two\nlines");
        config.btnSave.doClick();
        // Save applies the choices at once: date format index 6 gives this pattern and A4 maps to
        // PDFBox's A4 rectangle.
        assertEquals("yyyy-MM-dd HH:mm", AppUI.dateTimeFormat.toPattern());
        assertSame(PDRectangle.A4, AppUI.pageSizePDF);

        // Every field is blanked, and excludeFirst4Hours is set to the opposite of what is
        // expected, so each assertion below depends only on what parseConfigJSON reads from the
        // file.
        AppUI.strCompanyName = AppUI.strAddress3 = AppUI.unitType = AppUI.strPageSizePDF = AppUI.strUserComPort = "";
        AppUI.intDateFormatIndex = AppUI.tiltSensitivity = 0;
        AppUI.excludeFirst4Hours = true;
        AppUI.strReportText = "";
        AppUI.parseConfigJSON();
        assertEquals("Acme Radon", AppUI.strCompanyName);
        assertEquals("12345", AppUI.strAddress3);
        assertEquals("SI", AppUI.unitType);
        assertEquals("A4", AppUI.strPageSizePDF);
        assertEquals(6, AppUI.intDateFormatIndex);
        assertEquals("/tmp/radon-monitor", AppUI.strUserComPort);
        // The ticked Include first four hours box is stored as the inverse flag, so
        // excludeFirst4Hours comes back false.
        assertFalse(AppUI.excludeFirst4Hours);
        assertEquals(8, AppUI.tiltSensitivity);
        assertEquals("Two\nlines", AppUI.strReportText);
        assertEquals("Acme Radon", new Config_2().txtCompany[0].getText());

        // Cancel leaves the file alone
        String saved = Files.readString(cfg);
        Config_2 cancelled = new Config_2();
        cancelled.cboUnitType.setSelectedItem("US");
        cancelled.btnCancel.doClick();
        assertEquals(saved, Files.readString(cfg));
        assertEquals("SI", AppUI.unitType);
    }

    // The download's "Do not show again": DownloadNag false, every other entry as it was
    @Test
    void updateNagSetting() throws Exception {
        // Prefixing COM7 to the stored COMPort gives the file an entry that the update must carry
        // over unchanged; the exact-string comparison below catches any other edit.
        Files.writeString(cfg, Files.readString(cfg).replace("\"COMPort\":\"", "\"COMPort\":\"COM7"));
        AppUI.parseConfigJSON();
        String before = Files.readString(cfg);
        assertTrue(before.contains("\"DownloadNag\":true"));

        AppUI.configNagDownload = false;
        // The update runs on its own thread, and join keeps the file read below from starting
        // before it ends.
        Thread worker = new Thread(() -> {
            Config_2 tempConfig = new Config_2();
            tempConfig.setVisible(false);
            tempConfig.UpdateNagSetting();
            tempConfig.dispose();
        });
        worker.start();
        worker.join();

        assertEquals(before.replace("\"DownloadNag\":true", "\"DownloadNag\":false"), Files.readString(cfg));
        // Set back to true first, so the false asserted next can only come from the file.
        AppUI.configNagDownload = true;
        AppUI.parseConfigJSON();
        assertFalse(AppUI.configNagDownload);
    }
}
