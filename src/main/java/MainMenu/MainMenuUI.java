/*
 * Builds the program's main window from the components AppUI declares and holds the setup that
 * runs before it. Start creates and parses the config files, sets date formats and the look and
 * feel, then builds either this window or LegacyUI and keeps it in appUI; main runs Start on the
 * Swing event thread. The constructor lays the window out in a BorderLayout, with device status on
 * top, deployment fields on the left, file info and graph in the middle, buttons on the right and
 * the log below, then wires the buttons and shows the no-device view. The static helpers work on
 * whichever AppUI they are passed, and share LoadSavedFile's static session state and the
 * rewriteDataFile flag with CloseFile. CloseFile runs before a new file is opened and before the
 * program exits.
 */
package MainMenu;

import Config.Config_2;
import Config.FlagForm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jfree.chart.ChartUtils;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;
import com.formdev.flatlaf.FlatLightLaf;

/**
 * The start of the program and its main window.
 */
public class MainMenuUI extends AppUI {
    // The main window in use, MainMenuUI or LegacyUI
    public static AppUI appUI;

    public MainMenuUI() {
        super();
        // These two buttons are created here before SetTexts runs, because SetTexts sets
        // btnExport's text and the file-control loops reach both buttons.
        btnExport = new JButton();
        btnTestDetails = new JButton();
        SetTexts(this);
        // SetTexts gives this button no text, so it is set here.
        btnTestDetails.setText("Test Details");

        // Device status
        LayOutDeviceStatus(this);

        // Deployment
        pnlMainDeployment.setLayout(new GridBagLayout());
        pnlMainDeployment.setBorder(BorderFactory.createTitledBorder("Deployment"));
        // Each pair is a label and its field. The loop puts row i's label in the first column and
        // its field in the second. Only the field gets weightx 1 and horizontal fill, so fields
        // stretch with the panel while labels keep their width. For example, row 2 puts
        // "Location:" at (0,2) and txtLocation at (1,2).
        Component[][] rows = {{lblCustomerInfo, scrollPaneCustomerInfo}, {lblTestSiteInfo, scrollPaneTestSiteInfo}, {lblLocation, txtLocation},
                {lblMainProtocol, txtMainProtocol}, {lblMainTampering, txtMainTampering}, {lblMainWeather, txtMainWeather},
                {lblMainMitigation, txtMainMitigation}, {lblMainComment, txtMainComment}, {lblMainDeployedBy, txtMainDeployedBy},
                {lblMainRetrievedBy, txtMainRetrievedBy}, {lblMainAnalyzedBy, txtMainAnalyzedBy}};
        for (int i = 0; i < rows.length; i++) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = i;
            gbc.insets = new Insets(2, 4, 2, 4);
            gbc.anchor = GridBagConstraints.WEST;
            pnlMainDeployment.add(rows[i][0], gbc);
            gbc.gridx = 1;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            pnlMainDeployment.add(rows[i][1], gbc);
        }
        // Gives the two three-row text areas a fixed preferred box inside the grid.
        scrollPaneTestSiteInfo.setPreferredSize(new Dimension(260, 70));
        scrollPaneCustomerInfo.setPreferredSize(new Dimension(260, 70));

        // Loaded file, average, dates and graph
        pnlStartEndDate.setLayout(new GridLayout(2, 4, 6, 2));
        for (Component c : new Component[] {lblStartDate, lblEndDateTime, lblTotalHours, btnRange,
                lblStartDateTimeDynamic, lblEndDateTimeDynamic, lblTotalHoursDynamic}) {
            pnlStartEndDate.add(c);
        }
        JPanel pnlLoaded = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlLoaded.add(lblLoadedFile);
        pnlLoaded.add(lblLoadedFileName);
        pnlLoaded.add(lblFinalAvg);
        JPanel pnlFileInfo = new JPanel();
        pnlFileInfo.setLayout(new BoxLayout(pnlFileInfo, BoxLayout.Y_AXIS));
        pnlFileInfo.add(pnlLoaded);
        pnlFileInfo.add(pnlStartEndDate);
        // The graph sits in the centre of pnlCenter, so it takes whatever room the file info above
        // it leaves.
        pnlGraph.setLayout(new BorderLayout());
        JPanel pnlCenter = new JPanel(new BorderLayout());
        pnlCenter.add(pnlFileInfo, BorderLayout.NORTH);
        pnlCenter.add(pnlGraph, BorderLayout.CENTER);

