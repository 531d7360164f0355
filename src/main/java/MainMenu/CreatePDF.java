/*
 * main lays out the report through a shared cursor. y is the baseline of the current line, and
 * Down lowers it, calling NewPage when a line would cross the bottom margin. Text, Field, Rule and
 * TableHeader draw at y on the content stream cs, which NewPage closes and replaces, so drawing
 * can only start after the first NewPage. Footers are drawn last by reopening each page in append
 * mode once the page count is known. Any exception is logged in main, and the document is not
 * saved.
 */
package MainMenu;

import java.awt.Color;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.LinkedList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * The PDF report of the loaded session, in the reports folder under the loaded file's name. Page
 * size comes from config.json; margins, font sizes and colours from pdf.json. The text goes down
 * the page from the top margin, and a new page starts when the bottom margin is reached.
 */
public class CreatePDF {
    /**
     * Standard 14 Helvetica. Characters missing from its encoding are replaced by Encodable.
     */
    private final PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private final PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
    private PDDocument doc;
    private PDPageContentStream cs;
    /**
     * PDF points with the origin at the bottom left. y is the current baseline, side is the left
     * and right margin, and bottom is the lowest y a line may reach.
     */
    private float width, height, y, side, bottom;
    /**
     * Read when the object is created, so the unit type in effect at that moment applies to the
     * whole report.
     */
    private final boolean si = AppUI.unitType.equals("SI");
    private final String radonUnit = si ? "Bq/m\u00B3" : "pCi/L";
    /**
     * SI radon is shown as a whole number and US radon with one decimal, e.g. 4.16 shows as 4.2
     * pCi/L.
     */
    private final DecimalFormat radonFmt = new DecimalFormat(si ? "0" : "0.0");

