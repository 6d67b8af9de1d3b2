/*
 * Shows a modeless dialog listing the failed controls of one Controllable, and holds at most one
 * such dialog in a static field. showWhatIsWrongDialog disposes any existing dialog before opening
 * a new one, and updateWhatIsWrongDialog re-queries the controls and refills the list. The close
 * button, the window close box and disposeWhatIsWrongDialog all dispose the dialog and clear the
 * field, so later calls never see a stale dialog. Picking a row runs that control's action, and
 * ControlRenderer colours each row by gravity.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;

public class WhatIsWrongDialog extends LoggedDialog {

    private final Controllable controllable;
    private final JList<Control<?>> list;
    /**
     * Shared by all the static methods; it is null whenever no dialog is open.
     */
    private static WhatIsWrongDialog whatIsWrongDialog = null;

    @SuppressWarnings("unchecked")
    private WhatIsWrongDialog(Controllable controllable) {

        super(MainFrame.getMainFrame(), Resource.getLabel("qu_est_ce_qui_ne_va_pas"), false);

        this.controllable = controllable;

        JPanel mainPanel = new JPanel(new BorderLayout());
        this.setContentPane(mainPanel);

        JPanel buttonsPanel = new JPanel();
        mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

        JButton closeButton = new JButton(Resource.getLabel("fermer"));
        buttonsPanel.add(closeButton);
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                WhatIsWrongDialog.this.dispose();
                whatIsWrongDialog = null;
            }
        });

        ControlSet controlSet = controllable.getControls(new DefaultControlSet());
        Sequence<Control<?>> failedControls = controlSet.getFailedControls();

        // Building a raw Control array sized to the sequence is why the constructor suppresses
        // unchecked warnings; an empty sequence gives an empty list.
        list = new JList<>(failedControls.toArray(new Control[failedControls.size()]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {

                // Events fired while the selection is still adjusting are skipped, as is the event
                // fired when the selection is cleared (which updateWhatIsWrongDialog does), so an
                // action runs once per settled pick.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                if (list.getSelectedIndex() == -1) {
                    return;
                }

                Control<?> control = list.getSelectedValue();

                // Any throwable from the action is swallowed, so a failing action leaves the
                // dialog open and usable.
                try {
                    control.getAction().doAction();
                } catch (Throwable t) {
                    // Not important
                }
            }
        });
        // The list's own renderer is wrapped, so its selection and focus styling is kept and only
        // the text and colour change.
        list.setCellRenderer(new ControlRenderer(list.getCellRenderer()));

        JScrollPane scrollPane = new JScrollPane(list);
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        this.setResizable(true);
        this.setSize(600, 400);
        this.setLocationRelativeTo(MainFrame.getMainFrame());

        // Closing from the window frame goes through windowClosing below, so the static field is
        // cleared there just as the close button clears it.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                WhatIsWrongDialog.this.dispose();
                whatIsWrongDialog = null;
            }
        });
    }

    public synchronized static void showWhatIsWrongDialog(Controllable controllable) {
        if (whatIsWrongDialog != null) {
            whatIsWrongDialog.dispose();
            whatIsWrongDialog = null;
        }

        whatIsWrongDialog = new WhatIsWrongDialog(controllable);
        whatIsWrongDialog.setVisible(true);
    }

    @SuppressWarnings("unchecked")
    public synchronized static void updateWhatIsWrongDialog() {
        if (whatIsWrongDialog == null) {
            return;
        }

        ControlSet controlSet = whatIsWrongDialog.controllable.getControls(new DefaultControlSet());
        Sequence<Control<?>> failedControls = controlSet.getFailedControls();

        whatIsWrongDialog.list.setListData(failedControls.toArray(new Control[failedControls.size()]));
        // Clearing the selection lets the user pick the same row again to rerun its action, since
        // the listener only reacts to changes.
        whatIsWrongDialog.list.setSelectedIndex(-1);
    }

    public synchronized static void disposeWhatIsWrongDialog() {
        if (whatIsWrongDialog == null) {
            return;
        }

        whatIsWrongDialog.dispose();
        whatIsWrongDialog = null;
    }

    /**
     * Not synchronized; returns false when no dialog exists or when it has been hidden.
     */
    public static boolean isWhatIsWrongDialogVisible() {
        return (whatIsWrongDialog != null) && (whatIsWrongDialog.isVisible());
    }

    private static class ControlRenderer implements ListCellRenderer<Control<?>> {

        /**
         * This renderer must return a JLabel, because each component it renders is cast to one.
         */
        private final ListCellRenderer initialListCellRenderer;

        private ControlRenderer(ListCellRenderer initialListCellRenderer) {
            this.initialListCellRenderer = initialListCellRenderer;
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Control<?>> list, Control<?> value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {

            JLabel label =
                    (JLabel) initialListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // The message is trimmed, and any html tags already wrapping it are stripped, matched
            // without regard to case, so it can be nested once. For example, "<HTML>Bad
            // value</html>" loses 6 leading and 7 trailing characters to become "Bad value". It is
            // then shown as "<html>" + gravity + " : [class/name] Bad value</html>".
            String message = value.getMessage().trim();
            if (message.toLowerCase(Locale.ROOT).startsWith("<html>")) {
                message = message.substring(6);
            }
            if (message.toLowerCase(Locale.ROOT).endsWith("</html>")) {
                message = message.substring(0, message.length() - 7);
            }
            label.setText("<html>" + value.getGravity().toString() + " : "
                    + '[' + value.getControllable().getClassName() + '/' + value.getControllable().getName() + "] "
                    + message + "</html>");

            // The foreground is set on every call, overriding the wrapped renderer's colour even
            // for selected rows; any gravity other than the three listed shows in white.
            if (value.getGravity() == ControlGravity.INFORMATION) {
                label.setForeground(Color.GREEN.darker());
            } else if (value.getGravity() == ControlGravity.WARNING) {
                label.setForeground(new Color(210, 121, 0));
            } else if (value.getGravity() == ControlGravity.ERROR) {
                label.setForeground(Color.RED);
            } else {
                label.setForeground(Color.WHITE);
            }

            return label;
        }
    }
}
