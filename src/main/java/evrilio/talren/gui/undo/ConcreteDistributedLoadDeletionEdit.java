/*
 * Undoable deletion of a concrete distributed load from the project's loads. Redo stores load
 * state, plus variability data for a RealDistributedLoad, clears any graphical selection of the
 * load or its members, then removes the load and resynchronizes the loads. Undo re-inserts the
 * load at its former index, resynchronizes, and restores the stored state.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.CompoundLoad;
import evrilio.talren.business.soilaction.ConcreteDistributedLoad;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.SingleDistributedLoad;
import evrilio.talren.gui.MainFrame;

public class ConcreteDistributedLoadDeletionEdit extends IndependantTalrenEdit
{
	private final ConcreteDistributedLoad distributedLoad;
	private final String distributedLoadName;
	private final int distributedLoadIndex;
	private final MemoryEdit.LoadMemory loadMemory;
	private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;
	
	public ConcreteDistributedLoadDeletionEdit(ConcreteDistributedLoad distributedLoad)
	{
		this.distributedLoad = distributedLoad;
		distributedLoadName = distributedLoad.getName();
		// Position in the project's concrete loads at construction. Undo re-inserts the load at
		// this index so the list order is restored.
		distributedLoadIndex = ProjectUtils.getProject().getConcreteLoads().indexOf2(distributedLoad);
		
		loadMemory = new MemoryEdit.LoadMemory();
		
		// Only a RealDistributedLoad gets variability memory. For other loads the handler stays
		// null, and both store and restore are skipped.
		if(distributedLoad instanceof RealDistributedLoad)
		{
			variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((RealDistributedLoad)distributedLoad);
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
		
		ProjectUtils.getProject().addConcreteLoad(distributedLoad, distributedLoadIndex);
		
		ProjectUtils.getProject().synchronizeLoads();
		
		// Stored state is restored only after the load is back in the project and the loads are
		// synchronized, the reverse of redo's order.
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
		
		// State is captured before the removal, while the project still contains the load. Each
		// redo stores it again, so the next undo restores the latest state.
		loadMemory.store();
		if(variabilityProviderMemoryHandler != null)
		{
			variabilityProviderMemoryHandler.store();
		}
		
		// The panel's selection is cleared if it is this load, or, for a compound load, any of its
		// single loads. The loop stops at the first match, since only one paintable can be
		// selected.
		if(distributedLoad instanceof RealDistributedLoad)
		{
			if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == distributedLoad)
			{
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
			}
		}
		else if(distributedLoad instanceof CompoundLoad)
		{
			for(SingleDistributedLoad singleDistributedLoad: ((CompoundLoad<SingleDistributedLoad>)distributedLoad))
			{
				if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleDistributedLoad)
				{
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}
		
		ProjectUtils.getProject().removeConcreteLoad(distributedLoad);
		
		ProjectUtils.getProject().synchronizeLoads();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		// A RealDistributedLoad uses the first pair of labels; any other distributed load uses the
		// second pair.
		if(distributedLoad instanceof RealDistributedLoad)
		{
			return Resource.getLabel("supprimer_charge_repartie", new String[] {"%c", distributedLoadName});
		}
		else
		{
			return Resource.getLabel("supprimer_famille_charges_reparties", new String[] {"%c", distributedLoadName});
		}
	}
	
	@Override
	public String getDoneMessage()
	{
		if(distributedLoad instanceof RealDistributedLoad)
		{
			return Resource.getLabel("charge_repartie_supprimee");
		}
		else
		{
			return Resource.getLabel("famille_charges_reparties_supprimee");
		}
	}
}
