package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteStrut;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.gui.MainFrame;

/**
 * Adds a single reinforcement or a compound family to the project, at the end of the list.
 */
public class ConcreteStrutAdditionEdit extends IndependantTalrenEdit
{
	private final ConcreteStrut strut;
	private final String strutName;
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	
	public ConcreteStrutAdditionEdit(ConcreteStrut strut)
	{
		this.strut = strut;
		strutName = strut.getName();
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
		
		ProjectUtils.getProject().addConcreteReinforcement(strut);
		
		ProjectUtils.getProject().synchronizeReinforcements();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		if(strut instanceof RealStrut)
		{
			return Resource.getLabel("ajouter_buton", new String[] {"%b", strutName});
		}
		else
		{
			return Resource.getLabel("ajouter_famille_butons", new String[] {"%b", strutName});
		}
	}
	
	@Override
	public String getDoneMessage()
	{
		if(strut instanceof RealStrut)
		{
			return Resource.getLabel("buton_cree");
		}
		else
		{
			return Resource.getLabel("famille_butons_creee");
		}
	}
}
