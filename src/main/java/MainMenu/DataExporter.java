package MainMenu;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import jxl.read.biff.BiffException;
import jxl.write.WriteException;

// The export formats and the trimmed session that CloseFile writes back
public class DataExporter {
    public static LinkedList<String[]> GetTrimmedDataSession(LinkedList<String[]> rows) {
        // The header, the hourly samples inside the range in use and the end row, as copies
        LinkedList<String[]> trimmed = new LinkedList<>();
        int index = 0;
        for (String[] row : rows) {
            if (!row[2].trim().equals("S") || (index >= LoadSavedFile.rangeStart && index <= LoadSavedFile.rangeEnd)) {
                trimmed.add(row.clone());
            }
            if (row[2].trim().equals("S")) {
                index++;
            }
        }
        // Once a range is set, the header and end row take the times of its first and last sample
        if (LoadSavedFile.rangeStart > 0 || LoadSavedFile.rangeEnd != Integer.MAX_VALUE) {
            System.arraycopy(trimmed.get(1), 3, trimmed.getFirst(), 3, 5);
            System.arraycopy(trimmed.get(trimmed.size() - 2), 3, trimmed.getLast(), 3, 5);
        }
        return trimmed;
    }

    public static void ExportCSV(File file) throws IOException {
    }

    public static void ExportXLS(File file) throws IOException, BiffException, WriteException {
    }

    public static void ExportRRMText(File file) throws IOException {
    }

    public static void ExportXLSXReport(File file) throws IOException, InterruptedException {
    }
}