    public void main() {
        if (!AppUI.isFileLoaded) {
            Logging.main("No data file loaded: no PDF report made.");
            return;
        }
        String name = LoadSavedFile.LoadedFileName();
        // The report takes the loaded file's name without a trailing .json, e.g. session.json
        // becomes session.pdf in reportsDir. Saving writes over an existing report of that name.
        File pdfFile = new File(InitDirs.reportsDir, new File(name).getName().replaceFirst("\\.json$", "") + ".pdf");
        boolean recon = LoadSavedFile.dataType == LoadSavedFile.DataType.RECON;
        LinkedList<String[]> samples = LoadSavedFile.GetSamples();
        side = AppUI.intPDFMarginSide;
        bottom = AppUI.intPDFMarginBottom;
        width = AppUI.pageSizePDF.getWidth();
        height = AppUI.pageSizePDF.getHeight();
        // Start of the right column. Its values sit 110 points further right, matching Field.
        float half = width / 2;
        int primary = AppUI.intPDFPrimaryFontSize, heading = AppUI.intPDFHeadingFontSize;
        // try-with-resources closes the document even when an exception ends the layout.
        try (PDDocument document = new PDDocument()) {
            doc = document;
            // Creates cs; every drawing call needs it.
            NewPage();

            // Banner: the company lines, centred, and a rule under them
            String[] banner = {AppUI.strCompanyName, AppUI.strAddress1, AppUI.strAddress2, AppUI.strAddress3};
            for (int i = 0; i < banner.length; i++) {
                // Empty company lines are skipped and take no vertical space.
                if (banner[i].isEmpty()) {
                    continue;
                }
                int size = i == 0 ? AppUI.intPDFBannerFontSize : primary;
                Down(size + 4);
                // Centred from the measured width: on a LETTER page 612 points wide, a 200-point
                // line starts at 206.
                Text(banner[i], i == 0 ? bold : font, size, AppUI.strPDFBannerFontColor, (width - Width(banner[i], i == 0 ? bold : font, size)) / 2);
            }
            Down(8);
            Rule();

            // Customer and test site, side by side, then the location
            Down(heading + 6);
            Text("Customer Information", bold, heading, AppUI.strPDFPrimaryFontColor, side);
            Text("Test Site Information", bold, heading, AppUI.strPDFPrimaryFontColor, half);
            // \R splits on any line break, so CRLF and LF both work. The loop runs for the longer
            // list, printing empty text in the shorter column.
            String[] customer = AppUI.txtCustomerInfo.getText().split("\\R");
            String[] site = AppUI.txtTestSiteInfo.getText().split("\\R");
            for (int i = 0; i < Math.max(customer.length, site.length); i++) {
                Down(primary + 3);
                Text(i < customer.length ? customer[i] : "", font, primary, AppUI.strPDFPrimaryFontColor, side);
                Text(i < site.length ? site[i] : "", font, primary, AppUI.strPDFPrimaryFontColor, half);
            }
            Field("Location:", AppUI.txtLocation.getText(), side);

            // Instrument, and the test's start, end and hours
            Down(8);
            Field("Instrument Serial:", LoadSavedFile.strInstrumentSerial, side);
            Text("Start:", bold, primary, AppUI.strPDFPrimaryFontColor, half);
            // Text does not move y, so Start, End and Total Hours land on the line of the
            // preceding Field.
            Text(LoadSavedFile.SessionDateTime("start"), font, primary, AppUI.strPDFPrimaryFontColor, half + 110);
            Field("Firmware Version:", LoadSavedFile.strFirmwareVersion, side);
            Text("End:", bold, primary, AppUI.strPDFPrimaryFontColor, half);
            Text(LoadSavedFile.SessionDateTime("end"), font, primary, AppUI.strPDFPrimaryFontColor, half + 110);
            // For non-RECON data this empty Field still takes a line, which keeps Total Hours on a
            // row of its own.
            Field(recon ? "Calibration Date:" : "", recon ? LoadSavedFile.strCalDate : "", side);
            Text("Total Hours:", bold, primary, AppUI.strPDFPrimaryFontColor, half);
            Text(AppUI.lblTotalHoursDynamic.getText(), font, primary, AppUI.strPDFPrimaryFontColor, half + 110);
            if (recon) {
                Field("Chamber 1 CF:", new DecimalFormat("0.000").format(LoadSavedFile.LoadedReconCF1), side);
                Field("Chamber 2 CF:", new DecimalFormat("0.000").format(LoadSavedFile.LoadedReconCF2), side);
            }

            // The average radon, on the highlight colour when HighlightAverage
            String average = "Average Radon: " + radonFmt.format(LoadSavedFile.AverageRadon()) + " " + radonUnit;
            // The highlight band runs from 6 points below the baseline up heading + 12 points,
            // e.g. 26 points for a 14-point heading.
            Down(heading + 16);
            if (AppUI.highlightAverage) {
                // Color.decode needs a number string such as "#FFFF00". A value it can't parse
                // throws, and the report ends in main's catch.
                cs.setNonStrokingColor(Color.decode(AppUI.strPDFHighlightColor));
                cs.addRect(side, y - 6, width - 2 * side, heading + 12);
                cs.fill();
            }
            Text(average, bold, heading, AppUI.strPDFPrimaryFontColor, side + 6);
            if (recon && AppUI.boolUseTwoChambers) {
                // Drawn on the average's line, starting 40 points right of the page middle.
                Text("Chamber 1: " + radonFmt.format(LoadSavedFile.Average(row -> LoadSavedFile.ChamberPCiL(row, 1))) + "   Chamber 2: " + radonFmt.format(LoadSavedFile.Average(row -> LoadSavedFile.ChamberPCiL(row, 2))),
                        font, primary, AppUI.strPDFPrimaryFontColor, half + 40);
            }
            // A note only; the average itself comes from LoadSavedFile.AverageRadon.
            if (AppUI.excludeFirst4Hours) {
                Down(primary + 8);
                Text("The first four hours are left out of the average.", font, primary - 2, AppUI.strPDFPrimaryFontColor, side);
            }

            // Deployment fields, and who deployed, retrieved and analyzed
            Down(6);
            String[][] fields = {{"Protocol:", AppUI.txtMainProtocol.getText()}, {"Tampering:", AppUI.txtMainTampering.getText()},
                    {"Weather:", AppUI.txtMainWeather.getText()}, {"Mitigation:", AppUI.txtMainMitigation.getText()},
                    {"Comment:", AppUI.txtMainComment.getText()}};
            for (String[] field : fields) {
                // Each value is wrapped to the width left of the 110-point label column. The label
                // is cleared after the first Field, so it appears only on the first line.
                for (String line : Wrap(field[1], font, primary, width - 2 * side - 110)) {
                    Field(field[0], line, side);
                    field[0] = "";
                }
            }
            Down(4);
            Field("Deployed By:", AppUI.txtMainDeployedBy.getText(), side);
            Field("Retrieved By:", AppUI.txtMainRetrievedBy.getText(), side);
            Field("Analyzed By:", AppUI.txtMainAnalyzedBy.getText(), side);

            // The report text, wrapped to the page
            Down(6);
            // One point smaller than the primary size, with 2 points of leading.
            for (String line : Wrap(AppUI.strReportText, font, primary - 1, width - 2 * side)) {
                Down(primary + 2);
                Text(line, font, primary - 1, AppUI.strPDFPrimaryFontColor, side);
            }

            // The graph, on a new page when the rest of this one is too short
            float graphWidth = width - 2 * side, graphHeight = graphWidth * 0.5f;
            if (y - graphHeight - 10 < bottom) {
                NewPage();
            }
            // Rendered at twice the point size in pixels and stored losslessly, so it is drawn at
            // half its pixel size.
            PDImageXObject graph = LosslessFactory.createFromImage(doc, LoadSavedFile.CreateChart().createBufferedImage((int) graphWidth * 2, (int) graphHeight * 2));
            Down(graphHeight + 10);
            // drawImage places the image's lower-left corner at y, which is why Down first lowers
            // y by the graph's full height.
            cs.drawImage(graph, side, y, graphWidth, graphHeight);

            // The hourly table, started with at least one row, its header repeated on every page it runs onto
            LinkedList<String[]> titles = new LinkedList<>();
            titles.add(new String[] {"Date/Time", ""});
            titles.add(new String[] {"Radon", radonUnit});
            boolean chambers = recon && AppUI.boolUseTwoChambers;
            if (chambers) {
                titles.add(new String[] {"Chamber 1", radonUnit});
                titles.add(new String[] {"Chamber 2", radonUnit});
            }
            titles.add(new String[] {"Temp.", si ? "\u00B0C" : "\u00B0F"});
            titles.add(new String[] {"Pressure", si ? "mbar" : "inHg"});
            titles.add(new String[] {"Humidity", "%"});
            // The date column gets 130 points and the other columns share the rest. With 5 titles
            // on LETTER with 50-point margins, each is (512 - 130) / 4 = 95.5 points.
            float column = (width - 2 * side - 130) / (titles.size() - 1);
            // The space needed is heading + 10 for the heading, 2 * primary + 13 for both header
            // lines and the rule gap, and primary + 3 for one row. With primary 10 and heading 14
            // that is 24 + 33 + 13 = 70 points.
            if (y - heading - 10 - (2 * primary + 13) - (primary + 3) < bottom) {
                NewPage(); // the heading, the titles and a row don't fit under the graph
            }
            Down(heading + 10);
            Text("Hourly Data", bold, heading, AppUI.strPDFPrimaryFontColor, side);
            TableHeader(titles, column);
            for (int i = 0; i < samples.size(); i++) {
                String[] row = samples.get(i);
                // Checked before Down, so the header is repeated on the new page before the row is
                // drawn.
                if (y - primary - 3 < bottom) {
                    NewPage();
                    TableHeader(titles, column);
                }
                LinkedList<String> cells = new LinkedList<>();
                cells.add(AppUI.dateTimeFormat.format(LoadSavedFile.RowDate(row)));
                cells.add(radonFmt.format(LoadSavedFile.ToUnitType(LoadSavedFile.RadonPCiL(row))));
                if (chambers) {
                    cells.add(radonFmt.format(LoadSavedFile.ToUnitType(LoadSavedFile.ChamberPCiL(row, 1))));
                    cells.add(radonFmt.format(LoadSavedFile.ToUnitType(LoadSavedFile.ChamberPCiL(row, 2))));
                }
                cells.add(new DecimalFormat("0.0").format(LoadSavedFile.Temperature(row)));
                cells.add(new DecimalFormat(si ? "0.0" : "0.00").format(LoadSavedFile.Pressure(row)));
                // Humidity is printed as stored in field 12, without number formatting.
                cells.add(row[12].trim());
                // Indexes 0 to 3 count rows from GetSamples, not clock hours.
                String color = AppUI.excludeFirst4Hours && i < 4 ? AppUI.strPDFHourlyExcludedFontColor : AppUI.strPDFHourlyDetailedFontColor;
                Down(primary + 3);
                for (int c = 0; c < cells.size(); c++) {
                    Text(cells.get(c), font, primary, color, c == 0 ? side : side + 130 + (c - 1) * column);
                }
            }
            // The last page's stream must be closed before the pages are reopened for footers.
            cs.close();

            // The footer of every page: page number and generation date
            String generated = "Generated " + AppUI.dateTimeFormat.format(new Date());
            int pages = doc.getNumberOfPages(), footer = AppUI.intPDFFooterFontSize;
            for (int p = 0; p < pages; p++) {
                // Append mode with a reset context draws over the finished page without inheriting
                // its graphics state.
                cs = new PDPageContentStream(doc, doc.getPage(p), PDPageContentStream.AppendMode.APPEND, true);
                // The footer baseline sits halfway into the bottom margin, e.g. 25 points up with
                // a 50-point margin.
                y = bottom / 2;
                Text("Page " + (p + 1) + " of " + pages, font, footer, AppUI.strPDFPrimaryFontColor, side);
                // Right-aligned by subtracting its measured width from the right margin.
                Text(generated, font, footer, AppUI.strPDFPrimaryFontColor, width - side - Width(generated, font, footer));
                cs.close();
            }
            doc.save(pdfFile);
            Logging.main("PDF report written: " + pdfFile.getAbsolutePath());
        }
        catch (Exception anyEx) {
            Logging.main("ERROR: Unable to write the PDF report " + pdfFile.getAbsolutePath() + ": " + anyEx);
        }
    }

