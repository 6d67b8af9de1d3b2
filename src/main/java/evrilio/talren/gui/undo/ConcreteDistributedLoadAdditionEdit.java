package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteDistributedLoad;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.gui.MainFrame;

/**
 * Adds a single load or a compound family to the project, at the end of the list.
 */
public class ConcreteDistributedLoadAdditionEdit extends IndependantTalrenEdit
{
	private final ConcreteDistributedLoad distributedLoad;
	private final String distributedLoadName;
	private final MemoryEdit.LoadMemory loadMemory;
	
	public ConcreteDistributedLoadAdditionEdit(ConcreteDistributedLoad distributedLoad)
	{
		this.distributedLoad = distributedLoad;
		distributedLoadName = distributedLoad.getName();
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
		if(distributedLoad instanceof Iterable)
		{
			for(Object member: (Iterable<?>)distributedLoad)
			{
				if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == member)
				{
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}
		else if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == distributedLoad)
		{
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		
		ProjectUtils.getProject().removeConcreteLoad(distributedLoad);
		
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
		
		ProjectUtils.getProject().addConcreteLoad(distributedLoad);
		
		ProjectUtils.getProject().synchronizeLoads();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		if(distributedLoad instanceof RealDistributedLoad)
		{
			return Resource.getLabel("ajouter_charge_repartie", new String[] {"%c", distributedLoadName});
		}
		else
		{
			return Resource.getLabel("ajouter_famille_charges_reparties", new String[] {"%c", distributedLoadName});
		}
	}
	
	@Override
	public String getDoneMessage()
	{
		if(distributedLoad instanceof RealDistributedLoad)
		{
			return Resource.getLabel("charge_repartie_creee");
		}
		else
		{
			return Resource.getLabel("famille_charges_reparties_creee");
		}
	}
}
