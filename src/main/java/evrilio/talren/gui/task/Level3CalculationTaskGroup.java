package evrilio.talren.gui.task;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import evrilio.common.GUIFactory;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.task.Box;
import evrilio.common.task.BoxSelectionAction;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.Styles;
import evrilio.common.task.Task;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.genetic.GeneticCircularPolyline;
import evrilio.talren.business.genetic.GeneticSurface;
import evrilio.talren.business.result.FError;
import evrilio.talren.business.variability.VariabilityManager;

/**
 * Classe d'encapsulation des calculs propres aux surfaces de rupture génétiques,
 * dans le cas où des surfaces de rupture génétiques sont présentes.
 *
 */
public class Level3CalculationTaskGroup implements Task {

    private final Situation situation;
    private final List2<Task> executedTasks;
    private Whiteboard whiteboard;
    private boolean finished;
    private final AtomicBoolean stopped;
    private boolean onError;
    private final List2<Calculation> calculations;
    private final boolean fastResults;

    public Level3CalculationTaskGroup(Situation situation, boolean fastResults) {
        this.situation = situation;
        executedTasks = new SmartList<Task>();
        whiteboard = null;
        finished = false;
        stopped = new AtomicBoolean(false);
        onError = false;
        calculations = new SmartList<Calculation>();
        this.fastResults = fastResults;
    }

