/*
 * Reads the TRA result file of a failure-surface container with a SAX parser and turns the slice
 * rows of one chosen surface into Slice objects. decode() opens the stream and runs the inner
 * handler. The handler appends to the shared slices list and updates percentage as each slice is
 * built. stop() sets a flag that the handler checks, which ends the parse early. getSlices()
 * returns what was gathered, so it is meant to be called after decode().
 */
package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;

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
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.result.FailureSurfaceContainer;
import evrilio.talren.business.result.Slice;
import evrilio.talren.business.result.SliceBuilder;
import evrilio.talren.business.result.StandardResultManager;
import evrilio.talren.gui.GraphicalPanel;

/**
 * This class decodes the TRA file in order to retrieve slices for a surface.
 *
 * @see TRDDecoder
 */
public class TRADecoder {

	/**
	 * Supplies the TRA stream and the calculable whose method and counts scale the progress value.
	 */
	private final FailureSurfaceContainer failureSurfaceContainer;

	/**
	 * Surface number to extract; it is compared as text with the first attribute of each SUR
	 * element.
	 */
	private final int failureSurfaceIndex;

	/**
	 * Set by stop(); checked at every element start and again before each slice is stored,
	 * aborting the parse through StopParseException.
	 */
	private boolean stopped;

	/**
	 * Progress from 0 to 100, exposed through getPercentage() while decode() runs.
	 */
	private double percentage;

	private final List2<Slice> slices;

	public TRADecoder(FailureSurfaceContainer failureSurfaceContainer, int failureSurfaceIndex) {
		this.failureSurfaceContainer = failureSurfaceContainer;
		this.failureSurfaceIndex = failureSurfaceIndex;
		slices = new SmartList<Slice>();
		stopped = false;
		percentage = 0.;
	}

	public double getPercentage() {
		return percentage;
	}

	public void stop() {
		stopped = true;
	}

	public void decode() throws DecoderException {
		// With no container, or after an earlier stop, nothing is read and percentage stays at 0.
		if (failureSurfaceContainer == null) return;
		if (stopped) return;
		InputStream inputStream = failureSurfaceContainer.getResultFileInputStream(StandardResultManager.StandardResultFileExtension.TRA);
		// A missing file is only logged; no exception is raised and percentage stays at 0.
		if (inputStream == null) {
			Common.getLogger()
					.warn("Une lecture des tranches a été entreprise sur un fichier introuvable " + "(situation "
							+ failureSurfaceContainer.getCalculable().getSerial() + " / "
							+ StandardResultManager.StandardResultFileExtension.TRA.getStringExtension() + ")");
		} else {
			try {
				SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
				// external entities are not resolved
				saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser saxParser = saxParserFactory.newSAXParser();
				saxParser.parse(inputStream, new TRAHandler());
				inputStream.close();
			} catch (StopParseException e) { // we don't even worry about this
				// exceptions (it just means that we
				// shouldn't go on parsing)
			} catch (Exception e) { // we need to throw all other exceptions
				// Parser, configuration and I/O failures are wrapped in DecoderException, and
				// percentage is not raised to 100.
				throw new DecoderException(e);
			} finally {
				try {
					if (inputStream != null) inputStream.close();
				} catch (IOException e) {
					/*
					 * We can't do anything about this exception -> we ignore
					 * it.
					 */
				}
			}
			// Also reached after a StopParseException, so an early stop or early end still reports
			// 100.
			percentage = 100.;
		}
	}

	private class TRAHandler extends DefaultHandler2 {

