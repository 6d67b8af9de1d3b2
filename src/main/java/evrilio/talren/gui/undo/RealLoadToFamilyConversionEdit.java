/*
 * Swaps a real load in the project's concrete load list for a load family and back, as one
 * undoable step. The constructor records the load's position and name while the load is still in
 * the list. Redo removes the load, inserts the family at that position and synchronizes loads;
 * undo does the reverse. The load memory is stored at the start of redo, before anything changes,
 * and restored at the end of undo, after the load is back.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.LoadFamily;
import evrilio.talren.business.soilaction.RealLoad;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.gui.MainFrame;

/**
 * Undoable edit to convert a RealLoad to a LoadFamily
 * 
 * 
 */
public class RealLoadToFamilyConversionEdit extends IndependantTalrenEdit {

	private final RealLoad realLoad;
	private final int realLoadIndex;
	private final String realLoadName;

	private final LoadFamily<?, ?> family;

	private final MemoryEdit.LoadMemory loadMemory;

	/**
	 * @param realLoad
	 *            the real load to convert
	 * @param family
	 *            the generated load family
	 */
	public RealLoadToFamilyConversionEdit(RealLoad realLoad, LoadFamily<?, ?> family) {

		this.realLoad = realLoad;
		// This is taken at construction because the load must still be in the list. Both redo and
		// undo reuse this position, so the family takes the load's slot and the load later returns
		// to it.
		this.realLoadIndex = ProjectUtils.getProject().getConcreteLoads().indexOf2(realLoad);
		this.realLoadName = realLoad.getName();

		this.family = family;

		loadMemory = new MemoryEdit.LoadMemory();
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;

		// Any single load of the family may be the selected paintable. Clearing it before removal
		// keeps the panel from holding a selection that is no longer in the project. At most one
		// object is selected, so the loop stops at the first match.
		for (SingleLoad singleLoad : family) {
			if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleLoad) {
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
				break;
			}
		}

		ProjectUtils.getProject().removeConcreteLoad(family);

		// The family is removed first, so the load goes back at its recorded index in a list that
		// no longer holds the family.
		ProjectUtils.getProject().addConcreteLoad(realLoad, realLoadIndex);
		ProjectUtils.getProject().synchronizeLoads();
		loadMemory.restore();
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		loadMemory.store();

		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == realLoad) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}

		ProjectUtils.getProject().removeConcreteLoad(realLoad);

		ProjectUtils.getProject().addConcreteLoad(family, realLoadIndex);
		ProjectUtils.getProject().synchronizeLoads();
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("surcharge_transformee", new String[] { "%l", realLoadName });
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("surcharge_convertie");
	}

}
