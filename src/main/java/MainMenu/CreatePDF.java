package MainMenu;

// The PDF report of the loaded session, in the reports folder
public class CreatePDF {
    public void main() {
    }
}
