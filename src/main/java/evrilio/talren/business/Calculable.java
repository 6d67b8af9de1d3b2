package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * Objet que l'on calcule (la situation) : parametres lus pour ecrire les donnees du calcul et
 * rangement de ses resultats.
 */
public interface Calculable extends Modifiable {

    /**
     * The phase this situation belongs to, whose water conditions, mesh and enabled objects the
     * calculation uses.
     */
    Examinable getExaminable();

    /**
     * Numero de serie, qui nomme les fichiers de resultats.
     */
    int getSerial();

    CalculationMethod getCalculationMethod();

    SafetyFactorSet getSafetyFactorSet();

    FailureSurfaceType getFailureSurfaceType();

    int getIntervalCount();

    double getIncrementOnRadius();

    int getXCenterCount();

    int getYCenterCount();

    int getIncrementOnRadiusCount();

    Sequence<PolygonalSurfacePoint> getPolygonalSurfacePoints();

    int getInputIntervalDivisionCount();

    int getOutputIntervalDivisionCount();

    ScanType getScanType();

    double getXf();

    int getSliceCount();

    int getDiscretization();

    int getIndividualCount();

    boolean isCompatibleWithIsovalue();

    /**
     * Holds the result files, which are named after getSerial.
     */
    ResultContainerStorage getResultContainerStorage();

}
