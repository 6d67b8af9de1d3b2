/*
 * Decorates numeric and enum edit fields with a small clickable icon and opens a modal family
 * editor for the operator behind the field. Each plugin picks its icon from the operator's state:
 * constant or variable, and with or without exceptions. It tracks whether the pointer is over the
 * icon to swap the cursor and tooltip, and opens its editor on a left release inside the icon.
 * Each editor lists the operator's exceptions by one-based index and adds or removes them through
 * edits registered with the main frame's undo manager, then calls updateAll and rebuilds its list.
 * The double and point editors also edit increments and show the span from the initial value to
 * the last family member, and the point editor has a wizard that derives X and Y increments from a
 * segment direction and a distance.
 */
package evrilio.talren.gui.undo.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.util.Collections;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import evrilio.common.GUIFactory;
import evrilio.common.GUIFactory.PJComboBox;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.xml.XMLExportableEnum;
import evrilio.talren.business.Edge;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.EnumOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.ExceptionAdditionEdit;
import evrilio.talren.gui.undo.ExceptionDeletionEdit;

/**
 * Holds the three plugin classes as nested types; the interface itself declares no methods or
 * constants of its own.
 */
public interface FamilyComponent
{
   /**
    * Greffon d'édition de famille pour une liste déroulante de valeurs énumérées.
    * @param <E> enum « Standard XML »
    */
   class EnumOperatorPlugin<E extends Enum<E>&XMLExportableEnum<E>> implements ComponentPlugin
   {
      /**
       * Supplies the initial value and the exceptions read by the icon, the tooltip and the
       * editor.
       */
      private final EnumOperator<E> operator;
      /**
       * Combo box the plugin paints on and listens to; its size fixes where the icon is drawn and
       * hit-tested.
       */
      private final UndoableEnumComboBox<E> field;
      /**
       * True while the pointer is inside the icon area. It guards the tooltip swap so the field's
       * own tooltip is saved once on entry and restored once on exit, not on every mouse movement.
       */
      private boolean mouseHover;
      /**
       * Field's own tooltip, saved when the pointer enters the icon and put back when it leaves or
       * when a click opens the editor.
       */
      private String tempTooltipText;
      /**
       * Monitor shared by every mouse handler so that the hover flag, cursor and tooltip are
       * changed together as one step.
       */
      private final Object lockObject;

      private static final BufferedImage CONSTANT_VALUE_SPECIAL_ICON =
         Image.getImage("constant_value_special_icon.png");
      /**
       * The exceptions variant layers a second image over the same base icon, so both variants
       * cover the same area.
       */
      private static final BufferedImage CONSTANT_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON =
         Image.getImage("constant_value_special_icon.png", "value_with_exceptions_layered_special_icon.png");
      private static final String CONSTANT_VALUE_TOOLTIP_TEXT =
         Resource.getLabel("tip_valeur_constante");
      private static final String CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT =
         Resource.getLabel("tip_valeur_constante_exceptions");

      /**
       * Takes the field's current tooltip as the first saved value, so a restore that happens
       * before any hover still puts back the right text.
       */
      public EnumOperatorPlugin(EnumOperator<E> operator, UndoableEnumComboBox<E> field)
      {
         this.operator = operator;
         this.field = field;
         mouseHover = false;
         tempTooltipText = field.getToolTipText();
         lockObject = new Object();
      }

      @Override
      public void paintPlugin(Graphics2D g2d)
      {
         // Nothing is drawn on a disabled field, and every mouse handler also tests isEnabled, so
         // the icon is both hidden and inert there.
         if (field.isEnabled())
         {
            final BufferedImage image;
            // An empty exceptions collection selects the plain constant icon; one or more
            // exceptions select the layered icon.
            if (operator.getExceptions().isEmpty())
               image = CONSTANT_VALUE_SPECIAL_ICON;
            else
               image = CONSTANT_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON;
            // The icon sits 40 pixels in from the right edge and is centred vertically; for a 200
            // by 24 field and a 16 by 16 icon it covers x 160 to 175 and y 4 to 19. The hit tests
            // below repeat this geometry using the plain icon's size, so a change here must be
            // made there too.
            g2d.drawImage(image, field.getWidth() - 40, (field.getHeight() - image.getHeight()) / 2, null);
         }
      }

      @Override
      public void mouseClicked(MouseEvent e)
      {
         /* ignore */
      }

      @Override
      public void mousePressed(MouseEvent e)
      {
         /* ignore */
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
         synchronized (lockObject)
         {
            // Only the left button can open the editor; a release of any other button leaves
            // everything as it was.
            if (!SwingUtilities.isLeftMouseButton(e)) return;
            // Same rectangle as paintPlugin: x from width minus 40 inclusive to that plus the icon
            // width exclusive, and y from the centred top inclusive to top plus icon height
            // exclusive.
            if (field.isEnabled())
               if (e.getX() >= field.getWidth() - 40 && e.getX() < field.getWidth() - 40 +
                  CONSTANT_VALUE_SPECIAL_ICON.getWidth() && e.getY() >=
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 && e.getY() <
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 + CONSTANT_VALUE_SPECIAL_ICON.
                     getHeight())
               {
                  // Closes the drop-down list that the same click may have opened on the combo
                  // box, before the modal editor appears.
                  field.hidePopup();
                  // Hover state and tooltip are reset now so the field does not keep showing the
                  // icon tooltip while the editor is open.
                  mouseHover = false;
                  field.setToolTipText(tempTooltipText);
                  field.repaint();
                  // Builds and shows the family editor for this operator.
                  leftClickAction();
               }
         }
      }

      @Override
      public void mouseEntered(MouseEvent e)
      {
         synchronized (lockObject)
         {
            // Decides on entry exactly as mouseMotionned does, because the first event inside the
            // field can already land on the icon.
            if (field.isEnabled())
               if (e.getX() >= field.getWidth() - 40 && e.getX() < field.getWidth() - 40 +
                  CONSTANT_VALUE_SPECIAL_ICON.getWidth() && e.getY() >=
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 && e.getY() <
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 + CONSTANT_VALUE_SPECIAL_ICON.
                     getHeight())
               {
                  // Hand cursor over the icon; outside it the combo box gets the default cursor
                  // back.
                  field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                  // Only the first event inside the icon saves and swaps the tooltip; later events
                  // leave the saved text alone.
                  if (!mouseHover)
                  {
                     mouseHover = true;
                     // Saves the tooltip as it is at entry time, which picks up any change made to
                     // it since construction.
                     tempTooltipText = field.getToolTipText();
                     // The text reflects whether exceptions exist at the moment of entry; it is
                     // not refreshed while the pointer stays inside the icon.
                     field.setToolTipText(operator.getExceptions().isEmpty() ? CONSTANT_VALUE_TOOLTIP_TEXT : CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT);
                     field.repaint();
                  }
               }
               else
               {
                  field.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                  // Leaving the icon while still over the field restores the saved tooltip once
                  // and clears the flag.
                  if (mouseHover)
                  {
                     mouseHover = false;
                     field.setToolTipText(tempTooltipText);
                     field.repaint();
                  }
               }
         }
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
         synchronized (lockObject)
         {
            // Exiting the field always resets the cursor; the tooltip is restored only if it had
            // been swapped.
            field.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            if (mouseHover)
            {
               mouseHover = false;
               field.setToolTipText(tempTooltipText);
               field.repaint();
            }
         }
      }

      @Override
      public void mouseDragged(MouseEvent e)
      {
         // Drags and plain moves share one handler, so hover tracking keeps working while a button
         // is held.
         mouseMotionned(e);
      }

      @Override
      public void mouseMoved(MouseEvent e)
      {
         mouseMotionned(e);
      }

      /**
       * Same decision as mouseEntered. Inside the icon it sets the hand cursor and swaps the
       * tooltip once; outside it sets the default cursor and restores the tooltip once. The
       * mouseHover flag keeps each swap from repeating on every movement.
       */
      private void mouseMotionned(MouseEvent e)
      {
         synchronized (lockObject)
         {
            if (field.isEnabled())
               if (e.getX() >= field.getWidth() - 40 && e.getX() < field.getWidth() - 40 +
                  CONSTANT_VALUE_SPECIAL_ICON.getWidth() && e.getY() >=
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 && e.getY() <
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 + CONSTANT_VALUE_SPECIAL_ICON.
                     getHeight())
               {
                  field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                  if (!mouseHover)
                  {
                     mouseHover = true;
                     tempTooltipText = field.getToolTipText();
                     field.setToolTipText(operator.getExceptions().isEmpty() ? CONSTANT_VALUE_TOOLTIP_TEXT : CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT);
                     field.repaint();
                  }
               }
               else
               {
                  field.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                  if (mouseHover)
                  {
                     mouseHover = false;
                     field.setToolTipText(tempTooltipText);
                     field.repaint();
                  }
               }
         }
      }

      /**
       * The editor builds and shows itself in its constructor, so creating it is the whole action.
       */
      private void leftClickAction()
      {
         new EnumEditor();
      }

