/*
 * Runs the device jobs end to end over a serial link. For each test a Python script is started
 * with a device type and options such as serial, firmware, sessions and hours, and it answers on
 * the path in link. Tests call the AppUI workers' doInBackground or ScanComm.run directly on the
 * test thread. They then check the labels, the static protocol fields and the JSON, dump or log
 * files. Static state is shared, so reset points the port back at link and empties the session
 * list before each test, and stop ends the script after each test.
 */
package MainMenu;

import static org.junit.jupiter.api.Assertions.*;

import MainMenu.AppUI.RDevice;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The device jobs, through AppUI's workers and ScanComm.run, against the stand-in in stubs/
class DeviceTest {
    /**
     * Fixed as an absolute path when the class loads, so later changes to user.dir do not move it.
     */
    static final String STUB = new File("stubs/monitor.py").getAbsolutePath();
    @TempDir
    static Path tmp;
    static String link;
    static AppUI ui;
    Process stub;
    File stubOut;

    @BeforeAll
    static void start() {
        // The calibration dates are written with the locale's month names
        Locale.setDefault(Locale.US);
        System.setProperty("user.dir", tmp.toString());
        ui = MainMenuUI.Start();
        // Both are turned off so that downloads skip the nag and the PDF step.
        AppUI.configNagDownload = false;
        AppUI.autoGeneratePDF = false;
        // A short line timeout keeps a silent port from holding a test for long; the no-answer
        // test needs each connect to end within 3 seconds.
        ScanComm.timeoutMs = 300;
        // The path where each script instance links its port, used as the COM port name.
        link = tmp.resolve("monitor").toString();
    }

    @BeforeEach
    void reset() {
        AppUI.strUserComPort = link;
        // Emptied so that a count or selection left by an earlier test does not carry into the
        // next one.
        AppUI.cboSessionSelect.removeAllItems();
    }

