/*
 * Shows the application settings, held in static fields imported from AppUI, as text fields, combo
 * boxes, spinners and check boxes on four tabs, and copies them back when Save is pressed. The
 * controls take their values once, when the window is built, so they show the settings current at
 * that moment. Save assigns every field, calls WriteConfigJSON, refreshes the main window's date
 * formats and then disposes the window. WriteConfigJSON is static and reads only the static
 * fields, so any caller writes whatever those fields hold when it is called.
 */
package Config;

import static MainMenu.AppUI.*;

import MainMenu.InitDirs;
import MainMenu.Logging;
import MainMenu.MainMenuUI;
import MainMenu.MyJSONObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

// The settings window behind the Config button: shows the entries of config.json and saves them.
// DownloadSession also creates it hidden, off the event thread, only to call UpdateNagSetting.
public class Config_2 extends JFrame {
    /**
     * Filled in the constructor. Index 0 is the company name and 1 to 3 are the address lines, the
     * same order in which Save reads them back.
     */
    JTextField[] txtCompany = new JTextField[4];
    JComboBox<String> cboUnitType = new JComboBox<>(new String[] {"US", "SI"});
    JComboBox<String> cboPageSize = new JComboBox<>(new String[] {"LETTER", "A4", "LEGAL"});
    /**
     * Lists dateFormatStrings in list order. The chosen position, not the text, is what gets
     * stored as intDateFormatIndex.
     */
    JComboBox<String> cboDateFormat = new JComboBox<>(dateFormatStrings.toArray(new String[0]));
    /**
     * Null minimum and maximum leave the spinner unbounded, so any integer, negative ones
     * included, can be saved. The step is 1.
     */
    JSpinner spnDisplaySig = new JSpinner(new SpinnerNumberModel(displaySig, null, null, 1));
    JSpinner spnTiltSensitivity = new JSpinner(new SpinnerNumberModel(tiltSensitivity, null, null, 1));
    JTextField txtLookAndFeel = new JTextField(strJavaLookAndFeel);
    JTextField txtFlatLafTheme = new JTextField(strFlatLafTheme);
    JTextField txtCOMPort = new JTextField(strUserComPort);
    /**
     * Order is Protocol, Tampering, Weather, Mitigation, Comment, matching both the Deployment tab
     * rows and Save's indexes 0 to 4.
     */
    JTextField[] txtDeployment = {new JTextField(strProtocol), new JTextField(strTampering), new JTextField(strWeather),
            new JTextField(strMitigation), new JTextField(strComment)};
    /**
     * Deployed by, Retrieved by, Analyzed by, read back by Save at indexes 0 to 2.
     */
    JTextField[] txtReport = {new JTextField(strDeployedBy), new JTextField(strRetrievedBy), new JTextField(strAnalyzedBy)};
    JTextArea txtReportText = new JTextArea(strReportText, 10, 40);
    // The flags in the order of chkFlags
    static final String[] flagNames = {"Display logo", "Highlight average", "Open PDF window", "Auto-load downloaded file",
            "Use two chambers", "Show CM button", "Show WX button", "Show XLS highlights", "Count limiter",
            "Photodiode failure recovery", "Include first four hours", "Auto-generate PDF", "Download reminder", "Legacy UI",
            "Archive imported files", "Allow data range setting", "Force main menu UI", "Auto-reset TM", "24-hour time"};
    /**
     * Save reads the boxes back by position, so flagNames, the flags array in the constructor and
     * the assignments in Save must keep the same order.
     */
    JCheckBox[] chkFlags = new JCheckBox[flagNames.length];
    JButton btnSave = new JButton("Save");
    JButton btnCancel = new JButton("Cancel");

