package evrilio.talren.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the iteration number and two values from the last line of a TAVA file; all three stay 0 if
 * the file is missing or cannot be parsed.
 */
public class TAVADecoder {

	private final int iteration;
	private final double value1;
	private final double value2;

	public TAVADecoder(File tavaFile) {
		int tempIteration = 0;
		double tempValue1 = 0.0d;
		double tempValue2 = 0.0d;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(tavaFile, "r");
			// Reading only the last 110 bytes avoids scanning a large file; at 36 characters per
			// field this covers three fields plus a newline, and the preceding line's newline.
			raf.seek(Math.max(raf.length() - 110, 0)); // 110 = 36*3+1+1
			raf.readLine(); // skip the first, possibly partial, line
			String line = raf.readLine();
			if (line != null) {
				line = line.trim();
				// Leading blanks are trimmed first so that result[0] is the iteration and not an
				// empty string.
				String[] result = line.split("\\s+");
				tempIteration = Integer.parseInt(result[0]);
				tempValue1 = Double.parseDouble(result[1]);
				tempValue2 = Double.parseDouble(result[2]);
			}
			raf.close();
		} catch (Exception e) {
		} finally {
			try { if (raf != null) raf.close(); } catch (IOException e) {}
		}
		iteration = tempIteration;
		value1 = tempValue1;
		value2 = tempValue2;
	}

	public int getIteration() { return iteration; }
	public double getValue1() { return value1; }
	public double getValue2() { return value2; }
}
