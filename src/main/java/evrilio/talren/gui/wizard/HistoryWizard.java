/*
 * Shows the undo history as a list and moves the document to whichever entry the user selects.
 * Entry 0 stands for the initial state and holds a null edit. Each later entry wraps one edit from
 * the main frame's undo manager, in the manager's order. The constructor preselects the entry for
 * the last done edit, and only then adds the listener. From that point each finished selection is
 * passed to undoOrRedoTo. The constructor ends by calling setVisible(true).
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.event.ListSelectionListenerWithArguments;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.TalrenEdit;

public class HistoryWizard extends LoggedDialog {
  public HistoryWizard() {
    super(MainFrame.getMainFrame(), Resource.getLabel("historique"), true);
    // set window properties
    setResizable(true);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setSize(600, 600);
    setLocationRelativeTo(MainFrame.getMainFrame());
    // prepare main panel
    JPanel mainPanel = new JPanel(new BorderLayout());
    setContentPane(mainPanel);
    // init data
    EditItem[] editItems = new EditItem[MainFrame.getMainFrame().getUndoManager().getEditCount() + 1];
    // A null edit marks the state before any edit; EditItem.toString shows it with the last
    // opening time instead of an edit description.
    editItems[0] = new EditItem(null);
    for (int i = 0; i < MainFrame.getMainFrame().getUndoManager().getEditCount(); i++) {
      editItems[i+1] = new EditItem(MainFrame.getMainFrame().getUndoManager().getEdit(i));
    }
    JList list = new JList(editItems);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // If the last done edit is not found among the entries, nothing is preselected.
    if (editItems.length > 1) {
      TalrenEdit lastDoneEdit = MainFrame.getMainFrame().getUndoManager().getLastDoneEdit();
      if (lastDoneEdit != null) {
        // lastDoneEdit is null if the user is displaying the initial state, otherwise, we search for the last edit item to select it
        for (int i = 1; i < editItems.length; i++) {
          // Entries are matched by identity against the objects the undo manager returned, not by
          // equals.
          if (editItems[i].getTalrenEdit() == lastDoneEdit) {
            list.setSelectedValue(editItems[i], true);
            break;
          }
        }
      }
      else {
        list.setSelectedIndex(0);
      }
    }
    else {
      list.setSelectedIndex(0);
    }
    // The listener is attached only after preselection, so the setSelectedValue and
    // setSelectedIndex calls above do not trigger undoOrRedoTo. The list and the entries are
    // passed as arguments and read back by position, so getArgument(0) and getArgument(1) must
    // follow this array's order.
    list.addListSelectionListener(new ListSelectionListenerWithArguments(new Object[]{list, editItems}) {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        // Intermediate events while the selection is still changing are ignored, so undoOrRedoTo
        // runs once per completed selection.
        if (e.getValueIsAdjusting()) {
          return;
        }
        // retrieve arguments and call undoOrRedoTo with appropriate TalrenEdit
        JList list = (JList) getArgument(0);
        EditItem[] editItems = (EditItem[]) getArgument(1);
        // Reselecting the current state's entry changes the selection again, which fires this
        // listener once more with a non-empty selection.
        if (list.isSelectionEmpty()) {
          // nothing selected: restore the selection of the current state
          TalrenEdit lastDoneEdit = MainFrame.getMainFrame().getUndoManager().getLastDoneEdit();
          if (lastDoneEdit != null) {
            // search for the last edit item to select it
            for (int i = 1; i < editItems.length; i++) {
              if (editItems[i].getTalrenEdit() == lastDoneEdit) {
                list.setSelectedValue(editItems[i], true);
                break;
              }
            }
          }
          else {
            list.setSelectedIndex(0);
          }
        }
        else {
          // Choosing entry 0 passes null, which is the initial state's edit.
          MainFrame.getMainFrame().getUndoManager().undoOrRedoTo(((EditItem) list.getSelectedValue()).getTalrenEdit());
        }
      }
    });
    // add scroll pane
    JScrollPane listScrollPane = new JScrollPane(list);
    // Scrolls the list so the preselected entry is in view when the dialog opens.
    list.ensureIndexIsVisible(list.getSelectedIndex());
    listScrollPane.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createEmptyBorder(10, 10, 0, 10),
      BorderFactory.createLineBorder(Color.BLACK)
    ));
    mainPanel.add(listScrollPane, BorderLayout.CENTER);
    // add buttons
    JPanel buttonPanel = new JPanel();
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    JButton closeButton = new JButton(Resource.getLabel("fermer"));
    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    buttonPanel.add(closeButton);
    // add title label
    JLabel label = new JLabel(Resource.getLabel("selection_provoque_retour_etat"));
    label.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    mainPanel.add(label, BorderLayout.NORTH);
    // Called last, so every component is in place before the dialog appears.
    setVisible(true);
  }

  /**
   * Wraps one edit, or null for the initial state; JList shows each entry through toString.
   */
  private static class EditItem {
    private final TalrenEdit talrenEdit;

    private EditItem(TalrenEdit talrenEdit) {
      this.talrenEdit = talrenEdit;
    }

    private TalrenEdit getTalrenEdit() {
      return talrenEdit;
    }

    @Override
    public String toString() {
      String html = "<html>";
      // Every entry whose edit is not the saved edit gets a "* " prefix. The initial entry is
      // compared as null, so it is unmarked only when getSavedEdit returns null.
      if (talrenEdit != MainFrame.getMainFrame().getSavedEdit()) {
        html += "* ";
      }
      if (talrenEdit == null) {
        // getTimeInstance formats only the time of day, in the default locale.
        html += SimpleDateFormat.getTimeInstance().format(MainFrame.getMainFrame().getLastOpeningDate()) + " - " + Resource.getLabel("etat_initial");
      }
      else {
        html += Tools.convertToPretty(talrenEdit.toString());
      }
      html += "</html>";
      return html;
    }
  }
}
