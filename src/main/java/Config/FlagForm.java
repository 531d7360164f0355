/*
 * Lets the user view and change a RECON's unit and show-readings display flags through
 * ReconProtocol's static fields. The constructor builds the window and starts a read straight
 * away. Read starts another read, while Save copies the selections into ReconProtocol.flagUnits
 * and flagShowReadings and then starts a set. Each command runs in a FlagWorker, which passes its
 * number to ScanComm.run and shows the flag values ReconProtocol holds afterwards.
 */
package Config;

import MainMenu.AppUI.RDevice;
import MainMenu.Logging;
import MainMenu.MainMenuUI;
import MainMenu.ReconProtocol;
import MainMenu.ScanComm;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingWorker;

// The RECON display settings window: reads the display flags from the device and sets them
public class FlagForm extends JFrame {
    /**
     * Static so that the static EnableAllButtons can reach them. Each new FlagForm replaces them,
     * so they refer to the most recently built window.
     */
    static JButton btnRead;
    static JButton btnSave;
    JRadioButton rdoUS = new JRadioButton("US (pCi/L)");
    JRadioButton rdoSI = new JRadioButton("SI (Bq/m³)");
    JCheckBox chkShowReadings = new JCheckBox("Show readings during a test");
    JLabel lblStatus = new JLabel(" ");

    public FlagForm() {
        setTitle("Display Settings");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        btnRead = new JButton("Read");
        btnSave = new JButton("Save");
        // The group makes US and SI exclusive. Neither is selected until a read fills them.
        ButtonGroup units = new ButtonGroup();
        units.add(rdoUS);
        units.add(rdoSI);
        JPanel pnl = new JPanel(new GridLayout(0, 1, 4, 4));
        pnl.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pnl.add(new JLabel("Units:"));
        pnl.add(rdoUS);
        pnl.add(rdoSI);
        pnl.add(chkShowReadings);
        JPanel pnlButtons = new JPanel(new GridLayout(1, 2, 4, 4));
        pnlButtons.add(btnRead);
        pnlButtons.add(btnSave);
        pnl.add(pnlButtons);
        pnl.add(lblStatus);
        add(pnl);
        pack();
        setLocationRelativeTo(null);
        // 13 reads and 14 sets; FlagWorker passes the number unchanged to ScanComm.run.
        btnRead.addActionListener(e -> new FlagWorker(13).execute());
        btnSave.addActionListener(e -> {
            // Any state other than SI selected, including neither button selected, is saved as US.
            ReconProtocol.flagUnits = rdoSI.isSelected() ? "SI" : "US";
            ReconProtocol.flagShowReadings = chkShowReadings.isSelected();
            new FlagWorker(14).execute();
        });
        // The read starts on construction, so the window opens showing either the device's flags
        // or "No RECON connected."
        new FlagWorker(13).execute();
    }

    // Reads (13) or sets (14) the flags in the background, then shows what the device holds
    class FlagWorker extends SwingWorker<Void, Void> {
        int command;

        FlagWorker(int command) {
            this.command = command;
        }

        @Override
        protected Void doInBackground() {
            // The main window's buttons stay off while the device command runs and are turned back
            // on afterwards, whatever the result.
            MainMenuUI.appUI.EnableAllButtons(false);
            lblStatus.setText(command == 13 ? "Reading..." : "Saving...");
            Logging.main("Display settings: " + (command == 13 ? "read." : "set."));
            RDevice found = ScanComm.run(command);
            // Only a RECON result fills the controls; any other result leaves them as they were.
            if (found == RDevice.RECON) {
                // Any flagUnits other than "SI" shows as US.
                rdoSI.setSelected(ReconProtocol.flagUnits.equals("SI"));
                rdoUS.setSelected(!ReconProtocol.flagUnits.equals("SI"));
                chkShowReadings.setSelected(ReconProtocol.flagShowReadings);
                lblStatus.setText(command == 13 ? "Read from RECON #" + ReconProtocol.instrumentSerial + "." : "Saved.");
            }
            else {
                lblStatus.setText("No RECON connected.");
            }
            MainMenuUI.appUI.EnableAllButtons(true);
            return null;
        }
    }

    // Turns the window's buttons off while a device command runs, and on again
    public static void EnableAllButtons(boolean boolEnableButtons) {
        btnRead.setEnabled(boolEnableButtons);
        btnSave.setEnabled(boolEnableButtons);
    }
}
