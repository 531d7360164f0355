package Config;

import javax.swing.JFrame;

// The RECON display settings window
public class FlagForm extends JFrame {
    public static void EnableAllButtons(boolean boolEnableButtons) {
    }
}
