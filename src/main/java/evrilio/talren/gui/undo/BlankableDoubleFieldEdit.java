/*
 * Undoable change of a blankable double value held by a BlankableDoubleField source. Redo writes
 * the new value and undo the old one. The source's entered flag is toggled only when this edit is
 * the one that first filled the value. Consecutive edits of the same source are folded into one
 * edit through addEdit.
 */
package evrilio.talren.gui.undo;

import java.text.ParseException;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.common.Formatter;
import evrilio.common.Tools;
import evrilio.talren.gui.undo.component.BlankableDoubleField;

public class BlankableDoubleFieldEdit extends AbstractTalrenEdit
{
	/**
	 * Time in milliseconds used for merging. It starts at creation and moves to the absorbed
	 * edit's time after each merge.
	 */
	private long time = System.currentTimeMillis();
	private final double oldValue;
	private double newValue;
	private final BlankableDoubleField.BlankableDoubleSource doubleSource;
	private final String presentationName;
	private final Formatter formatter;
	/**
	 * True when the source was not entered before this edit. Only then does redo mark it entered
	 * and undo mark it not entered again.
	 */
	private final boolean enablingEdit;
	
	public BlankableDoubleFieldEdit(double oldValue, double newValue, BlankableDoubleField.BlankableDoubleSource doubleSource, String presentationName, Formatter formatter)
	{
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.doubleSource = doubleSource;
		this.presentationName = presentationName;
		this.formatter = formatter;
		this.enablingEdit = !doubleSource.isEntered();
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		doubleSource.setValue(oldValue);
		if(enablingEdit)
		{
			doubleSource.setEntered(false);
		}
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		doubleSource.setValue(newValue);
		if(enablingEdit)
		{
			doubleSource.setEntered(true);
		}
		
		done = true;
	}
	
	@Override
	public boolean addEdit(UndoableEdit anEdit)
	{
		if(!(anEdit instanceof BlankableDoubleFieldEdit))
		{
			return false;
		}
		BlankableDoubleFieldEdit doubleFieldEdit = (BlankableDoubleFieldEdit)anEdit;
		if(doubleFieldEdit.doubleSource != doubleSource)
		{
			return false;
		}
		// Successive edits of the same source within 2 seconds are merged
		if((doubleFieldEdit.time - time < 2000))
		{
			time = doubleFieldEdit.time;
			newValue = doubleFieldEdit.newValue;
			return true;
		}
		return false;
	}
	
	@Override
	public String getPresentationName()
	{
		return presentationName+" ("+Tools.formatValue(newValue, formatter)+")";
	}
	
	@Override
	public String getDoneMessage()
	{
		// A null presentation name gives a null message, so doo adds no history line.
		if(presentationName != null)
		{
			String formattedValue;
			try
			{
				formattedValue = formatter.valueToString(newValue);
			}
			catch(ParseException pe)
			{
				// If the formatter rejects the value, the message shows NaN instead of failing.
				formattedValue = "NaN";
			}
			return Tools.convertToPretty(presentationName) + " (" + formattedValue + ")";
		}
		else
		{
			return null;
		}
	}
}
