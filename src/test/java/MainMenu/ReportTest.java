/*
 * Builds a 48-hour RECON session directly in LoadSavedFile's buffer and fields and shows it. It
 * then runs AppUI's PDF generator and reads the written report back with PDFBox to check its text,
 * page size and graph. It also checks which hourly rows are drawn grey as excluded. Generate runs
 * the worker on the test thread and loads the file it wrote to reportsDir, while Excluded tracks
 * the fill colour during text extraction to pick out the grey rows. Both tests share this session
 * and AppUI's statics, and the second one changes the page size, the customer text and
 * excludeFirst4Hours.
 */
package MainMenu;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorSpace;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportTest {
    @TempDir
    static Path tmp;
    static AppUI ui;
    static File pdf;

    @BeforeAll
    static void Start() {
        System.setProperty("user.dir", tmp.toString());
        ui = MainMenuUI.Start();
        AppUI.openPDFWind = false;
        pdf = new File(InitDirs.reportsDir, "site.pdf");
        // A RECON session of 48 hours from Aug-03-2023 11:00: the first four at 20 pCi/L, the rest at 4
        DateTimeFormatter f = DateTimeFormatter.ofPattern("MM,dd,yy,HH,mm");
        LocalDateTime t = LocalDateTime.of(2023, 8, 3, 10, 0);
        // The date is formatted as MM,dd,yy,HH,mm, so splitting on commas gives separate month,
        // day, year, hour and minute fields.
        LoadSavedFile.fileBuffer.add(("1,1,H," + f.format(t) + ",0,0,1013.2,21.5,45,0,0,5250,5000").split(","));
        for (int i = 1; i <= 48; i++) {
            // For i from 1 to 4, 105/5.25 and 100/5 are both 20 pCi/L; from 5 to 48, 21/5.25 and
            // 20/5 are both 4.
            LoadSavedFile.fileBuffer.add((i + 1 + ",1,S," + f.format(t.plusHours(i)) + (i <= 4 ? ",105,100" : ",21,20") + ",1013.2,21.5,45,0,0,0,0").split(","));
        }
        // The end row is at Aug 5 11:00, one hour after the last sample at 10:00.
        LoadSavedFile.fileBuffer.add("50,1,Z,08,05,23,11,00,0,0,0,0,0,0,0,0,0".split(","));
        // Set directly because nothing is loaded from a file; the report prints the first as
        // 5.250.
        LoadSavedFile.LoadedReconCF1 = 5.25;
        LoadSavedFile.LoadedReconCF2 = 5.0;
        LoadSavedFile.strInstrumentSerial = "R-12345";
        AppUI.strLoadedFileName = "site.json";
        AppUI.isFileLoaded = true;
        AppUI.txtCustomerInfo.setText("Jane Doe\n12 Elm Street");
        // Shows the session from the buffer's header row to its end row.
        LoadSavedFile.ShowSession(LoadSavedFile.fileBuffer.getFirst(), LoadSavedFile.fileBuffer.getLast());
    }

    // The Generate PDF worker run to its end, as the button runs it
    static PDDocument Generate() throws Exception {
        // GeneratePDF is an inner class, so it needs the AppUI instance that Start returned.
        AppUI.GeneratePDF worker = ui.new GeneratePDF();
        worker.run();
        // Calling get() after run() makes a failure inside the worker fail the test.
        worker.get();
        return Loader.loadPDF(pdf);
    }

    @Test
    void testGeneratePDFReport() throws Exception {
        try (PDDocument doc = Generate()) {
            String text = new PDFTextStripper().getText(doc);
            for (String part : new String[] {"Jane Doe", "12 Elm Street", "R-12345", "5.250", "Aug-03-2023 10:00", "Aug-05-2023 11:00",
                    "Average Radon: 4.0 pCi/L", "Closed Building Conditions Met", "Radon is the second", "Hourly Data", "Page 2 of"}) {
                assertTrue(text.contains(part), part);
            }
            assertEquals(PDRectangle.LETTER.getWidth(), doc.getPage(0).getMediaBox().getWidth());
            // Any XObject on the first page is taken to be the graph.
            assertTrue(doc.getPage(0).getResources().getXObjectNames().iterator().hasNext(), "the graph");
        }
        // No file loaded: nothing is made
        assertTrue(pdf.delete());
        AppUI.isFileLoaded = false;
        ui.new GeneratePDF().run();
        assertFalse(pdf.exists());
        AppUI.isFileLoaded = true;
    }

    // The text drawn in the excluded colour (#999999), and the whole text
    static String[] Excluded(PDDocument doc) throws Exception {
        StringBuilder gray = new StringBuilder();
        PDFTextStripper stripper = new PDFTextStripper() {
            {
                // Without these operators PDFTextStripper does not follow fill colour changes, so
                // getNonStrokingColor would not reflect the text's colour.
                addOperator(new SetNonStrokingColorSpace(this));
                addOperator(new SetNonStrokingColor(this));
            }

            @Override
            protected void processTextPosition(TextPosition text) {
                // Only the first colour component is compared, scaled to 0–255 and rounded,
                // against 0x99; black text gives 0 and is not collected.
                if (Math.round(getGraphicsState().getNonStrokingColor().getComponents()[0] * 255) == 0x99) {
                    gray.append(text.getUnicode());
                }
                // Passed on, so the whole text is still gathered as well.
                super.processTextPosition(text);
            }
        };
        String text = stripper.getText(doc);
        return new String[] {gray.toString(), text};
    }

    @Test
    void testPageSizeAndExcludedHours() throws Exception {
        // PageSize A4 in config.json
        Path config = InitDirs.configDir.toPath().resolve("config.json");
        // A literal replace that depends on config.json still holding LETTER written exactly this
        // way.
        Files.writeString(config, Files.readString(config).replace("\"PageSize\":\"LETTER\"", "\"PageSize\":\"A4\""));
        AppUI.parseConfigJSON();
        try (PDDocument doc = Generate()) {
            assertEquals(PDRectangle.A4.getHeight(), doc.getPage(0).getMediaBox().getHeight());
            String[] gray = Excluded(doc);
            // The grey rows start at the 11:00 hour with 20.0 and end at 14:00, the four excluded
            // hours; 15:00 is the first hour counted.
            assertTrue(gray[0].startsWith("Aug-03-2023 11:0020.0") && gray[0].contains("Aug-03-2023 14:00"), gray[0]);
            assertFalse(gray[0].contains("15:00"));
            assertTrue(gray[1].contains("Average Radon: 4.0 pCi/L"), gray[1]);
        }
        // Wherever the graph ends, a page that shows the table's titles shows a row under them
        for (int lines = 2; lines <= 6; lines++) {
            // Each extra customer line moves the graph and the table lower, so a different row
            // falls at the page break.
            AppUI.txtCustomerInfo.setText("Jane Doe\n".repeat(lines));
            try (PDDocument doc = Generate()) {
                for (int p = 1; p <= doc.getNumberOfPages(); p++) {
                    PDFTextStripper stripper = new PDFTextStripper();
                    stripper.setStartPage(p);
                    stripper.setEndPage(p);
                    String page = stripper.getText(doc);
                    // A page showing the Date/Time titles must have, after the Humidity title, a
                    // line ending in % and then a dated row; a page without the titles must not
                    // match.
                    assertEquals(page.contains("Date/Time"), page.matches("(?s).*Humidity\\R[^\\n]*%\\R\\w{3}-\\d\\d-2023 .*"), lines + " lines, page " + p);
                }
            }
        }
        AppUI.txtCustomerInfo.setText("Jane Doe\n12 Elm Street");
        // IncludeFirstFourHours: nothing excluded, and the first hours count in the average
        AppUI.excludeFirst4Hours = false;
        try (PDDocument doc = Generate()) {
            String[] gray = Excluded(doc);
            assertEquals("", gray[0]);
            // (4 × 20 + 44 × 4) / 48 = 256 / 48 ≈ 5.33, shown as 5.3.
            assertTrue(gray[1].contains("Average Radon: 5.3 pCi/L"));
        }
    }
}
