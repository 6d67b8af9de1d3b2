/*
 * Reads the STY result file from a situation's variability results and keeps its parsed XML root
 * as a SmartElement, reached through getContent. decode must run first: until it has parsed a
 * stream, getContent returns null.
 */
package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import evrilio.common.Resource;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.VariabilityResultManager;

public class STYDecoder {

	private final Situation situation;
	private SmartElement content;

	public STYDecoder(Situation situation) {
		this.situation = situation;
		this.content = null;
	}

	/**
	 * A null stream leaves content unchanged. I/O and XML errors are not thrown but shown on the
	 * whiteboard as error-styled text, and content keeps its previous value.
	 */
	public void decode(Whiteboard whiteBoard) throws DecoderException {
		InputStream is = situation.getVariabilityResultManager().getResultFileInputStream(VariabilityResultManager.VariabilityResultFileExtension.STY);
		try {
			if (is != null) {
				SAXBuilder parser = new SAXBuilder();
				// no external entities
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = parser.build(is);
				content = XMLUtils.convertXMLTree(doc.getRootElement());
				is.close();
			}
		} catch (IOException e) {
			whiteBoard.addContent(new Text(Resource.getLabel("impossible_lire_resultats_etude"), Styles.ERROR_STYLE));
		} catch (JDOMException e) {
			whiteBoard.addContent(new Text(Resource.getLabel("impossible_lire_resultats_etude"), Styles.ERROR_STYLE));
		} finally {
			try { if (is != null) is.close(); } catch (IOException e) {}
		}
	}

	public SmartElement getContent() { return content; }
}
