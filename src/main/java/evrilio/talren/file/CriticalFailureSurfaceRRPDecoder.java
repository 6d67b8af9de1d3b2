/*
 * Reads the critical failure surface from a calculation's result files. First, a companion TRD
 * decoder collects the point list of the chosen surface. Then the RRP XML file is parsed with SAX
 * until the element describing that same surface is found, and its attributes become a circular,
 * polyline or spiral surface added to the situation's result manager. The handler stops the parse
 * after the first matching element by throwing StopParseException. The manager's first surface
 * then becomes the critical one, and its total factor is kept as Fmin. setCriticalSurfaceIndex
 * must be called before decode, and stop can cut the work short between phases or at the next
 * element.
 */
package evrilio.talren.file;

import static evrilio.talren.gui.GraphicalPanel.smartParseDouble;
import static evrilio.talren.gui.GraphicalPanel.smartParseInteger;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import evrilio.common.Common;
import evrilio.common.ImmutablePoint;
import evrilio.common.Tools;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSurfaceBuilder;
import evrilio.talren.business.result.StandardResultManager;
import evrilio.talren.gui.task.TaskDialog;

/**
* Decodeur RRP pour la surface de rupture critique.
*
*/
public class CriticalFailureSurfaceRRPDecoder
{
	/**
	 * Source of the result manager, which provides the RRP stream, receives the decoded surface
	 * and holds the critical surface.
	 */
	private final Situation situation;

	/**
	 * With the default -1, no RC- or SPI- element can match, because those names carry only
	 * digits.
	 */
	private int criticalSurfaceIndex;

	/**
	 * Checked between every phase of decode and at each start tag, so a stop request skips all
	 * remaining work.
	 */
	private boolean stopped;
	
	/**
	 * Shares the same situation and surface index; it is decoded first so that its construction
	 * points are ready when the RRP handler builds a surface.
	 */
	private final CriticalFailureSurfaceTRDDecoder trdDecoder;
	
	/**
	 * Stays 0 until decode runs to its last step.
	 */
	private double fMin;

	/**
	* Construit un decodeur RRP.
	* 
	* @param situation situation
	*/
	public CriticalFailureSurfaceRRPDecoder(final Situation situation)
	{
		this.situation= situation;
		criticalSurfaceIndex= -1;
		stopped= false;
		// The TRD decoder starts with an empty point list, so a surface built without a TRD file
		// gets no construction points.
		trdDecoder= new CriticalFailureSurfaceTRDDecoder(situation);
		fMin= 0.;
	}

	/**
	* Definit l'index de la surface critique.
	* 
	* @param criticalSurfaceIndex index de la surface critique
	*/
	public void setCriticalSurfaceIndex(final int criticalSurfaceIndex)
	{
		this.criticalSurfaceIndex= criticalSurfaceIndex;
		// Keeps both decoders on the same surface number, so the TRD points and the RRP attributes
		// describe one surface.
		trdDecoder.setCriticalSurfaceIndex(criticalSurfaceIndex);
	}

