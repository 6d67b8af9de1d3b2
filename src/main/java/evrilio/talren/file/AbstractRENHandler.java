/*
 * Turns the attributes of one reinforcement-stress element from a SAX parse into a typed stress
 * result. At construction, subclasses get the enabled reinforcements of the failure surface
 * container's calculable. readReinforcementStress uses that sequence to pick the reinforcement an
 * element refers to. It then fills a ReinforcementStressBuilder from the remaining attributes and
 * builds the stress variant that matches the reinforcement's class.
 */
package evrilio.talren.file;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

import evrilio.common.Sequence;
import evrilio.talren.business.result.FailureSurfaceContainer;
import evrilio.talren.business.result.IPShearProperty;
import evrilio.talren.business.result.IPTensileProperty;
import evrilio.talren.business.result.IShearProperty;
import evrilio.talren.business.result.ITensileProperty;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.ReinforcementStressBuilder;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.SingleStrut;
import evrilio.talren.gui.GraphicalPanel;

public abstract class AbstractRENHandler extends DefaultHandler2 {
	
	/**
	 * Fixed for the handler's whole life; the index read from every element is resolved against
	 * this sequence.
	 */
	protected final Sequence<SingleReinforcement> enabledReinforcements;

	protected AbstractRENHandler(FailureSurfaceContainer fsc) {
		super();
		enabledReinforcements = RENDecoder.getEnabledReinforcementsOfSituation(fsc.getCalculable());
	}

	/**
	 * Attributes are read by position, not by name, so the element must list them in this order:
	 * reinforcement index, lu, tr, tensile code, IP tensile code, shear value (stored as tc),
	 * shear code, IP shear code.
	 */
	protected ReinforcementStress<?> readReinforcementStress(Attributes atts) {
		
		ReinforcementStressBuilder builder = ReinforcementStressBuilder.builder();
		
		// The index is one-based, so an attribute value of 1 selects the first enabled
		// reinforcement.
		int reinforcementIndex = GraphicalPanel.smartParseInteger(atts.getValue(0));
		builder.setReinforcement(enabledReinforcements.get(reinforcementIndex - 1));
		
		// A value that parses to NaN is stored as 0, here and likewise for tr and the shear value.
		double lu = GraphicalPanel.smartParseDouble(atts.getValue(1));
		if(Double.isNaN(lu)) lu = 0;
		builder.setLu(lu);
		
		double tr = GraphicalPanel.smartParseDouble(atts.getValue(2));
		if(Double.isNaN(tr)) tr = 0;
		builder.setTr(tr);
		
		int itr = GraphicalPanel.smartParseInteger(atts.getValue(3));
		if(itr == 0) 
			itr = 0;
		builder.setITensileProperty(ITensileProperty.getITensilePropertyFromCode(itr));

		int iptr = GraphicalPanel.smartParseInteger(atts.getValue(4));
		if(iptr == 0) 
			iptr = 0;
		builder.setIPTensileProperty(IPTensileProperty.getIPTensilePropertyFromCode(iptr));

		double cis = GraphicalPanel.smartParseDouble(atts.getValue(5));
		if(Double.isNaN(cis)) cis = 0;
		builder.setTc(cis);
		

		int icis = GraphicalPanel.smartParseInteger(atts.getValue(6));
		if(icis == 0) 
				icis = 0;
		builder.setIShearProperty(IShearProperty.getIShearPropertyFromCode(icis));
		
		int ipci = GraphicalPanel.smartParseInteger(atts.getValue(7));
		if(ipci == 0) 
				ipci = 0;
		builder.setIPShearProperty(IPShearProperty.getIPShearPropertyFromCode(ipci));
		
		// The builder method is chosen by the reinforcement's runtime class; a reinforcement of
		// none of the four classes yields null, which callers must handle.
		if(enabledReinforcements.get(reinforcementIndex - 1) instanceof SingleNail)
			return builder.buildNailStress();
		else if(enabledReinforcements.get(reinforcementIndex - 1) instanceof SingleAnchor)
			return builder.buildAnchorStress();
		else if(enabledReinforcements.get(reinforcementIndex - 1) instanceof SingleStrip)
			return builder.buildStripStress();
		else if(enabledReinforcements.get(reinforcementIndex - 1) instanceof SingleStrut)
			return builder.buildStrutStress();
		else
			return null;
	}
	
}