    // Closes the page in progress and starts a new one on the background colour
    private void NewPage() throws Exception {
        // cs is null only before the first page.
        if (cs != null) {
            cs.close();
        }
        PDPage page = new PDPage(AppUI.pageSizePDF);
        doc.addPage(page);
        cs = new PDPageContentStream(doc, page);
        // The background is painted first, so everything drawn later lies over it.
        cs.setNonStrokingColor(Color.decode(AppUI.strPDFBackgroundColor));
        cs.addRect(0, 0, width, height);
        cs.fill();
        // The first line is measured down from the top margin.
        y = height - AppUI.intPDFMarginTop;
    }

    // Moves down by one line of the given height, onto a new page past the bottom margin
    private void Down(float lineHeight) throws Exception {
        // A line that would pass the bottom margin goes to a new page instead: with y 60, bottom
        // 50 and a 13-point line, a new page starts and y becomes its top minus 13.
        if (y - lineHeight < bottom) {
            NewPage();
        }
        y -= lineHeight;
    }

    // One line of text at x on the current line. Characters the font can't encode become "?"
    private void Text(String text, PDType1Font f, float size, String color, float x) throws Exception {
        cs.beginText();
        cs.setFont(f, size);
        cs.setNonStrokingColor(Color.decode(color));
        cs.newLineAtOffset(x, y);
        cs.showText(Encodable(text, f));
        cs.endText();
    }

