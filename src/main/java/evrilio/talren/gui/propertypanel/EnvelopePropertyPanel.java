/*
 * Lists, in order, the segments of a stage's hand-defined envelope and lets the user empty it. The
 * constructor builds the list and fills it through update(). The clear button records an envelope
 * edit with an empty segment list in the undo manager, then asks the main frame to refresh, which
 * refreshes this list in turn. isCorrect() ties the panel to its stage by identity within the
 * current project.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Segment;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.EnvelopeEdit;

/**
 * Volet de l'enveloppe du talus définie à la main pour une phase : la liste ordonnée des segments
 * de l'enveloppe. Les segments s'ajoutent et se retirent en cliquant dessus dans la vue graphique
 * (outil de définition de l'enveloppe) ; le bouton vide l'enveloppe.
 */
@SuppressWarnings("serial")
public class EnvelopePropertyPanel extends AbstractPropertyPanel
{
    private final Stage stage;
    private final DefaultListModel<String> segmentListModel = new DefaultListModel<String>();

    public EnvelopePropertyPanel(final Stage stage)
    {
        this.stage = stage;
        // The back button returns to a new property panel for the same stage.
        final JPanel envelopePanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("modifier_enveloppe", "outil_definition_enveloppe_tip"), new StagePropertyPanel(stage));
        final JButton clearButton = GUIFactory.createButton(Resource.getLabel("supprimer"), Image.getIcon("delete_cross_icon.png"), Resource.getLabel("modifier_enveloppe"));
        clearButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // doo() applies the edit before the undo manager records it, so the clearing can
                // be undone.
                MainFrame.getMainFrame().getUndoManager().addEdit(new EnvelopeEdit(new SmartList<Segment>(), stage).doo());
                MainFrame.getMainFrame().updateAll();
            }
        });
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(clearButton);
        final JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(buttonPanel, BorderLayout.NORTH);
        centerPanel.add(new JScrollPane(new JList<String>(segmentListModel)), BorderLayout.CENTER);
        envelopePanel.add(centerPanel, BorderLayout.CENTER);
        add(envelopePanel);
        // Fills the list once at construction; later fills come from the main frame's refresh.
        update();
    }

    public void update()
    {
        // The model is rebuilt from scratch, so it always follows the stage's current order. Two
        // segments named A and B show as "1 : … A" and "2 : … B", the middle word being the
        // "segment" label.
        segmentListModel.clear();
        int i = 1;
        for (Segment segment : stage.getEnvelopeSegments())
            segmentListModel.addElement(i++ + " : " + Resource.getLabel("segment") + " " + segment.getName());
    }

    public boolean isCorrect()
    {
        for (Stage projectStage : ProjectUtils.getProject().getStages())
        {
            // Stages are compared by identity. Once the stage is removed, or another project is
            // loaded, nothing matches and the panel reports itself out of date.
            if (projectStage == stage)
                return true;
        }
        return false;
    }
}
