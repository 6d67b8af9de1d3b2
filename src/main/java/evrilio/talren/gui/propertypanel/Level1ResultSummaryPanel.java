/*
 * Builds the read-only HTML summary of a situation's standard result and shows it in a scrollable
 * text pane. The summary covers the critical failure surface, the reinforcement stresses and the
 * calculation statistics. The constructor sets up the pane and calls updatePanel once; callers
 * must call updatePanel again whenever the result or task states change. updatePanel decides which
 * object supplies the result size and whether a calculation is running, then hands those values to
 * the static getTextForSituation, which assembles the markup. When a task array is given, its
 * slots 1, 2 and 3 are cast to the kernel, decode and compress tasks, in that order.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultCaret;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.task.Task;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.AnchorStress;
import evrilio.talren.business.result.FError;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.NailStress;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.StripStress;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.task.CompressStandardResultTask;
import evrilio.talren.gui.task.DecodeStandardResultTask;
import evrilio.talren.gui.task.KernelTask;

/**
 * Panel used to display summaries of standard results.
 **/
public class Level1ResultSummaryPanel extends AbstractBoxSelectionActionAssociatedPanel {
  private final Situation situation;
  /**
   * May be null. When non-null, updatePanel reads slot 1 as a KernelTask, slot 2 as a
   * DecodeStandardResultTask and slot 3 as a CompressStandardResultTask.
   */
  private final Task[] tasks;
  private final JTextPane textPane;
  private final JScrollPane textPaneScrollPane;

  /**
   * Creates a new Level1ResultSummaryPanel.
   * @param situation the situation displayed
   **/
  public Level1ResultSummaryPanel(final Situation situation) {
    // With no tasks, updatePanel always takes the size from the result manager and passes
    // currentlyCalculating as false, so this panel never shows in-progress text.
    this(situation, null);
  }

  /**
   * Creates a new Level1ResultSummaryPanel.
   * @param situation the situation displayed
   * @param tasks allows to access states of kernel task as well as other tasks such as
   *   the DecodeStandardResultTask and the CompressStandardResultTask in order to determine
   *   whether the results that constitute the contents of this panel are available or
   *   not, and to determine their sizes
   **/
  public Level1ResultSummaryPanel(final Situation situation, final Task[] tasks) {
    this.situation = situation;
    this.tasks = tasks;

    textPane = new JTextPane();
    // HTML content type is required so the markup produced by getTextForSituation is rendered
    // rather than shown as raw tags.
    textPane.setContentType("text/html");
    textPane.setEditable(false);
    textPane.setBackground(MainFrame.LIGHT_BACKGROUND_COLOR);

    final DefaultCaret defaultCaret = (DefaultCaret)textPane.getCaret();
    // With NEVER_UPDATE the caret is not moved by document changes, so replacing the text in
    // updatePanel does not scroll the view to follow the caret.
    defaultCaret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

    textPaneScrollPane = new JScrollPane(textPane);
    // Scrolls 8 pixels per arrow or wheel step instead of the small default.
    textPaneScrollPane.getVerticalScrollBar().setUnitIncrement(8);
    add(textPaneScrollPane);

    // Fills the pane at construction; later refreshes depend on callers invoking updatePanel.
    updatePanel();
  }

  public void updatePanel() {
    // When tasks are given but slot 2 does not hold a decode task, the method returns and the
    // current text stays unchanged. The casts below depend on this check having passed.
    if(tasks != null && !(tasks[2] instanceof DecodeStandardResultTask)) return;

    // May be null. getTextForSituation treats a null date and a date at epoch zero the same way,
    // as unknown.
    final Date calculationDate = situation.getStandardResultManager().getResultDate();

    if(tasks != null) {
      final KernelTask kernelTask = (KernelTask)tasks[1];
      final DecodeStandardResultTask decodeStandardResultTask =
          (DecodeStandardResultTask)tasks[2];
      final CompressStandardResultTask compressStandardResultTask =
          (CompressStandardResultTask)tasks[3];

      // The size source follows task progress. While the kernel runs, the kernel task supplies the
      // size; after the kernel finishes but before compression does, the decode task supplies it;
      // once compression is done, the result manager supplies it. In the first two cases the
      // calculating flag is true, because compression is still unfinished.
      if(!kernelTask.isFinished()) {
        textPane.setText("<html>" + getTextForSituation(situation, getFont(),
            kernelTask.getResultSize(), calculationDate,
            !compressStandardResultTask.isFinished()) + "</html>");
      } else if(!compressStandardResultTask.isFinished()) {
        textPane.setText("<html>" + getTextForSituation(situation, getFont(),
            decodeStandardResultTask.getResultSize(), calculationDate,
            !compressStandardResultTask.isFinished()) + "</html>");
      } else {
        textPane.setText("<html>" + getTextForSituation(situation, getFont(),
            situation.getStandardResultManager().getResultSize(), calculationDate,
            !compressStandardResultTask.isFinished()) + "</html>");
      }
    } else {
      // Without tasks, the summary reflects only the stored result, so the calculating flag is
      // fixed to false.
      textPane.setText("<html>" + getTextForSituation(situation, getFont(),
          situation.getStandardResultManager().getResultSize(), calculationDate,
          false) + "</html>");
    }

    // Both the scroll pane and this panel are revalidated and repainted so the new text height
    // updates the scroll bars.
    textPaneScrollPane.revalidate();
    revalidate();
    repaint();
  }

