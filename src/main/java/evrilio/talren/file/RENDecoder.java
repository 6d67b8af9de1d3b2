package evrilio.talren.file;

/*
 * Forme lue : le fichier <serial>.ren que le noyau de calcul écrit à côté de <serial>.ta2 (même
 * base, lue dans talren.fic). C'est un document XML :
 *
 *   <REN>
 *     <SUR n='    1'>
 *       <R i='    1' lu='  2.5000' tr='  120.00' itr='1' iptr='2' tc='   15.00' itc='1' iptc='0' />
 *       ...
 *     </SUR>
 *     <SUR n='    2'> ... </SUR>
 *   </REN>
 *
 * - un élément SUR par surface de rupture, dans l'ordre des surfaces du fichier .rrp ; son premier
 *   attribut est le numéro de la surface, à partir de 1 ;
 * - dans chaque SUR, un élément R par renfort activé, dans leur ordre, d'effort nul si la surface
 *   ne le coupe pas ou n'a pas de résultat ; ses attributs sont lus PAR POSITION (voir
 *   AbstractRENHandler), dans cet ordre :
 *     0 numéro du renfort parmi ceux activés dans la phase, dans l'ordre où TA2Encoder les écrit
 *       (Project.getCompiledReinforcements() filtrés par Examinable.isReinforcementEnabled), à
 *       partir de 1 ;
 *     1 lu, longueur utile (m) ;        2 tr, effort de traction retenu ;
 *     3 code ITensileProperty (0 rien, 1 acier, 2 interaction sol-clou) ;
 *     4 code IPTensileProperty (0 à 3) ;
 *     5 tc, effort de cisaillement retenu ;
 *     6 code IShearProperty (0 à 5) ;  7 code IPShearProperty.
 *   Les nombres sont écrits avec un point décimal ; des blancs autour sont admis.
 * GeneralRENDecoder lit toutes les surfaces d'un coup ; cette classe n'en lit qu'une.
 */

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
import evrilio.talren.business.Calculable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.result.FailureSurfaceContainer;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.StandardResultManager;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.gui.Launcher;

/**
 * Lit dans le fichier REN les efforts dans les renforts d'une seule surface de rupture.
 */
public class RENDecoder
{
    private final FailureSurfaceContainer failureSurfaceContainer;
    /**
     * Numéro de la surface lue, à partir de 1 (comme dans le fichier CRI).
     */
    private final int surfaceNumber;
    private final List2<ReinforcementStress<?>> reinforcementStresses;
    /**
     * Volatile because stop() may be called from another thread than the one running decode().
     */
    private volatile boolean stopped;

    /**
     * @param failureSurfaceContainer Les résultats dont on lit le fichier REN.
     * @param surfaceNumber Le numéro de la surface, à partir de 1.
     */
    public RENDecoder(final FailureSurfaceContainer failureSurfaceContainer, final int surfaceNumber)
    {
        this.failureSurfaceContainer = failureSurfaceContainer;
        this.surfaceNumber = surfaceNumber;
        this.reinforcementStresses = new SmartList<ReinforcementStress<?>>();
        this.stopped = false;
    }

    /**
     * Les renforts que le noyau numérote dans ses fichiers : ceux du projet activés dans la phase
     * du calcul, dans l'ordre où TA2Encoder les écrit (aucun en mode LT).
     *
     * @param calculable Le calcul.
     *
     * @return Les renforts, le premier portant le numéro 1.
     */
    public static Sequence<SingleReinforcement> getEnabledReinforcementsOfSituation(final Calculable calculable)
    {
        // The index in this list plus one is the reinforcement number read from attribute 0 of
        // each R element.
        final List2<SingleReinforcement> reinforcements = new SmartList<SingleReinforcement>();
        if (!Launcher.isLtMode())
        {
            for (final SingleReinforcement reinforcement : ProjectUtils.getProject().getCompiledReinforcements())
            {
                if (calculable.getExaminable().isReinforcementEnabled(reinforcement.getSignature()))
                {
                    reinforcements.add(reinforcement);
                }
            }
        }
        return reinforcements;
    }

    /**
     * Arrête la lecture en cours au prochain élément.
     */
    public void stop()
    {
        this.stopped = true;
    }

    /**
     * Lit les efforts de la surface.
     *
     * @throws DecoderException Si le fichier ne peut être lu.
     */
    public void decode() throws DecoderException
    {
        // Cleared first, so a stopped or failed read never leaves the efforts of an earlier call.
        this.reinforcementStresses.clear();
        if (this.failureSurfaceContainer == null || this.stopped)
        {
            return;
        }
        final InputStream inputStream = this.failureSurfaceContainer.getResultFileInputStream(StandardResultManager.StandardResultFileExtension.REN);
        if (inputStream == null)
        {
            Common.getLogger().warn("Une lecture des stress de renforcements a été entreprise sur un fichier introuvable (situation " + this.failureSurfaceContainer.getCalculable().getSerial() + " / " + StandardResultManager.StandardResultFileExtension.REN.getStringExtension() + ")");
            return;
        }
        try
        {
            // The REN file is parsed without fetching external entities or an external DTD.
            final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final SAXParser saxParser = saxParserFactory.newSAXParser();
            saxParser.parse(inputStream, new RENHandler());
        }
        catch (final StopParseException e)
        {
            // Surface lue ou lecture arrêtée
        }
        catch (final Exception e)
        {
            throw new DecoderException(e);
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (final IOException e)
            {
                // Rien à faire
            }
        }
    }

    /**
     * @return Les efforts lus pour la surface (une copie).
     */
    public Sequence<ReinforcementStress<?>> getReinforcementStresses()
    {
        // A copy, so callers cannot alter the list that the next decode() clears.
        return this.reinforcementStresses.cloneSequence();
    }

    /**
     * Ne garde que les éléments R de l'élément SUR voulu, et s'arrête au SUR suivant.
     */
    private class RENHandler extends AbstractRENHandler
    {
        /**
         * Surfaces start at 1, so no R element is kept before the first SUR has been read.
         */
        private int currentSurfaceNumber = 0;

        private RENHandler()
        {
            super(RENDecoder.this.failureSurfaceContainer);
        }

        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
        {
            if (RENDecoder.this.stopped)
            {
                // Checked at each element, so stop() takes effect at the next element rather than
                // at the end of the file.
                throw new StopParseException();
            }
            if (qName.equals("SUR"))
            {
                // Reaching the next SUR after the wanted one means all its R elements have been
                // read; the rest of the file is skipped.
                if (this.currentSurfaceNumber == RENDecoder.this.surfaceNumber)
                {
                    throw new StopParseException();
                }
                // The first attribute is read by position and trimmed because of its padding: n='
                // 2' gives 2.
                this.currentSurfaceNumber = Integer.parseInt(attributes.getValue(0).trim());
            }
            else if (qName.equals("R") && this.currentSurfaceNumber == RENDecoder.this.surfaceNumber)
            {
                RENDecoder.this.reinforcementStresses.add(readReinforcementStress(attributes));
            }
        }
    }
}
