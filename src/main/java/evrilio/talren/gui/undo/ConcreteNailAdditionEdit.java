package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.gui.MainFrame;

/**
 * Adds a single reinforcement or a compound family to the project, at the end of the list.
 */
public class ConcreteNailAdditionEdit extends IndependantTalrenEdit
{
	private final ConcreteNail nail;
	private final String nailName;
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	
	public ConcreteNailAdditionEdit(ConcreteNail nail)
	{
		this.nail = nail;
		nailName = nail.getName();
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
		
		ProjectUtils.getProject().addConcreteReinforcement(nail);
		
		ProjectUtils.getProject().synchronizeReinforcements();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		if(nail instanceof RealNail)
		{
			return Resource.getLabel("ajouter_clou", new String[] {"%c", nailName});
		}
		else
		{
			return Resource.getLabel("ajouter_famille_clous", new String[] {"%c", nailName});
		}
	}
	
	@Override
	public String getDoneMessage()
	{
		if(nail instanceof RealNail)
		{
			return Resource.getLabel("clou_cree");
		}
		else
		{
			return Resource.getLabel("famille_clous_creee");
		}
	}
}