    // Starts the stand-in as the given device and waits until it is linked
    void stub(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("python3", STUB, link));
        cmd.addAll(List.of(args));
        stubOut = File.createTempFile("stub", ".txt", tmp.toFile());
        // All of the script's output, errors included, goes to stubOut, which later tests search
        // for the commands and the clock the script received.
        stub = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(stubOut).start();
        // Waits up to 100 x 50 ms = 5 seconds for the first output, taken as the sign that the
        // link is ready.
        for (int i = 0; i < 100 && stubOut.length() == 0; i++) {
            Thread.sleep(50);
        }
    }

    @AfterEach
    void stop() throws Exception {
        // Some tests stop the script themselves before this runs; destroying and waiting on a
        // process that has already ended does nothing more.
        stub.destroy();
        stub.waitFor();
    }

    void connect() throws Exception {
        // Called directly, so the connect runs synchronously on the test thread instead of through
        // SwingWorker.execute.
        ui.new ConnectWorker().doInBackground();
    }

    // A data file's rows, and its test details as one map
    static List<String> samples(File json) throws Exception {
        List<String> rows = new ArrayList<>();
        // Element 0 of the file's array holds DataSamples, a list of single-entry objects; each
        // row is the value of its only entry.
        for (Object o : (JSONArray) ((JSONObject) parse(json).get(0)).get("DataSamples")) {
            rows.add(((JSONObject) o).values().iterator().next().toString());
        }
        return rows;
    }

    static Map<String, String> details(File json) throws Exception {
        Map<String, String> map = new HashMap<>();
        // Element 1 holds TestDetails, a list of objects merged into one map, where a key seen
        // twice keeps its last value.
        for (Object o : (JSONArray) ((JSONObject) parse(json).get(1)).get("TestDetails")) {
            ((JSONObject) o).forEach((k, v) -> map.put(k.toString(), v.toString()));
        }
        return map;
    }

    static JSONArray parse(File json) throws Exception {
        return (JSONArray) new JSONParser().parse(Files.readString(json.toPath()));
    }

    @Test
    void connectShowsTheReconSessionsAndDefaultName() throws Exception {
        stub("RECON", "--serial", "4321", "--sessions", "2", "--hours", "3");
        connect();
        assertEquals(RDevice.RECON, ui.deviceType);
        assertEquals("Device S/N: #4321", AppUI.lblReconSN.getText());
        assertEquals("Firmware v1.16", AppUI.lblFirmwareVersion.getText());
        assertEquals("Data Sessions: 2", AppUI.lblDataSessions.getText());
        assertEquals("Calibration Date: Mar 15, 2025", AppUI.lblCalibrationDate.getText());
        assertEquals("Calibration Due: Mar 15, 2026", AppUI.lblCalibrationDue.getText());
        // The first CF is kept raw as 5250; the saved details show it as 5.250.
        assertEquals("5250", ReconProtocol.strConnectedReconCF1);
        assertEquals(2, AppUI.cboSessionSelect.getItemCount());
        // With two sessions, 1 is the newest counted from zero, the same session - 1 form that
        // TMProtocol.Session stores.
        assertEquals(1, ReconProtocol.currentSession);
        // The serial-based default name: the serial, then 20 plus the two-digit year, the month
        // and the day, then the hour and minute run together.
        assertTrue(ui.txtNewFileName.getText().matches("4321_20\\d\\d-\\d\\d-\\d\\d_\\d{4}"), ui.txtNewFileName.getText());
        // With the box ticked the default name is the test site's first line
        AppUI.txtTestSiteInfo.setText("12 Elm Street\nSpringfield");
        ui.chkUseStreetAddressForFilename.setSelected(true);
        ScanComm.run(11);
        // Unticked again at once, because ui is shared by every test.
        ui.chkUseStreetAddressForFilename.setSelected(false);
        assertEquals("12 Elm Street", ReconProtocol.defaultFilename);
    }

    @Test
    void downloadWritesThePickedSession() throws Exception {
        stub("RECON", "--serial", "4321", "--sessions", "2", "--hours", "3");
        connect();
        // Index 0 picks session 1 of the two.
        AppUI.cboSessionSelect.setSelectedIndex(0);
        // A space is allowed; only an empty name or one of the characters \ / : * ? " < > | makes
        // the name invalid.
        ui.txtNewFileName.setText("Elm St");
        AppUI.txtLocation.setText("Basement");
        ui.new DownloadSession().doInBackground();
        File json = new File(InitDirs.dataDir, "Elm St.json");
        assertFalse(ui.invalidFilename);
        assertEquals(json.getPath(), ReconProtocol.filenameJSON);
        List<String> rows = samples(json);
        // Five rows: the H header, three hourly rows and the Z end row.
        assertEquals(5, rows.size());
        // Header rows end with the two raw CFs.
        assertTrue(rows.get(0).startsWith("1:1:H:") && rows.get(0).endsWith(":5250:5310"), rows.get(0));
        assertTrue(rows.get(4).startsWith("5:1:Z:"), rows.get(4));
        Map<String, String> d = details(json);
        assertEquals("4321", d.get("InstrumentSerial"));
        assertEquals("1.16", d.get("FirmwareVersion"));
        assertEquals("Mar 15, 2025", d.get("CalDate"));
        assertEquals("5.250", d.get("Chamber1CF"));
        assertEquals(ReconProtocol.strStartDateTime, d.get("StartDateTime"));
        assertTrue(d.get("EndDateTime").matches("\\d\\d-\\d\\d-20\\d\\d \\d\\d:00"), d.get("EndDateTime"));
        assertEquals("Basement", d.get("Location"));
        // A header CF out of range: both CFs come from the instrument, each written once
        String[] header = ReconProtocol.reconSession.getFirst();
        // The header row of ReconProtocol.reconSession is changed in place, and the file is
        // rewritten from it with CreateJSONData.main.
        header[15] = "5000";
        header[16] = "9500";
        CreateJSONData.main(ReconProtocol.reconSession, json.getPath(), false, false);
        // Splitting on the key gives two parts only when Chamber1CF occurs exactly once.
        assertEquals(2, Files.readString(json.toPath()).split("Chamber1CF").length);
        assertEquals("5.250", details(json).get("Chamber1CF"));
        // A header row of 16 fields has no second CF; the file is still written
        ReconProtocol.reconSession.set(0, Arrays.copyOf(header, 16));
        // Deleted first, so the details read below can only come from the rewrite.
        json.delete();
        CreateJSONData.main(ReconProtocol.reconSession, json.getPath(), false, false);
        assertEquals("5.310", details(json).get("Chamber2CF"));
    }

    @Test
    void badFileNameGetsTheDefaultName() throws Exception {
        stub("RECON", "--serial", "55", "--sessions", "1", "--hours", "2");
        // A colon, a question mark, a backslash and a single space that trims to an empty name;
        // each must fall back to defaultFilename.
        for (String bad : new String[] {"a:b", "what?", "x\\y", " "}) {
            ui.txtNewFileName.setText(bad);
            // There is no connect first: run finds the device by itself, and each pass writes the
            // same default file again.
            ScanComm.run(6);
            assertTrue(ui.invalidFilename, bad);
            assertEquals(new File(InitDirs.dataDir, ReconProtocol.defaultFilename + ".json").getPath(), ReconProtocol.filenameJSON);
            assertTrue(new File(ReconProtocol.filenameJSON).exists());
        }
    }

    @Test
    void uncalibratedReconShowsNotCalibrated() throws Exception {
        stub("RECON", "--caldate", "none", "--sessions", "1", "--hours", "2");
        connect();
        assertEquals("Calibration Date: not calibrated", AppUI.lblCalibrationDate.getText());
        assertEquals("Calibration Due: not calibrated", AppUI.lblCalibrationDue.getText());
        assertEquals("Not calibrated", ReconProtocol.calibrationDate);
    }

    @Test
    void dumpEraseAndClearMemory() throws Exception {
        stub("RECON", "--sessions", "3", "--hours", "2");
        connect();
        ScanComm.run(5);
        File[] dumps = InitDirs.dataDir.listFiles((dir, name) -> name.contains("_dump_"));
        // Three sessions, each an H row, two hourly rows and a Z row: 3 x 4 = 12 lines.
        assertEquals(12, Files.readAllLines(dumps[0].toPath()).size());
        // Sessions are renumbered after an erase, so the Session N: prefix is stripped and only
        // the date, time and length are compared.
        String second = AppUI.sessionStrings.get(1).replaceFirst(".*: ", "");
        AppUI.cboSessionSelect.setSelectedIndex(0);
        // Index 0 erases session 1, so the old second session becomes the first.
        ui.new ClearCurrentSession().doInBackground();
        assertEquals("Data Sessions: 2", AppUI.lblDataSessions.getText());
        assertEquals(second, AppUI.sessionStrings.get(0).replaceFirst(".*: ", ""));
        ui.new ClearReconMemory().doInBackground();
        assertEquals("Data Sessions: 0", AppUI.lblDataSessions.getText());
    }

    @Test
    void syncTimeSetsTheDeviceClock() throws Exception {
        stub("RECON");
        assertEquals(RDevice.RECON, ScanComm.run(7));
        // The script logs the clock it is given; only the date part is compared.
        assertTrue(Files.readString(stubOut.toPath()).contains("clock set to " + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    void tamperFlagClearsFromFirmware116() throws Exception {
        for (String fw : new String[] {"1.15", "1.16"}) {
            stub("RECON", "--firmware", fw, "--sessions", "1", "--hours", "2");
            ui.new ClearTamperStatus().doInBackground();
            ScanComm.run(6);
            // Field 14 of row 1 is expected to be 0 only where the clear took effect, on 1.16; on
            // 1.15 it stays 1.
            assertEquals(fw.equals("1.16") ? "0" : "1", ReconProtocol.reconSession.get(1)[14], fw);
            // Each pass ends its script so that the next firmware can take the link.
            stop();
        }
        // A RECON below 1.16 refuses WX; nothing is thrown
        stub("RECON", "--firmware", "1.15", "--sessions", "1", "--hours", "2");
        // ScanComm.run logs a failure that comes after the ID answer and still returns the device
        // type.
        assertEquals(RDevice.RECON, ScanComm.run(9));
        ScanComm.run(6);
        assertEquals("1", ReconProtocol.reconSession.get(1)[14]);
    }

    @Test
    void displayFlagsAreSetAndReadBack() throws Exception {
        stub("RECON");
        ReconProtocol.flagUnits = "SI";
        ReconProtocol.flagShowReadings = false;
        ScanComm.run(14);
        // Changed locally after the write, so the values asserted next can only come from the
        // device's reply to command 13.
        ReconProtocol.flagUnits = "US";
        ReconProtocol.flagShowReadings = true;
        assertEquals(RDevice.RECON, ScanComm.run(13));
        assertEquals("SI", ReconProtocol.flagUnits);
        assertFalse(ReconProtocol.flagShowReadings);
    }

    @Test
    void noAnswerOrCwlmGivesTheNoDeviceView() throws Exception {
        // No port there, then a port where nothing answers, then a CWLM
        String silent = tmp.resolve("silent").toString();
        // An inline Python process opens a pseudo-terminal, links its path at silent and sleeps 30
        // seconds without answering; keeping it in stub lets stop end it.
        stub = new ProcessBuilder("python3", "-c", "import os,pty,time\nm,s=pty.openpty()\nos.symlink(os.ttyname(s),'"
                + silent + "')\ntime.sleep(30)").start();
        for (int i = 0; i < 100 && !new File(silent).exists(); i++) {
            Thread.sleep(50);
        }
        // First a path with no port, which openPort refuses, then the silent one, where the ID
        // read gives up after the shortened timeout; both must end in NONE within 3 seconds.
        for (String port : new String[] {tmp.resolve("none").toString(), silent}) {
            AppUI.strUserComPort = port;
            // Hidden first, so a visible label afterwards can only come from this connect.
            ui.lblStatusNoRecon.setVisible(false);
            long t0 = System.currentTimeMillis();
            connect();
            assertEquals(RDevice.NONE, ui.deviceType, port);
            assertTrue(ui.lblStatusNoRecon.isVisible());
            assertTrue(System.currentTimeMillis() - t0 < 3000);
        }
        stop();
        AppUI.strUserComPort = link;
        stub("CWLM");
        ui.lblStatusNoRecon.setVisible(false);
        connect();
        // A CWLM answers the ID and is found, yet ScanComm.run has no protocol for it, and it gets
        // the same no-device view.
        assertEquals(RDevice.CWLM, ui.deviceType);
        assertTrue(ui.lblStatusNoRecon.isVisible());
        // A download that finds a CWLM, or no device, gives the buttons back
        ui.new DownloadSession().doInBackground();
        assertTrue(ui.btnConnect.isEnabled());
        stop();
        ui.new DownloadSession().doInBackground();
        assertEquals(RDevice.NONE, ui.deviceType);
        assertTrue(ui.btnConnect.isEnabled());
    }

    @Test
    void tmAndMtmDownloadTheirDataSetAndReset() throws Exception {
        stub("TM", "--serial", "7001", "--hours", "4");
        connect();
        assertEquals(RDevice.TM, ui.deviceType);
        assertEquals("New data: 4", AppUI.lblDataSessions.getText());
        // A TM has one data set, so the session picker stays hidden.
        assertFalse(AppUI.cboSessionSelect.isVisible());
        AppUI.autoResetTM = false;
        ui.txtNewFileName.setText("tm");
        ui.new DownloadSession().doInBackground();
        // With autoResetTM off the download leaves the data in place, so the count is unchanged.
        assertEquals("New data: 4", AppUI.lblDataSessions.getText());
        File json = new File(InitDirs.dataDir, "tm.json");
        assertEquals(json.getPath(), TMProtocol.filenameJSON);
        // Six rows: the header, four hourly rows and the end row.
        assertEquals(6, samples(json).size());
        assertEquals("7001", details(json).get("InstrumentSerial"));
        assertEquals(TMProtocol.strEndDateTime, details(json).get("EndDateTime"));
        // Erase is RESET
        ui.new ClearCurrentSession().doInBackground();
        // For a TM, erase sends RESET, which leaves no new data.
        assertEquals("New data: 0", AppUI.lblDataSessions.getText());
        stop();
        // With AutoResetTM the download resets the MTM
        AppUI.autoResetTM = true;
        stub("MTM", "--hours", "3");
        connect();
        assertEquals("New data: 3", AppUI.lblDataSessions.getText());
        ui.new DownloadSession().doInBackground();
        assertEquals(5, samples(new File(TMProtocol.filenameJSON)).size());
        // The RESET after the save drops the count to 0.
        assertEquals("New data: 0", AppUI.lblDataSessions.getText());
    }

    @Test
    void mtm2PicksTheSessionFromFirmware408() throws Exception {
        for (String fw : new String[] {"4.07", "4.08"}) {
            stub("MTM2", "--firmware", fw, "--sessions", "3", "--hours", "2");
            connect();
            assertEquals("Data Sessions: 3", AppUI.lblDataSessions.getText());
            // A session can be picked only from firmware 4.08 on.
            assertEquals(fw.equals("4.08"), AppUI.cboSessionSelect.isVisible(), fw);
            // Below 4.08 the newest session is used whatever is selected
            String session = fw.equals("4.08") ? "1" : "3";
            AppUI.cboSessionSelect.setSelectedIndex(0);
            ui.txtNewFileName.setText("mtm2-" + fw);
            ui.new DownloadSession().doInBackground();
            // The first five characters of the first row are the row number, the session and H.
            assertEquals("1:" + session + ":H", samples(new File(InitDirs.dataDir, "mtm2-" + fw + ".json")).get(0).substring(0, 5));
            // The erase follows the same firmware rule: session 1 on 4.08, and the newest, 3,
            // below it.
            AppUI.cboSessionSelect.setSelectedIndex(0);
            ui.new ClearCurrentSession().doInBackground();
            // The script echoes each command it receives after "> ", so its log shows which
            // session was erased.
            assertTrue(Files.readString(stubOut.toPath()).contains("> ERASE," + session), fw);
            // Each firmware pass starts a fresh script with three sessions, so the one erase
            // leaves two.
            assertEquals("Data Sessions: 2", AppUI.lblDataSessions.getText());
            stop();
        }
    }
}