        // Buttons
        pnlReconButtons.setBorder(BorderFactory.createTitledBorder("Device Commands"));
        // Each call makes the panel a vertical box and sets every button to the panel's full
        // width.
        Column(pnlReconButtons, btnConnect, btnEraseReconData, btnClearSession, btnClearMemory, btnAllDataDump,
                btnClearTamperFlag, btnSyncTime, btnDisplaySettings);
        pnlFileMgmt.setBorder(BorderFactory.createTitledBorder("Files"));
        Column(pnlFileMgmt, btnOpenSavedFile, btnTestDetails, btnGeneratePDF, btnOpenPDF, btnMainImages, btnExport, btnCloseFile);
        Column(pnlAppControl, btnConfig, btnCloseProgram);
        JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new BoxLayout(pnlButtons, BoxLayout.Y_AXIS));
        pnlButtons.add(pnlReconButtons);
        pnlButtons.add(pnlFileMgmt);
        pnlButtons.add(pnlAppControl);

        LayOutLogPanel(this);

        // The 6-pixel gaps separate the five regions of the frame.
        getContentPane().setLayout(new BorderLayout(6, 6));
        getContentPane().add(pnlReconStatus, BorderLayout.NORTH);
        getContentPane().add(pnlMainDeployment, BorderLayout.WEST);
        getContentPane().add(pnlCenter, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.EAST);
        getContentPane().add(pnlApplicationLog, BorderLayout.SOUTH);
        setSize(1280, 820);
        // Centres the window on the screen.
        setLocationRelativeTo(null);

        Wire(this);
        // Wire does not handle btnTestDetails, so its listener is added here.
        btnTestDetails.addActionListener(e -> ShowTestDetails(this));
        // The window starts with the device controls and all file controls hidden.
        ShowNoDeviceView(this);
    }

    // The device labels in one row, the session, file name and download in the next
    static void LayOutDeviceStatus(AppUI ui) {
        // Two rows: the device labels on the first, and the session picker, file name and download
        // on the second.
        ui.pnlReconStatus.setLayout(new GridLayout(2, 1));
        ui.pnlReconStatus.setBorder(BorderFactory.createTitledBorder("Device"));
        ui.pnlReconStatus.add(Row(ui.lblStatusNoRecon, lblReconSN, lblFirmwareVersion, lblDataSessions, lblCalibrationDate, lblCalibrationDue));
        ui.pnlReconStatus.add(Row(cboSessionSelect, ui.txtNewFileName, ui.chkUseStreetAddressForFilename, ui.btnDownloadSession));
        ui.txtNewFileName.setColumns(24);
    }

    // The application log with the status line and version below it
    static void LayOutLogPanel(AppUI ui) {
        ui.pnlApplicationLog.setLayout(new BorderLayout());
        ui.pnlApplicationLog.setBorder(BorderFactory.createTitledBorder("Application Log"));
        ui.scrollPaneLog.setPreferredSize(new Dimension(700, 120));
        ui.pnlApplicationLog.add(ui.scrollPaneLog, BorderLayout.CENTER);
        JPanel pnlStatus = new JPanel(new BorderLayout());
        pnlStatus.add(lblSystemConsole, BorderLayout.WEST);
        pnlStatus.add(lblVersion, BorderLayout.EAST);
        ui.pnlApplicationLog.add(pnlStatus, BorderLayout.SOUTH);
    }

    // A row of components; hidden ones take no room
    static JPanel Row(Component... components) {
        // Components sit left-aligned with 12 pixels between them and 2 above and below.
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 2));
        for (Component c : components) {
            row.add(c);
        }
        return row;
    }

    // A column of buttons of one width; hidden ones take no room
    static void Column(JPanel panel, JButton... buttons) {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (JButton button : buttons) {
            // BoxLayout stretches a component up to its maximum size. A maximum of Short.MAX_VALUE
            // wide and the preferred height lets each button fill the column's width without
            // growing taller.
            button.setMaximumSize(new Dimension(Short.MAX_VALUE, button.getPreferredSize().height));
            panel.add(button);
        }
    }

    /**
     * The texts of the components that both windows share, and the deployment fields filled from
     * the config defaults.
     */
    static void SetTexts(AppUI ui) {
        ui.setTitle("Radon Monitor " + ui.version);
        // Closing the frame does nothing by itself. The windowClosing handler that Wire adds then
        // runs CloseProgram, which closes the file before it exits.
        ui.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        lblVersion.setText(ui.version);
        lblSystemConsole.setText(" ");
        ui.btnConnect.setText("Connect");
        ui.lblCustomerInfo.setText("Customer Info:");
        ui.lblTestSiteInfo.setText("Test Site Info:");
        ui.lblLocation.setText("Location:");
        ui.lblMainProtocol.setText("Protocol:");
        ui.lblMainTampering.setText("Tampering:");
        ui.lblMainWeather.setText("Weather:");
        ui.lblMainMitigation.setText("Mitigation:");
        ui.lblMainComment.setText("Comment:");
        ui.lblMainDeployedBy.setText("Deployed By:");
        ui.lblMainRetrievedBy.setText("Retrieved By:");
        ui.lblMainAnalyzedBy.setText("Analyzed By:");
        // The customer and site text areas scroll inside the panes placed in the deployment grid.
        ui.scrollPaneCustomerInfo.setViewportView(txtCustomerInfo);
        ui.scrollPaneTestSiteInfo.setViewportView(txtTestSiteInfo);
        txtCustomerInfo.setRows(3);
        txtTestSiteInfo.setRows(3);
        // The deployment fields start with the default strings. Start parses the config files
        // before it builds the window, so these values are already in place here.
        txtMainProtocol.setText(strProtocol);
        txtMainTampering.setText(strTampering);
        txtMainWeather.setText(strWeather);
        txtMainMitigation.setText(strMitigation);
        txtMainComment.setText(strComment);
        txtMainDeployedBy.setText(strDeployedBy);
        txtMainRetrievedBy.setText(strRetrievedBy);
        txtMainAnalyzedBy.setText(strAnalyzedBy);
        ui.lblStartDate.setText("Start:");
        ui.lblEndDateTime.setText("End:");
        ui.lblTotalHours.setText("Total Hours:");
        btnRange.setText("Range");
        btnMainImages.setText("Images");
        ui.btnOpenSavedFile.setText("Open Saved File");
        ui.btnOpenPDF.setText("Open PDF");
        btnGeneratePDF.setText("Generate PDF");
        btnCloseFile.setText("Close File");
        ui.btnExport.setText("Export");
        ui.chkUseStreetAddressForFilename.setText("Use street address for filename");
        ui.btnDownloadSession.setText("Download Session");
        ui.lblStatusNoRecon.setText("No device connected.");
        lblLoadedFile.setText("Loaded File:");
        ui.btnEraseReconData.setText("Erase Session");
        ui.btnClearSession.setText("Clear Session");
        ui.btnClearMemory.setText("Clear Memory");
        ui.btnAllDataDump.setText("All Data Dump");
        ui.btnClearTamperFlag.setText("Clear Tamper Flag");
        ui.btnSyncTime.setText("Sync Time");
        ui.btnDisplaySettings.setText("Display Settings");
        btnConfig.setText("Config");
        ui.btnCloseProgram.setText("Close Program");
        // The log area is read-only; Logging appends each line to it and moves the caret to the
        // end.
        txtLogScroll.setEditable(false);
        ui.scrollPaneLog.setViewportView(txtLogScroll);
    }

    // Wires every button of the window to its worker or handler
    static void Wire(AppUI ui) {
        // Each click makes a new worker, because a SwingWorker can execute only once.
        ui.btnConnect.addActionListener(e -> ui.new ConnectWorker().execute());
        ui.btnDownloadSession.addActionListener(e -> ui.new DownloadSession().execute());
        ui.btnAllDataDump.addActionListener(e -> ui.new AllDataDump().execute());
        ui.btnEraseReconData.addActionListener(e -> ui.new ClearCurrentSession().execute());
        ui.btnClearMemory.addActionListener(e -> ui.new ClearReconMemory().execute());
        ui.btnClearSession.addActionListener(e -> ui.new ClearReconMemory().execute());
        ui.btnSyncTime.addActionListener(e -> ui.new SyncReconTime().execute());
        ui.btnClearTamperFlag.addActionListener(e -> ui.new ClearTamperStatus().execute());
        // Each click opens a new FlagForm.
        ui.btnDisplaySettings.addActionListener(e -> new FlagForm().setVisible(true));
        // A session picked from the list gets its own default file name
        cboSessionSelect.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // RefreshDefaultFileName runs on its own thread so the event thread is not held
                // while it works.
                new Thread(ui::RefreshDefaultFileName).start();
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        ui.btnOpenSavedFile.addActionListener(e -> OpenSavedFile(ui));
        btnRange.addActionListener(e -> SetRange(ui));
        btnMainImages.addActionListener(e -> SaveImages(ui));
        btnGeneratePDF.addActionListener(e -> ui.new GeneratePDF().execute());
        ui.btnOpenPDF.addActionListener(e -> OpenPDF(ui));
        // Strips a trailing ".json" for the export's base name, so "site.json" becomes "site"; a
        // ".txt" name is passed unchanged.
        ui.btnExport.addActionListener(e -> ui.ShowExportDialog(lblLoadedFileName.getText().replaceFirst("\\.json$", "")));
        btnCloseFile.addActionListener(e -> ui.CloseFile());
        btnConfig.addActionListener(e -> new Config_2().setVisible(true));
        ui.btnCloseProgram.addActionListener(e -> CloseProgram(ui));
        ui.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                CloseProgram(ui);
            }
        });
    }

    // The no-device view, with no file loaded
    static void ShowNoDeviceView(AppUI ui) {
        ui.HideReconConnectedComponents();
        for (Component c : new Component[] {lblLoadedFile, lblLoadedFileName, btnGeneratePDF, btnMainImages, btnCloseFile,
                ui.btnExport, ui.btnTestDetails, pnlStartEndDate, btnRange}) {
            // The null check skips any listed component the window has not created.
            if (c != null) {
                c.setVisible(false);
            }
        }
    }

    // The open file is closed first, so that a pending rewrite is written
    static void CloseProgram(AppUI ui) {
        // CloseFile comes before exit so that a pending rewrite set by SetRange or ShowTestDetails
        // reaches the file. Logging comes before System.exit, since nothing after the exit runs.
        ui.CloseFile();
        Logging.main("Closing program.");
        System.exit(0);
    }

    // Picks a report from the reports folder and opens it in the desktop's viewer
    static void OpenPDF(AppUI ui) {
        // The chooser starts in the reports folder and shows only .pdf files. Cancelling it
        // returns without a log line.
        JFileChooser chooser = new JFileChooser(InitDirs.reportsDir);
        chooser.setFileFilter(new FileNameExtensionFilter("PDF reports (.pdf)", "pdf"));
        if (chooser.showOpenDialog(ui) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File pdf = chooser.getSelectedFile();
        try {
            // The file opens only when the platform supports Desktop's OPEN action; otherwise the
            // attempt is just logged.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(pdf);
                Logging.main("Opened " + pdf.getAbsolutePath());
            }
            else {
                Logging.main("Opening " + pdf.getAbsolutePath() + " - unsupported desktop.");
            }
        }
        catch (Exception anyEx) {
            // Any failure to open, including IOException from Desktop.open, is logged rather than
            // thrown to the button.
            Logging.main("ERROR: Unable to open " + pdf.getAbsolutePath() + ": " + anyEx.getMessage());
        }
    }

    static void OpenSavedFile(AppUI ui) {
        JFileChooser chooser = new JFileChooser(InitDirs.dataDir);
        chooser.setDialogTitle("Open Saved File");
        chooser.setFileFilter(new FileNameExtensionFilter("Data files (.json, .txt)", "json", "txt"));
        if (chooser.showOpenDialog(ui) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // CloseFile runs first so that a pending rewrite of the open file happens before it is replaced
        ui.CloseFile();
        String path = chooser.getSelectedFile().getAbsolutePath();
        boolean loaded = false;
        // loaded becomes true only when LoadSavedFile.main returns without throwing.
        try {
            LoadSavedFile.main(path);
            loaded = true;
        }
        catch (Exception anyEx) {
            Logging.main("ERROR: Unable to open " + path + ": " + anyEx);
        }
        // The file controls as checkAutoLoadFile sets them, hidden again after a failed load
        for (Component c : new Component[] {lblLoadedFile, lblLoadedFileName, btnGeneratePDF, btnMainImages, btnCloseFile,
                ui.btnExport, ui.btnTestDetails}) {
            if (c != null) {
                c.setVisible(loaded);
            }
        }
        // Generate PDF is enabled only after a successful load.
        btnGeneratePDF.setEnabled(loaded);
    }

    // Picks a new start and end among the session's hourly samples
    static void SetRange(AppUI ui) {
        try {
            LinkedList<String[]> samples = new LinkedList<>();
            // Only rows whose third field is "S" count as samples. rangeStart and rangeEnd are
            // indexes into this filtered list, not into fileBuffer.
            for (String[] row : LoadSavedFile.fileBuffer) {
                if (row[2].trim().equals("S")) {
                    samples.add(row);
                }
            }
            String[] times = new String[samples.size()];
            for (int i = 0; i < times.length; i++) {
                times[i] = niceDateFormat.format(LoadSavedFile.RowDate(samples.get(i)));
            }
            JComboBox<String> cboStart = new JComboBox<>(times);
            JComboBox<String> cboEnd = new JComboBox<>(times);
            // setSelectedIndex throws IllegalArgumentException for an index outside the list,
            // which the catch below logs. This happens, for example, when a file has no "S" rows
            // and rangeStart is 0.
            cboStart.setSelectedIndex(LoadSavedFile.rangeStart);
            // The end is clamped to the last sample. With 48 samples and rangeEnd 60, index 47 is
            // selected.
            cboEnd.setSelectedIndex(Math.min(LoadSavedFile.rangeEnd, times.length - 1));
            JPanel pnlRange = new JPanel(new GridLayout(2, 2, 6, 2));
            pnlRange.add(new JLabel("Start:"));
            pnlRange.add(cboStart);
            pnlRange.add(new JLabel("End:"));
            pnlRange.add(cboEnd);
            if (JOptionPane.showConfirmDialog(ui, pnlRange, "Range", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return;
            }
            int start = cboStart.getSelectedIndex();
            int end = cboEnd.getSelectedIndex();
            // An end before the start leaves the stored range untouched. Equal indexes are
            // accepted and give a one-sample range.
            if (end < start) {
                Logging.main("The range is unchanged: its end comes before its start.");
                return;
            }
            // The chosen indexes and their formatted dates are stored, then ShowSession redraws
            // the session between the two sample rows.
            LoadSavedFile.rangeStart = start;
            LoadSavedFile.rangeEnd = end;
            LoadSavedFile.strStartDate = dateFormatStartEndTime.format(LoadSavedFile.RowDate(samples.get(start)));
            LoadSavedFile.strEndDate = dateFormatStartEndTime.format(LoadSavedFile.RowDate(samples.get(end)));
            LoadSavedFile.ShowSession(samples.get(start), samples.get(end));
            // CloseFile writes the trimmed session back
            rewriteDataFile = true;
            Logging.main("Range set: " + times[start] + " to " + times[end] + ".");
        }
        catch (Exception anyEx) {
            Logging.main("ERROR: Unable to set the range: " + anyEx);
        }
    }

    static void SaveImages(AppUI ui) {
        // The loaded session's graph as a PNG named after the loaded file, in the reports folder
        String name = LoadSavedFile.LoadedFileName();
        // The ".json" suffix is replaced, so "site.json" is saved as "site.png" in the reports
        // folder, at the configured chart width and height. A ".txt" name keeps its suffix, as in
        // "site.txt.png".
        File png = new File(InitDirs.reportsDir, name.replaceFirst("\\.json$", "") + ".png");
        try {
            ChartUtils.saveChartAsPNG(png, LoadSavedFile.CreateChart(), intChartImageWidth, intChartImageHeight);
            Logging.main("Saved the graph to " + png.getAbsolutePath());
        }
        catch (IOException ioEx) {
            Logging.main("ERROR: Unable to save the graph to " + png.getAbsolutePath() + ": " + ioEx.getMessage());
        }
    }

    // The loaded file's details; OK has CloseFile write the deployment fields edited on the window
    static void ShowTestDetails(AppUI ui) {
        // The calibration factors show three decimals, so 1.5 reads "1.500".
        DecimalFormat cfFormat = new DecimalFormat("0.000");
        String[][] details = {{"Serial Number:", LoadSavedFile.strInstrumentSerial}, {"Firmware:", LoadSavedFile.strFirmwareVersion},
                {"Calibration Date:", LoadSavedFile.strCalDate}, {"Chamber 1 CF:", cfFormat.format(LoadSavedFile.LoadedReconCF1)},
                {"Chamber 2 CF:", cfFormat.format(LoadSavedFile.LoadedReconCF2)}, {"Start:", LoadSavedFile.strStartDate},
                {"End:", LoadSavedFile.strEndDate}};
        // Zero rows with two columns lets the grid grow one row per label and value pair.
        JPanel pnlDetails = new JPanel(new GridLayout(0, 2, 12, 2));
        for (String[] detail : details) {
            pnlDetails.add(new JLabel(detail[0]));
            pnlDetails.add(new JLabel(detail[1]));
        }
        // Cancel leaves rewriteDataFile as it was.
        if (JOptionPane.showConfirmDialog(ui, pnlDetails, "Test Details - " + lblLoadedFileName.getText(),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            rewriteDataFile = true;
            Logging.main("Test details confirmed: " + lblLoadedFileName.getText() + " is rewritten when it is closed.");
        }
    }

    // The look and feel that config.json names
    static void SetLookAndFeel() {
        try {
            // "FlatLaf" picks a theme by name, and any unknown theme falls back to the light one.
            // Any other name is matched against the installed look and feel names. If none
            // matches, the default stays and a line is logged.
            if (strJavaLookAndFeel.equals("FlatLaf")) {
                switch (strFlatLafTheme) {
                    case "Dark":
                        FlatDarkLaf.setup();
                        break;
                    case "IntelliJ":
                        FlatIntelliJLaf.setup();
                        break;
                    case "Darcula":
                        FlatDarculaLaf.setup();
                        break;
                    default:
                        FlatLightLaf.setup();
                        break;
                }
                return;
            }
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if (info.getName().equals(strJavaLookAndFeel)) {
                    UIManager.setLookAndFeel(info.getClassName());
                    return;
                }
            }
            Logging.main("Look and feel " + strJavaLookAndFeel + " not found; using the default.");
        }
        catch (Exception anyEx) {
            Logging.main("ERROR: Unable to set the look and feel " + strJavaLookAndFeel + ".");
        }
    }

    // Makes the folders and config files, reads them, and builds the window config.json asks for
    public static AppUI Start() {
        // The order matters. The folders come first so the config files and the log file have
        // somewhere to go. Each create call comes before its parse so the file exists when it is
        // read. The look and feel is set before the window is built, so its components are made
        // with it.
        findOperatingSystem();
        InitDirs.main();
        // This instance is used only to call the create and date format methods and is never
        // shown.
        AppUI setup = new AppUI();
        setup.createConfigJSON();
        setup.createChartJSON();
        setup.createPDFJSON();
        setup.createDateFmtJSON();
        parseConfigJSON();
        parseChartJSON();
        parsePDFJSON();
        parseDateFmtJSON();
        setup.SetDateFormats();
        SetLookAndFeel();
        // usingLegacyUI selects which window is built. appUI is set here because ReconProtocol
        // reaches the window through it.
        appUI = usingLegacyUI ? new LegacyUI() : new MainMenuUI();
        return appUI;
    }

    public static void main(String[] args) {
        // The window is built and shown on the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            Start().setVisible(true);
            Logging.main("Program started.");
        });
    }
}
