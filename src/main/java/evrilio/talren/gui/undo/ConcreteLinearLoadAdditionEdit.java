package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteLinearLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.gui.MainFrame;

/**
 * Adds a single load or a compound family to the project, at the end of the list.
 */
public class ConcreteLinearLoadAdditionEdit extends IndependantTalrenEdit
{
	private final ConcreteLinearLoad linearLoad;
	private final String linearLoadName;
	private final MemoryEdit.LoadMemory loadMemory;
	
	public ConcreteLinearLoadAdditionEdit(ConcreteLinearLoad linearLoad)
	{
		this.linearLoad = linearLoad;
		linearLoadName = linearLoad.getName();
		loadMemory = new MemoryEdit.LoadMemory();
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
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
		
		// The state saved before the addition is restored once the project is consistent again.
		loadMemory.restore();
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		loadMemory.store();
		
		ProjectUtils.getProject().addConcreteLoad(linearLoad);
		
		ProjectUtils.getProject().synchronizeLoads();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		if(linearLoad instanceof RealLinearLoad)
		{
			return Resource.getLabel("ajouter_charge_lineaire", new String[] {"%c", linearLoadName});
		}
		else
		{
			return Resource.getLabel("ajouter_famille_charges_lineaires", new String[] {"%c", linearLoadName});
		}
	}
	
	@Override
	public String getDoneMessage()
	{
		if(linearLoad instanceof RealLinearLoad)
		{
			return Resource.getLabel("charge_lineaire_creee");
		}
		else
		{
			return Resource.getLabel("famille_charges_lineaires_creee");
		}
	}
}
