package MainMenu;

import MainMenu.AppUI.RDevice;

// Finds the monitor on the serial port and hands it the command
public class ScanComm {
    public static RDevice run(int command) {
        return RDevice.NONE;
    }
}