    @Override
    public Task setWhiteboard(Whiteboard whiteboard) {
        this.whiteboard = whiteboard;
        return this;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isOnError() {
        return onError;
    }

    @Override
    public void stop() {
        // The task is marked finished before the sub-tasks are stopped, so a caller polling
        // isFinished() returns at once.
        finished = true;
        stopped.set(true);
        // Tasks are stopped from newest to oldest, so the running cycle is stopped first. The
        // array copy allows the list to be walked while run() may still be adding to it.
        for (final Task task : Tools.reverseArray(executedTasks.toArray(new Task[executedTasks.size()]))) {
            task.stop();
        }
    }

    @Override
    public void run() {
        try {
            // Compteur de critères de convergence vérifiés
            int convergenceCounter = 0;
            // Boîte de cohérence initialisée
            Box box = null;
            // La liste des surfaces génétiques est réinitialisée
            situation.removeGeneticSurfaces();
            // Calcul de la situation initiale
            if (situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN && situation.getFailureSurfaceType().isGenetic()) {
                // Création de la population initiale
                createInitialPopulation(situation);
                // Création de la boîte de tâche
                box = new Box(TaskDialog.getColorForInnerTask(getClass(), 0), new BoxSelectionAction() {
                    @Override
                    public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
                        return new AbstractBoxSelectionActionAssociatedPanel() {
                            @Override
                            public void updatePanel() {
                                // Aucun paramètre modifiable
                            }
                        };
                    }
                    @Override
                    public void action() {
                        // Ne rien faire
                    }
                });
                whiteboard.addContent(box);
                // Ajout de la première ligne à la boîte
                if (situation.getVariabilityManager().getStudyType() == VariabilityManager.StudyType.NONE) {
                    box.addContent(new Text(Resource.getLabel("phase") + " \"" + situation.getExaminable().getName() + "\""
                            + " / " + Resource.getLabel("situation") + " \"" + situation.getName() + "\"", Styles.TITLE_STYLE));
                }
                box.addContent(new Text(Resource.getLabel("situation_avec_genetique"), Styles.LOOP_STYLE));
            }
            do {
                // Avertissement de la boucle à chaque itération
                if (situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN && situation.getFailureSurfaceType().isGenetic()) {
                    // The iteration number is read before the new cycle task is added, so it
                    // counts from 1.
                    box.addContent(new Text("\u25BA\u00A0" + Resource.getLabel("iteration_n", "%n", "" + (executedTasks.size() + 1)) + " :", Styles.LOOP_STYLE));
                }
                // Création de la tâche englobante
                final Task currentCycleTask = new Level2CalculationTaskGroup(situation, fastResults);
                // The task is registered before it starts, so stop() and updateMessages() can
                // reach the running cycle.
                executedTasks.add(currentCycleTask);
                // Dédoublement du tableau blanc
                final Whiteboard subwhiteboard;
                // When a genetic box exists, each cycle writes inside it. Otherwise the cycle
                // writes straight to the parent whiteboard.
                if (box != null) {
                    subwhiteboard = new DefaultWhiteboard(box);
                } else {
                    subwhiteboard = new DefaultWhiteboard(whiteboard);
                }
                currentCycleTask.setWhiteboard(subwhiteboard);
                // Lancement de la tâche et attente de sa fin
                new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();
                // This polls every 50 ms until the cycle thread reports that it has finished. An
                // interrupt during the sleep ends run() through the catch below.
                while (!currentCycleTask.isFinished()) {
                    Thread.sleep(50);
                }
                // Mise à jour des messages
                currentCycleTask.updateMessages();
                // Nettoyage du tableau interne
                subwhiteboard.dryInk();
                // Déclaration de l'erreur
                if (currentCycleTask.isOnError()) {
                    onError = true;
                }
                // Récupération de la surface minimisant le facteur de sécurité
                // ET NE PAS CONTINUER SI UNE ERREUR ANTERIEURE EXISTAIT DEJA
                if (!onError && !stopped.get()) {
                    // S'il nécessite une génétique, alors préparer la calculation suivante,
                    // sinon ne pas continuer
                    if (situation.getCalculationMethod() != CalculationMethod.YIELD_DESIGN && situation.getFailureSurfaceType().isGenetic()) {
                        // Ajout d'un résultat dans la liste
                        calculations.add(new Calculation(situation));
                        // Récupération du taux de convergence
                        double convergence = getConvergence();
                        // A chaque calcul, vérifier si la convergence est suffisante
                        boolean converged = false;
                        // The counter only grows on consecutive iterations above the threshold.
                        // One iteration below the threshold resets it to zero.
                        if (convergence > 0.99) {
                            convergenceCounter++;
                        } else {
                            convergenceCounter = 0;
                        }
                        // On estime que le calcul a convergé si ce critère (donnant lieu à 5 vérifications satisfaites)
                        // et atteint
                        if (convergenceCounter == 5) {
                            converged = true;
                        }
                        if (converged) {
                            // La convergence est atteinte
                            box.addContent(new Text(Resource.getLabel("critere_convergence_atteint", "%n", "" + executedTasks.size()),
                                    Styles.LOOP_STYLE));
                            break;
                        } else {
                            // La convergence n'est pas atteinte
                            if (executedTasks.size() >= 2) {
                                box.addContent(new Text(Resource.getLabel("critere_convergence_non_atteint", "%c",
                                        Tools.formatValue(convergence * 100, GUIFactory.DECIMAL_FORMATTER_00)), Styles.LOOP_STYLE));
                            }
                            // Préparation d'une nouvelle génération de surfaces
                            // Calcul des résultats de chaque individu
                            final List2<CalculatedGeneticSurface> calculatedGeneticSurfaces = new SmartList<CalculatedGeneticSurface>();
                            for (int i = 0; i < situation.getGeneticSurfaceCount(); i++) {
                                calculatedGeneticSurfaces.add(new CalculatedGeneticSurface(
                                        situation.getGeneticSurface(i),
                                        situation.getStandardResultManager().getFailureSurface(i).getTotalF()
                                ));
                            }
                            // Tri de la collection à partir des résultats de calcul
                            Collections.sort(calculatedGeneticSurfaces);
                            // Préparation de la nouvelle génération
                            prepareNewGeneration(situation, calculatedGeneticSurfaces);
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } while (true);
            // La boîte de tâche est rendue consommée
            if (box != null) {
                box.setConsumed();
            }
            // Fini
            stopped.set(true);
        } catch (InterruptedException e) {
            // Interruption : la tâche se termine
        }
        // The finished flag is set even after an interrupt, so callers waiting on isFinished()
        // never block forever.
        finished = true;
    }

    @Override
    public void updateMessages() {
        // Before a whiteboard is attached there is nowhere to show messages, so nothing is
        // forwarded.
        if (whiteboard == null) {
            return;
        }
        for (Task task : executedTasks.toArray(new Task[executedTasks.size()])) {
            task.updateMessages();
        }
    }

    /**
     * Retourne le taux de convergence actuel, calculé à partir des deux dernières itérations effectuées.
     * <br>Le taux de convergence permet d'évaluer la variation apportée par la dernière itération.<br>
     * @return Le taux de convergence actuel, ou 0 s'il n'est pas encore calculable
     */
    private double getConvergence() {
        // With fewer than two recorded calculations there is nothing to compare, so 0 is returned.
        // That value never passes the 0.99 threshold.
        if (calculations.size() < 2) {
            return 0;
        }
        // The expression reduces to (last F / previous F)^10. For example, previous 1.50 and last
        // 1.49 give about 0.935. To pass the 0.99 threshold, F must fall by less than about 0.1 %
        // between two iterations. A rise in F gives a value above 1, which also passes.
        return Math.pow(Math.exp(-Math.log((calculations.get(calculations.size() - 2)).getF() / calculations.getLast().getF())), 10);
    }

    /**
     * Création de la population initiale.
     */
    private static void createInitialPopulation(Situation situation) {
        final AutomaticEnvelope<Segment, Point> slopeEnvelope = ProjectUtils.getProject().getSlopeEnvelope(situation.getExaminable());
        final Random random = new Random();
        for (int i = 0; i < situation.getIndividualCount(); i++) {
            // Tirage aléatoire d'un point d'entrée et d'un point de sortie (self-contrôle)
            Point2D inputPoint, outputPoint;
            do {
                double d1 = random.nextDouble();
                inputPoint = getLocationOnEnvelope(slopeEnvelope, d1);
                double d2;
                do {
                    d2 = random.nextDouble();
                } while (d2 <= d1);
                outputPoint = getLocationOnEnvelope(slopeEnvelope, d2);
            } while (outputPoint.getX() < situation.getLimitEmergenceAbscissa());
            //Les rayons sont tirés aléatoirement, et l'axe du cercle passe par le milieu entre P1 et P2,
            //et est orienté aléatoirement le long des axes toutes longueurs confondues
            ImmutablePoint midPoint = new ImmutablePoint(
                    (inputPoint.getX() + outputPoint.getX()) / 2,
                    (inputPoint.getY() + outputPoint.getY()) / 2);
            // The angle is taken perpendicular to the P1→P2 direction. The centre is moved away
            // from the chord midpoint by exactly the radius along that direction.
            double axisAngle = Tools.getAbsoluteAngle(outputPoint, inputPoint) - Math.PI / 2;
            double distance = inputPoint.distance(outputPoint);
            // Here log10(u) is negative for u in (0, 1), so the factor is positive. For example, u
            // = 0.5 gives 1 / 0.301 ≈ 3.32 chord lengths. If u = 0, the factor becomes 0, so the
            // floor of distance / 20 applies.
            double radius = Math.max(distance / 20, -1 / Math.log10(random.nextDouble()) * distance);
            ImmutablePoint center = new ImmutablePoint(
                    midPoint.getX() + Math.cos(axisAngle) * radius,
                    midPoint.getY() + Math.sin(axisAngle) * radius);
            final GeneticCircularPolyline surface;
            try {
                surface = new GeneticCircularPolyline(situation, center, radius);
                surface.computePoints(slopeEnvelope);
            } catch (IllegalArgumentException e) {
                // A surface rejected by the constructor or by computePoints does not count.
                // Decrementing i retries the same slot, so exactly getIndividualCount() surfaces
                // are added.
                i--;
                continue;
            }
            situation.addGeneticSurface(surface);
        }
    }

    /**
     * Préparation d'une nouvelle génération à partir d'une précédente.
     *
     * @param situation Situation
     * @param calculatedGeneticSurfaces Liste de surfaces de la génération précédente
     */
    private static void prepareNewGeneration(Situation situation, List2<CalculatedGeneticSurface> calculatedGeneticSurfaces) {
        // Calcul des informations propres à chaque surface de rupture
        final AutomaticEnvelope<Segment, Point> slopeEnvelope = ProjectUtils.getProject().getSlopeEnvelope(situation.getExaminable());
        final Random random = new Random();
        // Les surfaces de rupture ne participant pas à la génération précédente seront éliminées
        situation.removeGeneticSurfaces();
        // Les 10 % meilleurs individus sont conservés
        for (int i = 0; i < situation.getIndividualCount() / 10; i++) {
            situation.addGeneticSurface(calculatedGeneticSurfaces.get(i).getGeneticSurface());
        }
        // Puis :
        // - soit deux individus (non identiques) des 10 % meilleurs individus sont croisés
        // - soit un individu des 10 % meilleurs est muté en position et en rayon
        // - soit un nouvel individu est créé aléatoirement
        while (situation.getGeneticSurfaceCount() < situation.getIndividualCount()) {
            // Déterminer quelle action va être choisie pour la génération d'un nouvel individu
            final int hazard = random.nextInt(3);
            if (hazard == 0 && situation.getIndividualCount() / 10 >= 2) {
                // Croisement des caractéristiques de deux individus
                // Choix de deux individus différents parmi les 10 % meilleurs
                final int index1 = random.nextInt(situation.getIndividualCount() / 10);
                int index2;
                // The second index is redrawn until it differs from the first, so two distinct
                // elites are crossed.
                do {
                    index2 = random.nextInt(situation.getIndividualCount() / 10);
                } while (index2 == index1);
                final GeneticCircularPolyline surface1 = (GeneticCircularPolyline) situation.getGeneticSurface(index1);
                final GeneticCircularPolyline surface2 = (GeneticCircularPolyline) situation.getGeneticSurface(index2);
                // Croisement
                double factor;
                // The factor is redrawn while it is zero, so the child always takes a non-zero
                // weight from the second parent.
                do {
                    factor = random.nextDouble();
                } while (factor == 0);
                // The child is a linear blend of the two parents. For example, factor 0.25 gives
                // 75 % of parent 1 and 25 % of parent 2, for both the centre and the radius.
                double inversedFactor = 1 - factor;
                final GeneticCircularPolyline surface;
                try {
                    surface = new GeneticCircularPolyline(
                            situation,
                            new ImmutablePoint(
                                    surface1.getCenter().getX() * inversedFactor + surface2.getCenter().getX() * factor,
                                    surface1.getCenter().getY() * inversedFactor + surface2.getCenter().getY() * factor),
                            surface1.getRadius() * inversedFactor + surface2.getRadius() * factor);
                    surface.computePoints(slopeEnvelope);
                } catch (IllegalArgumentException e) {
                    // Ne rien faire, elle sera à nouveau demandée
                    continue;
                }
                situation.addGeneticSurface(surface);
            } else if (hazard == 1 && situation.getIndividualCount() / 10 >= 1) {
                // Mutation de l'individu
                // Choix d'un individu parmi les 10 % meilleurs
                final int index = random.nextInt(situation.getIndividualCount() / 10);
                final GeneticCircularPolyline surface1 = (GeneticCircularPolyline) situation.getGeneticSurface(index);
                // Mutation
                // Déplacement du centre dans une direction choisie aléatoirement
                double factor;
                do {
                    factor = random.nextDouble();
                } while (factor == 0);
                double projectWidth = ProjectUtils.getProject().getXMax() - ProjectUtils.getProject().getXMin();
                double angle = random.nextDouble() * Math.PI * 2;
                // The centre moves in a random direction by up to a tenth of the project width.
                // For example, a width of 100 gives a shift of up to 10.
                double newX = surface1.getCenter().getX() + Math.cos(angle) * projectWidth / 10 * factor;
                double newY = surface1.getCenter().getY() + Math.sin(angle) * projectWidth / 10 * factor;
                // Variation du rayon (l'écart peut être positif ou négatif)
                do {
                    factor = random.nextDouble();
                } while (factor == 0);
                // The radius changes by up to ±10 % of its current value. The sign is chosen by a
                // separate coin toss.
                double newRadius = surface1.getRadius() + (random.nextBoolean() ? -1 : 1) * (surface1.getRadius() / 10 * factor);
                final GeneticCircularPolyline surface;
                try {
                    surface = new GeneticCircularPolyline(situation, new ImmutablePoint(newX, newY), newRadius);
                    surface.computePoints(slopeEnvelope);
                } catch (IllegalArgumentException e) {
                    // Ne rien faire, elle sera à nouveau demandée
                    continue;
                }
                situation.addGeneticSurface(surface);
            } else {
                // Génération d'un nouvel individu

                // Tirage aléatoire d'un point d'entrée et d'un point de sortie
                Point2D inputPoint, outputPoint;
                do {
                    double d1 = random.nextDouble();
                    inputPoint = getLocationOnEnvelope(slopeEnvelope, d1);
                    double d2;
                    do {
                        d2 = random.nextDouble();
                    } while (d2 <= d1);
                    outputPoint = getLocationOnEnvelope(slopeEnvelope, d2);
                } while (outputPoint.getX() < situation.getLimitEmergenceAbscissa());

                // Les rayons sont tirés aléatoirement, et l'axe du cercle passe par le milieu entre P1 et P2,
                // le rayon valant au moins 1/4 de la longueur P1-P2
                ImmutablePoint midPoint = new ImmutablePoint(
                        (inputPoint.getX() + outputPoint.getX()) / 2,
                        (inputPoint.getY() + outputPoint.getY()) / 2);
                double axisAngle = Tools.getAbsoluteAngle(outputPoint, inputPoint) - Math.PI / 2;
                double distance = inputPoint.distance(outputPoint);
                // This uses the natural logarithm with a floor of a quarter of the chord. For
                // example, u = 0.5 gives 1 / 0.693 ≈ 1.44 chord lengths. If u = 0, the radius
                // falls back to distance / 4.
                double radius = Math.max(distance / 4, -1 / Math.log(random.nextDouble()) * distance);
                ImmutablePoint center = new ImmutablePoint(
                        midPoint.getX() + Math.cos(axisAngle) * radius,
                        midPoint.getY() + Math.sin(axisAngle) * radius);
                final GeneticCircularPolyline surface;
                try {
                    surface = new GeneticCircularPolyline(situation, center, radius);
                    surface.computePoints(slopeEnvelope);
                } catch (IllegalArgumentException e) {
                    // Ne rien faire, elle sera à nouveau demandée
                    continue;
                }
                situation.addGeneticSurface(surface);
            }
        }
    }

    /**
     * Retourne le point situé à la location définie sur l'enveloppe. Les bornes de l'enveloppes sont
     * adaptées à une location <nobr>0 &lt; location &lt; 1</nobr>.
     *
     * @param envelope Enveloppe
     * @param location Ratio donné par le tirage aléatoire équiprobable sur le pourtour de l'enveloppe
     * @return Point correspondant à la location donnée
     */
    private static Point2D getLocationOnEnvelope(Envelope<Segment, Point> envelope, double location) {
        // The exact ends 0 and 1 are answered directly with the first input vertex and the last
        // output vertex. The interpolation below is not used for them.
        if (location == 0) {
            return envelope.getInputtingVertexForEdgeAt(0) == null ? null
                    : envelope.getInputtingVertexForEdgeAt(0).getLocation();
        } else if (location == 1) {
            return envelope.getOutputtingVertexForEdgeAt(envelope.getEnvelopeEdges().size() - 1) == null ? null
                    : envelope.getOutputtingVertexForEdgeAt(envelope.getEnvelopeEdges().size() - 1).getLocation();
        }
        if (location < 0) {
            location = 0;
        }
        if (location > 1) {
            location = 1;
        }
        final Sequence<Segment> envelopeSegments = envelope.getEnvelopeEdges();
        // Calcul des proportions de chaque segment
        final double[] proportions = new double[envelopeSegments.size()];
        double totalLength = 0;
        for (int i = 0; i < proportions.length; i++) {
            double length = envelopeSegments.get(i).getLength();
            totalLength += length;
            proportions[i] = length;
        }
        for (int i = 0; i < proportions.length; i++) {
            proportions[i] /= totalLength;
        }
        // Détection de la bornes minimales de chaque segment sur [0;1]
        final double[] boundaries = new double[proportions.length + 1];
        boundaries[0] = 0;
        for (int i = 0; i < proportions.length - 1; i++) {
            boundaries[i + 1] = boundaries[i] + proportions[i];
        }
        // The last boundary is forced to 1 so that rounding in the running sum cannot leave a gap
        // at the end. With the example above, the boundaries are 0, 0.2, 0.8 and 1.
        boundaries[boundaries.length - 1] = 1;
        // Détection du segment d'enveloppe concerné
        int index;
        // The search stops at the first boundary above the location. For example, location 0.5
        // gives index 2, so the second segment (index - 1 = 1) is used.
        for (index = 1; index < boundaries.length; index++) {
            if (boundaries[index] > location) {
                break;
            }
        }
        // La borne minimale est soustraite de la location demandée
        double localFactor = (location - boundaries[index - 1]) / proportions[index - 1];
        double inverseLocalFactor = 1 - localFactor;
        // Le point réel est retourné sur l'enveloppe
        Point point1 = envelope.getInputtingVertexForEdgeAt(index - 1);
        Point point2 = envelope.getOutputtingVertexForEdgeAt(index - 1);
        return new Point2D.Double(
                point1.getX() * inverseLocalFactor + point2.getX() * localFactor,
                point1.getY() * inverseLocalFactor + point2.getY() * localFactor);
    }

    /**
     * Classe d'encapsulation d'une surface de rupture génétique déjà calculée,
     * et ne contenant donc que les informations utiles.
     */
    private static class CalculatedGeneticSurface implements Comparable<CalculatedGeneticSurface> {

        private final GeneticSurface geneticSurface;
        private final double f;

        private CalculatedGeneticSurface(GeneticSurface geneticSurface, double f) {
            this.geneticSurface = geneticSurface;
            this.f = f;
        }

        private GeneticSurface getGeneticSurface() {
            return geneticSurface;
        }

        private double getF() {
            return f;
        }

        @Override
        public int compareTo(CalculatedGeneticSurface o) {
            return Double.compare(f, o.getF());
        }

    }

    private static class Calculation {

        private final double f;
        private final FError fError;

        private Calculation(Situation situation) {
            // When there is no critical failure surface, F is 0 and the error is null. Such a
            // calculation counts as invalid.
            this.f = situation.getStandardResultManager().getCriticalFailureSurface() != null ?
                    situation.getStandardResultManager().getCriticalFailureSurface().getTotalF() : 0d;
            this.fError = situation.getStandardResultManager().getCriticalFailureSurface() != null ?
                    situation.getStandardResultManager().getCriticalFailureSurface().getFError() : null;
        }

        private boolean isValidCalculation() {
            return !isInvalidCalculation();
        }

        private boolean isInvalidCalculation() {
            // A calculation is invalid when F is zero or when an F error is present.
            return f == 0 || fError != null;
        }

        private double getF() {
            return f;
        }

        private FError getFError() {
            return fError;
        }

        @Override
        public String toString() {
            return "f=" + f;
        }

    }

}
