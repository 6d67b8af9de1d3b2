/*
 * Read-only view of one computed failure surface, exportable as XML. It gives the surface's
 * number, center, construction points, the soil, load and total F values with their FError, the
 * calculation method and the reinforcement stresses. The only member with a setter is
 * setReinforcementStresses, and areReinforcementStressesRead reports a boolean about those
 * stresses.
 */
package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;
import evrilio.common.Polygon;
import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.CalculationMethod;

public interface FailureSurface extends XMLExportablePrototype {

    FailureSurfaceContainer getFailureSurfaceContainer();

    int getSurfaceNumber();

    ImmutablePoint getCenter();

    ImmutablePoint getInputConstructionPoint();

    ImmutablePoint getOutputConstructionPoint();

    double getSoilF();

    double getLoadF();

    double getTotalF();

    FError getFError();

    CalculationMethod getCalculationMethod();

    Sequence<ReinforcementStress<?>> getReinforcementStresses();

    ReinforcementStress getReinforcementStress(int index);

    int getReinforcementStressCount();

    void setReinforcementStresses(
            Sequence<ReinforcementStress<?>> reinforcementStresses);
    
    boolean areReinforcementStressesRead();
    
    Sequence<ImmutablePoint> getConstructionPoints();

    /**
     * Returns reinforcement construction points, plus input & output construction points
     * @return all construction points
     */
    Sequence<ImmutablePoint> getAllConstructionPoints();

    double getLength();

    Polygon getFailurePolygon();

}
