package evrilio.talren.file;

import static evrilio.talren.gui.GraphicalPanel.smartParseDouble;

import java.io.IOException;
import java.io.InputStream;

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
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StandardResultManager;
import evrilio.talren.gui.task.TaskDialog;

/**
* Decodeur TRD pour la surface de rupture critique.
*
*/
public class CriticalFailureSurfaceTRDDecoder
{
	private final Situation situation;

	private int criticalSurfaceIndex;

	private boolean stopped;
	
	/**
	 * Replaced only when a surface with points has been collected; otherwise it stays the empty
	 * list made in the constructor.
	 */
	private Sequence<ImmutablePoint> points;
	
	private static final String SL= "SL";
	private static final String T= "T";
	private static final String RESULTATS= "RESULTATS";

	/**
	* Construit un decodeur TRD.
	* 
	* @param situation situation
	*/
	public CriticalFailureSurfaceTRDDecoder(final Situation situation)
	{
		this.situation= situation;
		criticalSurfaceIndex= -1;
		stopped= false;
		
		points= new SmartList<>();
	}

	/**
	* Definit l'index de la surface critique.
	* 
	* @param criticalSurfaceIndex index de la surface critique
	*/
	public void setCriticalSurfaceIndex(final int criticalSurfaceIndex)
	{
		this.criticalSurfaceIndex= criticalSurfaceIndex;
	}

	/**
	* Stoppe le travail.
	*/
	public void stop()
	{
		stopped= true;
	}

	/**
	* Traite la decodage.
	*
	* @throws DecoderException leve.
	*/
	public void decode()
            throws DecoderException
    {
        if (stopped)
            return;
        
        final InputStream trdInputStream= situation.getStandardResultManager().getResultFileInputStream(StandardResultManager.StandardResultFileExtension.TRD);
		try
		{
	        if (trdInputStream != null)
	        {
	            final SAXParserFactory factory= SAXParserFactory.newInstance();
	            // Pas de resolution d'entites externes.
	            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            final SAXParser parser= factory.newSAXParser();
	            parser.parse(trdInputStream, new TRDHandler());
	            trdInputStream.close();
	        }
   		}
		catch (final StopParseException stopParseException)
		{
			// Continue comme avant.
		}
		catch (final IOException | ParserConfigurationException | SAXException exception)
		{
			Common.getLogger().error(exception, TaskDialog.getTaskDialog());
			// A parse failure leaves the points unchanged, so the RRP decoder then builds with an
			// empty or earlier list.
			return;
		}
		finally
		{
			try
			{
				if (trdInputStream != null)
				{
					trdInputStream.close();
				}
			}
			catch (final IOException e)
			{
				// On fait comme si tout s'etait bien passe.
			}
		}
    }

	/**
	* Handler de fichier TRD.
	*/
	private class TRDHandler extends DefaultHandler2
	{
		private int surfaceNumber;
		private final List2<ImmutablePoint> pointsOfASurface;
		
		private TRDHandler()
		{
			surfaceNumber= 0;
			pointsOfASurface= new SmartList<>();
		}

		/**
		* Methode d'interception de debut de balise.
		* 
		* @param uri l'Uri.
		* @param localName le nom local.
		* @param qName le nom de l'element.
		* @param attributes les attributs.
		* @throws SAXException le cas echeant.
		*/
		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
			throws SAXException
		{
			if (stopped)
				throw new StopParseException();
			
	        if (qName.equals(SL)) // Debut d'une nouvelle surface.
	        {
	        	// A new SL tag ends the previous surface. Points are only collected for the
	        	// critical surface, so a non-empty buffer means that surface is complete and the
	        	// rest of the file can be skipped.
	        	if (!pointsOfASurface.isEmpty())
	        	{
	        		points= pointsOfASurface.cloneSequence();
	        		pointsOfASurface.clear();
	        		throw new StopParseException();
	        	}
	        	
	        	if (stopped)
	        		throw new StopParseException();

        		// For yield design or polygonal surfaces the file gives the number explicitly;
        		// otherwise surfaces are counted in order from 1, since the counter starts at 0.
        		if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN || situation.getFailureSurfaceType().isPolygonal())
		    	{
		        	// Le numero de surface est stocke dans l'attribut "value".
		    		surfaceNumber= Integer.parseInt(attributes.getValue("value").trim());
		    	}
		    	else
		    	{
		    		surfaceNumber++;
				}
	        }
	        else if (qName.equals(T)) // Point de la surface courante.
			{
	        	if (surfaceNumber == criticalSurfaceIndex) // On ne retient que la surface critique.
	        	{
			        double x= smartParseDouble(attributes.getValue("X"));
	                // Infinite coordinates are also replaced by 0, unlike the RRP attributes,
	                // where only NaN is replaced.
	                if (Double.isNaN(x) || Double.isInfinite(x))
	                	x= 0.;
			        
			        double y= smartParseDouble(attributes.getValue("Y"));
	                if (Double.isNaN(y) || Double.isInfinite(y))
	                	y= 0.;

	                if (stopped)
	                	throw new StopParseException();
	                
	        		pointsOfASurface.add(new ImmutablePoint(x,y));
	        	}
			}
		}
		
		/**
		* Methode d'interception de fin de balise.
		*
		* @param uri l'Uri.
		* @param localName le nom local.
		* @param qName le nom de l'element.
		* @throws SAXException le cas echeant.
		*/
		@Override
		public void endElement(final String uri, final String localName, final String qName)
			throws SAXException
		{
			if (stopped)
				throw new StopParseException();
			
	        // Handles a critical surface that is the last one in the file, since no later SL tag
	        // follows it to flush the buffer.
	        if (qName.equals(RESULTATS)
	        		&& !pointsOfASurface.isEmpty())
	        {
        		points= pointsOfASurface.cloneSequence();

        		pointsOfASurface.clear();
        		
        		throw new StopParseException();
	        }
		}
	}
	
	public Sequence<ImmutablePoint> getConstructionPoints()
	{
		// A copy is returned, so the caller cannot change the stored sequence.
		return points.cloneSequence();
	}
}