      /**
       * Modal dialog that lists the enum operator's exceptions, offers add and remove buttons and
       * shows the initial value read-only. Each change goes through the undo manager, after which
       * the list is rebuilt from the operator.
       */
      private class EnumEditor extends LoggedDialog
      {
         /**
          * Rows are built by getExceptionArray; the row position is what the remove button maps
          * back to an exception key.
          */
         private final JList<String> exceptionList;
         /**
          * Kept as a field so it can be revalidated after the list data is replaced.
          */
         private final JScrollPane exceptionListScrollPane;

         private EnumEditor()
         {
            // Title is the family editor label followed by the operator's role name.
            super(MainFrame.getMainFrame(), Resource.getLabel("editeur_famille") + " : " + operator.getRoleName(), true);

            /* construction du panneau principal */
            final JPanel mainPanel = new JPanel(new BorderLayout());
            setContentPane(mainPanel);

            /* barre de boutons */
            JPanel buttonPanel = new JPanel();
            // Closing simply disposes the dialog; changes were already applied one by one, so
            // there is nothing to confirm.
            final JButton closeButton = new JButton(Resource.getLabel("fermer"));
            closeButton.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                  dispose();
               }
            });
            buttonPanel.add(closeButton);
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);

            /* liste de sélection des exceptions */
            final JPanel exceptionPanel = new JPanel(new BorderLayout());
            mainPanel.add(exceptionPanel, BorderLayout.CENTER);

            // The list order matches a fresh SmartList over getExceptions, and the remove action
            // relies on that same order to turn a row into a key.
            exceptionList = new JList<>(getExceptionArray());
            exceptionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The first entry is preselected when any exist, so remove works without clicking a
            // row first.
            if (exceptionList.getModel().getSize() > 0) exceptionList.setSelectedIndex(0);
            exceptionListScrollPane = new JScrollPane(exceptionList);
            exceptionListScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            exceptionPanel.add(exceptionListScrollPane, BorderLayout.CENTER);

            // The variable is reused for the vertical add and remove column on the right of the
            // list.
            buttonPanel = new JPanel(null);
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            exceptionPanel.add(buttonPanel, BorderLayout.EAST);

            final JButton addButton = new JButton(Image.getIcon("add_icon.png"));
            addButton.addActionListener(new ActionListener()
            {
               // The listener's fields hold the dialog and inputs of the most recent click, since
               // a new dialog is built each time.
               private LoggedDialog dialog;
               private JTextField indexTextField;
               private PJComboBox<E> valueComboBox;
               // Set true by OK only after every check passes, and false by cancel; it is read
               // after the modal dialog returns.
               private boolean validated = false;

               // Zero-based family index derived from the one-based text the user types.
               private int index;
               private E value;

               @Override
               public void actionPerformed(ActionEvent e)
               {
                  // Child dialog of the editor, so it is positioned over it and sits in front of
                  // it.
                  dialog = new LoggedDialog(EnumEditor.this, Resource.getLabel("ajouter_exception_titre"), true);

                  /* construction du panneau principal */
                  final JPanel mainPanel = new JPanel(new BorderLayout());
                  dialog.setContentPane(mainPanel);

                  /* barre de boutons */
                  JPanel buttonPanel = new JPanel();
                  mainPanel.add(buttonPanel, BorderLayout.SOUTH);

                  final JButton okButton = new JButton(Resource.getLabel("ok"));
                  buttonPanel.add(okButton);
                  // Bold text marks OK as the main button.
                  okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
                  okButton.addActionListener(new ActionListener()
                  {
                     @Override
                     public void actionPerformed(ActionEvent e)
                     {
                        try
                        {
                           // The user enters a one-based index: typing 3 stores 2. Non-numeric
                           // text shows a message and keeps the dialog open.
                           index = Integer.parseInt(indexTextField.getText()) - 1;
                        }
                        catch (NumberFormatException ex)
                        {
                           JOptionPane.showMessageDialog(dialog, Resource.getLabel("indice_bizarre"));
                           return;
                        }

                        // Typing 0 or a negative number gives an index below 0, which is refused
                        // with a message and keeps the dialog open.
                        if (index < 0)
                        {
                           JOptionPane.showMessageDialog(dialog, Resource.getLabel("indice_incorrect"));
                           return;
                        }

                        // Takes the constant currently selected in the combo box.
                        value = valueComboBox.getSelectedItem2();

                        // The flag is set before dispose so the code after setVisible sees a
                        // confirmed entry.
                        validated = true;
                        dialog.dispose();
                     }
                  });
                  final JButton cancelButton = new JButton(Resource.getLabel("annuler"));
                  buttonPanel.add(cancelButton);
                  cancelButton.addActionListener(new ActionListener()
                  {
                     @Override
                     public void actionPerformed(ActionEvent e)
                     {
                        validated = false;
                        dialog.dispose();
                     }
                  });

                  /* panneau de saisie */
                  final JPanel inputPanel = new JPanel(new GridLayout(2, 1));
                  mainPanel.add(inputPanel, BorderLayout.CENTER);

                  JPanel panel = new JPanel(new GridLayout(1, 2));
                  inputPanel.add(panel);
                  panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                  panel.add(new JLabel(Resource.getLabel("indice") + " :"));
                  indexTextField = new JTextField();
                  panel.add(indexTextField);

                  panel = new JPanel(new GridLayout(1, 2));
                  inputPanel.add(panel);
                  panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                  panel.add(new JLabel(Resource.getLabel("valeur") + " :"));
                  // les constantes à corps spécifique ont pour classe une sous-classe anonyme de l'enum
                  @SuppressWarnings("unchecked")
                  E[] values = (E[])operator.getInitialValue().getClass().getEnumConstants();
                  // In that case getEnumConstants on the anonymous class returns null, while its
                  // superclass is the enum type itself, whose constants then fill the combo box.
                  if (values == null) values = (E[])operator.getInitialValue().getClass().getSuperclass().getEnumConstants();
                  valueComboBox = new PJComboBox<>(values);
                  panel.add(valueComboBox);

                  dialog.setResizable(false);
                  // Fixed size because the dialog is not resizable.
                  dialog.setSize(300, 130);
                  dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                  dialog.setLocationRelativeTo(EnumEditor.this);
                  // The lines after this read the result, which relies on the dialog being modal,
                  // as the true argument above asks, so this call returns only once it is
                  // disposed.
                  dialog.setVisible(true);

                  if (validated)
                  {
                     // The addition edit is performed with doo and the object it returns is
                     // registered, so the user can undo it. updateAll then refreshes the main
                     // frame before the list is rebuilt from the operator.
                     MainFrame.getMainFrame().getUndoManager().addEdit(new ExceptionAdditionEdit<>(EnumOperatorPlugin.this.operator, index, value).doo());
                     MainFrame.getMainFrame().updateAll();
                     // setListData installs a new model, which clears the selection; revalidate
                     // lets the scroll pane adjust to the new row count.
                     exceptionList.setListData(getExceptionArray());
                     exceptionList.repaint();
                     exceptionListScrollPane.revalidate();
                  }
               }
            });
            buttonPanel.add(addButton);

            final JButton removeButton = new JButton(Image.getIcon("delete_trash_icon.png"));
            removeButton.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                  // Nothing selected (-1), or a row at or beyond the current exception count,
                  // leaves the operator untouched.
                  if (exceptionList.getSelectedIndex() == -1 || exceptionList.getSelectedIndex() >=
                     operator.getExceptions().size()) return;
                  // The selected row becomes its exception key through a fresh SmartList in the
                  // same order as the displayed array, and that key is removed through an undoable
                  // deletion edit.
                  MainFrame.getMainFrame().getUndoManager().addEdit(new ExceptionDeletionEdit<>(EnumOperatorPlugin.this.operator, new SmartList<>(operator.getExceptions()).get(exceptionList.getSelectedIndex()).getKey()).doo());
                  MainFrame.getMainFrame().updateAll();
                  exceptionList.setListData(getExceptionArray());
                  exceptionList.repaint();
                  exceptionListScrollPane.revalidate();
               }
            });
            buttonPanel.add(removeButton);

            exceptionPanel.setBorder(BorderFactory.createTitledBorder(MainFrame.STANDARD_LINE_BORDER, Resource.getLabel("exceptions")));

            /* panneau de saisie */
            final JPanel northPanel = new JPanel(new GridLayout(1, 1));
            // Top row shows the initial value in a disabled text field, for reading only.
            mainPanel.add(northPanel, BorderLayout.NORTH);

            JPanel panel = new JPanel(new GridLayout(1, 2));
            northPanel.add(panel);
            panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            JLabel label = new JLabel(Resource.getLabel("valeur_initiale2") + " :");
            panel.add(label);
            // Text comes from the initial value's toString.
            JTextField textField = new JTextField(operator.getInitialValue().toString());
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            textField.setEnabled(false);
            panel.add(textField);

            setResizable(false);
            setSize(300, 210);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // Centred on the main frame and shown; the constructor then waits for the modal dialog
            // to close.
            setLocationRelativeTo(MainFrame.getMainFrame());
            setVisible(true);
         }

         /**
          * Builds one line per exception: the index label, the one-based index, an arrow, then the
          * value's text. A key of 4 reads as index 5. An empty exception set yields an empty array
          * and an empty list.
          */
         private String[] getExceptionArray()
         {
            // A SmartList copy gives indexed access to the exceptions in their iteration order.
            final List2<Map.Entry<Integer, E>> exceptions = new SmartList<>(operator.getExceptions());
            final String[] strings = new String[exceptions.size()];
            for (int i = 0; i < strings.length; i++)
            {
               strings[i] = Resource.getLabel("index") + " " + (exceptions.get(i).getKey() + 1) + " \u2192 " +
                  exceptions.get(i).getValue().toString();
            }
            return strings;
         }
      }
   }

   /**
    * Greffon d'édition de famille pour un champ à valeur réelle.
    */
   class DoubleOperatorPlugin implements ComponentPlugin
   {
      /**
       * Operator holding the initial value, increment, constant flag and exceptions of the edited
       * family parameter.
       */
      private final DoubleOperator operator;
      /**
       * Edited field whose formatter and step are reused by the editor for parsing and display.
       */
      private final AbstractDoubleField<?> field;
      private boolean mouseHover;
      private String tempTooltipText;
      private final Object lockObject;

      private static final BufferedImage CONSTANT_VALUE_SPECIAL_ICON =
         Image.getImage("constant_value_special_icon.png");
      private static final BufferedImage VARIABLE_VALUE_SPECIAL_ICON =
         Image.getImage("variable_value_special_icon.png");
      /**
       * The icon is one of four, chosen by two tests: constant or variable, and with or without
       * exceptions.
       */
      private static final BufferedImage CONSTANT_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON =
         Image.getImage("constant_value_special_icon.png", "value_with_exceptions_layered_special_icon.png");
      private static final BufferedImage VARIABLE_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON =
         Image.getImage("variable_value_special_icon.png", "value_with_exceptions_layered_special_icon.png");
      private static final String CONSTANT_VALUE_TOOLTIP_TEXT =
         Resource.getLabel("tip_valeur_constante");
      private static final String VARIABLE_VALUE_TOOLTIP_TEXT =
         Resource.getLabel("tip_valeur_variable");
      private static final String CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT =
         Resource.getLabel("tip_valeur_constante_exceptions");
      private static final String VARIABLE_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT =
         Resource.getLabel("tip_valeur_variable_exceptions");

      /**
       * Saves the field's tooltip at construction so it can be restored even if hover state
       * changes first.
       */
      public DoubleOperatorPlugin(DoubleOperator operator, AbstractDoubleField<?> field)
      {
         this.operator = operator;
         this.field = field;
         mouseHover = false;
         tempTooltipText = field.getToolTipText();
         lockObject = new Object();
      }

      @Override
      public void paintPlugin(Graphics2D g2d)
      {
         if (field.isEnabled())
         {
            final BufferedImage image;
            // Example: a variable operator whose increment is 0.0 counts as constant, so with two
            // exceptions it shows the constant icon with the exceptions layer.
            if (isConstantValue())
               if (operator.getExceptions().isEmpty())
                  image = CONSTANT_VALUE_SPECIAL_ICON;
               else
                  image = CONSTANT_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON;
            else
            if (operator.getExceptions().isEmpty())
               image = VARIABLE_VALUE_SPECIAL_ICON;
            else
               image = VARIABLE_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON;
            // Drawn 2 pixels from the left edge and centred vertically, unlike the enum plugin's
            // right-side icon. The hit tests use x from 2 to 2 plus the plain constant icon's
            // width.
            g2d.drawImage(image, 2, (field.getHeight() - image.getHeight()) / 2, null);
         }
      }

      @Override
      public void mouseClicked(MouseEvent e)
      {
         /* ignore */
      }

      @Override
      public void mousePressed(MouseEvent e)
      {
         /* ignore */
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
         synchronized (lockObject)
         {
            // Only the left button is handled; every other button returns at once.
            if (!SwingUtilities.isLeftMouseButton(e)) return;
            // commitEdit comes last in the condition, so the text is committed only for a left
            // release inside the icon. If it returns false, the editor does not open and nothing
            // else changes.
            if (field.isEnabled())
               if (e.getX() >= 2 && e.getX() < 2 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() && e.getY() >=
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 && e.getY() <
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 + CONSTANT_VALUE_SPECIAL_ICON.
                     getHeight() &&
                  field.commitEdit())
               {
                  // Hover state and tooltip are reset before the editor opens so the field does
                  // not keep the icon tooltip.
                  mouseHover = false;
                  field.setToolTipText(tempTooltipText);
                  field.repaint();
                  // Each registered field change listener receives a new event for this field
                  // after the commit and before the editor is built.
                  for (Field.FieldChangeListener fieldChangeListener : field.getFieldChangeListeners())
                     fieldChangeListener.fieldChanged(new Field.FieldChangedEvent(field));
                  leftClickAction();
               }
         }
      }

      @Override
      public void mouseEntered(MouseEvent e)
      {
         synchronized (lockObject)
         {
            // Entry uses the same rectangle as paintPlugin and the release handler.
            if (field.isEnabled())
               if (e.getX() >= 2 && e.getX() < 2 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() && e.getY() >=
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 && e.getY() <
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 + CONSTANT_VALUE_SPECIAL_ICON.
                     getHeight())
               {
                  field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                  if (!mouseHover)
                  {
                     mouseHover = true;
                     tempTooltipText = field.getToolTipText();
                     // Four-way choice matching paintPlugin: constant or variable by
                     // isConstantValue, then with or without exceptions.
                     field.setToolTipText(isConstantValue() ? operator.getExceptions().isEmpty() ? CONSTANT_VALUE_TOOLTIP_TEXT : CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT : operator.getExceptions().isEmpty() ? VARIABLE_VALUE_TOOLTIP_TEXT : VARIABLE_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT);
                     field.repaint();
                  }
               }
               else
               {
                  // Outside the icon the text cursor returns, because this is a text field; the
                  // enum plugin uses the default cursor instead.
                  field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                  if (mouseHover)
                  {
                     mouseHover = false;
                     field.setToolTipText(tempTooltipText);
                     field.repaint();
                  }
               }
         }
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
         synchronized (lockObject)
         {
            // Exit always restores the text cursor, and restores the tooltip only when it had been
            // swapped.
            field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            if (mouseHover)
            {
               mouseHover = false;
               field.setToolTipText(tempTooltipText);
               field.repaint();
            }
         }
      }

      @Override
      public void mouseDragged(MouseEvent e)
      {
         mouseMotionned(e);
      }

      @Override
      public void mouseMoved(MouseEvent e)
      {
         mouseMotionned(e);
      }

      /**
       * Shared handler for moves and drags. Inside the icon it sets the hand cursor and swaps the
       * tooltip once; outside it sets the text cursor and restores the tooltip once.
       */
      private void mouseMotionned(MouseEvent e)
      {
         synchronized (lockObject)
         {
            if (field.isEnabled())
               if (e.getX() >= 2 && e.getX() < 2 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() && e.getY() >=
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 && e.getY() <
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 + CONSTANT_VALUE_SPECIAL_ICON.
                     getHeight())
               {
                  field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                  if (!mouseHover)
                  {
                     mouseHover = true;
                     tempTooltipText = field.getToolTipText();
                     field.setToolTipText(isConstantValue() ? operator.getExceptions().isEmpty() ? CONSTANT_VALUE_TOOLTIP_TEXT : CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT : operator.getExceptions().isEmpty() ? VARIABLE_VALUE_TOOLTIP_TEXT : VARIABLE_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT);
                     field.repaint();
                  }
               }
               else
               {
                  field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                  if (mouseHover)
                  {
                     mouseHover = false;
                     field.setToolTipText(tempTooltipText);
                     field.repaint();
                  }
               }
         }
      }

      /**
       * Counts the value as constant when the operator's flag says so or when the increment is
       * exactly 0.0, so a variable family with a zero step draws and labels as constant. The
       * editor's radio buttons follow the flag alone.
       */
      private boolean isConstantValue()
      {
         return operator.isConstantValue() || operator.getIncrement() == 0.0;
      }

      private void leftClickAction()
      {
         new DoubleEditor();
      }

      /**
       * Modal editor for a real-valued family. It shows the initial value, a constant or variable
       * choice, the increment, the span from the first member to the last, and the exception list
       * with add and remove.
       */
      private class DoubleEditor extends LoggedDialog
      {
         private final JList<String> exceptionList;
         private final JScrollPane exceptionListScrollPane;
         /**
          * The increment and amplitude widgets are fields because the radio button source enables
          * and disables them on each change.
          */
         private final JLabel incrementLabel;
         private final DoubleField incrementField;
         private final JLabel amplitudeLabel;
         private final JLabel amplitudeValueLabel;

         private DoubleEditor()
         {
            super(MainFrame.getMainFrame(), Resource.getLabel("editeur_famille") + " : " + operator.getRoleName(), true);

            /* construction du panneau principal */
            final JPanel mainPanel = new JPanel(new BorderLayout());
            setContentPane(mainPanel);

            /* barre de boutons */
            JPanel buttonPanel = new JPanel();
            final JButton closeButton = new JButton(Resource.getLabel("fermer"));
            closeButton.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                  dispose();
               }
            });
            buttonPanel.add(closeButton);
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);

            /* liste de sélection des exceptions */
            final JPanel exceptionPanel = new JPanel(new BorderLayout());
            mainPanel.add(exceptionPanel, BorderLayout.CENTER);

            // Rows come from getExceptionArray in the same order the remove button uses to find
            // keys.
            exceptionList = new JList<>(getExceptionArray());
            exceptionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // First row preselected when any exist, so remove needs no prior click.
            if (exceptionList.getModel().getSize() > 0) exceptionList.setSelectedIndex(0);
            exceptionListScrollPane = new JScrollPane(exceptionList);
            exceptionListScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            exceptionPanel.add(exceptionListScrollPane, BorderLayout.CENTER);

            buttonPanel = new JPanel(null);
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            exceptionPanel.add(buttonPanel, BorderLayout.EAST);

            final JButton addButton = new JButton(Image.getIcon("add_icon.png"));
            addButton.addActionListener(new ActionListener()
            {
               // Fields of the add listener hold the latest child dialog, its inputs and the
               // parsed result.
               private LoggedDialog dialog;
               private JTextField indexTextField;
               private JTextField valueTextField;
               private boolean validated = false;

               private int index;
               private double value;

               @Override
               public void actionPerformed(ActionEvent e)
               {
                  // A new child dialog is built on every click of the add button.
                  dialog = new LoggedDialog(DoubleEditor.this, Resource.getLabel("ajouter_exception_titre"), true);

                  /* construction du panneau principal */
                  final JPanel mainPanel = new JPanel(new BorderLayout());
                  dialog.setContentPane(mainPanel);

                  /* barre de boutons */
                  JPanel buttonPanel = new JPanel();
                  mainPanel.add(buttonPanel, BorderLayout.SOUTH);

                  final JButton okButton = new JButton(Resource.getLabel("ok"));
                  buttonPanel.add(okButton);
                  okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
                  okButton.addActionListener(new ActionListener()
                  {
                     @Override
                     public void actionPerformed(ActionEvent e)
                     {
                        try
                        {
                           // One-based input: typing 1 gives index 0, the first family member.
                           index = Integer.parseInt(indexTextField.getText()) - 1;
                        }
                        catch (NumberFormatException ex)
                        {
                           JOptionPane.showMessageDialog(dialog, Resource.getLabel("indice_bizarre"));
                           return;
                        }

                        // Indexes below 0, from typing 0 or a negative number, are refused with a
                        // message.
                        if (index < 0)
                        {
                           JOptionPane.showMessageDialog(dialog, Resource.getLabel("indice_incorrect"));
                           return;
                        }

                        try
                        {
                           // Lowercase e becomes E before parsing, so 1.5e3 reaches the formatter
                           // in the same form as 1.5E3.
                           String s = valueTextField.getText();
                           s = s.replace("e", "E");
                           // Parsing goes through the edited field's own formatter, so the
                           // accepted syntax matches that field. A parse failure shows a message
                           // and keeps the dialog open.
                           value = (Double)field.getFormatter().stringToValue(s);
                        }
                        catch (ParseException ex)
                        {
                           JOptionPane.showMessageDialog(dialog, Resource.getLabel("valeur_bizarre"));
                           return;
                        }

                        // Reached only when both index and value parsed, so value is always set
                        // when validated is true.
                        validated = true;
                        dialog.dispose();
                     }
                  });
                  final JButton cancelButton = new JButton(Resource.getLabel("annuler"));
                  buttonPanel.add(cancelButton);
                  cancelButton.addActionListener(new ActionListener()
                  {
                     @Override
                     public void actionPerformed(ActionEvent e)
                     {
                        validated = false;
                        dialog.dispose();
                     }
                  });

                  /* panneau de saisie */
                  final JPanel inputPanel = new JPanel(new GridLayout(2, 1));
                  mainPanel.add(inputPanel, BorderLayout.CENTER);

                  JPanel panel = new JPanel(new GridLayout(1, 2));
                  inputPanel.add(panel);
                  panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                  panel.add(new JLabel(Resource.getLabel("indice") + " :"));
                  indexTextField = new JTextField();
                  panel.add(indexTextField);

                  panel = new JPanel(new GridLayout(1, 2));
                  inputPanel.add(panel);
                  panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                  panel.add(new JLabel(Resource.getLabel("valeur") + " :"));
                  valueTextField = new JTextField();
                  panel.add(valueTextField);

                  dialog.setResizable(false);
                  dialog.setSize(200, 130);
                  dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                  dialog.setLocationRelativeTo(DoubleEditor.this);
                  // The code below relies on the modal dialog blocking here until it is disposed.
                  dialog.setVisible(true);

                  if (validated)
                  {
                     // The addition is performed with doo and the returned edit is registered for
                     // undo, then updateAll refreshes the main frame and the list is rebuilt.
                     MainFrame.getMainFrame().getUndoManager().addEdit(new ExceptionAdditionEdit<>(DoubleOperatorPlugin.this.operator, index, value).doo());
                     MainFrame.getMainFrame().updateAll();
                     exceptionList.setListData(getExceptionArray());
                     exceptionList.repaint();
                     exceptionListScrollPane.revalidate();
                  }
               }
            });
            buttonPanel.add(addButton);

            final JButton removeButton = new JButton(Image.getIcon("delete_trash_icon.png"));
            removeButton.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                  // Nothing selected, or a row at or past the exception count, does nothing.
                  if (exceptionList.getSelectedIndex() == -1 || exceptionList.getSelectedIndex() >=
                     operator.getExceptions().size()) return;
                  // The row maps to its key through a fresh SmartList in display order, and the
                  // deletion goes through an undoable edit.
                  MainFrame.getMainFrame().getUndoManager().addEdit(new ExceptionDeletionEdit<>(DoubleOperatorPlugin.this.operator, new SmartList<>(operator.getExceptions()).get(exceptionList.getSelectedIndex()).getKey()).doo());
                  MainFrame.getMainFrame().updateAll();
                  exceptionList.setListData(getExceptionArray());
                  exceptionList.repaint();
                  exceptionListScrollPane.revalidate();
               }
            });
            buttonPanel.add(removeButton);

            exceptionPanel.setBorder(BorderFactory.createTitledBorder(MainFrame.STANDARD_LINE_BORDER, Resource.getLabel("exceptions")));

            /* panneau de saisie */
            final JPanel northPanel = new JPanel(new GridLayout(4, 1));
            // Four rows from top to bottom: initial value, constant or variable choice, increment,
            // value span.
            mainPanel.add(northPanel, BorderLayout.NORTH);

            JPanel initialValuePanel = new JPanel(new GridLayout(1, 2));
            northPanel.add(initialValuePanel);
            initialValuePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            final JLabel valueLabel = new JLabel(Resource.getLabel("valeur_initiale2") + " :");
            initialValuePanel.add(valueLabel);
            String string;
            try
            {
               // Formatted with the field's formatter; if formatting fails, the box shows #.
               string = field.getFormatter().valueToString(operator.getInitialValue());
            }
            catch (ParseException e)
            {
               string = "#";
            }
            final JTextField textField = new JTextField(string);
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            textField.setEnabled(false);
            initialValuePanel.add(textField);

            /* bouton radio contante/variable */
            final UndoableRadioButton<VariationType>[] radioButtons = UndoableRadioButton.createRadioButtons(new UndoableEnumComponent.EnumSource<VariationType>()
            {
               // The selection is read from the operator's constant flag only, not from a zero
               // increment.
               @Override
               public VariationType getValue()
               {
                  return VariationType.getVariationType(operator.isConstantValue());
               }

               @Override
               public void setValue(VariationType value)
               {
                  // Writes the flag and enables the increment and span widgets only for VARIABLE,
                  // keeping them in step with the choice.
                  operator.setConstantValue(value == VariationType.CONSTANT);
                  incrementLabel.setEnabled(value == VariationType.VARIABLE);
                  incrementField.setEnabled(value == VariationType.VARIABLE);
                  amplitudeLabel.setEnabled(value == VariationType.VARIABLE);
                  amplitudeValueLabel.setEnabled(value == VariationType.VARIABLE);
               }
            }, VariationType.class, Resource.getLabel("modification_variabilite_parametre", "%p", operator.getRoleName()));
            // The first two buttons returned are placed side by side in one row.
            final JPanel radioPanel = new JPanel(new GridLayout(1, 2));
            northPanel.add(radioPanel);
            radioPanel.add(radioButtons[0]);
            radioPanel.add(radioButtons[1]);

            JPanel incrementPanel = new JPanel(new GridLayout(1, 2));
            northPanel.add(incrementPanel);
            incrementPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            incrementLabel = new JLabel(Resource.getLabel("increment2") + " :");
            // The initial enabled state follows the same rule as setValue: enabled only when the
            // flag is not constant.
            incrementLabel.setEnabled(!operator.isConstantValue());
            incrementPanel.add(incrementLabel);
            // Increment edits go straight to the operator and refresh the span label, because that
            // label shows the last member's raw value.
            incrementField = new DoubleField(new DoubleField.DoubleSource()
            {
               @Override
               public double getValue()
               {
                  return operator.getIncrement();
               }

               @Override
               public void setValue(double value)
               {
                  operator.setIncrement(value);
                  updateAmplitudeValueLabel();
               }
            }, -1E100, 1E100, field.getStep(), field.getFormatter(), Resource.getLabel("modification_increment_parametre", "%p", operator.getRoleName()));
            // Disabled together with its label whenever the family is constant.
            incrementField.setEnabled(!operator.isConstantValue());
            incrementPanel.add(incrementField);

            JPanel amplitudePanel = new JPanel(new GridLayout(1, 2));
            northPanel.add(amplitudePanel);
            amplitudePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            amplitudeLabel = new JLabel(Resource.getLabel("amplitude_valeurs") + " :");
            amplitudePanel.add(amplitudeLabel);
            amplitudeLabel.setEnabled(!operator.isConstantValue());
            amplitudeValueLabel = new JLabel("");
            amplitudePanel.add(amplitudeValueLabel);
            amplitudeValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            // The span value is greyed out like its label when the family is constant.
            amplitudeValueLabel.setEnabled(!operator.isConstantValue());
            // Fills the span label once at build time; afterwards it is refreshed by the increment
            // source.
            updateAmplitudeValueLabel();

            setResizable(false);
            setSize(300, 300);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setLocationRelativeTo(MainFrame.getMainFrame());
            setVisible(true);
         }

         /**
          * Shows the initial value and the raw value of the last family member, joined by a tilde.
          * For a family of size 5 the second value is getRawValue(4). If formatting fails, both
          * sides show #.
          */
         private void updateAmplitudeValueLabel()
         {
            String string;
            try
            {
               string = field.getFormatter().valueToString(operator.getInitialValue()) + " ~ " + field.getFormatter().valueToString(operator.getRawValue(operator.getFamily().getSize() - 1));
            }
            catch (ParseException e)
            {
               string = "# ~ #";
            }
            amplitudeValueLabel.setText(string);
         }

         /**
          * One line per exception, with the one-based index and the value formatted by the field.
          * A formatting failure affects only that entry, which shows # instead of the value.
          */
         private String[] getExceptionArray()
         {
            final List2<Map.Entry<Integer, Double>> exceptions = new SmartList<>(operator.getExceptions());
            final String[] strings = new String[exceptions.size()];
            for (int i = 0; i < strings.length; i++)
               try
                  {
                     strings[i] = Resource.getLabel("index") + " " + (exceptions.get(i).getKey() + 1) + " \u2192 " +
                        field.getFormatter().valueToString(exceptions.get(i).getValue());
                  }
                  catch (ParseException ex)
                  {
                     strings[i] = Resource.getLabel("index") + " " + (exceptions.get(i).getKey() + 1) + " \u2192 #";
                  }
            return strings;
         }
      }

      /**
       * The two choices offered by the radio buttons, each shown through its localized toString
       * label.
       */
      private enum VariationType
      {
         CONSTANT
         {
            @Override
            public String toString()
            {
               return Resource.getLabel("valeur_constante");
            }
         },
         VARIABLE
         {
            @Override
            public String toString()
            {
               return Resource.getLabel("valeur_variable");
            }
         };

         /**
          * true maps to CONSTANT and false to VARIABLE.
          */
         private static VariationType getVariationType(boolean constantValue)
         {
            return constantValue ? CONSTANT : VARIABLE;
         }
      }
   }

   /**
    * Greffon d'édition de famille pour un des champs de coordonnée d'un point.
    */
   class PointOperatorPlugin implements ComponentPlugin
   {
      /**
       * Operator for a point family with separate X and Y increments and point-valued exceptions.
       */
      private final PointOperator operator;
      /**
       * Which coordinate this field edits. It decides which increment marks the icon as constant
       * and where focus starts in the editor.
       */
      private final Coordinate coordinate;
      /**
       * Coordinate field whose formatter and step are reused by the editor.
       */
      private final AbstractDoubleField<?> field;
      private boolean mouseHover;
      private String tempTooltipText;
      private final Object lockObject;

      private static final BufferedImage CONSTANT_VALUE_SPECIAL_ICON =
         Image.getImage("constant_value_special_icon.png");
      private static final BufferedImage VARIABLE_VALUE_SPECIAL_ICON =
         Image.getImage("variable_value_special_icon.png");
      private static final BufferedImage CONSTANT_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON =
         Image.getImage("constant_value_special_icon.png", "value_with_exceptions_layered_special_icon.png");
      private static final BufferedImage VARIABLE_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON =
         Image.getImage("variable_value_special_icon.png", "value_with_exceptions_layered_special_icon.png");
      private static final String CONSTANT_VALUE_TOOLTIP_TEXT =
         Resource.getLabel("tip_valeur_constante");
      private static final String VARIABLE_VALUE_TOOLTIP_TEXT =
         Resource.getLabel("tip_valeur_variable");
      private static final String CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT =
         Resource.getLabel("tip_valeur_constante_exceptions");
      private static final String VARIABLE_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT =
         Resource.getLabel("tip_valeur_variable_exceptions");

      public PointOperatorPlugin(PointOperator operator, Coordinate coordinate, AbstractDoubleField<?> field)
      {
         this.operator = operator;
         this.coordinate = coordinate;
         this.field = field;
         mouseHover = false;
         // Saves the field's tooltip so it can be restored after any hover swap.
         tempTooltipText = field.getToolTipText();
         lockObject = new Object();
      }

      @Override
      public void paintPlugin(Graphics2D g2d)
      {
         if (field.isEnabled())
         {
            final BufferedImage image;
            // Same four-icon choice as the double plugin, except that constancy comes from this
            // coordinate's increment.
            if (isConstantValue())
               if (operator.getExceptions().isEmpty())
                  image = CONSTANT_VALUE_SPECIAL_ICON;
               else
                  image = CONSTANT_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON;
            else
            if (operator.getExceptions().isEmpty())
               image = VARIABLE_VALUE_SPECIAL_ICON;
            else
               image = VARIABLE_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON;
            // Drawn 2 pixels from the left and centred vertically, the area used by all hit tests
            // below.
            g2d.drawImage(image, 2, (field.getHeight() - image.getHeight()) / 2, null);
         }
      }

      @Override
      public void mouseClicked(MouseEvent e)
      {
         /* ignore */
      }

      @Override
      public void mousePressed(MouseEvent e)
      {
         /* ignore */
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
         synchronized (lockObject)
         {
            // Only a left release can open the editor.
            if (!SwingUtilities.isLeftMouseButton(e)) return;
            // The commit runs only for a release inside the icon, thanks to its last place in the
            // condition; a failed commit keeps the editor closed.
            if (field.isEnabled())
               if (e.getX() >= 2 && e.getX() < 2 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() && e.getY() >=
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 && e.getY() <
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 + CONSTANT_VALUE_SPECIAL_ICON.
                     getHeight() &&
                  field.commitEdit())
               {
                  mouseHover = false;
                  field.setToolTipText(tempTooltipText);
                  field.repaint();
                  // Each field change listener receives a fresh event for this field before the
                  // editor is built.
                  for (Field.FieldChangeListener fieldChangeListener : field.getFieldChangeListeners())
                     fieldChangeListener.fieldChanged(new Field.FieldChangedEvent(field));
                  leftClickAction();
               }
         }
      }

      @Override
      public void mouseEntered(MouseEvent e)
      {
         synchronized (lockObject)
         {
            if (field.isEnabled())
               if (e.getX() >= 2 && e.getX() < 2 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() && e.getY() >=
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 && e.getY() <
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 + CONSTANT_VALUE_SPECIAL_ICON.
                     getHeight())
               {
                  field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                  if (!mouseHover)
                  {
                     mouseHover = true;
                     tempTooltipText = field.getToolTipText();
                     // Four-way tooltip choice matching paintPlugin for this coordinate.
                     field.setToolTipText(isConstantValue() ? operator.getExceptions().isEmpty() ? CONSTANT_VALUE_TOOLTIP_TEXT : CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT : operator.getExceptions().isEmpty() ? VARIABLE_VALUE_TOOLTIP_TEXT : VARIABLE_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT);
                     field.repaint();
                  }
               }
               else
               {
                  // Outside the icon the text cursor is restored for this text field.
                  field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                  if (mouseHover)
                  {
                     mouseHover = false;
                     field.setToolTipText(tempTooltipText);
                     field.repaint();
                  }
               }
         }
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
         synchronized (lockObject)
         {
            // Leaving the field always restores the text cursor, and restores the tooltip only if
            // it was swapped.
            field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            if (mouseHover)
            {
               mouseHover = false;
               field.setToolTipText(tempTooltipText);
               field.repaint();
            }
         }
      }

      @Override
      public void mouseDragged(MouseEvent e)
      {
         mouseMotionned(e);
      }

      @Override
      public void mouseMoved(MouseEvent e)
      {
         mouseMotionned(e);
      }

      /**
       * Shared move and drag handler, with the same rectangle and the same one-time swap and
       * restore as mouseEntered.
       */
      private void mouseMotionned(MouseEvent e)
      {
         synchronized (lockObject)
         {
            if (field.isEnabled())
               if (e.getX() >= 2 && e.getX() < 2 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() && e.getY() >=
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 && e.getY() <
                  (field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2 + CONSTANT_VALUE_SPECIAL_ICON.
                     getHeight())
               {
                  field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                  if (!mouseHover)
                  {
                     mouseHover = true;
                     tempTooltipText = field.getToolTipText();
                     field.setToolTipText(isConstantValue() ? operator.getExceptions().isEmpty() ? CONSTANT_VALUE_TOOLTIP_TEXT : CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT : operator.getExceptions().isEmpty() ? VARIABLE_VALUE_TOOLTIP_TEXT : VARIABLE_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT);
                     field.repaint();
                  }
               }
               else
               {
                  field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                  if (mouseHover)
                  {
                     mouseHover = false;
                     field.setToolTipText(tempTooltipText);
                     field.repaint();
                  }
               }
         }
      }

      /**
       * Only this plugin's own coordinate counts: with an X increment of 0.0 and a Y increment of
       * 1.5, the X field shows constant and the Y field shows variable. No separate constant flag
       * is consulted here.
       */
      private boolean isConstantValue()
      {
         if (coordinate == Coordinate.X)
            return operator.getXIncrement() == 0.0;
         return operator.getYIncrement() == 0.0;
      }

      private void leftClickAction()
      {
         new PointEditor();
      }

      /**
       * Modal editor for a point family. It shows the initial X and Y, both increments and the
       * span from the initial point to the last member, plus a segment wizard and the exception
       * list.
       */
      private class PointEditor extends LoggedDialog
      {
         private final JList<String> exceptionList;
         private final JScrollPane exceptionListScrollPane;
         /**
          * Both increment fields are kept so the wizard can write into them and the focus listener
          * can move between them.
          */
         private final DoubleField xIncrementField;
         private final DoubleField yIncrementField;
         /**
          * Refreshed whenever either increment changes.
          */
         private final JLabel amplitudeValueLabel;

         private PointEditor()
         {
            super(MainFrame.getMainFrame(), Resource.getLabel("editeur_famille") + " : " + operator.getRoleName(), true);

            /* construction du panneau principal */
            final JPanel mainPanel = new JPanel(new BorderLayout());
            setContentPane(mainPanel);

            /* barre de boutons */
            JPanel buttonPanel = new JPanel();
            // Opens the segment wizard, which fills both increment fields from a direction and a
            // distance.
            final JButton wizardButton = new JButton(Resource.getLabel("assistant_segment"));
            wizardButton.setToolTipText(Resource.getLabel("tip_assistant_segment"));
            wizardButton.addActionListener(new ActionListener()
            {
               // The wizard's fields hold the latest dialog, its inputs and the confirmed segment,
               // point and distance.
               private LoggedDialog dialog;
               private PJComboBox<Segment> segmentComboBox;
               private JRadioButton firstPointRadioButton;
               private JRadioButton secondPointRadioButton;
               private JTextField distanceTextField;
               private boolean validated = false;

               // The confirmed segment, chosen end point and distance, read after the modal dialog
               // closes.
               private Segment segment;
               private Point point;
               private double distance;

               @Override
               public void actionPerformed(ActionEvent e)
               {
                  // A new wizard dialog is built on each click, as a child of the point editor.
                  dialog = new LoggedDialog(PointEditor.this, Resource.getLabel("assistant_segment"), true);

                  /* construction du panneau principal */
                  final JPanel mainPanel = new JPanel(new BorderLayout());
                  dialog.setContentPane(mainPanel);

                  /* barre de boutons */
                  JPanel buttonPanel = new JPanel();
                  mainPanel.add(buttonPanel, BorderLayout.SOUTH);

                  final JButton okButton = new JButton(Resource.getLabel("ok"));
                  buttonPanel.add(okButton);
                  okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
                  okButton.addActionListener(new ActionListener()
                  {
                     @Override
                     public void actionPerformed(ActionEvent e)
                     {
                        // A null segment leaves the dialog open.
                        segment = segmentComboBox.getSelectedItem2();
                        if (segment == null) return;
                        // The chosen point is found by matching the selected radio button's text
                        // against each project point's class name and name, taking the first
                        // match. If nothing matches, the dialog stays open.
                        final JRadioButton selectedRadioButton = firstPointRadioButton.isSelected() ? firstPointRadioButton : secondPointRadioButton;
                        point = null;
                        for (Point aPoint : ProjectUtils.getProject().getPoints())
                           if (selectedRadioButton.getText().equals(aPoint.getClassName() + " " + aPoint.getName()))
                           {
                              point = aPoint;
                              break;
                           }
                        if (point == null) return;
                        try
                        {
                           String s = distanceTextField.getText();
                           s = s.replace("e", "E");
                           // Lowercase e is turned into E above, and the field's formatter parses
                           // the distance; a parse failure shows a message.
                           distance = (Double)field.getFormatter().stringToValue(s);
                        }
                        catch (ParseException ex)
                        {
                           JOptionPane.showMessageDialog(dialog, Resource.getLabel("valeur_bizarre"));
                           return;
                        }

                        // Negative distances are refused without a message and keep the dialog
                        // open; direction comes from the radio buttons, not from the sign.
                        if (distance < 0.0) return;

                        // Reached only with a segment, a point and a non-negative distance all
                        // set.
                        validated = true;
                        dialog.dispose();
                     }
                  });
                  final JButton cancelButton = new JButton(Resource.getLabel("annuler"));
                  buttonPanel.add(cancelButton);
                  cancelButton.addActionListener(new ActionListener()
                  {
                     @Override
                     public void actionPerformed(ActionEvent e)
                     {
                        validated = false;
                        dialog.dispose();
                     }
                  });

                  /* panneau de saisie */
                  final JPanel inputPanel = new JPanel(new GridLayout(3, 1));
                  mainPanel.add(inputPanel, BorderLayout.CENTER);

                  JPanel panel = new JPanel(new GridLayout(1, 2));
                  inputPanel.add(panel);
                  panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                  panel.add(new JLabel(Resource.getLabel("segment_longer") + " :"));
                  // With no segments the wizard returns before the dialog is shown.
                  final List2<Segment> segments = new SmartList<>(ProjectUtils.getProject().getSegments());
                  if (segments.isEmpty()) return;
                  // Segments are ordered with the comparator built from the operator's initial
                  // point, and the first one after sorting is preselected.
                  Collections.sort(segments, new Edge.EdgeDistanceComparator(operator.getInitialPoint()));
                  segmentComboBox = new PJComboBox<>(segments.toArray(new Segment[segments.size()]));
                  // Shows each segment by its paint name; a null value keeps the default text.
                  segmentComboBox.setRenderer(new DefaultListCellRenderer()
                  {
                     @Override
                     public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
                     {
                        final JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                        if (value != null) label.setText(((Segment)value).getPaintName());
                        return label;
                     }
                  });
                  // The selection is set before the item listener is added, so it does not call
                  // updatePointRadioButtons while the radio buttons are still null. They are
                  // filled explicitly once created.
                  segmentComboBox.setSelectedIndex(0);
                  segmentComboBox.addItemListener(new ItemListener()
                  {
                     @Override
                     public void itemStateChanged(ItemEvent e)
                     {
                        // Only the SELECTED half of a selection change triggers the update, so it
                        // runs once per change.
                        if (e.getStateChange() != ItemEvent.SELECTED) return;
                        updatePointRadioButtons();
                     }
                  });
                  panel.add(segmentComboBox);

                  panel = new JPanel(new GridLayout(1, 3));
                  inputPanel.add(panel);
                  panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                  panel.add(new JLabel(Resource.getLabel("direction") + " :"));
                  final ButtonGroup buttonGroup = new ButtonGroup();
                  // The first button starts selected; the button group keeps exactly one of the
                  // two selected.
                  firstPointRadioButton = new JRadioButton("", true);
                  buttonGroup.add(firstPointRadioButton);
                  panel.add(firstPointRadioButton);
                  secondPointRadioButton = new JRadioButton("", false);
                  buttonGroup.add(secondPointRadioButton);
                  panel.add(secondPointRadioButton);
                  // Labels the buttons for the preselected segment; before this call both texts
                  // are empty.
                  updatePointRadioButtons();

                  panel = new JPanel(new GridLayout(1, 2));
                  inputPanel.add(panel);
                  panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                  panel.add(new JLabel(Resource.getLabel("distance_entre_membres") + " :"));
                  distanceTextField = new JTextField();
                  panel.add(distanceTextField);

                  // Fixed size so the three input rows stay laid out as built.
                  dialog.setResizable(false);
                  dialog.setSize(500, 150);
                  dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                  dialog.setLocationRelativeTo(PointEditor.this);
                  dialog.setVisible(true);

                  // Nothing is written unless OK passed every check.
                  if (validated)
                  {
                     // The angle runs from the segment's other end to the chosen point and is used
                     // as radians by cos and sin. The increments split the distance along it:
                     // angle 0 with distance 2 gives an X increment of 2 and a Y increment of 0,
                     // and a quarter turn gives about 0 and 2.
                     final double absoluteAngle = PointUtils.getAbsoluteAngle(segment.getOtherPoint(point), point);
                     final double xIncrement = Math.cos(absoluteAngle) * distance;
                     final double yIncrement = Math.sin(absoluteAngle) * distance;
                     try
                        {
                           // Values are formatted with the six-decimal formatter and committed
                           // through the increment fields, so the change goes through those
                           // fields. A formatting error stops the rest of the update silently.
                           xIncrementField.setTextAndCommit(GUIFactory.DECIMAL_FORMATTER_000000.valueToString(xIncrement));
                           yIncrementField.setTextAndCommit(GUIFactory.DECIMAL_FORMATTER_000000.valueToString(yIncrement));
                        }
                        catch (ParseException ex)
                        {
                           /* ignore */
                        }
                  }
               }

               // Selects the first button, then labels the buttons so the first names the point
               // with the larger X, or, when both X are equal, the one with the smaller Y.
               // Example: point1 at (3,0) and point2 at (1,0) puts point1 first; point1 at (0,5)
               // and point2 at (0,2) puts point2 first.
               private void updatePointRadioButtons()
               {
                  // doClick resets the choice to the first button each time the segment changes.
                  firstPointRadioButton.doClick();
                  // Reads the segment just selected; the combo box always has one here, because
                  // the wizard returned earlier when there were none.
                  final Segment selectedSegment = segmentComboBox.getSelectedItem2();
                  if (selectedSegment.getPoint1().getX() == selectedSegment.getPoint2().getX())
                  {
                     if (selectedSegment.getPoint1().getY() < selectedSegment.getPoint2().getY())
                     {
                        firstPointRadioButton.setText(selectedSegment.getPoint1().getClassName() + " " + selectedSegment.getPoint1().getName());
                        secondPointRadioButton.setText(selectedSegment.getPoint2().getClassName() + " " + selectedSegment.getPoint2().getName());
                     }
                     else
                     {
                        firstPointRadioButton.setText(selectedSegment.getPoint2().getClassName() + " " + selectedSegment.getPoint2().getName());
                        secondPointRadioButton.setText(selectedSegment.getPoint1().getClassName() + " " + selectedSegment.getPoint1().getName());
                     }
                  }
                  else
                  if (selectedSegment.getPoint1().getX() > selectedSegment.getPoint2().getX())
                  {
                     firstPointRadioButton.setText(selectedSegment.getPoint1().getClassName() + " " + selectedSegment.getPoint1().getName());
                     secondPointRadioButton.setText(selectedSegment.getPoint2().getClassName() + " " + selectedSegment.getPoint2().getName());
                  }
                  else
                  {
                     firstPointRadioButton.setText(selectedSegment.getPoint2().getClassName() + " " + selectedSegment.getPoint2().getName());
                     secondPointRadioButton.setText(selectedSegment.getPoint1().getClassName() + " " + selectedSegment.getPoint1().getName());
                  }
               }
            });
            buttonPanel.add(wizardButton);
            // Closing only disposes the dialog; each change was applied and recorded when made.
            final JButton closeButton = new JButton(Resource.getLabel("fermer"));
            closeButton.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                  dispose();
               }
            });
            buttonPanel.add(closeButton);
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);

            /* liste de sélection des exceptions */
            final JPanel exceptionPanel = new JPanel(new BorderLayout());
            mainPanel.add(exceptionPanel, BorderLayout.CENTER);

            // Rows come from getExceptionArray in the order the remove button uses to find keys.
            exceptionList = new JList<>(getExceptionArray());
            exceptionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The first row is preselected when any exist.
            if (exceptionList.getModel().getSize() > 0) exceptionList.setSelectedIndex(0);
            exceptionListScrollPane = new JScrollPane(exceptionList);
            exceptionListScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            exceptionPanel.add(exceptionListScrollPane, BorderLayout.CENTER);

            buttonPanel = new JPanel(null);
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            exceptionPanel.add(buttonPanel, BorderLayout.EAST);

            final JButton addButton = new JButton(Image.getIcon("add_icon.png"));
            addButton.addActionListener(new ActionListener()
            {
               // The add listener keeps the latest child dialog, its three inputs and the parsed
               // index and coordinates.
               private LoggedDialog dialog;
               private JTextField indexTextField;
               private JTextField xValueTextField;
               private JTextField yValueTextField;
               private boolean validated = false;

               private int index;
               private double xValue;
               private double yValue;

               @Override
               public void actionPerformed(ActionEvent e)
               {
                  // A new child dialog is built for every click of the add button.
                  dialog = new LoggedDialog(PointEditor.this, Resource.getLabel("ajouter_exception_titre"), true);

                  /* construction du panneau principal */
                  final JPanel mainPanel = new JPanel(new BorderLayout());
                  dialog.setContentPane(mainPanel);

                  /* barre de boutons */
                  JPanel buttonPanel = new JPanel();
                  mainPanel.add(buttonPanel, BorderLayout.SOUTH);

                  final JButton okButton = new JButton(Resource.getLabel("ok"));
                  buttonPanel.add(okButton);
                  okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
                  okButton.addActionListener(new ActionListener()
                  {
                     @Override
                     public void actionPerformed(ActionEvent e)
                     {
                        try
                        {
                           // One-based index input: typing 2 gives index 1.
                           index = Integer.parseInt(indexTextField.getText()) - 1;
                        }
                        catch (NumberFormatException ex)
                        {
                           JOptionPane.showMessageDialog(dialog, Resource.getLabel("indice_bizarre"));
                           return;
                        }

                        // Indexes below 0 are refused with a message.
                        if (index < 0)
                        {
                           JOptionPane.showMessageDialog(dialog, Resource.getLabel("indice_incorrect"));
                           return;
                        }

                        try
                        {
                           // X is parsed with the field's formatter after turning e into E; a
                           // failure stops here before Y is read.
                           String s = xValueTextField.getText();
                           s = s.replace("e", "E");
                           xValue = (Double)field.getFormatter().stringToValue(s);
                        }
                        catch (ParseException ex)
                        {
                           JOptionPane.showMessageDialog(dialog, Resource.getLabel("valeur_bizarre"));
                           return;
                        }

                        try
                        {
                           // Y is parsed the same way, and a failure keeps the dialog open with X
                           // already parsed but unused.
                           String s = yValueTextField.getText();
                           s = s.replace("e", "E");
                           yValue = (Double)field.getFormatter().stringToValue(s);
                        }
                        catch (ParseException ex)
                        {
                           JOptionPane.showMessageDialog(dialog, Resource.getLabel("valeur_bizarre"));
                           return;
                        }

                        // Reached only when the index and both coordinates parsed.
                        validated = true;
                        dialog.dispose();
                     }
                  });
                  final JButton cancelButton = new JButton(Resource.getLabel("annuler"));
                  buttonPanel.add(cancelButton);
                  cancelButton.addActionListener(new ActionListener()
                  {
                     @Override
                     public void actionPerformed(ActionEvent e)
                     {
                        validated = false;
                        dialog.dispose();
                     }
                  });

                  /* panneau de saisie */
                  final JPanel inputPanel = new JPanel(new GridLayout(3, 1));
                  mainPanel.add(inputPanel, BorderLayout.CENTER);

                  JPanel panel = new JPanel(new GridLayout(1, 2));
                  inputPanel.add(panel);
                  panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                  panel.add(new JLabel(Resource.getLabel("indice") + " :"));
                  indexTextField = new JTextField();
                  panel.add(indexTextField);

                  panel = new JPanel(new GridLayout(1, 2));
                  inputPanel.add(panel);
                  panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                  panel.add(new JLabel(Resource.getLabel("valeur") + " X :"));
                  xValueTextField = new JTextField();
                  panel.add(xValueTextField);

                  panel = new JPanel(new GridLayout(1, 2));
                  inputPanel.add(panel);
                  panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                  panel.add(new JLabel(Resource.getLabel("valeur") + " Y :"));
                  yValueTextField = new JTextField();
                  panel.add(yValueTextField);

                  dialog.setResizable(false);
                  dialog.setSize(200, 160);
                  dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                  dialog.setLocationRelativeTo(PointEditor.this);
                  // The lines after this rely on the modal dialog blocking until it is disposed.
                  dialog.setVisible(true);

                  if (validated)
                  {
                     // The exception value is a Point2D.Double built from the two parsed
                     // coordinates; the edit is performed with doo and registered for undo.
                     MainFrame.getMainFrame().getUndoManager().addEdit(new ExceptionAdditionEdit<>(PointOperatorPlugin.this.operator, index, new Point2D.Double(xValue, yValue)).doo());
                     MainFrame.getMainFrame().updateAll();
                     // The list is rebuilt from the operator after updateAll; replacing the data
                     // clears the selection.
                     exceptionList.setListData(getExceptionArray());
                     exceptionList.repaint();
                     exceptionListScrollPane.revalidate();
                  }
               }
            });
            buttonPanel.add(addButton);

            final JButton removeButton = new JButton(Image.getIcon("delete_trash_icon.png"));
            removeButton.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                  // No selection, or a row at or past the exception count, does nothing.
                  if (exceptionList.getSelectedIndex() == -1 || exceptionList.getSelectedIndex() >=
                     operator.getExceptions().size()) return;
                  // The row maps to its key through a fresh SmartList in display order, and the
                  // deletion goes through an undoable edit.
                  MainFrame.getMainFrame().getUndoManager().addEdit(new ExceptionDeletionEdit<>(PointOperatorPlugin.this.operator, new SmartList<>(operator.getExceptions()).get(exceptionList.getSelectedIndex()).getKey()).doo());
                  MainFrame.getMainFrame().updateAll();
                  exceptionList.setListData(getExceptionArray());
                  exceptionList.repaint();
                  exceptionListScrollPane.revalidate();
               }
            });
            buttonPanel.add(removeButton);

            exceptionPanel.setBorder(BorderFactory.createTitledBorder(MainFrame.STANDARD_LINE_BORDER, Resource.getLabel("exceptions")));

            /* panneau de saisie */
            final JPanel northPanel = new JPanel(new GridLayout(3, 1));
            // Three rows: initial coordinates, increments, span.
            mainPanel.add(northPanel, BorderLayout.NORTH);

            // Four columns: the X label and value, then the Y label and value, with 10 pixels
            // between columns.
            JPanel initialValuePanel = new JPanel(new GridLayout(1, 4, 10, 0));
            northPanel.add(initialValuePanel);
            initialValuePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            final JLabel valueLabel = new JLabel(Resource.getLabel("valeur_x_initiale") + " :");
            initialValuePanel.add(valueLabel);
            String string;
            try
            {
               // Initial X formatted with the field's formatter, shown as # on failure.
               string = field.getFormatter().valueToString(operator.getInitialPointX());
            }
            catch (ParseException e)
            {
               string = "#";
            }
            final JTextField textField = new JTextField(string);
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            textField.setEnabled(false);
            initialValuePanel.add(textField);
            final JLabel valueLabel2 = new JLabel(Resource.getLabel("valeur_y_initiale") + " :");
            initialValuePanel.add(valueLabel2);
            try
            {
               // Initial Y formatted the same way, reusing the same string variable.
               string = field.getFormatter().valueToString(operator.getInitialPointY());
            }
            catch (ParseException e)
            {
               string = "#";
            }
            final JTextField textField2 = new JTextField(string);
            textField2.setHorizontalAlignment(SwingConstants.RIGHT);
            textField2.setEnabled(false);
            initialValuePanel.add(textField2);

            JPanel incrementPanel = new JPanel(new GridLayout(1, 4, 10, 0));
            northPanel.add(incrementPanel);
            incrementPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            final JLabel xIncrementLabel = new JLabel(Resource.getLabel("increment_x") + " :");
            incrementPanel.add(xIncrementLabel);
            // The X increment field formats with the six-decimal formatter rather than the field's
            // formatter, matching the text the wizard writes into it.
            xIncrementField = new DoubleField(new DoubleField.DoubleSource()
            {
               @Override
               public double getValue()
               {
                  return operator.getXIncrement();
               }

               @Override
               public void setValue(double value)
               {
                  // Writes the new X increment to the operator and refreshes the span, which
                  // depends on both increments.
                  operator.setXIncrement(value);
                  updateAmplitudeValueLabel();
               }
            }, -1E100, 1E100, field.getStep(), GUIFactory.DECIMAL_FORMATTER_000000, Resource.getLabel("modification_increment_x_parametre", "%p", operator.getRoleName()));
            incrementPanel.add(xIncrementField);
            final JLabel yIncrementLabel = new JLabel(Resource.getLabel("increment_y") + " :");
            incrementPanel.add(yIncrementLabel);
            // The Y increment field mirrors the X one, with its own undo label.
            yIncrementField = new DoubleField(new DoubleField.DoubleSource()
            {
               @Override
               public double getValue()
               {
                  return operator.getYIncrement();
               }

               @Override
               public void setValue(double value)
               {
                  // Writes the new Y increment to the operator and refreshes the span label.
                  operator.setYIncrement(value);
                  updateAmplitudeValueLabel();
               }
            }, -1E100, 1E100, field.getStep(), GUIFactory.DECIMAL_FORMATTER_000000, Resource.getLabel("modification_increment_y_parametre", "%p", operator.getRoleName()));
            incrementPanel.add(yIncrementField);

            JPanel amplitudePanel = new JPanel(new GridLayout(1, 2));
            northPanel.add(amplitudePanel);
            amplitudePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            final JLabel amplitudeLabel = new JLabel(Resource.getLabel("amplitude_valeurs") + " :");
            amplitudePanel.add(amplitudeLabel);
            amplitudeValueLabel = new JLabel("");
            amplitudePanel.add(amplitudeValueLabel);
            amplitudeValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            // Fills the span label once at build time; afterwards the increment sources refresh
            // it.
            updateAmplitudeValueLabel();

            // édition de la coordonnée Y : le premier focus passe directement à l'incrément Y
            xIncrementField.addFocusListener(new FocusAdapter()
            {
               // Keeps the redirect to a single time, so later clicks into the X increment field
               // stay there.
               private boolean focusTransferred = false;

               @Override
               public void focusGained(FocusEvent e)
               {
                  if (coordinate == Coordinate.Y)
                     if (!focusTransferred)
                     {
                        yIncrementField.requestFocusInWindow();
                        focusTransferred = true;
                     }
               }
            });

            setResizable(false);
            setSize(500, 270);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setLocationRelativeTo(MainFrame.getMainFrame());
            setVisible(true);
         }

         /**
          * Shows the initial point and the last member's raw point as two bracketed coordinate
          * pairs joined by a tilde; the last member is at family size minus one. If formatting
          * fails, both pairs show #.
          */
         private void updateAmplitudeValueLabel()
         {
            String string;
            try
            {
               string = Resource.getLabel("point2") + "[" + field.getFormatter().valueToString(operator.getInitialPointX()) + ";" + field.getFormatter().valueToString(operator.getInitialPointY()) + "] ~ " + Resource.getLabel("point2") + "[" + field.getFormatter().valueToString(operator.getRawValue(operator.getFamily().getSize() - 1).getX()) + ";" + field.getFormatter().valueToString(operator.getRawValue(operator.getFamily().getSize() - 1).getY()) + "]";
            }
            catch (ParseException e)
            {
               string = Resource.getLabel("point2") + "[#;#] ~ " + Resource.getLabel("point2") + "[#;#]";
            }
            amplitudeValueLabel.setText(string);
         }

         /**
          * One line per exception: the one-based index, then the point label and its bracketed X
          * and Y. A formatting failure affects only that entry, which shows [#;#].
          */
         private String[] getExceptionArray()
         {
            final List2<Map.Entry<Integer, Point2D>> exceptions = new SmartList<>(operator.getExceptions());
            final String[] strings = new String[exceptions.size()];
            for (int i = 0; i < strings.length; i++)
               try
                  {
                     strings[i] = Resource.getLabel("index") + " " + (exceptions.get(i).getKey() + 1) + " \u2192 " + Resource.getLabel("point2") + "[" + field.getFormatter().valueToString(exceptions.get(i).getValue().getX()) + ";" + field.getFormatter().valueToString(exceptions.get(i).getValue().getY()) + "]";
                  }
                  catch (ParseException ex)
                  {
                     strings[i] = Resource.getLabel("index") + " " + (exceptions.get(i).getKey() + 1) + " \u2192 " + Resource.getLabel("point2") + "[#;#]";
                  }
            return strings;
         }
      }

      /**
       * Selects which coordinate a point field edits; it is read by isConstantValue and by the
       * focus redirect in the editor.
       */
      public enum Coordinate
      {
         X, Y
      }
   }
}
