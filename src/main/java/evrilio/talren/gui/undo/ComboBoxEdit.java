/*
 * Undoable change of the value held by a combo box's ObjectSource. Redo sets the new value and
 * undo the old one. Quick successive selections on the same source collapse into one edit.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.talren.gui.undo.component.UndoableComboBox;

public class ComboBoxEdit<T> extends AbstractTalrenEdit
{
	private long time = System.currentTimeMillis();
	private final T oldValue;
	private T newValue;
	private final UndoableComboBox.ObjectSource<T> objectSource;
	private final String presentationName;
	
	public ComboBoxEdit(T oldValue, T newValue, UndoableComboBox.ObjectSource<T> objectSource, String presentationName)
	{
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.objectSource = objectSource;
		this.presentationName = presentationName;
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		objectSource.setValue(oldValue);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		objectSource.setValue(newValue);
		
		done = true;
	}
	
	@Override
	public boolean addEdit(UndoableEdit anEdit)
	{
		if(!(anEdit instanceof ComboBoxEdit))
		{
			return false;
		}
		ComboBoxEdit<?> comboBoxEdit = (ComboBoxEdit<?>)anEdit;
		// Only edits on the very same source object can merge; equality is by reference, not by
		// equals.
		if(comboBoxEdit.objectSource != objectSource)
		{
			return false;
		}
		// Successive edits of the same source within 2 seconds are merged
		if((comboBoxEdit.time - time < 2000))
		{
			time = comboBoxEdit.time;
			newValue = (T)comboBoxEdit.newValue;
			return true;
		}
		return false;
	}
	
	@Override
	public String getPresentationName()
	{
		// The value is joined by string concatenation, so a null value shows as null. The done
		// message reuses this text.
		return presentationName+" ("+newValue+")";
	}
	
	@Override
	public String getDoneMessage()
	{
		return getPresentationName();
	}
}
