package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.gui.MainFrame;

/**
 * Adds a single reinforcement or a compound family to the project, at the end of the list.
 */
public class ConcreteStripAdditionEdit extends IndependantTalrenEdit
{
	private final ConcreteStrip strip;
	private final String stripName;
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;
	
	public ConcreteStripAdditionEdit(ConcreteStrip strip)
	{
		this.strip = strip;
		stripName = strip.getName();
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
		if(strip instanceof Iterable)
		{
			for(Object member: (Iterable<?>)strip)
			{
				if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == member)
				{
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					break;
				}
			}
		}
		else if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == strip)
		{
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		
		ProjectUtils.getProject().removeConcreteReinforcement(strip);
		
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
		
		ProjectUtils.getProject().addConcreteReinforcement(strip);
		
		ProjectUtils.getProject().synchronizeReinforcements();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		if(strip instanceof RealStrip)
		{
			return Resource.getLabel("ajouter_bande", new String[] {"%b", stripName});
		}
		else
		{
			return Resource.getLabel("ajouter_famille_bandes", new String[] {"%b", stripName});
		}
	}
	
	@Override
	public String getDoneMessage()
	{
		if(strip instanceof RealStrip)
		{
			return Resource.getLabel("bande_creee");
		}
		else
		{
			return Resource.getLabel("famille_bandes_creee");
		}
	}
}
