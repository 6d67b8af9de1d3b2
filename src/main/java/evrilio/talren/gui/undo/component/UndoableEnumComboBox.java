package evrilio.talren.gui.undo.component;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import evrilio.common.GUIFactory;
import evrilio.common.Selector;
import evrilio.common.Tools;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.EnumComboBoxEdit;

/**
 * Undoable combo box that can be used for choosing objects of {@link Enum} type.
 */
public class UndoableEnumComboBox<T extends Enum<T>> extends GUIFactory.PJComboBox<T> implements UndoableEnumComponent<T> {
    private T previousValue;
    private final EnumSource<T> enumSource;
    private final String editPresentationName;

    private ComponentPlugin componentPlugin;
    
    /**
     * Creates {@link UndoableEnumComboBox} that includes all constants of the given enumeration class.
     */
    public UndoableEnumComboBox(EnumSource<T> enumSource, Class<T> enumClass, String editPresentationName) {
        this(enumSource, enumClass.getEnumConstants(), editPresentationName);
    }

    /**
     * Creates {@link UndoableEnumComboBox} that only includes enumeration constants that are accepted by the
     * selector.
     */
    public UndoableEnumComboBox(EnumSource<T> enumSource, Class<T> enumClass, Selector<T> selector, String editPresentationName) {
        // Only the constants the selector accepts are offered, so a source value outside them may
        // fail to select.
        this(enumSource, Tools.arrayAmong(enumClass.getEnumConstants(), selector), editPresentationName);
    }

    private UndoableEnumComboBox(EnumSource<T> enumSource, T[] contents, String editPresentationName) {
        super(contents);
        this.setSelectedItem2(enumSource.getValue());
        previousValue = enumSource.getValue();
        this.enumSource = enumSource;
        this.editPresentationName = editPresentationName;
        addMouseWheelListener(GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER);
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (MainFrame.isMainFrameInitialized()
                        && getSelectedItem2() != previousValue) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new EnumComboBoxEdit<T>(previousValue, getSelectedItem2(),
                            UndoableEnumComboBox.this.enumSource, UndoableEnumComboBox.this.editPresentationName).doo());
                    MainFrame.getMainFrame().updateAll();
                    previousValue = getSelectedItem2();
                }
            }
        });

        componentPlugin = null;
    }



    /**
     * Should be called only from this class.
     */
    @Override @Deprecated
    public void setSelectedItem(Object o) {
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

    public EnumSource<T> getSource() {
        return enumSource;
    }

    /**
     * Selects the enum source's current value without registering an edit.
     */
    public void updateValueFromSource() {
        // The listeners are detached and restored in the same order, so listeners added by other
        // code also survive the update.
        ItemListener[] itemListeners = getItemListeners();
        for (ItemListener itemListener : itemListeners) {//Do not register changes commited programmatically
            removeItemListener(itemListener);
        }

        try {
            setSelectedItem2(enumSource.getValue());
        }
        catch (IllegalStateException e) {
        }
        // previousValue follows what is actually selected, so the next user choice is compared
        // with what is displayed.
        previousValue = getSelectedItem2();

        for (ItemListener itemListener : itemListeners) {
            addItemListener(itemListener);
        }
    }

    /**
     * Installs a plugin that receives mouse events and paints above this component, replacing any previous one.
     */
    public synchronized void installPlugin(ComponentPlugin componentPlugin) {
        // Detaching the old plugin before attaching the new one keeps mouse events from reaching
        // both.
        if (this.componentPlugin != null) {
            this.removeMouseListener(this.componentPlugin);
            this.removeMouseMotionListener(this.componentPlugin);
        }

        this.componentPlugin = componentPlugin;
        addMouseListener(this.componentPlugin);
        addMouseMotionListener(this.componentPlugin);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (componentPlugin != null) {
            // The plugin is drawn after the combo box, so it overlays the standard rendering.
            componentPlugin.paintPlugin((Graphics2D)g);
        }
    }
}
