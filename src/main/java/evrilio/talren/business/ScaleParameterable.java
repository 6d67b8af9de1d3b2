/*
 * Declares how a drawing scale is chosen: a scale choice type, a selection of Kutch scales, and a
 * manual scale value.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;

public interface ScaleParameterable {

    ScaleChoiceType getScaleChoiceType();

    void setScaleChoiceType(ScaleChoiceType scaleChoiceType);

    Sequence<KutchScale> getSelectedKutchScales();

    void setSelectedKutchScales(Sequence<KutchScale> selectedKutchScales);

    double getManualScale();

    void setManualScale(double manualScale);

}
