/*
 * Mirrors the whole soil cross-section about the vertical axis x = 0 as a Swing undoable edit:
 * every abscissa is negated, ordered point lists are reversed, and angles measured from the x axis
 * become 180 minus the angle. The mirror is its own inverse, so undo runs the same reverseSlope a
 * second time. Redo snapshots polygons, substratum layer assignments and envelope segments before
 * mirroring, and undo restores them afterwards. The limit emergence abscissa flags are captured
 * once, in the constructor, and redo forces them off. Redo must run before undo, because redo
 * fills the memories and sets done.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Comment;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.soilaction.CompoundLoad;
import evrilio.talren.business.soilaction.CompoundReinforcement;
import evrilio.talren.business.soilaction.ConcreteDistributedLoad;
import evrilio.talren.business.soilaction.ConcreteLinearLoad;
import evrilio.talren.business.soilaction.ConcreteLoad;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.LinearLoadFamily;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.RealReinforcement;
import evrilio.talren.business.soilaction.ReinforcementFamily;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.gui.MainFrame;

/**
 * Edit undoable de retournement d'une coupe de sol.
 */
public class SlopeReversalEdit extends IndependantTalrenEdit {

  /**
   * Classe pour memoriser l'affectation des couches de sol aux polygones de substratum.
   */
  protected static class SubstratumPolygonMemory {

    /**
     * Elements memorises.
     */
    private final List2<MemoryElement> memoryElements;

    /**
     * Construit une nouvelle memoire d'affectation des couches aux polygones.
     */
    protected SubstratumPolygonMemory() {
      // Starts empty; only store fills it, so restore before any store assigns nothing.
      memoryElements = new SmartList<MemoryElement>();
    }

    /**
     * Memorise l'etat d'affectation des couches de sol aux polygones.
     */
    protected void store() {
      // Cleared first so that a second redo does not append a new snapshot after the stale one.
      memoryElements.clear();
      // Elements are stored in groups: for each substratum polygon, one project-level element
      // (null stage) followed by one element per stage, in the project's stage order.
      for (Polygon polygon : ProjectUtils.getProject().getPolygons()) {
        if (polygon.isSubstratumPolygon()) {
          memoryElements.add(new MemoryElement(ProjectUtils.getProject().getAffectedSoilLayerForPolygon(polygon)));
          for (Stage stage : ProjectUtils.getProject().getStages()) {
            memoryElements.add(new MemoryElement(stage, stage.getAffectedSoilLayerForPolygon(polygon)));
          }
        }
      }
    }

    /**
     * Restaure l'etat d'affectation des couches de sol aux polygones.
     */
    protected void restore() {
      // Elements keep no polygon reference, so the target is looked up again in the current
      // polygon list; this matters because redo calls restore after reverseSlope has rerun
      // polygonization. When several polygons match, the last one in list order wins.
      Polygon substratumPolygon = null;
      for (Polygon polygon : ProjectUtils.getProject().getPolygons()) {
        if (polygon.isSubstratumPolygon()) {
          substratumPolygon = polygon;
        }
      }

      // With no substratum polygon, nothing is applied and the stored elements stay as they are.
      if (substratumPolygon != null) {
        // Elements are replayed in stored order, so a later element for the same stage, or for the
        // project, overwrites an earlier one.
        for (MemoryElement memoryElement : memoryElements) {
          // A null stage marks the project-level assignment, which the single-argument constructor
          // produces.
          if (memoryElement.stage == null) {
            ProjectUtils.getProject().setAffectedSoilLayerForPolygon(substratumPolygon, memoryElement.affectedSoilLayer);
          } else {
            memoryElement.stage.setAffectedSoilLayerForPolygon(substratumPolygon, memoryElement.affectedSoilLayer);
          }
        }
      }
    }

    /**
     * Element memorise pour un sejour, ou pour le projet.
     */
    private class MemoryElement {

      /**
       * Sejour memorise (null signifie que la memoire concerne le projet).
       */
      private final Stage stage;

