/*
 * Angle and cohesion pair belonging to a SoilLayerValueHolder; cloneAnisotropyValue takes the
 * holder the result is to belong to.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

public interface AnisotropyValue extends Controllable, XMLExportablePrototype, ModificationSource {

    SoilLayerValueHolder getSoilLayerValueHolder();
    double getAngle();
    void setAngle(double angle);
    double getCohesion();
    void setCohesion(double cohesion);

    AnisotropyValue cloneAnisotropyValue(SoilLayerValueHolder soilLayerValueHolder);
}
