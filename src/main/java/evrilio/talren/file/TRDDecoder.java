/*
 * Reads the TRD result file with a SAX parser and groups the construction points of every failure
 * surface by surface number. The inner handler collects T points into a buffer and moves the
 * buffer into the shared map when the next SL element starts or RESULTATS closes. decode() must
 * run before getConstructionPointsForSurface() reads the map. stop() sets a flag that the handler
 * checks, and the handler updates percentage as points arrive.
 */
package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import evrilio.common.Common;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.result.FailureSurfaceContainer;
import evrilio.talren.business.result.StandardResultManager;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.task.TaskDialog;

/**
 * This class decodes the TRD file in order to retrieve the construction points
 * of each surface.
 * 
 * @see TRADecoder
 */
public class TRDDecoder {

	private final FailureSurfaceContainer failureSurfaceContainer;

	private boolean stopped;

	private double percentage;

	/**
	 * Maps a surface number to its points; filled during decode and read by
	 * getConstructionPointsForSurface.
	 */
	private final Map<Integer, Sequence<ImmutablePoint>> map;
	
	public TRDDecoder(FailureSurfaceContainer failureSurfaceContainer) {
		this.failureSurfaceContainer = failureSurfaceContainer;
		map = new HashMap<Integer, Sequence<ImmutablePoint>>();
		stopped = false;
		percentage = 0.;
	}

	public double getPercentage() {
		return percentage;
	}

	public void stop() {
		stopped = true;
	}

	private static final String SL = "SL", T = "T", RESULTATS = "RESULTATS";

	/**
	 * failureSurfaceCount only scales the progress value; a missing TRD file is ignored without
	 * logging.
	 */
	public void decode(int failureSurfaceCount) throws DecoderException {
		if (stopped) return;
		InputStream inputStream = failureSurfaceContainer.getResultFileInputStream(StandardResultManager.StandardResultFileExtension.TRD);
		if (inputStream != null) {
			try {
				SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
				// external entities are not resolved
				saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser saxParser;
				saxParser = saxParserFactory.newSAXParser();
				saxParser.parse(inputStream, new TRDHandler(failureSurfaceCount));
				inputStream.close();
				// Set only when the parse runs to its end; a stop leaves the last computed
				// progress.
				percentage = 100.;
			} catch (StopParseException e) {
				// we don't even worry about this exceptions (it just means that
				// we shouldn't go on parsing)
			} catch (IOException | ParserConfigurationException | SAXException e) {
				// Failures are logged rather than thrown, so surfaces already moved into the map
				// remain available.
				Common.getLogger().error(e, TaskDialog.getTaskDialog(), new Runnable[] {});
			} finally {
				try {
					if (inputStream != null) inputStream.close();
				} catch (IOException e) {
					/*
					 * We can't do anything about this exception -> we ignore it.
					 */
				}
			}
		}
	}

	private class TRDHandler extends DefaultHandler2 {

		private final int failureSurfaceCount;

		/**
		 * Starts at 0, so any T points before the first SL are stored under 0.
		 */
		private int surfaceNumber;

		/**
		 * Buffer for the surface being read; it is emptied into the map at the next SL element and
		 * when RESULTATS closes.
		 */
		private final List2<ImmutablePoint> pointsOfASurface;

		private TRDHandler(int failureSurfaceCount) {
			this.failureSurfaceCount = failureSurfaceCount;
			surfaceNumber = 0;
			pointsOfASurface = new SmartList<ImmutablePoint>();

		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			if (stopped) throw new StopParseException();
			// An SL element starts a new surface; for other surface types the number simply
			// advances, giving 1, 2, 3 and so on.
			if (name.equals(SL)) {
				// The buffer is stored under the number of the surface just finished, before
				// surfaceNumber changes; a repeated number overwrites the earlier points.
				if (!pointsOfASurface.isEmpty()) {
					map.put(surfaceNumber, pointsOfASurface.cloneSequence());
					pointsOfASurface.clear();
				}
				if (stopped) throw new StopParseException(); // tests if we
				// should stop
				if(failureSurfaceContainer.getCalculable().getCalculationMethod() == CalculationMethod.YIELD_DESIGN ||
						failureSurfaceContainer.getCalculable().getFailureSurfaceType().isPolygonal()) {
					// Yield design or polygonal surface:
					String value = attributes.getValue("value").trim();
					// For yield design or polygonal surfaces the value attribute gives the number;
					// "*" or unparsable text advances by one, so "*" after 4 gives 5.
					if(value.contains("*")) {
						surfaceNumber++;
					} else {
						try {
							surfaceNumber = Integer.parseInt(value);
						} catch(NumberFormatException e) {
							Common.getLogger().warn("invalid surface number found in TRD file (" + value + ")");
							surfaceNumber++;
						}
					}
				} else {
					// other surfaces
					surfaceNumber++;
				}
			} else if (name.equals(T)) {
				double x = GraphicalPanel.smartParseDouble(attributes.getValue("X"));
				// NaN and infinite coordinates are both replaced by 0.
				if (Double.isNaN(x) || Double.isInfinite(x)) {
					x = 0.;
				}
				double y = GraphicalPanel.smartParseDouble(attributes.getValue("Y"));
				if (Double.isNaN(y) || Double.isInfinite(y)) {
					y = 0.;
				}
				if (stopped) throw new StopParseException(); // tests if we
				// should stop
				pointsOfASurface.add(new ImmutablePoint(x, y));
				// For surface 3 of 10 this gives 20; the max calls keep the numerator at least 0
				// and the divisor at least 1.
				percentage = (((double) Math.max(surfaceNumber - 1, 0)) / Math.max(failureSurfaceCount, 1)) * 100.;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			// The last surface has no following SL, so closing RESULTATS stores it.
			if (name.equals(RESULTATS)) {
				if(!pointsOfASurface.isEmpty()) {
					map.put(surfaceNumber, pointsOfASurface.cloneSequence());
					pointsOfASurface.clear();
				}
			}
		}

	}

	public Sequence<ImmutablePoint> getConstructionPointsForSurface(int surfaceNumber) {
		Sequence<ImmutablePoint> sequence = map.get(surfaceNumber);
		// An unknown surface number yields a new empty list rather than null.
		if(sequence == null) return new SmartList<ImmutablePoint>();
		return sequence.cloneSequence();
	}

}