      /**
       * Couche de sol affectee au polygone pour le sejour considere.
       */
      private final SoilLayer affectedSoilLayer;

      /**
       * Constructeur.
       * 
       * @param affectedSoilLayer   couche de sol affectee au polygone au niveau du projet
       */
      private MemoryElement(SoilLayer affectedSoilLayer) {
        // Delegates with a null stage, which restore reads as the project-level assignment.
        this(null, affectedSoilLayer);
      }

      /**
       * Constructeur.
       * 
       * @param stage               sejour si les donnees memorisees concernent un sejour
       * @param affectedSoilLayer   couche de sol affectee au polygone pour le sejour considere
       */
      private MemoryElement(Stage stage, SoilLayer affectedSoilLayer) {
        this.stage = stage;
        this.affectedSoilLayer = affectedSoilLayer;
      }
    }
  }

  /**
   * Memoire de l'etat des polygones.
   */
  private final MemoryEdit.PolygonMemory polygonMemory;

  /**
   * Memoire de l'affectation des couches de sol aux polygones de substratum.
   */
  private final SubstratumPolygonMemory substratumPolygonMemory;

  /**
   * Etats des prises en compte des abscisses limites de remontees des pressions interstitielles imposees.
   */
  private final Map<Situation, Boolean> limitEmergenceAbscissaStates;

  /**
   * Memoire de l'etat des segments d'enveloppe.
   */
  private final MemoryEdit.EnvelopeSegmentMemory envelopeSegmentMemory;

  /**
   * Construit un nouvel Edit de retournement de la coupe de sol.
   */
  public SlopeReversalEdit() {
    // The substratum memory stays empty until redo calls store.
    polygonMemory = new MemoryEdit.PolygonMemory();
    substratumPolygonMemory = new SubstratumPolygonMemory();

    // Flags are read once, when the edit is built, so every undo returns each situation to its
    // value from before the first redo, not its value after some later change.
    limitEmergenceAbscissaStates = new HashMap<Situation, Boolean>();
    for (Stage stage : ProjectUtils.getProject().getStages()) {
      for (Situation situation : stage.getSituations()) {
        limitEmergenceAbscissaStates.put(situation, situation.isLimitEmergenceAbscissaEntered());
      }
    }

    envelopeSegmentMemory = new MemoryEdit.EnvelopeSegmentMemory();
  }

  /**
   * @see javax.swing.undo.AbstractUndoableEdit#undo()
   */
  @Override
  public void undo() throws CannotUndoException {
    // Throwing the Swing exception rather than returning lets the undo manager report an illegal
    // call.
    if (!canUndo()) {
      throw new CannotUndoException();
    }

    // reverseSlope applied a second time returns the geometry, loads and situations to their
    // original values (for example 180 - (180 - a) = a). The memory restores that follow then
    // replace the polygon, assignment and envelope state with what redo stored before mirroring.
    done = false;

    // Annulation du retournement
    reverseSlope();

    // Restauration des polygones
    polygonMemory.restore();

    // Restauration de l'affectation des couches aux polygones
    substratumPolygonMemory.restore();

    // Restauration de l'etat des abscisses limites d'emergence
    for (Stage stage : ProjectUtils.getProject().getStages()) {
      for (Situation situation : stage.getSituations()) {
        // The value comes from the constructor's map, keyed by the same Situation objects the
        // stages return.
        situation.setLimitEmergenceAbscissaEntered(limitEmergenceAbscissaStates.get(situation));
      }
    }

    // Restauration des segments d'enveloppe
    envelopeSegmentMemory.restore();
  }

