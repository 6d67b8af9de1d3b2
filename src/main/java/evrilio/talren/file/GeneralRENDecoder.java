/*
 * Decodes the REN result file of a failure surface container with a SAX parser and groups the
 * reinforcement stresses by failure surface. The constructor sizes one list per surface, decode
 * fills them through the inner handler, and getReinforcementStresses reads one list back by its
 * 1-based surface number. stop sets a flag that the handler checks while parsing. The handler then
 * throws StopParseException, which decode swallows, so the parse ends early and keeps the stresses
 * read so far. percentage reports progress during the parse and becomes 100 once the parse ends
 * normally or is stopped.
 */
package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.result.FailureSurfaceContainer;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.StandardResultManager;

public class GeneralRENDecoder {
    private final FailureSurfaceContainer failureSurfaceContainer;
    private boolean stopped;
    private double percentage;

    /**
     * Outer index is surface number minus one. All inner lists exist before decoding, so any
     * surface from 1 to the count can be read even when the file holds no R elements for it.
     */
    private final List2<List2<ReinforcementStress<?>>> reinforcementStresses;

    public GeneralRENDecoder(FailureSurfaceContainer failureSurfaceContainer) {
        this.failureSurfaceContainer = failureSurfaceContainer;
        reinforcementStresses = new SmartList(failureSurfaceContainer.getFailureSurfaceCount());

        for (int i = 0; i < failureSurfaceContainer.getFailureSurfaceCount(); i++) {
            reinforcementStresses.add(new SmartList());
        }

        stopped = false;
        percentage = 0;
    }

    public double getPercentage() {
        return percentage;
    }

    public void stop() {
        stopped = true;
    }

    public void decode() throws DecoderException {
        if (failureSurfaceContainer == null) {
            return;
        }

        // A stop requested before decoding starts skips the parse entirely and leaves percentage
        // at 0.
        if (stopped) {
            return;
        }

        InputStream inputStream = failureSurfaceContainer.getResultFileInputStream(StandardResultManager.StandardResultFileExtension.REN);
        if (inputStream != null) {
            try {
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                // Do not resolve external entities or DTDs
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                SAXParser saxParser = saxParserFactory.newSAXParser();
                saxParser.parse(inputStream, new GeneralRENHandler());

                inputStream.close();
            }
            catch (StopParseException ex) {/* Do nothing */} catch (Exception e) {
                throw new DecoderException(e);
            } finally {
                try {
                    inputStream.close();
                }
                catch (IOException e) {/* Do nothing */ }
            }

            percentage = 100;
        }
        else {
            // With no REN stream, a warning is logged and every surface's list stays empty.
            Common.getLogger().warn("Une lecture des stress de renforcements a été entreprise sur un fichier introuvable (situation " + failureSurfaceContainer.getCalculable().getSerial() + " / " + StandardResultManager.StandardResultFileExtension.REN.getStringExtension() + ")");
        }
    }

    private class GeneralRENHandler extends AbstractRENHandler {
        private int currentSurfaceIndex = 0;

        private GeneralRENHandler() {
            super(GeneralRENDecoder.this.failureSurfaceContainer);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (stopped) {
                throw new StopParseException();
            }

            if (qName.equals("SUR")) {
                // A non-numeric first attribute throws NumberFormatException, which decode wraps
                // as DecoderException.
                currentSurfaceIndex = Integer.parseInt(attributes.getValue(0).trim());
            }

            if (qName.equals("R")) {
                reinforcementStresses.get(currentSurfaceIndex - 1).add(readReinforcementStress(attributes));

                if (stopped) {
                    throw new StopParseException();
                }

                // Progress counts only the completed surfaces. For example, with 4 surfaces, each
                // R under SUR 3 sets percentage to (3 - 1) / 4 * 100 = 50.
                percentage = ((double) (currentSurfaceIndex - 1) / failureSurfaceContainer.getFailureSurfaceCount()) * 100;
            }
        }
    }

    /**
     * surfaceNumber is 1-based, matching the SUR numbers in the file. Values outside 1 to the
     * surface count fail in the list lookup.
     */
    public Sequence<ReinforcementStress<?>> getReinforcementStresses(int surfaceNumber) {
        return reinforcementStresses.get(surfaceNumber - 1).cloneSequence();
    }
}
