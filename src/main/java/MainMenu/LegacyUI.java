package MainMenu;

// The older main window, used when config.json asks for it
public class LegacyUI extends AppUI {
    public static void CloseGraphWindows() {
    }
}