  /**
   * @see javax.swing.undo.AbstractUndoableEdit#redo()
   */
  @Override
  public void redo() throws CannotRedoException {
    // The snapshots below must be taken before reverseSlope changes anything, because undo
    // restores exactly these states.
    if (!canRedo()) {
      throw new CannotRedoException();
    }

    // Memorisation des polygones
    polygonMemory.store();

    // Memorisation de l'affectation des couches aux polygones
    substratumPolygonMemory.store();

    // Memorisation des segments d'enveloppe
    envelopeSegmentMemory.store();

    // Execution du retournement
    reverseSlope();

    // La restauration des couches est fixe, elle doit etre faite apres le retournement
    substratumPolygonMemory.restore();

    // Desactivation des abscisses limites d'emergence
    for (Stage stage : ProjectUtils.getProject().getStages()) {
      for (Situation situation : stage.getSituations()) {
        // Every situation ends redo with the flag off, even though reverseSlope has already
        // mirrored its limit abscissa value; undo brings back each previous flag from the map.
        situation.setLimitEmergenceAbscissaEntered(false);
      }
    }

    // Set last, so done becomes true only once every step above has run.
    done = true;
  }

  /**
   * Retourne la coupe de sol dans tout le projet.
   */
  private void reverseSlope() {
    // The mirrored interval of [xMin, xMax] is [-xMax, -xMin]; for example, [-10, 40] becomes
    // [-40, 10]. xMin is saved because setXMin overwrites it before setXMax needs it.
    double xMin = ProjectUtils.getProject().getXMin();
    ProjectUtils.getProject().setXMin(-ProjectUtils.getProject().getXMax());
    ProjectUtils.getProject().setXMax(-xMin);

    // Address les noeuds geometriques
    for (Point point : ProjectUtils.getProject().getPoints()) {
      // Only x changes sign; elevations stay the same.
      point.setLocation(-point.getX(), point.getY());

      // Mise a jour des commentaires relatifs aux noeuds
      for (Comment comment : point.getComments()) {
        // Comment offsets relative to their anchor are negated too, so each comment keeps its
        // place on the mirrored side of its point.
        comment.setRelativePointX(-comment.getRelativePointX());
      }
    }

    // Address les lignes de la geometrie
    ProjectUtils.getProject().runPolygonization();
    ProjectUtils.getProject().refreshGeometry();

    // Address les commentaires relatifs aux segments
    for (Segment segment : ProjectUtils.getProject().getSegments()) {
      for (Comment comment : segment.getComments()) {
        comment.setRelativePointX(-comment.getRelativePointX());
      }
    }

    // Address les actions mecaniques
    for (ConcreteLoad concreteLoad : ProjectUtils.getProject().getConcreteLoads()) {
      // Dispatch is on two axes: distributed or linear, then single or compound. Each cast assumes
      // the matching concrete class. A load that fits no branch keeps its values, but its comments
      // are still mirrored below.
      if (concreteLoad instanceof ConcreteDistributedLoad) {
        if (concreteLoad instanceof SingleLoad) {
          RealDistributedLoad realDistributedLoad = (RealDistributedLoad) concreteLoad;

          // Point1 is saved before it is overwritten. The endpoints are swapped as well as
          // negated, so their left-to-right order is kept: p1 = (2, 0) and p2 = (5, 0) become p1 =
          // (-5, 0) and p2 = (-2, 0).
          Point2D point = realDistributedLoad.getPoint1();
          realDistributedLoad.setPoint1(-realDistributedLoad.getPoint2X(), realDistributedLoad.getPoint2Y());
          realDistributedLoad.setPoint2(-point.getX(), point.getY());

          // Q1 and Q2 are swapped so each intensity stays with its physical end: the value that
          // was at x = 2 is now at x = -2, which is point2.
          double q = realDistributedLoad.getQ1();
          realDistributedLoad.setQ1(realDistributedLoad.getQ2());
          realDistributedLoad.setQ2(q);

          // A direction at angle a from the positive x axis mirrors to 180 - a; for example, 30
          // becomes 150, and 90 stays 90.
          realDistributedLoad.setAngle(180 - realDistributedLoad.getAngle());
        } else if (concreteLoad instanceof CompoundLoad) {
          DistributedLoadFamily distributedLoadFamily = (DistributedLoadFamily) concreteLoad;

          // Address du premier point
          // Ordre de manipulation : 1 -> 2 -> Q1 -> Q2 -> alpha
          Point2D initialPoint1 = distributedLoadFamily.getPoint1Operator().getInitialPoint();
          // The point1 operator's initial point, increments and exceptions are snapshotted before
          // they are overwritten with point2's mirrored values. toArray copies the exceptions, so
          // later removals do not change the array being looped over.
          double xIncrement1 = distributedLoadFamily.getPoint1Operator().getXIncrement();
          double yIncrement1 = distributedLoadFamily.getPoint1Operator().getYIncrement();
          @SuppressWarnings("unchecked")
          Map.Entry<Integer, Point2D>[] exceptions1 = (Map.Entry<Integer, Point2D>[]) distributedLoadFamily.getPoint1Operator().getExceptions().toArray(
                  new Map.Entry[distributedLoadFamily.getPoint1Operator().getExceptions().size()]);

          // Manipulation du premier point
          distributedLoadFamily.getPoint1Operator().setInitialPoint(new Point2D.Double(-distributedLoadFamily.getPoint2Operator().getInitialPoint().getX(),
                  distributedLoadFamily.getPoint2Operator().getInitialPoint().getY()));
          distributedLoadFamily.getPoint1Operator().setXIncrement(-distributedLoadFamily.getPoint2Operator().getXIncrement());
          distributedLoadFamily.getPoint1Operator().setYIncrement(distributedLoadFamily.getPoint2Operator().getYIncrement());
          // Clears point1's old exceptions by key before it receives point2's exceptions.
          for (Map.Entry<Integer, Point2D> exception : exceptions1) {
            distributedLoadFamily.getPoint1Operator().removeException(exception.getKey());
          }
          // Each point2 exception is moved to point1 and mirrored, and removed from point2, so
          // point2 has no exceptions left when it receives point1's snapshot below.
          for (Map.Entry<Integer, Point2D> exception : (Map.Entry<Integer, Point2D>[]) distributedLoadFamily.getPoint2Operator().getExceptions().toArray(
                  new Map.Entry[distributedLoadFamily.getPoint2Operator().getExceptions().size()])) {
            int index = exception.getKey();
            Point2D point = exception.getValue();
            distributedLoadFamily.getPoint2Operator().removeException(index);
            distributedLoadFamily.getPoint1Operator().addException(index, new Point2D.Double(-point.getX(), point.getY()));
          }

          // Manipulation du second point
          distributedLoadFamily.getPoint2Operator().setInitialPoint(new Point2D.Double(-initialPoint1.getX(), initialPoint1.getY()));
          // Only the x increment changes sign. With x0 = 3 and dx = 2, member 2 sits at 7; after
          // mirroring, -3 + 2 * (-2) = -7, which is the mirror of 7.
          distributedLoadFamily.getPoint2Operator().setXIncrement(-xIncrement1);
          distributedLoadFamily.getPoint2Operator().setYIncrement(yIncrement1);
          for (Map.Entry<Integer, Point2D> exception : exceptions1) {
            Point2D point = exception.getValue();
            distributedLoadFamily.getPoint2Operator().addException(exception.getKey(), new Point2D.Double(-point.getX(), point.getY()));
          }

          // Manipulation de Q1
          double initialValueQ3 = distributedLoadFamily.getQ1Operator().getInitialValue();
          // Q values are exchanged without any sign change, because intensities do not change
          // under a mirror. Q1 is snapshotted because Q2's values are written into it first.
          double incrementQ3 = distributedLoadFamily.getQ1Operator().getIncrement();
          @SuppressWarnings("unchecked")
          Map.Entry<Integer, Double>[] exceptionsQ3 = (Map.Entry<Integer, Double>[]) distributedLoadFamily.getQ1Operator().getExceptions().toArray(
                  new Map.Entry[distributedLoadFamily.getQ1Operator().getExceptions().size()]);

          distributedLoadFamily.getQ1Operator().setInitialValue(distributedLoadFamily.getQ2Operator().getInitialValue());
          distributedLoadFamily.getQ1Operator().setIncrement(distributedLoadFamily.getQ2Operator().getIncrement());
          for (Map.Entry<Integer, Double> exception : exceptionsQ3) {
            distributedLoadFamily.getQ1Operator().removeException(exception.getKey());
          }
          for (Map.Entry<Integer, Double> exception : (Map.Entry<Integer, Double>[]) distributedLoadFamily.getQ2Operator().getExceptions().toArray(
                  new Map.Entry[distributedLoadFamily.getQ2Operator().getExceptions().size()])) {
            int index = exception.getKey();
            double value = exception.getValue();
            distributedLoadFamily.getQ2Operator().removeException(index);
            // Moved from Q2 to Q1 unchanged. Q2 is emptied here before the Q1 snapshot refills it.
            distributedLoadFamily.getQ1Operator().addException(index, value);
          }

          // Manipulation de Q2
          distributedLoadFamily.getQ2Operator().setInitialValue(initialValueQ3);
          distributedLoadFamily.getQ2Operator().setIncrement(incrementQ3);
          for (Map.Entry<Integer, Double> exception : exceptionsQ3) {
            distributedLoadFamily.getQ2Operator().addException(exception.getKey(), exception.getValue());
          }

          // Manipulation de l'angle
          distributedLoadFamily.getAngleOperator().setInitialValue(180 - distributedLoadFamily.getAngleOperator().getInitialValue());
          // Member n has angle a0 + n*da, and its mirror is 180 - a0 - n*da. With a0 = 30 and da =
          // 10, member 2 goes from 50 to 130, which equals 150 - 2*10.
          distributedLoadFamily.getAngleOperator().setIncrement(-distributedLoadFamily.getAngleOperator().getIncrement());
          for (Map.Entry<Integer, Double> exception : (Map.Entry<Integer, Double>[]) distributedLoadFamily.getAngleOperator().getExceptions().toArray(
                  new Map.Entry[distributedLoadFamily.getAngleOperator().getExceptions().size()])) {
            int index = exception.getKey();
            distributedLoadFamily.getAngleOperator().removeException(index);
            // The exception is removed and re-added under the same index with the mirrored angle;
            // the copied array keeps this loop stable.
            distributedLoadFamily.getAngleOperator().addException(index, 180 - exception.getValue());
          }
        }
      } else if (concreteLoad instanceof ConcreteLinearLoad) {
        if (concreteLoad instanceof SingleLoad) {
          RealLinearLoad realLinearLoad = (RealLinearLoad) concreteLoad;

          // Point and angle follow the same mirror rules, and M changes sign because a mirror
          // reverses the sense of rotation.
          realLinearLoad.setPoint(-realLinearLoad.getPointX(), realLinearLoad.getPointY());
          realLinearLoad.setAngle(180 - realLinearLoad.getAngle());
          realLinearLoad.setM(-realLinearLoad.getM());
        } else if (concreteLoad instanceof CompoundLoad) {
          LinearLoadFamily linearLoadFamily = (LinearLoadFamily) concreteLoad;

          // Address du Point
          linearLoadFamily.getPointOperator().setInitialPoint(new Point2D.Double(-linearLoadFamily.getPointOperator().getInitialPoint().getX(),
                  linearLoadFamily.getPointOperator().getInitialPoint().getY()));
          // Only the x increment is negated; the y increment is left unchanged.
          linearLoadFamily.getPointOperator().setXIncrement(-linearLoadFamily.getPointOperator().getXIncrement());
          for (Map.Entry<Integer, Point2D> exception : (Map.Entry<Integer, Point2D>[]) linearLoadFamily.getPointOperator().getExceptions().toArray(
                  new Map.Entry[linearLoadFamily.getPointOperator().getExceptions().size()])) {
            int index = exception.getKey();
            Point2D point = exception.getValue();
            linearLoadFamily.getPointOperator().removeException(index);
            linearLoadFamily.getPointOperator().addException(index, new Point2D.Double(-point.getX(), point.getY()));
          }

          // Address de l'angle
          linearLoadFamily.getAngleOperator().setInitialValue(180 - linearLoadFamily.getAngleOperator().getInitialValue());
          linearLoadFamily.getAngleOperator().setIncrement(-linearLoadFamily.getAngleOperator().getIncrement());
          for (Map.Entry<Integer, Double> exception : (Map.Entry<Integer, Double>[]) linearLoadFamily.getAngleOperator().getExceptions().toArray(
                  new Map.Entry[linearLoadFamily.getAngleOperator().getExceptions().size()])) {
            int index = exception.getKey();
            linearLoadFamily.getAngleOperator().removeException(index);
            linearLoadFamily.getAngleOperator().addException(index, 180 - exception.getValue());
          }

          // Address de M
          linearLoadFamily.getMOperator().setInitialValue(-linearLoadFamily.getMOperator().getInitialValue());
          // Every M value is negated: the initial value, the increment and each exception. For
          // example, M0 = 5 with increment 1 becomes M0 = -5 with increment -1.
          linearLoadFamily.getMOperator().setIncrement(-linearLoadFamily.getMOperator().getIncrement());
          for (Map.Entry<Integer, Double> exception : (Map.Entry<Integer, Double>[]) linearLoadFamily.getMOperator().getExceptions().toArray(
                  new Map.Entry[linearLoadFamily.getMOperator().getExceptions().size()])) {
            int index = exception.getKey();
            linearLoadFamily.getMOperator().removeException(index);
            linearLoadFamily.getMOperator().addException(index, -exception.getValue());
          }
        }
      }

      // Mise a jour les commentaires
      for (Comment comment : concreteLoad.getComments()) {
        comment.setRelativePointX(-comment.getRelativePointX());
      }
    }

    // Address les renforcements
    for (ConcreteReinforcement concreteReinforcement : ProjectUtils.getProject().getConcreteReinforcements()) {
      // Reinforcements carry a point and an angle, mirrored with the same rules as loads, but no
      // moment.
      if (concreteReinforcement instanceof SingleReinforcement) {
        RealReinforcement realReinforcement = (RealReinforcement) concreteReinforcement;

        realReinforcement.setPoint(-realReinforcement.getPointX(), realReinforcement.getPointY());
        realReinforcement.setAngle(180 - realReinforcement.getAngle());
      } else if (concreteReinforcement instanceof CompoundReinforcement) {
        // The wildcard cast is enough here, since only the point and angle operators are used.
        ReinforcementFamily<?, ?> reinforcementFamily = (ReinforcementFamily<?, ?>) concreteReinforcement;

        // Address du point
        reinforcementFamily.getPointOperator().setInitialPoint(new Point2D.Double(-reinforcementFamily.getPointOperator().getInitialPoint().getX(),
                reinforcementFamily.getPointOperator().getInitialPoint().getY()));
        reinforcementFamily.getPointOperator().setXIncrement(-reinforcementFamily.getPointOperator().getXIncrement());
        for (Map.Entry<Integer, Point2D> exception : (Map.Entry<Integer, Point2D>[]) reinforcementFamily.getPointOperator().getExceptions().toArray(
                new Map.Entry[reinforcementFamily.getPointOperator().getExceptions().size()])) {
          int index = exception.getKey();
          Point2D point = exception.getValue();
          reinforcementFamily.getPointOperator().removeException(index);
          reinforcementFamily.getPointOperator().addException(index, new Point2D.Double(-point.getX(), point.getY()));
        }

        // Address de l'angle
        reinforcementFamily.getAngleOperator().setInitialValue(180 - reinforcementFamily.getAngleOperator().getInitialValue());
        reinforcementFamily.getAngleOperator().setIncrement(-reinforcementFamily.getAngleOperator().getIncrement());
        for (Map.Entry<Integer, Double> exception : (Map.Entry<Integer, Double>[]) reinforcementFamily.getAngleOperator().getExceptions().toArray(
                new Map.Entry[reinforcementFamily.getAngleOperator().getExceptions().size()])) {
          int index = exception.getKey();
          reinforcementFamily.getAngleOperator().removeException(index);
          reinforcementFamily.getAngleOperator().addException(index, 180 - exception.getValue());
        }
      }

      // Mise a jour les commentaires
      for (Comment comment : concreteReinforcement.getComments()) {
        comment.setRelativePointX(-comment.getRelativePointX());
      }
    }

    // Address les commentaires du projet
    for (Comment comment : ProjectUtils.getProject().getComments()) {
      // Project-level comments are mirrored last among the global objects; stage and situation
      // comments follow inside the loop below.
      comment.setRelativePointX(-comment.getRelativePointX());
    }

    // Address les sejours

    for (Stage stage : ProjectUtils.getProject().getStages()) {
      // These buffers are reused for each point list of the stage.
      Point2D[] tempPoints;
      double[] tempValues;

      // Address les nappes
      tempPoints = new Point2D[stage.getGroundwaterPointCount()];
      tempValues = new double[tempPoints.length];
      for (int i = 0; i < tempPoints.length; i++) {
        GroundwaterPoint groundwaterPoint = stage.getGroundwaterPoint(i);
        tempPoints[i] = new Point2D.Double(groundwaterPoint.getX(), groundwaterPoint.getY());
        tempValues[i] = groundwaterPoint.getAngle();
      }

      for (int i = 0; i < tempPoints.length; i++) {
        GroundwaterPoint destinationGroundwaterPoint = stage.getGroundwaterPoint(tempPoints.length - 1 - i);
        destinationGroundwaterPoint.setLocation(-tempPoints[i].getX(), tempPoints[i].getY());
        // The stored angle moves with its point to the new slot and is copied unchanged, with no
        // 180 - a applied.
        destinationGroundwaterPoint.setAngle(tempValues[i]);
      }

      // Address les points bas des nappes
      tempPoints = new Point2D[stage.getGroundwaterBottomPointCount()];
      // Same reverse-and-mirror scheme as the groundwater points, but there is no angle to carry.
      for (int i = 0; i < tempPoints.length; i++) {
        GroundwaterBottomPoint groundwaterBottomPoint = stage.getGroundwaterBottomPoint(i);
        tempPoints[i] = new Point2D.Double(groundwaterBottomPoint.getX(), groundwaterBottomPoint.getY());
      }
      for (int i = 0; i < tempPoints.length; i++) {
        GroundwaterBottomPoint destinationGroundwaterBottomPoint = stage.getGroundwaterBottomPoint(tempPoints.length - 1 - i);
        destinationGroundwaterBottomPoint.setLocation(-tempPoints[i].getX(), tempPoints[i].getY());
      }

      // Address les nappes externes
      tempPoints = new Point2D[stage.getExternalGroundwaterPointCount()];
      // Same reverse-and-mirror scheme for the external groundwater points.
      for (int i = 0; i < tempPoints.length; i++) {
        ExternalGroundwaterPoint externalGroundwaterPoint = stage.getExternalGroundwaterPoint(i);
        tempPoints[i] = new Point2D.Double(externalGroundwaterPoint.getX(), externalGroundwaterPoint.getY());
      }
      for (int i = 0; i < tempPoints.length; i++) {
        ExternalGroundwaterPoint destinationExternalGroundwaterPoint = stage.getExternalGroundwaterPoint(tempPoints.length - 1 - i);
        destinationExternalGroundwaterPoint.setLocation(-tempPoints[i].getX(), tempPoints[i].getY());
      }

      // Address le maillage
      for (MeshNode meshNode : stage.getMeshNodes()) {
        // Mesh nodes are mirrored in place, and their order is kept.
        meshNode.setLocation(-meshNode.getX(), meshNode.getY());
      }

      // On inverse l'ordre des segments d'enveloppe du sejour
      Sequence<Segment> oldArray = stage.getEnvelopeSegments();
      List2<Segment> newArray = new SmartList<Segment>();

      // Builds the list from last to first; for example, [s0, s1, s2] becomes [s2, s1, s0].
      for (int i = 0; i < oldArray.size(); i++) {
        newArray.add(oldArray.get(oldArray.size() - i - 1));
      }
      stage.setEnvelopeSegments(newArray);

      // Address les scenarios
      for (Situation situation : stage.getSituations()) {
        // Both values are plain x-direction quantities, so only their sign changes.
        situation.setAhgCoefficient(-situation.getAhgCoefficient());
        situation.setImposedPassagePointX(-situation.getImposedPassagePointX());

        // Inversion des intervalles d'entree et de sortie
        Point2D tempLeftInputIntervalPoint = situation.getLeftInputIntervalPoint();
        Point2D tempRightInputIntervalPoint = situation.getRightInputIntervalPoint();
        Point2D tempLeftOutputIntervalPoint = situation.getLeftOutputIntervalPoint();
        Point2D tempRightOutputIntervalPoint = situation.getRightOutputIntervalPoint();
        situation.setLeftInputIntervalPoint(-tempRightOutputIntervalPoint.getX(), tempRightOutputIntervalPoint.getY());
        situation.setRightOutputIntervalPoint(-tempLeftInputIntervalPoint.getX(), tempLeftInputIntervalPoint.getY());
        situation.setRightInputIntervalPoint(-tempLeftOutputIntervalPoint.getX(), tempLeftOutputIntervalPoint.getY());
        situation.setLeftOutputIntervalPoint(-tempRightInputIntervalPoint.getX(), tempRightInputIntervalPoint.getY());

        // Address des nombres de sous-intervalles
        int temp = situation.getInputIntervalDivisionCount();
        // Division counts are swapped so that each count stays with its interval, which has
        // changed role.
        situation.setInputIntervalDivisionCount(situation.getOutputIntervalDivisionCount());
        situation.setOutputIntervalDivisionCount(temp);

        // Abscisse limite
        situation.setLimitEmergenceAbscissa(-situation.getLimitEmergenceAbscissa());

        // Inversion de l'ordre des points de la surface polygonale, les pressions interstitielles
        // restent attachees a leurs points
        tempPoints = new Point2D[situation.getPolygonalSurfacePointCount()];
        tempValues = new double[tempPoints.length];
        for (int i = 0; i < tempPoints.length; i++) {
          PolygonalSurfacePoint polygonalSurfacePoint = situation.getPolygonalSurfacePoint(i);
          tempPoints[i] = new Point2D.Double(polygonalSurfacePoint.getX(), polygonalSurfacePoint.getY());
          tempValues[i] = polygonalSurfacePoint.getPorePressure();
        }
        for (int i = 0; i < tempPoints.length; i++) {
          PolygonalSurfacePoint destinationPolygonalSurfacePoint = situation.getPolygonalSurfacePoint(tempPoints.length - 1 - i);
          destinationPolygonalSurfacePoint.setLocation(-tempPoints[i].getX(), tempPoints[i].getY());
          destinationPolygonalSurfacePoint.setPorePressure(tempValues[i]);
        }
        situation.setStartPointX(-situation.getStartPointX());

        // Angles selon X et Y
        situation.setAngleAlongX(180 - situation.getAngleAlongX());
        // The x-axis angle follows the 180 - a rule, while the y-axis angle only changes sign.
        situation.setAngleAlongY(-situation.getAngleAlongY());

        // Address les commentaires
        for (Comment comment : situation.getComments()) {
          comment.setRelativePointX(-comment.getRelativePointX());
        }
      }

      // Address les commentaires
      for (Comment comment : stage.getComments()) {
        // Stage comments are mirrored after all of the stage's situations.
        comment.setRelativePointX(-comment.getRelativePointX());
      }
    }

    // The panel is redrawn once, after the whole mirror, rather than after each object.
    MainFrame.getMainFrame().getGraphicalPanel().update(true);
  }

  /**
   * Retourne le nom de presentation de l'edit.
   */
  @Override
  public String getPresentationName() {
    // The text comes from the resource labels by key, so it follows the user's language.
    return Resource.getLabel("retourner_coupe_sol");
  }

  /**
   * Retourne le message affiche une fois l'edit effectue.
   */
  @Override
  public String getDoneMessage() {
    // Shown once the edit has been done, and read from the same label resources.
    return Resource.getLabel("coupe_sol_retournee");
  }
}
