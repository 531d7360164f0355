package Config;

import javax.swing.JFrame;

// The settings window behind the Config button
public class Config_2 extends JFrame {
    public void UpdateNagSetting() {
    }
}
