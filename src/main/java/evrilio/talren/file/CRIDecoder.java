/*
 * Reads the critical failure surface index and its value from a calculation's CRI result file. For
 * a calculation that is not yield design, with polygonal surfaces and more than one potential
 * surface, the constructor first rewrites the CRI file in the temporary directory. The rewrite
 * replaces the file's CRIMIN and CRIMAX lines with the lowest and highest total F among the
 * container's failure surfaces. The constructor then parses the CRI result stream with JDOM and
 * keeps the CRIMIN index and value for the two getters.
 */
package evrilio.talren.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.FailureSurfaceContainer;
import evrilio.talren.business.result.StandardResultManager;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.task.TaskDialog;

public class CRIDecoder {
	
	/**
	 * Stays -1 when no CRI stream is available or when parsing fails before it is set; the value
	 * field stays NaN in the same cases.
	 */
	private int criticalSurfaceIndex = -1;
	
	private double valueMin = Double.NaN;
	
	public CRIDecoder(boolean potentiallyCorrectCRIFile, final FailureSurfaceContainer fsc) {
		
		// All three conditions must hold for the rewrite; otherwise the result is decoded as it
		// was written.
		if(
			fsc.getCalculable().getCalculationMethod() != CalculationMethod.YIELD_DESIGN
			&&	fsc.getCalculable().getFailureSurfaceType().isPolygonal()
			&& fsc.getPotentialFailureSurfaceCount() > 1
		) {
			try {
				// correct the CRI file
				File criFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator
						+ fsc.getCalculable().getSerial()
						+ StandardResultManager.StandardResultFileExtension.CRI.getStringExtension());
				// The whole file is read into memory first, because opening the FileWriter below
				// truncates it.
				List2<String> fileLines = new SmartList();
				BufferedReader reader = new BufferedReader(new FileReader(criFile));
				String line;
				while ((line = reader.readLine()) != null) 
					fileLines.add(line);
				reader.close();

				BufferedWriter writer = new BufferedWriter(new FileWriter(criFile));
				for(String fileLine : fileLines) {
					// A line containing the marker is replaced as a whole, so any other text on
					// that line is dropped; all other lines are copied unchanged, each ended by
					// the platform line separator.
					if(fileLine.indexOf("<CRIMIN index") > -1) {
						// The strict comparison keeps the first of several surfaces with equal
						// totals; an empty surface list leaves null, and index 0 and value 0.0000
						// are written.
						FailureSurface minimumSurface = null;
						for(FailureSurface fs : fsc.getFailureSurfaces()) 
							if(minimumSurface == null || fs.getTotalF() < minimumSurface.getTotalF())
								minimumSurface = fs;
						writer.write("<CRIMIN index='");
						if(minimumSurface == null) writer.write("    0");
						else {
							// The index is one more than indexOf2's result, right-aligned in five
							// characters: a result of 2 gives "3", written as four spaces followed
							// by 3.
							String index = "" + (fsc.getFailureSurfaces().indexOf2(minimumSurface) + 1);
							writer.write(getXTimesAString(" ", 5 - index.length()) + index);
						}
						writer.write("' val='");
						if(minimumSurface == null) writer.write("    0.0000");
						else {
							String val;
							try { val = GUIFactory.DECIMAL_FORMATTER_0000.valueToString(minimumSurface.getTotalF()); }
							catch(ParseException e) { val = "0.0000"; }
							// The formatted value is right-aligned in ten characters; a longer
							// value is written without padding, because getXTimesAString returns
							// an empty string for a count of zero or less.
							writer.write(getXTimesAString(" ", 10 - val.length()) + val);
						}
						writer.write("' />");
					} else if(fileLine.indexOf("<CRIMAX index") > -1) {
						FailureSurface maximumSurface = null;
						for(FailureSurface fs : fsc.getFailureSurfaces()) 
							if(maximumSurface == null || fs.getTotalF() > maximumSurface.getTotalF())
								maximumSurface = fs;
						writer.write("<CRIMAX index='");
						if(maximumSurface == null) writer.write("    0");
						else {
							String index = "" + (fsc.getFailureSurfaces().indexOf2(maximumSurface) + 1);
							writer.write(getXTimesAString(" ", 5 - index.length()) + index);
						}
						writer.write("' val='");
						if(maximumSurface == null) writer.write("    0.0000");
						else {
							String val;
							try { val = GUIFactory.DECIMAL_FORMATTER_0000.valueToString(maximumSurface.getTotalF()); }
							catch(ParseException e) { val = "0.0000"; }
							writer.write(getXTimesAString(" ", 10 - val.length()) + val);
						}
						writer.write("' />");
					} else writer.write(fileLine);
					writer.newLine();
				}
				writer.close();

				Common.getLogger().info("CRI file successfully updated");

			} catch(Exception e) {
			}
		}

	
		// decode the CRI
		InputStream is = fsc.getResultFileInputStream(StandardResultManager.StandardResultFileExtension.CRI);
		// Without a result stream, the index and value keep their -1 and NaN defaults.
		if(is == null) return;

		try {
			
			SAXBuilder builder = new SAXBuilder();
			org.jdom.Document xmlDoc;
			xmlDoc = builder.build(is);
			SmartElement docElement = XMLUtils.convertXMLTree(xmlDoc.getRootElement());
			is.close();

			// considering the document structure to be correct...
			SmartElement smin = docElement.getChild2("CRIMIN");			
			criticalSurfaceIndex = GraphicalPanel.smartParseInteger(smin.getAttributeValue2("index"));
			valueMin = GraphicalPanel.smartParseDouble(smin.getAttributeValue2("val"));

		} catch(JDOMException | IOException e) {
			// Only JDOM and I/O failures are caught here; they are logged, and the defaults stay
			// in place because the fields are set only after a successful build.
			Common.getLogger().error(e, TaskDialog.getTaskDialog());
		} finally {
			try { is.close(); } catch(IOException e) {}
		}
	}
	
	public int getCriticalSurfaceIndex() { return criticalSurfaceIndex; }
	
	public double getValue() { return valueMin; }
	
	/**
	 * Returns s repeated the given number of times, or an empty string when times is zero or
	 * negative.
	 */
	private static String getXTimesAString(String s, int times) {
		String result = "";
		for(int i = 0; i < times; ++i) result += s;
		return result;
	}

}
