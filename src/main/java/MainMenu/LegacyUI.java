package MainMenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;

// The older main window, used when config.json asks for it: no test details, no start/end panel, and each
// loaded session's graph in a window of its own
public class LegacyUI extends AppUI {
    // The graph windows open now
    private static LinkedList<JFrame> graphWindows = new LinkedList<>();

    public LegacyUI() {
        super();
        btnExport = new JButton();
        MainMenuUI.SetTexts(this);

        // Device status
        MainMenuUI.LayOutDeviceStatus(this);

        // Loaded file and average, then the deployment fields in label/field pairs
        JPanel pnlLoaded = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlLoaded.add(lblLoadedFile);
        pnlLoaded.add(lblLoadedFileName);
        pnlLoaded.add(lblFinalAvg);
        pnlMainDeployment.setBorder(BorderFactory.createTitledBorder("Deployment"));
        AddGrid(pnlMainDeployment, 2, lblCustomerInfo, scrollPaneCustomerInfo, lblTestSiteInfo, scrollPaneTestSiteInfo, lblLocation, txtLocation,
                lblMainProtocol, txtMainProtocol, lblMainTampering, txtMainTampering, lblMainWeather, txtMainWeather,
                lblMainMitigation, txtMainMitigation, lblMainComment, txtMainComment, lblMainDeployedBy, txtMainDeployedBy,
                lblMainRetrievedBy, txtMainRetrievedBy, lblMainAnalyzedBy, txtMainAnalyzedBy);
        scrollPaneTestSiteInfo.setPreferredSize(new Dimension(300, 70));
        scrollPaneCustomerInfo.setPreferredSize(new Dimension(300, 70));
        JPanel pnlTop = new JPanel(new BorderLayout());
        pnlTop.add(pnlLoaded, BorderLayout.NORTH);
        pnlTop.add(pnlMainDeployment, BorderLayout.CENTER);
        JPanel pnlCenter = new JPanel(new BorderLayout());
        pnlCenter.add(pnlTop, BorderLayout.NORTH);

        // Every button in one column
        AddGrid(pnlReconButtons, 1, btnConnect, btnEraseReconData, btnClearSession, btnClearMemory, btnAllDataDump,
                btnClearTamperFlag, btnSyncTime, btnDisplaySettings, btnOpenSavedFile, btnGeneratePDF, btnOpenPDF, btnMainImages,
                btnExport, btnCloseFile, btnConfig, btnCloseProgram);
        JPanel pnlButtons = new JPanel(new BorderLayout());
        pnlButtons.add(pnlReconButtons, BorderLayout.NORTH);

        MainMenuUI.LayOutLogPanel(this);

        getContentPane().setLayout(new BorderLayout(6, 6));
        getContentPane().add(pnlReconStatus, BorderLayout.NORTH);
        getContentPane().add(pnlCenter, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.EAST);
        getContentPane().add(pnlApplicationLog, BorderLayout.SOUTH);
        setSize(1000, 780);
        setLocationRelativeTo(null);

        MainMenuUI.Wire(this);
        MainMenuUI.ShowNoDeviceView(this);
    }

    // Lays the components out in rows of the given number of columns; a hidden one takes no room
    private static void AddGrid(JPanel panel, int columns, Component... components) {
        panel.setLayout(new GridBagLayout());
        for (int i = 0; i < components.length; i++) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = i % columns;
            gbc.gridy = i / columns;
            gbc.insets = new Insets(2, 4, 2, 4);
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = gbc.gridx == columns - 1 ? 1 : 0;
            panel.add(components[i], gbc);
        }
    }

    // Opens the loaded session's graph in a window of its own, titled with the loaded file name
    public static void ShowGraphWindow() {
        String name = LoadSavedFile.LoadedFileName();
        JFrame graphWindow = new JFrame(name);
        graphWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        graphWindow.getContentPane().add(new ChartPanel(LoadSavedFile.CreateChart()));
        graphWindow.setSize(900, 500);
        graphWindow.setLocationRelativeTo(MainMenuUI.appUI);
        graphWindows.add(graphWindow);
        graphWindow.setVisible(true);
        Logging.main("Opened the graph of " + name + ".");
    }

    // Closes every graph window
    public static void CloseGraphWindows() {
        for (JFrame graphWindow : graphWindows) {
            graphWindow.dispose();
        }
        graphWindows.clear();
    }
}