	/**
	* Stoppe le travail.
	*/
	public void stop()
	{
		stopped= true;
		if (trdDecoder != null)
		{
			// Also interrupts a TRD scan in progress at its next element.
			trdDecoder.stop();
		}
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
        
        try
        {
        	// Must run before the RRP parse, because every builder made in startElement takes its
        	// construction points from this decoder.
        	trdDecoder.decode();
    		
    		if (stopped)
    			return;

    		final InputStream rrpInputStream= situation.getStandardResultManager().getResultFileInputStream(StandardResultManager.StandardResultFileExtension.RRP);
    		RRPHandler rrpHandler= null;
    		try
    		{
		        // With no RRP stream, rrpHandler stays null, and the check further down then sets
		        // the null surface as critical.
		        if (rrpInputStream != null)
		        {
		        	rrpHandler= new RRPHandler();
	                final SAXParserFactory factory= SAXParserFactory.newInstance();
	                // Pas de resolution d'entites externes.
	                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	                final SAXParser parser= factory.newSAXParser();
	                // The parser calls startElement for each tag. The handler throws
	                // StopParseException once it has built the first matching surface, so at most
	                // one surface is added per decode.
	                parser.parse(rrpInputStream, rrpHandler);
	                rrpInputStream.close();
		        }
       		}
    		catch (final StopParseException stopParseException)
    		{
    			// Continue comme avant.
    		}
    		catch (final IOException | ParserConfigurationException | SAXException exception)
    		{
    			// The error is logged and not rethrown, so decode goes on; since the handler
    			// exists, the outcome depends only on how many surfaces the manager holds.
    			Common.getLogger().error(exception, TaskDialog.getTaskDialog());
    		}
    		finally
    		{
    			// Runs on every path, including the deliberate stop exception, so the stream is
    			// always released; a failure to close is ignored.
    			try
				{
    				if (rrpInputStream != null)
    				{
    					rrpInputStream.close();
    				}
				}
				catch (final IOException e)
				{
					// On fait comme si tout s'etait bien passe.
				}
    		}
    		
    		if (stopped)
    			return;
    		
    		// Example: the RRP file is missing, so rrpHandler is null and the null surface becomes
    		// critical, even if the manager already holds surfaces.
    		if (rrpHandler != null && situation.getStandardResultManager().getFailureSurfaceCount() > 0)
    		{
	    		// The first surface held by the manager is taken as critical, not necessarily the
	    		// one just added by this parse.
	    		situation.getStandardResultManager().setCriticalFailureSurface(situation.getStandardResultManager().getFailureSurface(0));
    		}
    		else
    		{
	    		situation.getStandardResultManager().setCriticalFailureSurface(FailureSurfaceBuilder.NULL_FAILURE_SURFACE);
    		}
    		
    		if (stopped)
    			return;
    		
    		// Fmin is read back from whichever surface was set above, including the null surface.
    		fMin= situation.getStandardResultManager().getCriticalFailureSurface().getTotalF();
        }
        catch (final Exception exception)
        {
            // Any other failure is logged as a warning. A DecoderException is rethrown unchanged
            // and anything else is wrapped, so callers see a single exception type without double
            // wrapping.
            Common.getLogger().warn("RRPDecoder try/catch principal "+exception.toString());
            if (exception instanceof DecoderException)
            	throw (DecoderException)exception;
        	throw new DecoderException(exception);
        }
    }

	/**
	* Retourne la valeur de Fmin.
	* 
	* @return Fmin
	*/
	public double getFMin()
	{
		return fMin;
	}

	/**
	* Handler de fichier RRP.
	*/
	private class RRPHandler extends DefaultHandler2
	{
		/**
		 * Captures the surface number after the prefix; for example, "RC-12" gives group 1 = "12".
		 */
		private final Pattern rcPattern= Pattern.compile("RC-(\\d+)"); // Le pattern n'est cree qu'une seule fois.
		private final Pattern spiPattern= Pattern.compile("SPI-(\\d+)"); // Le pattern n'est cree qu'une seule fois.

