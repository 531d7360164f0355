package MainMenu;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import jxl.read.biff.BiffException;
import jxl.write.WriteException;

// The export formats and the trimmed session that CloseFile writes back
public class DataExporter {
    public static LinkedList<String[]> GetTrimmedDataSession(LinkedList<String[]> rows) {
        return rows;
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
