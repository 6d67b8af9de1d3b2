/*
 * Collects what is needed to add a situation to a stage. The source combo offers a blank new
 * situation or a copy of an existing one. The position combo offers "before each situation of the
 * stage" or "at the end". The Mode sets both combos' initial selections. Modes whose names start
 * with SILENTLY skip the form and count as validated at once. After construction, callers read
 * isValidated, then getSituation to build the new or cloned situation, and getFutureIndex for
 * where to insert it. isDuplication and getDuplicatedSituation report whether the source is a copy
 * and, if so, of which situation.
 */
package evrilio.talren.gui.wizard;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.gui.MainFrame;

public class SituationAdditionWizard extends LoggedDialog {
  // standard mode: uses Source and FutureIndex JComboBox
  // silent mode: skip form, validation is done, and potentially source is predefined
  public enum Mode {
    /**
     * The constructor tests the SILENTLY prefix by name, so renaming a constant changes whether
     * the dialog is shown.
     */
    SILENTLY_ADD_NEW, SILENTLY_DUPLICATE, SILENTLY_INSERT_BEFORE, SILENTLY_INSERT_AFTER, ADD_NEW, DUPLICATE_OR_INSERT
  }

  private final Mode mode;
  private final Situation baseSituation;
  private final Stage parentStage;
  /**
   * Set by OK, or at once in silent modes; getSituation returns null while it is false.
   */
  private boolean validated;
  private final GUIFactory.PJComboBox<Source> sourceComboBox;
  private final GUIFactory.PJComboBox<FutureIndex> futureIndexComboBox;

  /*======================================*\
  |*             Constructors             *|
  \*======================================*/

  public SituationAdditionWizard(Mode mode, Stage parentStage) {
    // No base situation is given; ADD_NEW and SILENTLY_ADD_NEW are the modes that never read it.
    this(mode, parentStage, null);
  }

