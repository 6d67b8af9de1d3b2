package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.gui.MainFrame;

/**
 * Removes a single reinforcement or a compound family from the project, so it can be reinserted later
 * at the same index.
 */
public class ConcreteNailDeletionEdit extends IndependantTalrenEdit
{
	private final ConcreteNail nail;
	private final String nailName;
	private final int nailIndex;
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;
	
	public ConcreteNailDeletionEdit(ConcreteNail nail)
	{
		this.nail = nail;
		nailName = nail.getName();
		// The index is captured at construction, so undo reinserts the reinforcement at the position
		// it had when the edit was created.
		nailIndex = ProjectUtils.getProject().getConcreteReinforcements().indexOf2(nail);
		
		reinforcementMemory = new MemoryEdit.ReinforcementMemory();
		
		if(nail instanceof RealNail)
		{
			// Only single real reinforcements have variability data to save; compound families do not.
			variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((RealNail)nail);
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
		
		ProjectUtils.getProject().addConcreteReinforcement(nail, nailIndex);
		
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
		if(nail instanceof Iterable)
		{
			for(Object member: (Iterable<?>)nail)
			{
				if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == member)
				{
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}
		else if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == nail)
		{
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		
		ProjectUtils.getProject().removeConcreteReinforcement(nail);
		
		ProjectUtils.getProject().synchronizeReinforcements();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		if(nail instanceof RealNail)
		{
			return Resource.getLabel("supprimer_clou", new String[] {"%c", nailName});
		}
		else
		{
			return Resource.getLabel("supprimer_famille_clous", new String[] {"%c", nailName});
		}
	}
	
	@Override
	public String getDoneMessage()
	{
		if(nail instanceof RealNail)
		{
			return Resource.getLabel("clou_supprime");
		}
		else
		{
			return Resource.getLabel("famille_clous_supprimee");
		}
	}
}