    public Config_2() {
        setTitle("Configuration");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Company values in txtCompany order, each field 30 columns wide.
        String[] company = {strCompanyName, strAddress1, strAddress2, strAddress3};
        for (int i = 0; i < 4; i++) {
            txtCompany[i] = new JTextField(company[i], 30);
        }
        // Index 10 is inverted: its box reads "Include first four hours", so it is ticked when
        // excludeFirst4Hours is false, and Save inverts it back. A longer array than flagNames
        // would overflow chkFlags, and a shorter one would leave null boxes that Save reads.
        boolean[] flags = {displayLogo, highlightAverage, openPDFWind, autoLoadFile, boolUseTwoChambers, boolShowCMButton,
                boolShowWXButton, boolShowXLSHighlights, countLimiter, photodiodeFailureRecovery, !excludeFirst4Hours,
                autoGeneratePDF, configNagDownload, usingLegacyUI, archiveImportedFiles, allowDataRangeSetting,
                forceMainMenuUI, autoResetTM, use24HourTime};
        // Two columns with as many rows as needed, so the 19 flags take 10 rows and the last row
        // is half full.
        JPanel pnlFlags = new JPanel(new GridLayout(0, 2));
        pnlFlags.setBorder(BorderFactory.createTitledBorder("Flags"));
        for (int i = 0; i < flags.length; i++) {
            chkFlags[i] = new JCheckBox(flagNames[i], flags[i]);
            pnlFlags.add(chkFlags[i]);
        }
        // A non-editable combo box ignores setSelectedItem for a value not in its list and keeps
        // its first entry. An unknown unit type or page size therefore shows as US or LETTER, and
        // Save then writes that value.
        cboUnitType.setSelectedItem(unitType);
        cboPageSize.setSelectedItem(strPageSizePDF);
        // An index outside the list throws IllegalArgumentException here and the window is not
        // built.
        cboDateFormat.setSelectedIndex(intDateFormatIndex);
        txtReportText.setLineWrap(true);
        txtReportText.setWrapStyleWord(true);

        // Options tab: the labelled fields at the top, the flag grid filling the rest, and all of
        // it inside a scroll pane.
        JPanel pnlOptions = new JPanel(new BorderLayout());
        pnlOptions.add(Form("Unit type:", cboUnitType, "Page size:", cboPageSize, "Date format:", cboDateFormat,
                "COM port:", txtCOMPort, "Display sig:", spnDisplaySig, "Tilt sensitivity:", spnTiltSensitivity,
                "Look and feel:", txtLookAndFeel, "FlatLaf theme:", txtFlatLafTheme), BorderLayout.NORTH);
        pnlOptions.add(pnlFlags, BorderLayout.CENTER);
        JPanel pnlReport = new JPanel(new BorderLayout());
        pnlReport.add(Form("Deployed by:", txtReport[0], "Retrieved by:", txtReport[1], "Analyzed by:", txtReport[2]), BorderLayout.NORTH);
        JScrollPane scrReportText = new JScrollPane(txtReportText);
        scrReportText.setBorder(BorderFactory.createTitledBorder("Report text"));
        pnlReport.add(scrReportText, BorderLayout.CENTER);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Company", Form("Line 1:", txtCompany[0], "Line 2:", txtCompany[1], "Line 3:", txtCompany[2], "Line 4:", txtCompany[3]));
        tabs.addTab("Options", new JScrollPane(pnlOptions));
        tabs.addTab("Deployment", Form("Protocol:", txtDeployment[0], "Tampering:", txtDeployment[1], "Weather:", txtDeployment[2],
                "Mitigation:", txtDeployment[3], "Comment:", txtDeployment[4]));
        tabs.addTab("Report", pnlReport);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnSave);
        pnlButtons.add(btnCancel);
        // Cancel disposes without touching the static fields, so any edits are dropped.
        btnSave.addActionListener(e -> Save());
        btnCancel.addActionListener(e -> dispose());
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        // pack sizes the window to the tabs' preferred size, and setLocationRelativeTo(null)
        // centres it on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    // Labelled rows (label, component, label, component, ...) kept at the top of the panel
    private static JPanel Form(Object... rows) {
        // rows must alternate a String and a Component and have an even length. Otherwise the
        // casts throw ClassCastException or the index i + 1 runs past the end.
        JPanel pnlRows = new JPanel(new GridBagLayout());
        for (int i = 0; i < rows.length; i += 2) {
            GridBagConstraints gbc = new GridBagConstraints();
            // gridy steps by 2, leaving odd rows empty. GridBagLayout gives empty rows no height,
            // so the rows still stack without gaps.
            gbc.gridy = i;
            gbc.insets = new Insets(2, 4, 2, 4);
            gbc.anchor = GridBagConstraints.WEST;
            pnlRows.add(new JLabel((String) rows[i]), gbc);
            // Only the component column stretches, through weightx 1 and horizontal fill. The
            // label keeps its width in column 0, anchored west.
            gbc.gridx = 1;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            pnlRows.add((Component) rows[i + 1], gbc);
        }
        JPanel pnlTop = new JPanel(new BorderLayout());
        pnlTop.add(pnlRows, BorderLayout.NORTH);
        return pnlTop;
    }

