package MainMenu;

// The older main window, used when config.json asks for it
public class LegacyUI extends AppUI {
    // Opens the loaded session's graph in a window of its own
    public static void ShowGraphWindow() {
    }

    public static void CloseGraphWindows() {
    }
}
