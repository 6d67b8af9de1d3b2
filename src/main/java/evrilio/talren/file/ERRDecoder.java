/*
 * Reads the ERR result file of a situation's standard result manager and keeps each non-blank
 * line, trimmed, in reading order. A missing stream leaves the list empty, and any failure while
 * reading is swallowed, so only the lines read before the error remain.
 */
package evrilio.talren.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StandardResultManager;

public class ERRDecoder {

    private List2<String> lines = new SmartList();

    public ERRDecoder(Situation situation) {

        InputStream inputStream = situation.getStandardResultManager().getResultFileInputStream(StandardResultManager.StandardResultFileExtension.ERR);
        try {
			if(inputStream != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					if (!line.trim().isEmpty()) {
						lines.add(line.trim());
					}
				}
				reader.close();
			}
        }
        catch (Exception e) {/* Do nothing */} finally {
            try {
                if (inputStream != null) inputStream.close();
            }
            catch (IOException e) {/* Do nothing */ }
        }
    }

    /**
     * A new array is built on each call from the lines collected by the constructor.
     */
    public String[] getLines() {
        return lines.toArray(new String[lines.size()]);
    }
}
