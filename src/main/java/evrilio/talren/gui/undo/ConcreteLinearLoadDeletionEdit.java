package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteLinearLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.gui.MainFrame;

/**
 * Removes a single load or a compound family from the project, so it can be reinserted later
 * at the same index.
 */
public class ConcreteLinearLoadDeletionEdit extends IndependantTalrenEdit
{
	private final ConcreteLinearLoad linearLoad;
	private final String linearLoadName;
	private final int linearLoadIndex;
	private final MemoryEdit.LoadMemory loadMemory;
	private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;
	
	public ConcreteLinearLoadDeletionEdit(ConcreteLinearLoad linearLoad)
	{
		this.linearLoad = linearLoad;
		linearLoadName = linearLoad.getName();
		// The index is captured at construction, so undo reinserts the load at the position
		// it had when the edit was created.
		linearLoadIndex = ProjectUtils.getProject().getConcreteLoads().indexOf2(linearLoad);
		
		loadMemory = new MemoryEdit.LoadMemory();
		
		if(linearLoad instanceof RealLinearLoad)
		{
			// Only single real loads have variability data to save; compound families do not.
			variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((RealLinearLoad)linearLoad);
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
		
		ProjectUtils.getProject().addConcreteLoad(linearLoad, linearLoadIndex);
		
		ProjectUtils.getProject().synchronizeLoads();
		
		loadMemory.restore();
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
		
		loadMemory.store();
		if(variabilityProviderMemoryHandler != null)
		{
			variabilityProviderMemoryHandler.store();
		}
		
		// The selection is cleared if the load, or any member of a family, is currently selected,
		// so no removed object stays selected.
		if(linearLoad instanceof Iterable)
		{
			for(Object member: (Iterable<?>)linearLoad)
			{
				if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == member)
				{
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}
		else if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == linearLoad)
		{
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		
		ProjectUtils.getProject().removeConcreteLoad(linearLoad);
		
		ProjectUtils.getProject().synchronizeLoads();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		if(linearLoad instanceof RealLinearLoad)
		{
			return Resource.getLabel("supprimer_charge_lineaire", new String[] {"%c", linearLoadName});
		}
		else
		{
			return Resource.getLabel("supprimer_famille_charges_lineaires", new String[] {"%c", linearLoadName});
		}
	}
	
	@Override
	public String getDoneMessage()
	{
		if(linearLoad instanceof RealLinearLoad)
		{
			return Resource.getLabel("charge_lineaire_supprimee");
		}
		else
		{
			return Resource.getLabel("famille_charges_lineaires_supprimee");
		}
	}
}