    // A label and its value on a new line
    private void Field(String label, String value, float x) throws Exception {
        // The value always starts 110 points right of x, whatever the label's width.
        Down(AppUI.intPDFPrimaryFontSize + 3);
        Text(label, bold, AppUI.intPDFPrimaryFontSize, AppUI.strPDFPrimaryFontColor, x);
        Text(value, font, AppUI.intPDFPrimaryFontSize, AppUI.strPDFPrimaryFontColor, x + 110);
    }

    // A line across the page in the line colour
    private void Rule() throws Exception {
        cs.setStrokingColor(Color.decode(AppUI.strPDFLineColor));
        cs.moveTo(side, y);
        cs.lineTo(width - side, y);
        cs.stroke();
    }

    // The titles of the hourly table over their units, and a rule under them
    private void TableHeader(LinkedList<String[]> titles, float column) throws Exception {
        for (int line = 0; line < 2; line++) {
            Down(AppUI.intPDFPrimaryFontSize + (line == 0 ? 8 : 2));
            for (int c = 0; c < titles.size(); c++) {
                Text(titles.get(c)[line], line == 0 ? bold : font, AppUI.intPDFPrimaryFontSize, AppUI.strPDFPrimaryFontColor, c == 0 ? side : side + 130 + (c - 1) * column);
            }
        }
        // 3 points of space before the rule.
        y -= 3;
        Rule();
    }

    /**
     * Tests each char on its own. encode throws for a character outside the font's encoding, and
     * that character becomes "?".
     */
    private String Encodable(String text, PDType1Font f) {
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            try {
                f.encode(String.valueOf(ch));
                sb.append(ch);
            }
            catch (Exception encodeEx) {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    /**
     * Glyph widths are in thousandths of the font size: a string of 5000 units at 10 points is 50
     * points wide. It measures the encodable text, so the width matches what Text draws.
     */
    private float Width(String text, PDType1Font f, float size) throws Exception {
        return f.getStringWidth(Encodable(text, f)) / 1000 * size;
    }

    // The text cut into lines no wider than maxWidth, at spaces
    private LinkedList<String> Wrap(String text, PDType1Font f, float size, float maxWidth) throws Exception {
        // A word wider than maxWidth is never split and stands on its own line. Empty text gives
        // one empty line, and the empty first word from leading whitespace is absorbed because
        // line is still empty.
        LinkedList<String> lines = new LinkedList<>();
        String line = "";
        for (String word : text.split("\\s+")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && Width(longer, f, size) > maxWidth) {
                lines.add(line);
                line = word;
            }
            else {
                line = longer;
            }
        }
        lines.add(line);
        return lines;
    }
}
