package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteStrut;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.gui.MainFrame;

/**
 * Removes a single reinforcement or a compound family from the project, so it can be reinserted later
 * at the same index.
 */
public class ConcreteStrutDeletionEdit extends IndependantTalrenEdit
{
	private final ConcreteStrut strut;
	private final String strutName;
	private final int strutIndex;
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;
	
	public ConcreteStrutDeletionEdit(ConcreteStrut strut)
	{
		this.strut = strut;
		strutName = strut.getName();
		// The index is captured at construction, so undo reinserts the reinforcement at the position
		// it had when the edit was created.
		strutIndex = ProjectUtils.getProject().getConcreteReinforcements().indexOf2(strut);
		
		reinforcementMemory = new MemoryEdit.ReinforcementMemory();
		
		if(strut instanceof RealStrut)
		{
			// Only single real reinforcements have variability data to save; compound families do not.
			variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((RealStrut)strut);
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
		
		ProjectUtils.getProject().addConcreteReinforcement(strut, strutIndex);
		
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
		if(strut instanceof Iterable)
		{
			for(Object member: (Iterable<?>)strut)
			{
				if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == member)
				{
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}
		else if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == strut)
		{
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		
		ProjectUtils.getProject().removeConcreteReinforcement(strut);
		
		ProjectUtils.getProject().synchronizeReinforcements();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		if(strut instanceof RealStrut)
		{
			return Resource.getLabel("supprimer_buton", new String[] {"%b", strutName});
		}
		else
		{
			return Resource.getLabel("supprimer_famille_butons", new String[] {"%b", strutName});
		}
	}
	
	@Override
	public String getDoneMessage()
	{
		if(strut instanceof RealStrut)
		{
			return Resource.getLabel("buton_supprime");
		}
		else
		{
			return Resource.getLabel("famille_butons_supprimee");
		}
	}
}
