/*
 * Swaps a real reinforcement in the project's concrete reinforcement list for a reinforcement
 * family and back, as one undoable step. The constructor fixes the reinforcement's position and
 * name while it is still listed. Redo stores the reinforcement memory, clears any selection of the
 * reinforcement, replaces it by the family at that position and synchronizes reinforcements. Undo
 * clears any selection of a family member, removes the family, puts the reinforcement back at the
 * same index, synchronizes, and only then restores the memory.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.RealReinforcement;
import evrilio.talren.business.soilaction.ReinforcementFamily;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.gui.MainFrame;

/**
 * Undoable edit to convert a RealReinforcement to a ReinforcementFamily
 * 
 * 
 */
public class RealReinforcementToFamilyConversionEdit extends IndependantTalrenEdit {

	private final RealReinforcement realReinforcement;
	private final int realReinforcementIndex;
	private final String realReinforcementName;

	private final ReinforcementFamily<?, ?> family;

	/**
	 * The memory is created once, filled by each redo before the project changes, and read back by
	 * each undo after the reinforcement is reinserted.
	 */
	private final MemoryEdit.ReinforcementMemory reinforcementMemory;

	/**
	 * @param realReinforcement
	 *            the Real Reinforcement to convert
	 * @param family
	 *            the generated reinforcement family
	 */
	public RealReinforcementToFamilyConversionEdit(RealReinforcement realReinforcement,
			ReinforcementFamily<?, ?> family) {

		this.realReinforcement = realReinforcement;
		// The index is read before any redo, while the reinforcement is still in the concrete
		// list. Redo and undo rely on it to keep the list order unchanged across the swap.
		this.realReinforcementIndex = ProjectUtils.getProject().getConcreteReinforcements().indexOf2(realReinforcement);
		this.realReinforcementName = realReinforcement.getName();

		this.family = family;

		reinforcementMemory = new MemoryEdit.ReinforcementMemory();
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;

		// The selection can only be one object, so once a family member matches it is cleared and
		// the search ends. This happens before the family leaves the project.
		for (SingleReinforcement singleReinforcement : family) {
			if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleReinforcement) {
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
				break;
			}
		}

		ProjectUtils.getProject().removeConcreteReinforcement(family);

		// Synchronizing after the list is back in its old order gives the project a chance to
		// update whatever depends on the concrete reinforcements before the memory is restored.
		ProjectUtils.getProject().addConcreteReinforcement(realReinforcement, realReinforcementIndex);
		ProjectUtils.getProject().synchronizeReinforcements();
		reinforcementMemory.restore();
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		// Storing comes before the removal, so the memory is taken from the state that undo must
		// return to.
		reinforcementMemory.store();

		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == realReinforcement) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}

		ProjectUtils.getProject().removeConcreteReinforcement(realReinforcement);

		ProjectUtils.getProject().addConcreteReinforcement(family, realReinforcementIndex);
		ProjectUtils.getProject().synchronizeReinforcements();
		done = true;
	}

	@Override
	public String getPresentationName() {
		// The stored name fills the %r placeholder, so the label stays the same even if the
		// reinforcement is renamed later.
		return Resource.getLabel("renforcement_transforme", new String[] { "%r", realReinforcementName });
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("renforcement_converti");
	}
}