  public SituationAdditionWizard(Mode mode, Stage parentStage, Situation baseSituation) {
    super(MainFrame.getMainFrame(), Resource.getLabel("ajouter_nouvelle_situation"), true);

    this.mode = mode;
    this.baseSituation = baseSituation;
    this.parentStage = parentStage;

    // initialize window
    setResizable(false);
    setSize(600, 180);
    setLocationRelativeTo(MainFrame.getMainFrame());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    // create main panel
    JPanel mainPanel = new JPanel(new MeshLayout(1, 3));
    setContentPane(mainPanel);
    JPanel tempPanel;

    // create source panel
    tempPanel = new JPanel();
    tempPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3), BorderFactory.createTitledBorder("")));
    mainPanel.add(tempPanel, new MeshLayout.MeshZone(0, 0, 1, 1));
    JLabel sourceLabel = new JLabel(Resource.getLabel("contenu_situation") + " :");
    sourceLabel.setPreferredSize(new Dimension(140, 20));
    tempPanel.add(sourceLabel);
    List2<Source> sourceObjects = new SmartList<Source>();
    // Index 0 is the blank source. The parent stage's situations follow at 1..n in list order, so
    // combo index k+1 matches position k in parentStage.getSituations(). Situations of the other
    // stages come after them.
    sourceObjects.add(new Source(null));
    for (Situation situation : parentStage.getSituations()) {
      sourceObjects.add(new Source(situation));
    }
    for (Stage stage : ProjectUtils.getProject().getStages()) {
      // Compared by identity, to skip the parent stage, whose situations are already listed.
      if (stage != parentStage) {
        for (Situation situation : stage.getSituations()) {
          sourceObjects.add(new Source(situation));
        }
      }
    }
    sourceComboBox = GUIFactory.createComboBox(sourceObjects.toArray(new Source[sourceObjects.size()]));
    sourceComboBox.setPreferredSize(new Dimension(420, 20));
    // initialization value for source
    if (mode == Mode.ADD_NEW || mode == Mode.SILENTLY_ADD_NEW || mode == Mode.SILENTLY_INSERT_BEFORE || mode == Mode.SILENTLY_INSERT_AFTER) {
      // The insert modes also start blank, because they create a new situation rather than a copy.
      sourceComboBox.setSelectedIndex(0); // empty and no memory of any existing situation
    }
    else {
      // Applies to SILENTLY_DUPLICATE and DUPLICATE_OR_INSERT; a base at position 2 of the stage
      // selects combo index 3.
      sourceComboBox.setSelectedIndex(parentStage.getSituations().indexOf2(baseSituation) + 1); // baseSituation, shifted by the blank entry
    }
    tempPanel.add(sourceComboBox);

    // create FutureIndex panel
    tempPanel = new JPanel();
    tempPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3), BorderFactory.createTitledBorder("")));
    mainPanel.add(tempPanel, new MeshLayout.MeshZone(0, 1, 1, 1));
    JLabel futureIndexLabel = new JLabel(Resource.getLabel("creer_ou") + " :");
    futureIndexLabel.setPreferredSize(new Dimension(140, 20));
    tempPanel.add(futureIndexLabel);
    List2<FutureIndex> futureIndexObjects = new SmartList<FutureIndex>();
    // Entry i means "before situation i". The last entry, index n, means the end, so the combo
    // index equals the insertion position in the stage's list. Example: 3 situations give 4
    // entries, and index 3 appends.
    for (Situation situation : parentStage.getSituations()) {
      futureIndexObjects.add(new FutureIndex(situation));
    }
    futureIndexObjects.add(new FutureIndex(null)); // at last position
    futureIndexComboBox = GUIFactory.createComboBox(futureIndexObjects.toArray(new FutureIndex[futureIndexObjects.size()]));
    futureIndexComboBox.setPreferredSize(new Dimension(420, 20));
    // initialization value for futureIndex
    if (mode == Mode.SILENTLY_ADD_NEW || mode == Mode.ADD_NEW) {
      futureIndexComboBox.setSelectedIndex(futureIndexComboBox.getItemCount() - 1);
    }
    else if (mode == Mode.SILENTLY_DUPLICATE || mode == Mode.SILENTLY_INSERT_AFTER || mode == Mode.DUPLICATE_OR_INSERT) {
      // Example: a base at position 1 selects index 2, which is before the next situation, that
      // is, right after the base.
      futureIndexComboBox.setSelectedIndex(parentStage.getSituations().indexOf2(baseSituation) + 1); // just after baseSituation
    }
    else {
      // Only SILENTLY_INSERT_BEFORE reaches this branch: it takes the base's own index, so the
      // base moves down one place.
      futureIndexComboBox.setSelectedIndex(parentStage.getSituations().indexOf2(baseSituation)); // in blank mode, same position as baseSituation, thus before
    }
    tempPanel.add(futureIndexComboBox);

    // add buttons
    tempPanel = new JPanel();
    tempPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
    mainPanel.add(tempPanel, new MeshLayout.MeshZone(0, 2, 1, 1));
    JButton okButton = new JButton(Resource.getLabel("ok"));
    okButton.setVerticalAlignment(JButton.CENTER);
    okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        validated = true;
        dispose();
      }
    });
    tempPanel.add(okButton);
    JButton cancelButton = new JButton(Resource.getLabel("annuler"));
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    tempPanel.add(cancelButton);

    // set visible, unless mode starts with "SILENTLY"
    if (mode.name().startsWith("SILENTLY")) {
      validated = true;
    }
    else {
      setVisible(true);
    }
  }

  /*======================================*\
  |*             Get & Set                *|
  \*======================================*/

  public Situation getSituation() {
    if (!validated) {
      return null;
    }
    // These silent modes ignore the source combo and build a fresh situation, with the next valid
    // name for the stage, a serial from the project, and the default calculation method. Each call
    // builds a new object.
    if (mode == Mode.SILENTLY_ADD_NEW || mode == Mode.SILENTLY_INSERT_BEFORE || mode == Mode.SILENTLY_INSERT_AFTER) {
      return new StandardSituation(parentStage, SituationUtils.getNextValidName(parentStage), ProjectUtils.getProject().generateNextSerial(), ProjectUtils.getProject().getDefaultCalculationMethod());
    }
    else if (mode == Mode.SILENTLY_DUPLICATE) {
      // The clone is made for the parent stage, which is where the new situation will be inserted.
      return baseSituation.cloneSituation(parentStage);
    }
    // Only ADD_NEW and DUPLICATE_OR_INSERT reach here; they follow the user's source choice.
    if (sourceComboBox.getSelectedIndex() == 0) {
      // new situation
      return (new StandardSituation(parentStage, SituationUtils.getNextValidName(parentStage), ProjectUtils.getProject().generateNextSerial(), ProjectUtils.getProject().getDefaultCalculationMethod()));
    }
    else {
      // copy of the selected situation
      return (sourceComboBox.getSelectedItem2().getSituation().cloneSituation(parentStage));
    }
  }

  public int getFutureIndex() {
    // Gives the insertion position directly; a value equal to the stage's situation count means
    // appending.
    return futureIndexComboBox.getSelectedIndex();
  }

  public boolean isDuplication() {
    // Index 0 is the blank entry, so any higher index means a copy.
    return (sourceComboBox.getSelectedIndex() > 0);
  }

  public Situation getDuplicatedSituation() {
    // return null if situation is empty
    return sourceComboBox.getSelectedItem2().getSituation();
  }

  public boolean isValidated() {
    return validated;
  }

  /*======================================*\
  |*            Privates classes          *|
  \*======================================*/

  private class Source {
    /**
     * Null stands for the blank new-situation entry. The class is an inner class so that toString
     * can read the outer parentStage.
     */
    private final Situation situation;

    private Source(Situation situation) {
      this.situation = situation;
    }

    private Situation getSituation() {
      return situation;
    }

    @Override
    public String toString() {
      if (situation == null) {
        return Resource.getLabel("nouvelle_situation_vierge");
      }
      else if (parentStage.getSituations().contains2(situation)) {
        return (Resource.getLabel("copie_situation") + " \"" + situation.getName() + "\"");
      }
      else {
        return (Resource.getLabel("copie_situation") + " \"" + situation.getName() + "\" (" + Resource.getLabel("phase") + " \"" + situation.getExaminable().getName() + "\")");
      }
    }
  }

  private class FutureIndex {
    /**
     * Null marks the "at the end" entry.
     */
    private final Situation beforeSituation;

    private FutureIndex(Situation beforeSituation) {
      this.beforeSituation = beforeSituation;
    }

    @Override
    public String toString() {
      if (beforeSituation == null) {
        return Resource.getLabel("a_la_fin");
      }
      else {
        return Resource.getLabel("avant_situation") + " \"" + beforeSituation.getName() + "\"";
      }
    }
  }
}