		/**
		 * True while inside the target SUR block; it stays set across its T elements until the
		 * next SUR element evaluates it again.
		 */
		private boolean mustRead = false;

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			if (stopped) throw new StopParseException();
			if (name.equals("SUR")) {
				// Matches the trimmed text exactly, so "7" selects index 7 but "07" does not.
				mustRead = attributes.getValue(0).trim().equals("" + failureSurfaceIndex);
				// The surface numbered one past the target marks the end of the wanted slices; the
				// throw skips the rest of the file and decode swallows it.
				if (!mustRead && attributes.getValue(0).trim().equals("" + (failureSurfaceIndex + 1))) throw new StopParseException();
			}
			if (mustRead && name.equals("T")) {
				SliceBuilder builder = SliceBuilder.builder();
				// T attributes are read by position: 1 width, 2 and 3 base point, 4 base angle, 5
				// weight, 6 gravity centre level, 7 soil layer, 8 pore pressure, 9 external water
				// pressure, 10 rds, 11 total stress, 12 shear stress; position 0 is not read, and
				// any NaN becomes 0.
				double width = GraphicalPanel.smartParseDouble(attributes.getValue(1));
				if (Double.isNaN(width)) {
					width = 0.;
				}
				builder.setWidth(width);
				double x = GraphicalPanel.smartParseDouble(attributes.getValue(2));
				if (Double.isNaN(x)) {
					x = 0.;
				}
				double y = GraphicalPanel.smartParseDouble(attributes.getValue(3));
				if (Double.isNaN(y)) {
					y = 0.;
				}
				builder.setBasePoint(new ImmutablePoint(x, y));
				double baseAngle = GraphicalPanel.smartParseDouble(attributes.getValue(4));
				if (Double.isNaN(baseAngle)) {
					baseAngle = 0.;
				}
				builder.setBaseAngle(baseAngle);
				double weight = GraphicalPanel.smartParseDouble(attributes.getValue(5));
				if (Double.isNaN(weight)) {
					weight = 0.;
				}
				builder.setWeight(weight);
				double gravityCenterLevel = GraphicalPanel.smartParseDouble(attributes.getValue(6));
				if (Double.isNaN(gravityCenterLevel)) {
					gravityCenterLevel = 0.;
				}
				builder.setGravityCenterLevel(gravityCenterLevel);
				int soilLayerIndex = GraphicalPanel.smartParseInteger(attributes.getValue(7));
				if (soilLayerIndex == 0) soilLayerIndex = 0;
				// The soil layer number is 1-based with 0 meaning none; for example "3" resolves
				// to project layer 2.
				builder.setBaseSoilLayer(soilLayerIndex == 0 ? null : ProjectUtils.getProject().getSoilLayer(soilLayerIndex - 1));
				double porePressure = GraphicalPanel.smartParseDouble(attributes.getValue(8));
				if (Double.isNaN(porePressure)) {
					porePressure = 0.;
				}
				builder.setBasePorePressure(porePressure);
				double externalWaterPressure = GraphicalPanel.smartParseDouble(attributes.getValue(9));
				if (Double.isNaN(externalWaterPressure)) {
					externalWaterPressure = 0.;
				}
				builder.setBaseExternalWaterPressure(externalWaterPressure);
				double rds = GraphicalPanel.smartParseDouble(attributes.getValue(10));
				if (Double.isNaN(rds)) {
					rds = 0.;
				}
				builder.setRds(rds);
				double totalStress = GraphicalPanel.smartParseDouble(attributes.getValue(11));
				if (Double.isNaN(totalStress)) {
					totalStress = 0.;
				}
				builder.setBaseTotalStress(totalStress);
				double shearStress = GraphicalPanel.smartParseDouble(attributes.getValue(12));
				if (Double.isNaN(shearStress)) {
					shearStress = 0.;
				}
				builder.setBaseShearStress(shearStress);
				// Checked again so that a stop requested while attributes were parsed adds no
				// slice.
				if (stopped) throw new StopParseException(); // tests if we
				// should stop
				slices.add(builder.build());
				int count;
				// The expected total is the discretization for yield design and the slice count
				// otherwise.
				if(failureSurfaceContainer.getCalculable().getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
					count = failureSurfaceContainer.getCalculable().getDiscretization();
				} else {
					count = failureSurfaceContainer.getCalculable().getSliceCount();
				}
				// Counts the slices before the current one; with count 20 the first slice gives 0
				// and the twentieth gives 95, and decode sets 100 afterwards.
				percentage = ((double)(slices.size() - 1) / count) * 100;
			}
		}
	}

	public Sequence<Slice> getSlices() {
		// After an early stop this holds only the slices gathered so far.
		return slices.cloneSequence();
	}

}
