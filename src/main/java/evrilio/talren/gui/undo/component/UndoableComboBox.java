/*
 * Combo box that writes each user selection change to an ObjectSource as an undoable ComboBoxEdit,
 * and that can be refreshed from that source without recording anything. Two constructors wire up
 * the source and an item listener at once; the third leaves both unset, and setSource is then
 * called once to add them. The listener compares the selection with previousValue by identity,
 * registers and performs the edit, refreshes the main frame, and only then updates previousValue.
 * The update methods detach every item listener while they change the selection or contents, so
 * programmatic changes do not become edits.
 */
package evrilio.talren.gui.undo.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Array;

import evrilio.common.GUIFactory;
import evrilio.common.Sequence;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ComboBoxEdit;

public class UndoableComboBox<T> extends GUIFactory.PJComboBox<T> implements UndoableComponent<UndoableComboBox.ObjectSource<T>> {
    /**
     * Last selection known to match the source, compared by identity with the current selection.
     */
    private T previousValue;
    //Not final: may be set later by setSource
    private ObjectSource<T> objectSource;
    private final String editPresentationName;

    public UndoableComboBox(ObjectSource<T> objectSource, Sequence<T> contents, Class<T> clazz, String editPresentationName) {
        // Copies the sequence into an array of the runtime element type, sized to the sequence.
        super(contents.toArray((T[])Array.newInstance(clazz, contents.size())));
        // The initial selection is made before the item listener is attached, so it records no
        // edit.
        this.setSelectedItem2(objectSource.getValue());
        previousValue = objectSource.getValue();
        this.objectSource = objectSource;
        this.editPresentationName = editPresentationName;
        addMouseWheelListener(GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER);
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {

                // Edits are recorded only once the main frame exists and the selection differs
                // from previousValue. Because previousValue is updated after recording, a further
                // event for the same selection records nothing.
                if (MainFrame.isMainFrameInitialized()
                        && getSelectedItem2() != previousValue) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new ComboBoxEdit<T>(previousValue, getSelectedItem2(),
                            UndoableComboBox.this.objectSource, UndoableComboBox.this.editPresentationName).doo());
                    MainFrame.getMainFrame().updateAll();
                    previousValue = getSelectedItem2();
                }
            }
        });
    }

    public UndoableComboBox(ObjectSource<T> objectSource, T[] contents, String editPresentationName) {
        super(contents);
        this.setSelectedItem2(objectSource.getValue());
        previousValue = objectSource.getValue();
        this.objectSource = objectSource;
        this.editPresentationName = editPresentationName;
        addMouseWheelListener(GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER);
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (MainFrame.isMainFrameInitialized()
                        && getSelectedItem2() != previousValue) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new ComboBoxEdit<T>(previousValue, getSelectedItem2(),
                            UndoableComboBox.this.objectSource, UndoableComboBox.this.editPresentationName).doo());
                    MainFrame.getMainFrame().updateAll();
                    previousValue = getSelectedItem2();
                }
            }
        });
    }

    /**
     * Leaves objectSource null and adds no listeners, so until setSource is called, selections are
     * not recorded and the update methods throw.
     */
    public UndoableComboBox(T[] contents, String editPresentationName) {
        super(contents);
        this.editPresentationName = editPresentationName;
    }

    /**
     * Should be called only from this class.
     */
    @Override @Deprecated
    public void setSelectedItem(Object o) {
        // Each of these overrides only delegates, and the deprecation flags calls from outside the
        // class.
        super.setSelectedItem(o);
    }

    /**
     * Should be called only from this class.
     */
    @Override @Deprecated
    public <U extends T> void setSelectedItem2(U o) {
        super.setSelectedItem2(o);
    }

    /**
     * Should be called only from this class.
     */
    @Override @Deprecated
    public void setSelectedIndexWithoutNotifyingItemListeners(int index) {
        super.setSelectedIndexWithoutNotifyingItemListeners(index);
    }

    /**
     * Should be called only from this class.
     */
    @Override @Deprecated
    public void setSelectedIndex(int anIndex) {
        super.setSelectedIndex(anIndex);
    }

    public ObjectSource<T> getSource() {
        return objectSource;
    }

    public void setSource(ObjectSource<T> objectSource) {
        // A source can be set only once, and never on a box that was built with a source.
        if (this.objectSource != null) {
            throw new IllegalStateException("Source is already set");
        }

        // The selection is made before the listener is added, so adopting the source records no
        // edit.
        this.setSelectedItem2(objectSource.getValue());
        this.previousValue = objectSource.getValue();
        this.objectSource = objectSource;

        this.addMouseWheelListener(GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER);
        this.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {

                if (MainFrame.isMainFrameInitialized()
                        && getSelectedItem2() != previousValue) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new ComboBoxEdit<T>(previousValue, getSelectedItem2(),
                            UndoableComboBox.this.objectSource, UndoableComboBox.this.editPresentationName).doo());
                    MainFrame.getMainFrame().updateAll();
                    previousValue = getSelectedItem2();
                }
            }
        });
    }

    /**
     * Returns the items of the combo box, in their order, as an array of the given element type.
     */
    public T[] getValues(Class<T> clazz) {
        // The array length equals the current item count, so an empty box gives an empty array.
        T[] values = (T[])Array.newInstance(clazz, getItemCount());
        for (int i = 0; i < values.length; i++) {
            values[i] = getItemAt(i);
        }
        return values;
    }

    public void updateValueFromSource() {
        if (objectSource == null) {
            throw new IllegalStateException("Source is null");
        }

        // Every item listener is detached, including any added by other code, and all are
        // re-attached afterwards in the same order.
        ItemListener[] itemListeners = getItemListeners();
        for (ItemListener itemListener : itemListeners) {//Do not register changes commited programmatically
            removeItemListener(itemListener);
        }

        try {
            setSelectedItem2(objectSource.getValue());
        }
        catch (IllegalStateException e) {
        }
        // An IllegalStateException while selecting is ignored, and previousValue then takes
        // whatever is actually selected, which keeps it in step with the display.
        previousValue = getSelectedItem2();

        for (ItemListener itemListener : itemListeners) {
            addItemListener(itemListener);
        }
    }
    
    /**
     * Replaces the contents and selects the source's value without registering an edit.
     * @throws IllegalStateException if {@link #objectSource} is null
     * @param newContent new array to be set
     */
    public void updateContentAndValueFromSource(T[] newContent) {
        if (objectSource == null) {
            throw new IllegalStateException("Source is null");
        }

        ItemListener[] itemListeners = getItemListeners();
        for (ItemListener itemListener : itemListeners) {//Do not register changes commited programmatically
            removeItemListener(itemListener);
        }

        try {
            // If replacing the contents throws IllegalStateException, the selection step is
            // skipped and previousValue takes the current selection.
            setNewValues(newContent);
            setSelectedItem2(objectSource.getValue());
        }
        catch (IllegalStateException e) {
        }
        previousValue = getSelectedItem2();

        for (ItemListener itemListener : itemListeners) {
            addItemListener(itemListener);
        }
    }

    /**
     * Holds the value the box edits; getValue supplies the selection when the box is built or
     * refreshed.
     */
    public static interface ObjectSource<T> extends UndoableComponent.Source {
        T getValue();
        void setValue(T value);
    }

}
