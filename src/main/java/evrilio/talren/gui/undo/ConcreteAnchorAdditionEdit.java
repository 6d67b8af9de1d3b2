package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteAnchor;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.gui.MainFrame;

/**
 * Adds a single reinforcement or a compound family to the project, at the end of the list.
 */
public class ConcreteAnchorAdditionEdit extends IndependantTalrenEdit
{
	private final ConcreteAnchor anchor;
	private final String anchorName;
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	
	public ConcreteAnchorAdditionEdit(ConcreteAnchor anchor)
	{
		this.anchor = anchor;
		anchorName = anchor.getName();
		reinforcementMemory = new MemoryEdit.ReinforcementMemory();
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		// The selection is cleared if the reinforcement, or any member of a family, is currently selected,
		// so no removed object stays selected.
		if(anchor instanceof Iterable)
		{
			for(Object member: (Iterable<?>)anchor)
			{
				if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == member)
				{
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}
		else if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == anchor)
		{
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		
		ProjectUtils.getProject().removeConcreteReinforcement(anchor);
		
		ProjectUtils.getProject().synchronizeReinforcements();
		
		// The state saved before the addition is restored once the project is consistent again.
		reinforcementMemory.restore();
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		reinforcementMemory.store();
		
		ProjectUtils.getProject().addConcreteReinforcement(anchor);
		
		ProjectUtils.getProject().synchronizeReinforcements();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		if(anchor instanceof RealAnchor)
		{
			return Resource.getLabel("ajouter_tirant", new String[] {"%t", anchorName});
		}
		else
		{
			return Resource.getLabel("ajouter_famille_tirants", new String[] {"%t", anchorName});
		}
	}
	
	@Override
	public String getDoneMessage()
	{
		if(anchor instanceof RealAnchor)
		{
			return Resource.getLabel("tirant_cree");
		}
		else
		{
			return Resource.getLabel("famille_tirants_creee");
		}
	}
}