  /**
   * Returns the text displaying a summary of the specified situation.
   * 
   * @param situation the situation dealt with
   * @param font the font to use
   * @param resultSize the size of the result expressed in bytes 
   * @param calculationDate the calculation date of the result or null if there are no results
   *   or if the calculation date of the result is unknown
   * @param currentlyCalculating indicates if the computation is currently being carried out
   *   (for the standard result)
   * @return the text displaying a summary of the specified situation
   **/
  public static String getTextForSituation(final Situation situation, final Font font,
      final long resultSize, final Date calculationDate,
      final boolean currentlyCalculating) {
    // Shared fragments: a line break, a leading hyphen for each label, and an indent placed before
    // every value line.
    final String br = "<br/>";
    final String hyphenSpace = "-&nbsp;";
    // Fifteen non-breaking spaces, so each value sits indented under its label.
    final String bigTabulation =
        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
        "&nbsp;&nbsp;&nbsp;";

    final StringBuilder buffer = new StringBuilder();

    // The font is concatenated through its toString form, both in this style block and in the font
    // tags below. Table borders and padding apply only to the reinforcement table, which is the
    // only element using class sample.
    buffer.append("<style type=\"text/css\">table.sample {font-family:" + font +
        ";font-size:11pt;}");
    buffer.append("table.sample th {border-width: 1px;padding: 3px;border-style: " +
        "solid;border-color: gray;}");
    buffer.append("table.sample td {border-width: 1px;padding: 3px;border-style: " +
        "solid;border-color: gray;border-collapse: collapse;}</style>");

    buffer.append("<font size=3 face=\"" + font + "\"><b><u>");
    buffer.append(Resource.getLabel("surface_critique") + " :");
    buffer.append("</u></b>");

    buffer.append("<p style=\"margin-left:10px;\">");
    buffer.append(hyphenSpace);

    buffer.append(Resource.getLabel("type_surface") + " :");
    buffer.append(br);
    buffer.append(bigTabulation);

    // Chooses the display type. YIELD_DESIGN always gives the spiral type, whatever the surface
    // type. PERTURBATIONS gives the circular type for automatic or manual circular surfaces and
    // the polygonal type otherwise. Any other method uses the same circular/polygonal test with
    // the non-perturbation types. For example, PERTURBATIONS with MANUAL_CIRCULAR_SURFACE gives
    // PERTURBATIONS_CIRCULAR_SURFACE.
    final StandardResultPropertyPanel.DisplayTableType displayTableType;
    if(situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN)
      displayTableType =
          StandardResultPropertyPanel.DisplayTableType.YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE;
    else if(situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS)
      if(situation.getFailureSurfaceType() == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE ||
          situation.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE)
        displayTableType =
            StandardResultPropertyPanel.DisplayTableType.PERTURBATIONS_CIRCULAR_SURFACE;
      else
        displayTableType =
            StandardResultPropertyPanel.DisplayTableType.PERTURBATIONS_POLYGONAL_SURFACE;
    else if(situation.getFailureSurfaceType() == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE ||
        situation.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE)
      displayTableType =
          StandardResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE;
    else
      displayTableType =
          StandardResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE;

    // The two circular types share one heading label and the two polygonal types share another.
    // Only the spiral type falls through to the final else.
    if(displayTableType ==
          StandardResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE ||
        displayTableType ==
          StandardResultPropertyPanel.DisplayTableType.PERTURBATIONS_CIRCULAR_SURFACE)
      buffer.append(Resource.getLabel("surface_critique_souligne_circulaire"));
    else if(displayTableType ==
          StandardResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE ||
        displayTableType ==
          StandardResultPropertyPanel.DisplayTableType.PERTURBATIONS_POLYGONAL_SURFACE)
      buffer.append(Resource.getLabel("surface_critique_souligne_quelconque"));
    else /* YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE */
      buffer.append(Resource.getLabel("surface_critique_souligne_logarithmique"));

    buffer.append(br);

    // Position of the critical surface in the manager's surface list. A value of -1 is taken to
    // mean that no critical surface is available.
    final int criticalSurfaceIndex = situation.getStandardResultManager().
        getFailureSurfaces().indexOf2(situation.getStandardResultManager().
        getCriticalFailureSurface());

    // Without a critical surface, only the surface-number line is written. It shows a wait message
    // during a calculation or a "no critical surface" label otherwise, and all geometry, F and
    // reinforcement rows are skipped.
    if(criticalSurfaceIndex == -1) {
      buffer.append(hyphenSpace);
      buffer.append(Resource.getLabel("numero_surface") + " :");
      buffer.append(br);
      buffer.append(bigTabulation);
      if(currentlyCalculating)
        buffer.append(Resource.getLabel("veuillez_patienter") + "...");
      else
        buffer.append(Resource.getLabel("pas_de_surface_critique"));

    } else {
      // A critical surface exists
      buffer.append(hyphenSpace);
      buffer.append(Resource.getLabel("numero_surface") + " :");
      buffer.append(br);
      buffer.append(bigTabulation);
      buffer.append("N\u00B0 = ");
      // The stored index is zero-based, so index 0 is displayed as N° = 1.
      buffer.append(criticalSurfaceIndex + 1);

      final FailureSurface criticalFailureSurface =
          situation.getStandardResultManager().getCriticalFailureSurface();

      // The rows added depend on the runtime type of the surface. A circle always gets its centre
      // and radius; which extra rows follow depends on the display type chosen above.
      if(criticalFailureSurface instanceof FailureCircle) {
        final FailureCircle failureCircle = (FailureCircle)criticalFailureSurface;

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("abscisse_du_centre_du_cercle"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("X<sub>0</sub> = ");
        buffer.append(Tools.formatValue(failureCircle.getCenter().getX(),
          GUIFactory.DECIMAL_FORMATTER_00));
        buffer.append(" ");
        buffer.append(ProjectUtils.getProject().getUnitSystem().getLengthUnitString());

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("cote_du_centre_du_cercle"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("Y<sub>0</sub> = ");
        buffer.append(Tools.formatValue(failureCircle.getCenter().getY(),
          GUIFactory.DECIMAL_FORMATTER_00));
        buffer.append(" ");
        buffer.append(ProjectUtils.getProject().getUnitSystem().getLengthUnitString());

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("rayon_du_cercle"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append(Resource.getLabel("rayon_sans_unite"));
        buffer.append(" = ");
        buffer.append(Tools.formatValue(failureCircle.getRadius(),
            GUIFactory.DECIMAL_FORMATTER_00));
        buffer.append(" ");
        buffer.append(ProjectUtils.getProject().getUnitSystem().getLengthUnitString());

        // A non-perturbation circle adds the driving moment, formatted as an integer with the
        // force unit. A perturbation circle adds lambda, mu and the relevance instead. Any other
        // display type adds nothing here.
        if(displayTableType ==
            StandardResultPropertyPanel.DisplayTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE) {
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("moment_moteur"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append(Resource.getLabel("mmot_2"));
          buffer.append(" = ");
          buffer.append(Tools.formatValue(failureCircle.getDrivingMoment(),
              GUIFactory.INTEGER_FORMATTER));
          buffer.append(" ");
          buffer.append(ProjectUtils.getProject().getUnitSystem().getForceUnitString());
        } else if(displayTableType ==
            StandardResultPropertyPanel.DisplayTableType.PERTURBATIONS_CIRCULAR_SURFACE) {
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("lambda_resume_de_resultat"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("&lambda; = ");
          buffer.append(Tools.formatValue(failureCircle.getLambda(),
              GUIFactory.DECIMAL_FORMATTER_000));
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("mu_resume_de_resultat"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("&mu; = ");
          buffer.append(Tools.formatValue(failureCircle.getMu(),
              GUIFactory.DECIMAL_FORMATTER_000));
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("pertinence_resultat"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("Q<sub>cal</sub> = ");
          // Relevance is multiplied by 100 for display as a percentage; for example, 0.85 becomes
          // 85 before formatting and is followed by "%".
          buffer.append(Tools.formatValue(failureCircle.getRelevance() * 100.0,
              GUIFactory.DECIMAL_FORMATTER_0));
          buffer.append("%");
        }

      } else if(criticalFailureSurface instanceof FailurePolyline) {
        // A polyline shows extra rows only for the perturbation polygonal type. Otherwise only its
        // number and F are listed.
        final FailurePolyline failurePolyline = (FailurePolyline)criticalFailureSurface;

        if(displayTableType ==
            StandardResultPropertyPanel.DisplayTableType.PERTURBATIONS_POLYGONAL_SURFACE) {
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("lambda_resume_de_resultat"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("&lambda; = ");
          buffer.append(Tools.formatValue(failurePolyline.getLambda(),
              GUIFactory.DECIMAL_FORMATTER_000));
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("mu_resume_de_resultat"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("&mu; = ");
          buffer.append(Tools.formatValue(failurePolyline.getMu(),
              GUIFactory.DECIMAL_FORMATTER_000));
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("pertinence_resultat"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("Q<sub>cal</sub> = ");
          buffer.append(Tools.formatValue(failurePolyline.getRelevance() * 100.0,
              GUIFactory.DECIMAL_FORMATTER_0));
          buffer.append("%");
        }

      } else if(criticalFailureSurface instanceof FailureSpiral) {
        // A spiral shows its pole coordinates, centre angle, driving moment and the XF
        // coefficient. XF is read from the calculable object of the spiral's surface container.
        final FailureSpiral failureSpiral = (FailureSpiral)criticalFailureSurface;

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("abscisse_de_pole"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("X = ");
        buffer.append(Tools.formatValue(failureSpiral.getPole().getX(),
          GUIFactory.DECIMAL_FORMATTER_00));
        buffer.append(" ");
        buffer.append(ProjectUtils.getProject().getUnitSystem().getLengthUnitString());

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("cote_de_pole"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("Y = ");
        buffer.append(Tools.formatValue(failureSpiral.getPole().getY(),
          GUIFactory.DECIMAL_FORMATTER_00));
        buffer.append(" ");
        buffer.append(ProjectUtils.getProject().getUnitSystem().getLengthUnitString());

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("angle_au_centre2"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("A = ");
        buffer.append(Tools.formatValue(failureSpiral.getCenterAngle(),
            GUIFactory.DECIMAL_FORMATTER_00));
        // The angle unit follows the value directly, with no space, unlike the length and force
        // units.
        buffer.append(ProjectUtils.getProject().getUnitSystem().getAngleUnitString());

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("moment_moteur"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append(Resource.getLabel("mmot_2"));
        buffer.append(" = ");
        buffer.append(Tools.formatValue(failureSpiral.getDrivingMoment(),
            GUIFactory.INTEGER_FORMATTER));
        buffer.append(" ");
        buffer.append(ProjectUtils.getProject().getUnitSystem().getForceUnitString());

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("coefficient_xf"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("XF = ");
        buffer.append(Tools.formatValue(failureSpiral.getFailureSurfaceContainer().
            getCalculable().getXf(), GUIFactory.DECIMAL_FORMATTER_0000));
      }

      // F min is written in bold for every critical surface type, after the type-specific rows.
      buffer.append(br);
      buffer.append(hyphenSpace);
      buffer.append(Resource.getLabel("coefficient_global_obtenu"));
      buffer.append(br);
      buffer.append(bigTabulation);
      buffer.append("<b>F<sub>min</sub> = ");
      buffer.append(Tools.formatValue(
          situation.getStandardResultManager().getCriticalFailureSurface().getTotalF(),
          GUIFactory.DECIMAL_FORMATTER_0000));

      // If FError yields a non-null string for this F value, it is appended in parentheses. A
      // NullPointerException raised along this chain is swallowed, and the F value is then shown
      // without the annotation.
      try {
        final String string =
            FError.getString(situation.getStandardResultManager().getCriticalFailureSurface().
                getTotalF());
        if(string != null) buffer.append(" (" + string + ")");
      } catch(NullPointerException e) {
        // so there is no value
      }

      buffer.append("</b>");

      // The reinforcement table is omitted while calculating and when the surface has no
      // reinforcement stresses. It has one row per stress: name, useful length and maximum
      // resistance.
      if(!currentlyCalculating && criticalFailureSurface != null &&
          criticalFailureSurface.getReinforcementStressCount() > 0) {

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("effort_dans_les_renforcements") + " :");
        buffer.append("<table class=sample " + "style=\"margin-left:55px;\">");
        buffer.append("<tr><th>");
        buffer.append(Resource.getLabel("nom"));
        buffer.append("</th><th>");
        buffer.append(Resource.getLabel("longueur_utile_sans_unite"));
        buffer.append("</th><th>");
        buffer.append(Resource.getLabel("resistance_maximale"));
        buffer.append("</th></tr>");

        for(final ReinforcementStress<?> reinforcementStress :
            criticalFailureSurface.getReinforcementStresses()) {
          buffer.append("<tr align=\"center\"><td>");
          buffer.append(reinforcementStress.getReinforcement().getName());
          buffer.append("</td><td>");

          // Only nail, anchor and strip stresses carry a useful length. Any other stress subtype
          // shows "-" in that column.
          final String lu;
          if(reinforcementStress instanceof NailStress)
            lu = Tools.formatValue(((NailStress)reinforcementStress).getLu(),
                PropertyPanel.METER_DECIMAL_FORMATTER);
          else if(reinforcementStress instanceof AnchorStress)
            lu = Tools.formatValue(((AnchorStress)reinforcementStress).getLu(),
                PropertyPanel.METER_DECIMAL_FORMATTER);
          else if(reinforcementStress instanceof StripStress)
            lu = Tools.formatValue(((StripStress)reinforcementStress).getLu(),
                PropertyPanel.METER_DECIMAL_FORMATTER);
          else
            lu = "-";

          buffer.append(lu);
          buffer.append("</td><td>");
          // The resistance column uses the same formatter as the length column.
          buffer.append(Tools.formatValue(reinforcementStress.getTr(),
              PropertyPanel.METER_DECIMAL_FORMATTER));
          buffer.append("</tr>");
        }

        buffer.append("</table>");
      }
    }

    // Closes the critical-surface paragraph and font opened before the surface-type line.
    buffer.append("</p></font>");
    buffer.append(br);

    // The calculation section is written in every case, whether or not a critical surface exists.
    buffer.append("<font size=3 face=\"" + font + "\"><b><u>");
    buffer.append(Resource.getLabel("calcul") + " :");
    buffer.append("</u></b>");

    buffer.append("<p style=\"margin-left:10px;\">");
    buffer.append(hyphenSpace);
    buffer.append(Resource.getLabel("nombre_surfaces_calcules") + " :");
    buffer.append(br);
    buffer.append(bigTabulation);
    // The surface count is replaced by an in-progress message while calculating, since the
    // manager's count is not final yet.
    if(currentlyCalculating)
      buffer.append(Resource.getLabel("calcul_en_cours") + "...");
    else
      buffer.append(situation.getStandardResultManager().getFailureSurfaceCount());
    buffer.append(br);

    buffer.append(hyphenSpace);
    buffer.append(Resource.getLabel("taille_resultats") + " :");
    buffer.append(br);
    buffer.append(bigTabulation);
    // resultSize is in bytes. The helper on the compress task turns it into the displayed text.
    buffer.append(CompressStandardResultTask.formatByteSize(resultSize));
    buffer.append(br);

    buffer.append(hyphenSpace);
    buffer.append(Resource.getLabel("date_calcul") + " :");
    buffer.append(br);
    buffer.append(bigTabulation);
    // A null date or a date equal to epoch zero counts as missing. It shows the in-progress
    // message during a calculation and the unknown-date label otherwise. A real date uses the
    // default locale with a long date style and a medium time style.
    if(calculationDate == null || calculationDate.getTime() == 0L)
      if(currentlyCalculating)
        buffer.append(Resource.getLabel("calcul_en_cours") + "...");
      else
        buffer.append(Resource.getLabel("date_inconnue"));
    else
      buffer.append(SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.LONG,
          SimpleDateFormat.MEDIUM).format(calculationDate));

    buffer.append("</p></font>");

    // The returned markup has no html wrapper; updatePanel adds the enclosing html tags before
    // setting the text.
    return buffer.toString();
  }
}
