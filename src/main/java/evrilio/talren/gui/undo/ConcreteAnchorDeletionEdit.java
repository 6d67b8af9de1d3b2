/*
 * Undoable deletion of a concrete anchor from the project's reinforcements. Redo stores
 * reinforcement state, plus variability data for a RealAnchor, clears any graphical selection of
 * the anchor or its members, then removes the anchor and resynchronizes the reinforcements. Undo
 * re-inserts the anchor at its former index, resynchronizes, and restores the stored state.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.CompoundReinforcement;
import evrilio.talren.business.soilaction.ConcreteAnchor;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.gui.MainFrame;

public class ConcreteAnchorDeletionEdit extends IndependantTalrenEdit
{
	private final ConcreteAnchor anchor;
	private final String anchorName;
	private final int anchorIndex;
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;
	
	public ConcreteAnchorDeletionEdit(ConcreteAnchor anchor)
	{
		this.anchor = anchor;
		anchorName = anchor.getName();
		// Position in the project's concrete reinforcements at construction. Undo re-inserts the
		// anchor at this index so it returns to the same place in the list.
		anchorIndex = ProjectUtils.getProject().getConcreteReinforcements().indexOf2(anchor);
		
		reinforcementMemory = new MemoryEdit.ReinforcementMemory();
		
		// Only a RealAnchor gets variability memory. For other anchors the handler stays null, and
		// every store and restore skips it.
		if(anchor instanceof RealAnchor)
		{
			variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((RealAnchor)anchor);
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
		
		ProjectUtils.getProject().addConcreteReinforcement(anchor, anchorIndex);
		
		ProjectUtils.getProject().synchronizeReinforcements();
		
		// Stored state is restored only after the anchor is back and the reinforcements are
		// synchronized.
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
		
		// State is stored before the removal, while the project still contains the anchor.
		reinforcementMemory.store();
		if(variabilityProviderMemoryHandler != null)
		{
			variabilityProviderMemoryHandler.store();
		}
		
		// The panel's selection is cleared if it points at this anchor, or, for a compound anchor,
		// at any of its single anchors, so the panel never keeps a removed element selected.
		if(anchor instanceof RealAnchor)
		{
			if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == anchor)
			{
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
			}
		}
		else if(anchor instanceof CompoundReinforcement)
		{
			for(SingleAnchor singleAnchor: ((CompoundReinforcement<SingleAnchor>)anchor))
			{
				if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleAnchor)
				{
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}
		
		ProjectUtils.getProject().removeConcreteReinforcement(anchor);
		
		ProjectUtils.getProject().synchronizeReinforcements();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		// A RealAnchor uses the first pair of labels; any other anchor type uses the second pair.
		if(anchor instanceof RealAnchor)
		{
			return Resource.getLabel("supprimer_tirant", new String[] {"%t", anchorName});
		}
		else
		{
			return Resource.getLabel("supprimer_famille_tirants", new String[] {"%t", anchorName});
		}
	}
	
	@Override
	public String getDoneMessage()
	{
		if(anchor instanceof RealAnchor)
		{
			return Resource.getLabel("tirant_supprime");
		}
		else
		{
			return Resource.getLabel("famille_tirants_supprimee");
		}
	}
}
