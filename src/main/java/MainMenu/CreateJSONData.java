/*
 * Builds one JSON file from a test session's sample rows and test details, and writes it to the
 * given path. The two flags pick the source. When both are false the data is live, with details
 * read from the connected device and the UI. Otherwise the call is a text import or an update of a
 * saved file; these two share one sample loop and read details from LoadSavedFile. The details
 * come from shared static state in MainMenuUI.appUI, ReconProtocol, TMProtocol and LoadSavedFile,
 * so that state must be filled before the call. The output file is opened only after both arrays
 * are built, and an exception is logged instead of thrown.
 */
package MainMenu;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class CreateJSONData {
    
    /**
     * This is not a JVM entry point despite its name, since its parameters are not a String array.
     * It returns nothing and reports failure only through Logging. Each element of dataSet is one
     * sample row, split into fields.
     */
    public static void main(
            LinkedList<String[]> dataSet,
            String outputFileName, 
            boolean isTxtImport, 
            boolean isFileUpdate
        ) {
        // Holds the output pieces, which are written to the file in list order.
        LinkedList<String> jsonStrings = new LinkedList<>();
        MyJSONObject objDataSamples = new MyJSONObject(), objTestDetails = new MyJSONObject();
        JSONArray arrDataSamples = new JSONArray(), arrTestDetails = new JSONArray();
        // The pattern always gives at least one integer digit and exactly three decimals, so 5.1
        // becomes "5.100" and 0.25 becomes "0.250".
        DecimalFormat cfDf=new DecimalFormat("0.000");
        // These flags record whether the header's chamber 1 and chamber 2 CFs passed the range
        // check. The fallback below depends on them.
        boolean cf1good=false, cf2good=false;
        
        try {
            // Live path: samples come straight from dataSet, and details come from the device
            // protocol state and the UI text components.
            if(!(isTxtImport) && !(isFileUpdate)) {
                // Each row is joined with colons and keyed by its index, so row 0 {"12","3.4","H"}
                // becomes key "0" with value "12:3.4:H". An empty dataSet gives an empty
                // DataSamples array.
                for(int sessionCounter = 0; sessionCounter < dataSet.size(); sessionCounter++)
                    arrDataSamples.add(new MyJSONObject(Integer.toString(sessionCounter), String.join(":", dataSet.get(sessionCounter))));                
                // The details keep the order of these add calls, so RDTVersion is always the first
                // detail.
                arrTestDetails.add(new MyJSONObject("RDTVersion", MainMenuUI.appUI.version.trim()));
                // RECON adds a calibration date and chamber CFs. CWLM adds no instrument details,
                // so its list goes from RDTVersion straight to the UI fields. Every other type
                // takes its serial, firmware and dates from TMProtocol.
                switch(MainMenuUI.appUI.deviceType) {
                    case RECON:
                        arrTestDetails.add(new MyJSONObject("InstrumentSerial", ReconProtocol.instrumentSerial.trim()));
                        arrTestDetails.add(new MyJSONObject("CalDate", ReconProtocol.calibrationDate.trim()));
                        arrTestDetails.add(new MyJSONObject("FirmwareVersion", ReconProtocol.firmwareVersion.trim()));
                        // The session header CFs are only considered when the first row has more
                        // than 16 fields and its third field contains "H".
                        if(ReconProtocol.reconSession.getFirst().length > 16
                         && ReconProtocol.reconSession.getFirst()[2].contains("H")) {
                            // Field 15 is divided by 1000 and kept only if the result is strictly
                            // between 3.0 and 9.0. For example, "5123" gives 5.123 and is written
                            // as "5.123", while "3000" gives exactly 3.0 and is rejected. A
                            // non-numeric field throws here, and the catch logs it before any file
                            // has been opened.
                            if( Double.parseDouble(ReconProtocol.reconSession.getFirst()[15])/1000 > 3.0
                             && Double.parseDouble(ReconProtocol.reconSession.getFirst()[15])/1000 < 9.0 ) {
                                arrTestDetails.add(new MyJSONObject("Chamber1CF", 
                                 cfDf.format(Double.parseDouble(ReconProtocol.reconSession.getFirst()[15])/1000).trim()));
                                cf1good=true;
                            }
                            // Field 16 gets the same test. Its entry comes after Chamber1CF, so
                            // when only field 16 passes, its entry is the last detail in the
                            // array.
                            if( Double.parseDouble(ReconProtocol.reconSession.getFirst()[16])/1000 > 3.0
                             && Double.parseDouble(ReconProtocol.reconSession.getFirst()[16])/1000 < 9.0 ) {
                                arrTestDetails.add(new MyJSONObject("Chamber2CF", 
                                 cfDf.format(Double.parseDouble(ReconProtocol.reconSession.getFirst()[16])/1000).trim()));
                                cf2good=true;
                            }
                        }
                        // Fall back to the connected instrument's CFs when the session header values are unusable
                        if(!(cf1good) || !(cf2good)) {
                            // If either header CF was rejected, both values are taken from the
                            // connected instrument's CFs, scaled by the same 1/1000. A header CF
                            // that was kept, the last detail added, is dropped first.
                            if(cf1good || cf2good) arrTestDetails.remove(arrTestDetails.size() - 1);
                            // The connected values get the same scaling but no range check, so
                            // "6250" gives "6.250". After this block each CF key appears exactly
                            // once, whichever header values passed.
                            arrTestDetails.add(new MyJSONObject("Chamber1CF", 
                                 cfDf.format((Double.parseDouble(ReconProtocol.strConnectedReconCF1)/1000)).trim()));
                            arrTestDetails.add(new MyJSONObject("Chamber2CF", 
                                 cfDf.format((Double.parseDouble(ReconProtocol.strConnectedReconCF2)/1000)).trim()));
                        }
                        arrTestDetails.add(new MyJSONObject("StartDateTime", ReconProtocol.strStartDateTime.trim()));                        
                        arrTestDetails.add(new MyJSONObject("EndDateTime", ReconProtocol.strEndDateTime.trim()));
                        break;
                    case CWLM:
                        break;
                    default:
                        arrTestDetails.add(new MyJSONObject("InstrumentSerial", TMProtocol.instrumentSerial.trim()));
                        arrTestDetails.add(new MyJSONObject("FirmwareVersion", TMProtocol.firmwareVersion.trim()));
                        arrTestDetails.add(new MyJSONObject("StartDateTime", TMProtocol.strStartDateTime.trim()));                        
                        arrTestDetails.add(new MyJSONObject("EndDateTime", TMProtocol.strEndDateTime.trim()));
                        break;
                }
                // For every device type, the live path ends with these report fields, read from
                // the UI in this fixed order after the device details.
                arrTestDetails.add(new MyJSONObject("CustomerInformation", MainMenuUI.appUI.txtCustomerInfo.getText().trim()));
                arrTestDetails.add(new MyJSONObject("TestSiteInformation", MainMenuUI.appUI.txtTestSiteInfo.getText().trim()));                    
                arrTestDetails.add(new MyJSONObject("Protocol", MainMenuUI.appUI.txtMainProtocol.getText().trim()));
                arrTestDetails.add(new MyJSONObject("Tampering", MainMenuUI.appUI.txtMainTampering.getText().trim()));
                arrTestDetails.add(new MyJSONObject("Weather", MainMenuUI.appUI.txtMainWeather.getText().trim()));
                arrTestDetails.add(new MyJSONObject("Mitigation", MainMenuUI.appUI.txtMainMitigation.getText().trim()));                    
                arrTestDetails.add(new MyJSONObject("Comment", MainMenuUI.appUI.txtMainComment.getText().trim()));
                arrTestDetails.add(new MyJSONObject("Location", MainMenuUI.appUI.txtLocation.getText().trim()));
                arrTestDetails.add(new MyJSONObject("DeployedBy", MainMenuUI.appUI.txtMainDeployedBy.getText().trim()));
                arrTestDetails.add(new MyJSONObject("RetrievedBy", MainMenuUI.appUI.txtMainRetrievedBy.getText().trim()));
                arrTestDetails.add(new MyJSONObject("AnalyzedBy", MainMenuUI.appUI.txtMainAnalyzedBy.getText().trim()));
            }
            else if( isTxtImport || isFileUpdate ) {
                // The counter is used both as the index into dataSet and as the key of each
                // sample.
                int sessionCounter = 0;
                // The empty start value lets the loop below run at least once.
                String dataSample = "";
                // Copy samples up to and including the first one containing "Z"
                while(!(dataSample.contains("Z"))) {
                    dataSample = String.join(":", dataSet.get(sessionCounter));
                    // Square brackets are removed after joining, so the fields "[1" and "2]"
                    // become "1:2".
                    dataSample = dataSample.replace("[", "").replace("]", "");
                    arrDataSamples.add(new MyJSONObject(Integer.toString(sessionCounter), dataSample));
                    sessionCounter++;
                }
                // A text import takes every detail from the loaded file, except RDTVersion, which
                // comes from the running application.
                if(isTxtImport) {
                    arrTestDetails.add(new MyJSONObject("RDTVersion", MainMenuUI.appUI.version.trim()));
                    arrTestDetails.add(new MyJSONObject("InstrumentSerial", LoadSavedFile.strInstrumentSerial.trim()));
                    arrTestDetails.add(new MyJSONObject("CalDate", LoadSavedFile.strCalDate.trim()));
                    arrTestDetails.add(new MyJSONObject("FirmwareVersion", LoadSavedFile.strFirmwareVersion.trim()));
                    // The loaded CFs are formatted as they are, without the 1/1000 scaling used on
                    // the live path, so 5.1 becomes "5.100".
                    arrTestDetails.add(new MyJSONObject("Chamber1CF", cfDf.format(LoadSavedFile.LoadedReconCF1).trim()));
                    arrTestDetails.add(new MyJSONObject("Chamber2CF", cfDf.format(LoadSavedFile.LoadedReconCF2).trim()));
                    arrTestDetails.add(new MyJSONObject("CustomerInformation", LoadSavedFile.strCustomerInfo.trim()));
                    arrTestDetails.add(new MyJSONObject("TestSiteInformation", LoadSavedFile.strTestSiteInfo.trim()));                    
                    arrTestDetails.add(new MyJSONObject("StartDateTime", LoadSavedFile.strStartDate.trim()));
                    arrTestDetails.add(new MyJSONObject("EndDateTime", LoadSavedFile.strEndDate.trim()));
                    arrTestDetails.add(new MyJSONObject("Protocol", LoadSavedFile.strReportProtocol.trim()));
                    arrTestDetails.add(new MyJSONObject("Tampering", LoadSavedFile.strReportTampering.trim()));
                    arrTestDetails.add(new MyJSONObject("Weather", LoadSavedFile.strReportWeather.trim()));
                    arrTestDetails.add(new MyJSONObject("Mitigation", LoadSavedFile.strReportMitigation.trim()));                    
                    arrTestDetails.add(new MyJSONObject("Comment", LoadSavedFile.strReportComment.trim()));
                    arrTestDetails.add(new MyJSONObject("Location", LoadSavedFile.strLocation.trim()));
                    arrTestDetails.add(new MyJSONObject("DeployedBy", LoadSavedFile.strDeployedBy.trim()));
                    arrTestDetails.add(new MyJSONObject("RetrievedBy", LoadSavedFile.strRetrievedBy.trim()));
                    arrTestDetails.add(new MyJSONObject("AnalyzedBy", LoadSavedFile.strAnalyzedBy.trim()));
                }
                else if(isFileUpdate) {
                    // An update keeps the instrument, calibration, CF and date details from the
                    // loaded file. The customer, site and location details come from the current
                    // UI.
                    arrTestDetails.add(new MyJSONObject("RDTVersion", MainMenuUI.appUI.version.trim()));
                    arrTestDetails.add(new MyJSONObject("InstrumentSerial", LoadSavedFile.strInstrumentSerial.trim()));
                    arrTestDetails.add(new MyJSONObject("CalDate", LoadSavedFile.strCalDate.trim()));
                    arrTestDetails.add(new MyJSONObject("FirmwareVersion", LoadSavedFile.strFirmwareVersion.trim()));
                    arrTestDetails.add(new MyJSONObject("Chamber1CF", cfDf.format(LoadSavedFile.LoadedReconCF1).trim()));
                    arrTestDetails.add(new MyJSONObject("Chamber2CF", cfDf.format(LoadSavedFile.LoadedReconCF2).trim()));
                    arrTestDetails.add(new MyJSONObject("CustomerInformation", MainMenuUI.appUI.txtCustomerInfo.getText().trim()));
                    arrTestDetails.add(new MyJSONObject("TestSiteInformation", MainMenuUI.appUI.txtTestSiteInfo.getText().trim()));
                    arrTestDetails.add(new MyJSONObject("StartDateTime", LoadSavedFile.strStartDate.trim()));
                    arrTestDetails.add(new MyJSONObject("EndDateTime", LoadSavedFile.strEndDate.trim()));
                    // When appUI is a MainMenuUI, each report field is read from MainMenuUI's
                    // static text components. Otherwise the value saved in the loaded file is
                    // kept. The same test is repeated for each field below.
                    if(MainMenuUI.appUI instanceof MainMenuUI)
                        arrTestDetails.add(new MyJSONObject("Protocol", MainMenuUI.txtMainProtocol.getText().trim()));
                    else
                        arrTestDetails.add(new MyJSONObject("Protocol", LoadSavedFile.strReportProtocol.trim()));
                    if(MainMenuUI.appUI instanceof MainMenuUI)
                        arrTestDetails.add(new MyJSONObject("Tampering", MainMenuUI.txtMainTampering.getText().trim()));
                    else
                        arrTestDetails.add(new MyJSONObject("Tampering", LoadSavedFile.strReportTampering.trim()));
                    if(MainMenuUI.appUI instanceof MainMenuUI)
                        arrTestDetails.add(new MyJSONObject("Weather", MainMenuUI.txtMainWeather.getText().trim()));
                    else
                        arrTestDetails.add(new MyJSONObject("Weather", LoadSavedFile.strReportWeather.trim()));
                    if(MainMenuUI.appUI instanceof MainMenuUI)
                        arrTestDetails.add(new MyJSONObject("Mitigation", MainMenuUI.txtMainMitigation.getText().trim()));
                    else
                        arrTestDetails.add(new MyJSONObject("Mitigation", LoadSavedFile.strReportMitigation.trim()));                    
                    if(MainMenuUI.appUI instanceof MainMenuUI)
                        arrTestDetails.add(new MyJSONObject("Comment", MainMenuUI.txtMainComment.getText().trim()));
                    else
                        arrTestDetails.add(new MyJSONObject("Comment", LoadSavedFile.strReportComment.trim()));
                    // Location has no such test and always comes from appUI's text component.
                    arrTestDetails.add(new MyJSONObject("Location", MainMenuUI.appUI.txtLocation.getText().trim()));
                    if(MainMenuUI.appUI instanceof MainMenuUI)
                        arrTestDetails.add(new MyJSONObject("DeployedBy", MainMenuUI.txtMainDeployedBy.getText().trim()));
                    else
                        arrTestDetails.add(new MyJSONObject("DeployedBy", LoadSavedFile.strDeployedBy.trim()));
                    if(MainMenuUI.appUI instanceof MainMenuUI)
                        arrTestDetails.add(new MyJSONObject("RetrievedBy", MainMenuUI.txtMainRetrievedBy.getText().trim()));
                    else
                        arrTestDetails.add(new MyJSONObject("RetrievedBy", LoadSavedFile.strRetrievedBy.trim()));
                    if(MainMenuUI.appUI instanceof MainMenuUI)
                        arrTestDetails.add(new MyJSONObject("AnalyzedBy", MainMenuUI.txtMainAnalyzedBy.getText().trim()));
                    else
                        arrTestDetails.add(new MyJSONObject("AnalyzedBy", LoadSavedFile.strAnalyzedBy.trim()));
                }
            }
            // Each array is wrapped in an object under one key, DataSamples here and TestDetails
            // on the next line.
            objDataSamples.put("DataSamples", arrDataSamples);
            objTestDetails.put("TestDetails", arrTestDetails);
            // The samples string is written before the details string, between the opening and
            // closing bracket pieces. The samples are rendered by toJSONArrayElementString and the
            // details by toJSONString.
            jsonStrings.add("[\n\n");
            jsonStrings.add(objDataSamples.toJSONArrayElementString());
            jsonStrings.add(objTestDetails.toJSONString());
            jsonStrings.add("\n\n]");
            // This creates the file or truncates an existing one. A path that cannot be opened
            // throws FileNotFoundException, which the catch below handles.
            PrintWriter pw = new PrintWriter(outputFileName);
            for(int i = 0; i < jsonStrings.size(); i++)
                pw.write(jsonStrings.get(i));
            pw.close();
            
        } catch(Exception anyEx) {
            // The stack trace is printed into a string so it can be logged as a single message
            // after the error line.
            StringWriter sw = new StringWriter();
            PrintWriter tempPW = new PrintWriter(sw);
            Logging.main("ERROR: Unable to create data json file!");
            anyEx.printStackTrace(tempPW);
            Logging.main(sw.toString());
        }
    }
}