    // Takes the window's values into the static fields, writes config.json and closes
    private void Save() {
        strCompanyName = txtCompany[0].getText();
        strAddress1 = txtCompany[1].getText();
        strAddress2 = txtCompany[2].getText();
        strAddress3 = txtCompany[3].getText();
        // The combo boxes are not editable, so the selection is always one of their listed
        // strings.
        unitType = (String) cboUnitType.getSelectedItem();
        // Read through Number so that the cast holds whichever Number subclass the model returns.
        displaySig = ((Number) spnDisplaySig.getValue()).intValue();
        tiltSensitivity = ((Number) spnTiltSensitivity.getValue()).intValue();
        // All boxes are read first and then assigned by position. Index 10 is inverted back into
        // excludeFirst4Hours.
        boolean[] flags = new boolean[chkFlags.length];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = chkFlags[i].isSelected();
        }
        displayLogo = flags[0];
        highlightAverage = flags[1];
        openPDFWind = flags[2];
        autoLoadFile = flags[3];
        boolUseTwoChambers = flags[4];
        boolShowCMButton = flags[5];
        boolShowWXButton = flags[6];
        boolShowXLSHighlights = flags[7];
        countLimiter = flags[8];
        photodiodeFailureRecovery = flags[9];
        excludeFirst4Hours = !flags[10];
        autoGeneratePDF = flags[11];
        configNagDownload = flags[12];
        usingLegacyUI = flags[13];
        archiveImportedFiles = flags[14];
        allowDataRangeSetting = flags[15];
        forceMainMenuUI = flags[16];
        autoResetTM = flags[17];
        use24HourTime = flags[18];
        strPageSizePDF = (String) cboPageSize.getSelectedItem();
        // Maps the page name to a PDFBox rectangle: A4 and LEGAL by name, anything else LETTER.
        // CreatePDF takes its page width and height from pageSizePDF.
        pageSizePDF = strPageSizePDF.equals("A4") ? PDRectangle.A4 : strPageSizePDF.equals("LEGAL") ? PDRectangle.LEGAL : PDRectangle.LETTER;
        strJavaLookAndFeel = txtLookAndFeel.getText();
        strFlatLafTheme = txtFlatLafTheme.getText();
        strUserComPort = txtCOMPort.getText();
        // Stored as a position in dateFormatStrings. SetDateFormats runs after the write so that
        // the main window picks up the new choice.
        intDateFormatIndex = cboDateFormat.getSelectedIndex();
        strProtocol = txtDeployment[0].getText();
        strTampering = txtDeployment[1].getText();
        strWeather = txtDeployment[2].getText();
        strMitigation = txtDeployment[3].getText();
        strComment = txtDeployment[4].getText();
        strDeployedBy = txtReport[0].getText();
        strRetrievedBy = txtReport[1].getText();
        strAnalyzedBy = txtReport[2].getText();
        strReportText = txtReportText.getText();
        // WriteConfigJSON catches its own IOException, so the log line and dispose that follow run
        // whether or not the file was written.
        WriteConfigJSON();
        MainMenuUI.appUI.SetDateFormats();
        Logging.main("Configuration saved to config.json.");
        dispose();
    }

    // Saves the download nag choice (configNagDownload, already set false by the caller)
    public void UpdateNagSetting() {
        // Writes every setting, not only the nag flag, from the static fields as they stand.
        WriteConfigJSON();
        Logging.main("Download reminder turned off in config.json.");
    }

    // Writes config.json from the static fields, in the shape createConfigJSON writes
    static void WriteConfigJSON() {
        // Each row is one section: its name, then key and value pairs. Row and pair order is the
        // order in which they appear in the file.
        Object[][] sections = {
                {"Company", "Line1", strCompanyName, "Line2", strAddress1, "Line3", strAddress2, "Line4", strAddress3},
                {"Options", "UnitType", unitType, "DisplayLogo", displayLogo, "DisplaySig", displaySig,
                        "HighlightAverage", highlightAverage, "OpenPDFWindow", openPDFWind, "TiltSensitivity", tiltSensitivity,
                        "AutoLoadFile", autoLoadFile, "UseTwoChambers", boolUseTwoChambers, "ShowCMButton", boolShowCMButton,
                        "ShowWXButton", boolShowWXButton, "ShowXLSHighlights", boolShowXLSHighlights, "CountLimiter", countLimiter,
                        "PhotodiodeFailureRecovery", photodiodeFailureRecovery, "IncludeFirstFourHours", !excludeFirst4Hours,
                        "PageSize", strPageSizePDF, "AutoGenPDF", autoGeneratePDF, "DownloadNag", configNagDownload,
                        "LegacyUI", usingLegacyUI, "ArchiveImportedFiles", archiveImportedFiles,
                        "AllowDataRangeSetting", allowDataRangeSetting, "JavaLookAndFeel", strJavaLookAndFeel,
                        "FlatLafTheme", strFlatLafTheme, "ForceMainMenuUI", forceMainMenuUI, "COMPort", strUserComPort,
                        "AutoResetTM", autoResetTM, "DateFormatIndex", intDateFormatIndex, "Use24HourTime", use24HourTime},
                {"Deployment", "Protocol", strProtocol, "Tampering", strTampering, "Weather", strWeather,
                        "Mitigation", strMitigation, "Comment", strComment},
                {"Report", "DeployedBy", strDeployedBy, "RetrievedBy", strRetrievedBy, "AnalyzedBy", strAnalyzedBy,
                        "ReportText", strReportText}};
        // The outer array is built as text: an opening bracket and a blank line, each section's
        // element text, then a blank line and a closing bracket.
        StringBuilder sb = new StringBuilder("[\n\n");
        for (int s = 0; s < sections.length; s++) {
            JSONArray entries = new JSONArray();
            // i starts at 1 to skip the section name and moves over a key and its value together.
            for (int i = 1; i < sections[s].length; i += 2) {
                if (sections[s][i + 1] instanceof String) {
                    // Text stays text: MyJSONObject would store a line such as "12345" as a Long,
                    // which parseConfigJSON can't read as a String
                    JSONObject entry = new JSONObject();
                    entry.put(sections[s][i], sections[s][i + 1]);
                    entries.add(entry);
                }
                else {
                    // Booleans and ints are handed to MyJSONObject as text, so true goes in as
                    // "true" and a displaySig of 3 as "3".
                    entries.add(new MyJSONObject((String) sections[s][i], String.valueOf(sections[s][i + 1])));
                }
            }
            MyJSONObject section = new MyJSONObject((String) sections[s][0], entries);
            // The last section is written with toJSONString and every earlier one with
            // toJSONArrayElementString. Keep that split if sections are added or reordered.
            sb.append(s < sections.length - 1 ? section.toJSONArrayElementString() : section.toJSONString());
        }
        sb.append("\n\n]");
        // PrintWriter(String) creates or truncates the file. Its FileNotFoundException is an
        // IOException, which is caught below and only logged.
        try (PrintWriter pw = new PrintWriter(InitDirs.configDir + File.separator + "config.json")) {
            pw.write(sb.toString());
        }
        catch (IOException ioEx) {
            Logging.main("ERROR: Unable to write config.json!");
        }
    }
}
