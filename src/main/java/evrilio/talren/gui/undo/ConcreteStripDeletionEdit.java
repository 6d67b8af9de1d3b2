package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.gui.MainFrame;

/**
 * Removes a single reinforcement or a compound family from the project, so it can be reinserted later
 * at the same index.
 */
public class ConcreteStripDeletionEdit extends IndependantTalrenEdit
{
	private final ConcreteStrip strip;
	private final String stripName;
	private final int stripIndex;
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;
	
	public ConcreteStripDeletionEdit(ConcreteStrip strip)
	{
		this.strip = strip;
		stripName = strip.getName();
		// The index is captured at construction, so undo reinserts the reinforcement at the position
		// it had when the edit was created.
		stripIndex = ProjectUtils.getProject().getConcreteReinforcements().indexOf2(strip);
		
		reinforcementMemory = new MemoryEdit.ReinforcementMemory();
		
		if(strip instanceof RealStrip)
		{
			// Only single real reinforcements have variability data to save; compound families do not.
			variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((RealStrip)strip);
		}
		else
		{
			variabilityProviderMemoryHandler = null;
		}
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		ProjectUtils.getProject().addConcreteReinforcement(strip, stripIndex);
		
		ProjectUtils.getProject().synchronizeReinforcements();
		
		reinforcementMemory.restore();
		if(variabilityProviderMemoryHandler != null)
		{
			variabilityProviderMemoryHandler.restore();
		}
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		reinforcementMemory.store();
		if(variabilityProviderMemoryHandler != null)
		{
			variabilityProviderMemoryHandler.store();
		}
		
		// The selection is cleared if the reinforcement, or any member of a family, is currently selected,
		// so no removed object stays selected.
		if(strip instanceof Iterable)
		{
			for(Object member: (Iterable<?>)strip)
			{
				if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == member)
				{
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}
		else if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == strip)
		{
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		
		ProjectUtils.getProject().removeConcreteReinforcement(strip);
		
		ProjectUtils.getProject().synchronizeReinforcements();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		if(strip instanceof RealStrip)
		{
			return Resource.getLabel("supprimer_bande", new String[] {"%b", stripName});
		}
		else
		{
			return Resource.getLabel("supprimer_famille_bandes", new String[] {"%b", stripName});
		}
	}
	
	@Override
	public String getDoneMessage()
	{
		if(strip instanceof RealStrip)
		{
			return Resource.getLabel("bande_supprimee");
		}
		else
		{
			return Resource.getLabel("famille_bandes_supprimee");
		}
	}
}