		/**
		* Methode d'interception de debut de balise.
		* 
		* @param uri l'Uri.
		* @param localName le nom local.
		* @param qName le nom de l'element.
		* @param attributes les attributs.
		* @throws SAXException le cas echeant.
		*/
		public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
			throws SAXException
		{
			// Unwinds the parser at the next tag after stop() is called.
			if (stopped)
				throw new StopParseException();
			
            // A fresh builder is made for every element, even ones that are skipped. It always
            // carries surface number 1 and a copy of the TRD points for the critical surface.
            FailureSurfaceBuilder builder= FailureSurfaceBuilder.builder().setFailureSurfaceContainer(situation.getStandardResultManager()).setSurfaceNumber(1).setConstructionPoints(trdDecoder.getConstructionPoints());
            
	        if (qName.startsWith("RC-")) // Surface circulaire.
	        {
	    		final Matcher matcher= rcPattern.matcher(qName);
	    		// Un nom sans numero exploitable est traite comme la surface critique.
	    		if (matcher.matches() && smartParseInteger(matcher.group(1)) != criticalSurfaceIndex)
	    			return;
		        
		        // Every attribute below follows the same rule: a NaN from smartParseDouble is
		        // replaced by 0, so the builder never receives NaN.
		        double x0= smartParseDouble(attributes.getValue("X0"));
                if (Double.isNaN(x0))
                    x0= 0.;
		        
		        double y0= smartParseDouble(attributes.getValue("Y0"));
                if (Double.isNaN(y0))
                    y0= 0.;

                builder.setCenter(new ImmutablePoint(x0,y0));
		        
		        double r= smartParseDouble(attributes.getValue("R"));
                if (Double.isNaN(r))
                    r= 0.;

                builder.setRadius(r);
		        
		        double xInt1= smartParseDouble(attributes.getValue("XINT1"));
                if (Double.isNaN(xInt1))
                    xInt1= 0.;
		        
		        double yInt1= smartParseDouble(attributes.getValue("YINT1"));
                if (Double.isNaN(yInt1))
                    yInt1= 0.;

                builder.setInputConstructionPoint(new ImmutablePoint(xInt1,yInt1));
		        
		        double xInt2= smartParseDouble(attributes.getValue("XINT2"));
                if (Double.isNaN(xInt2))
                    xInt2= 0.;
		        
		        double yInt2= smartParseDouble(attributes.getValue("YINT2"));
                if (Double.isNaN(yInt2))
                    yInt2= 0.;

                builder.setOutputConstructionPoint(new ImmutablePoint(xInt2,yInt2));
		        
		        double mmot= smartParseDouble(attributes.getValue("MMOT"));
                if (Double.isNaN(mmot))
                    mmot= 0.;

                builder.setDrivingMoment(mmot);
		        
		        double fSol= smartParseDouble(attributes.getValue("F-SOL"));
                if (Double.isNaN(fSol))
                    fSol= 0.;

                builder.setSoilF(fSol);
		        
		        double fSurch= smartParseDouble(attributes.getValue("F-SURCH"));
                if (Double.isNaN(fSurch))
                    fSurch= 0.;

                builder.setLoadF(fSurch);
		        
		        double fTotal= smartParseDouble(attributes.getValue("F-TOTAL"));
                if (Double.isNaN(fTotal))
                    fTotal= 0.;

                builder.setTotalF(fTotal);

		        int meth= smartParseInteger(attributes.getValue("METH"));
                if (meth == 0)
                    meth= 0;

                // The method code is looked up in CalculationMethod, with BISHOP passed as the
                // default value.
                builder.setCalculationMethod(Tools.findEnumValueWithCode(CalculationMethod.class, meth, CalculationMethod.BISHOP));
                
                // Boolean.valueOf gives true only for "true" in any letter case after trimming;
                // for example, "TRUE" gives true and "1" gives false.
                final boolean intersection= Boolean.valueOf(attributes.getValue("INT").trim());
                builder.setIntersection(intersection);
                
		        double lambda= smartParseDouble(attributes.getValue("LAMBDA"));
                if (Double.isNaN(lambda))
                    lambda= 0.;

                builder.setLambda(lambda);
		        
		        double mu= smartParseDouble(attributes.getValue("MU"));
                if (Double.isNaN(mu))
                    mu= 0.;

                builder.setMu(mu);
		        
		        int nspeq= smartParseInteger(attributes.getValue("NSPEQ"));
                if (nspeq == 0)
                    nspeq= 0;
                
                builder.setRootCount(nspeq);
		        
                // The circle is added to the manager, and the throw after it ends the parse, so
                // later RC- elements are never read.
                situation.getStandardResultManager().addFailureSurface(builder.buildCircle());
                throw new StopParseException();
	        }
	        else if (qName.equals("RQ1")) // Surface polygonale.
	        {
	    		// Polygonal surfaces carry their number in the NUMSURF attribute rather than in
	    		// the tag name, so it is compared directly with the index.
	    		final int surfaceNumber= smartParseInteger(attributes.getValue("NUMSURF"));
	    		
	    		if (surfaceNumber != criticalSurfaceIndex)
	    		{
	    			return;
	    		}
	    		
		        int nbPointSurf= smartParseInteger(attributes.getValue("NBPOINTSURF"));
                if (nbPointSurf == 0)
                    nbPointSurf= 0;
                
	            // The point count comes from the RRP file, while the points themselves come from
	            // the TRD decoder.
	            builder.setSurfacePointCount(nbPointSurf);
		        
		        double xInt1= smartParseDouble(attributes.getValue("XINT1"));
                if (Double.isNaN(xInt1))
                    xInt1= 0.;
		        
		        double yInt1= smartParseDouble(attributes.getValue("YINT1"));
                if (Double.isNaN(yInt1))
                    yInt1= 0.;

                builder.setInputConstructionPoint(new ImmutablePoint(xInt1,yInt1));
		        
		        double xInt2= smartParseDouble(attributes.getValue("XINT2"));
                if (Double.isNaN(xInt2))
                    xInt2= 0.;
		        
		        double yInt2= smartParseDouble(attributes.getValue("YINT2"));
                if (Double.isNaN(yInt2))
                    yInt2= 0.;

                builder.setOutputConstructionPoint(new ImmutablePoint(xInt2,yInt2));

		        double fSol= smartParseDouble(attributes.getValue("F-SOL"));
                if (Double.isNaN(fSol))
                    fSol= 0.;

                builder.setSoilF(fSol);
		        
		        double fSurch= smartParseDouble(attributes.getValue("F-SURCH"));
                if (Double.isNaN(fSurch))
                    fSurch= 0.;
                
                builder.setLoadF(fSurch);
		        
		        double fTotal= smartParseDouble(attributes.getValue("F-TOTAL"));
                if (Double.isNaN(fTotal))
                    fTotal= 0.;
                builder.setTotalF(fTotal);

                int meth= smartParseInteger(attributes.getValue("METH"));
                if (meth == 0)
                    meth= 0;
                
                builder.setCalculationMethod(Tools.findEnumValueWithCode(CalculationMethod.class, meth, CalculationMethod.BISHOP));
		        
		        double lambda= smartParseDouble(attributes.getValue("LAMBDA"));
                if (Double.isNaN(lambda))
                    lambda= 0.;
                builder.setLambda(lambda);
		        
		        double mu= smartParseDouble(attributes.getValue("MU"));
                if (Double.isNaN(mu))
                    mu= 0.;
                builder.setMu(mu);
		        
		        int nspeq= smartParseInteger(attributes.getValue("NSPEQ"));
                if (nspeq == 0)
                    nspeq= 0;
                builder.setRootCount(nspeq);
		        
                // The polyline takes no centre, radius, driving moment or intersection flag,
                // unlike the circle.
                situation.getStandardResultManager().addFailureSurface(builder.buildPolyline());
                throw new StopParseException();
	        }
	        else if (qName.startsWith("SPI-")) // Surface en spirale.
	        {
	    		// Same name scheme as the circular case; for example, "SPI-3" is kept only when
	    		// the index is 3.
	    		final Matcher matcher= spiPattern.matcher(qName);
	    		// Un nom sans numero exploitable est traite comme la surface critique.
	    		if (matcher.matches() && smartParseInteger(matcher.group(1)) != criticalSurfaceIndex)
	    			return;
		        
		        double xInt1= smartParseDouble(attributes.getValue("XINT1"));
                if (Double.isNaN(xInt1))
                    xInt1= 0.;
		        
		        double yInt1= smartParseDouble(attributes.getValue("YINT1"));
                if (Double.isNaN(yInt1))
                    yInt1= 0.;

                builder.setInputConstructionPoint(new ImmutablePoint(xInt1,yInt1));
		        
		        double xInt2= smartParseDouble(attributes.getValue("XINT2"));
                if (Double.isNaN(xInt2))
                    xInt2= 0.;
		        
		        double yInt2= smartParseDouble(attributes.getValue("YINT2"));
                if (Double.isNaN(yInt2))
                    yInt2= 0.;

                builder.setOutputConstructionPoint(new ImmutablePoint(xInt2,yInt2));
                
		        double xpr= smartParseDouble(attributes.getValue("XPR"));
                if (Double.isNaN(xpr))
                    xpr= 0.;

		        double ypr= smartParseDouble(attributes.getValue("YPR"));
                if (Double.isNaN(ypr))
                    ypr= 0.;

                // The pole is built from XPR and YPR and plays the role the centre plays for a
                // circle.
                builder.setPole(new ImmutablePoint(xpr,ypr));
                
		        double mmot= smartParseDouble(attributes.getValue("MMOT"));
                if (Double.isNaN(mmot))
                    mmot= 0.;

                builder.setDrivingMoment(mmot);
		        
		        double fSol= smartParseDouble(attributes.getValue("F-SOL"));
                if (Double.isNaN(fSol))
                    fSol= 0.;

                builder.setSoilF(fSol);
		        
		        double fSurch= smartParseDouble(attributes.getValue("F-SURCH"));
                if (Double.isNaN(fSurch))
                    fSurch= 0.;

                builder.setLoadF(fSurch);
		        
		        double fTotal= smartParseDouble(attributes.getValue("F-TOTAL"));
                if (Double.isNaN(fTotal))
                    fTotal= 0.;

                builder.setTotalF(fTotal);

		        int meth= smartParseInteger(attributes.getValue("METH"));
                if (meth == 0)
                    meth= 0;

                // For spirals, the default method passed to the lookup is YIELD_DESIGN instead of
                // BISHOP.
                builder.setCalculationMethod(Tools.findEnumValueWithCode(CalculationMethod.class, meth, CalculationMethod.YIELD_DESIGN));
                
		        double angCentre= smartParseDouble(attributes.getValue("ANGCENTRE"));
                if (Double.isNaN(angCentre))
                    angCentre= 0.;

                // The angle is passed to the builder as read, with NaN replaced by 0.
                builder.setCenterAngle(angCentre);
                
                // As with the other shapes, the parse stops right after the one spiral is added.
                situation.getStandardResultManager().addFailureSurface(builder.buildSpiral());
                throw new StopParseException();
			}
		}
	}
}
