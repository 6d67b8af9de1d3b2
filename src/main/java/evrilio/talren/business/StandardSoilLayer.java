/*
 * Models one soil layer: its strength, weight, pressure, permeability and safety-factor settings,
 * an ordered list of intrinsic curve points, a set of anisotropy values, and the color or pattern
 * used to draw it. Every property setter compares the new value with the current one and calls the
 * owning SoilPartitionable's setAsModified only on a real change, so writing the same value again
 * sends no notification. cloneSoilLayer and the nested importer both start from the constructor's
 * defaults and then overwrite fields directly, which bypasses those notifications. For
 * variability, storeToXML records only the layer's position in its owner, and the nested
 * restorator fetches the layer again by that position, so the owner's layer order must be the same
 * at both times.
 */
package evrilio.talren.business;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.SoilLayerEmptyNameError;
import evrilio.talren.business.control.SoilLayerNegativeSigmaError;
import evrilio.talren.business.control.SoilLayerNullFrictionAngleAndCohesionError;
import evrilio.talren.business.control.SoilLayerNullFrictionAngleWarning;
import evrilio.talren.business.control.SoilLayerNullGammaCError;
import evrilio.talren.business.control.SoilLayerNullGammaGammaError;
import evrilio.talren.business.control.SoilLayerNullGammaTanPhiError;
import evrilio.talren.business.control.SoilLayerNullHorizontalModuleWarning;
import evrilio.talren.business.control.SoilLayerNullLimitPressureWarning;
import evrilio.talren.business.control.SoilLayerNullQsWarning;
import evrilio.talren.business.control.SoilLayerNullVolumicWeightWarning;
import evrilio.talren.business.control.SoilLayerPositiveFirstSigmaError;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.gui.painter.StandardPolygonPainter;

/**
 * This class holds all the information about how each soil layer is to be treated. In lose soil, we use the
 * Mohr-Coulomb criterion, defined by an intrinsic curve. This also gives the variation of cohesion due to a
 * pluviometric crisis. Finally, the gamma values (security factors associated to parameters) can be defined.
 * 
 * Messages for exception : - null name : "Name must be not null" - null color : "Color must be not null" - null
 * pattern : "Pattern must be not null" - null intrinsic curve type : "Intrinsic curve type must be not null" - null
 * intrinsic curve value : "Intrinsic curve value must be not null" - null intrinsic curve 1 value : "Intrinsic curve
 * value 1 must be not null" - intrinsic curve value 1 not contained by this soil layer : "Intrinsic curve value 1 is
 * not contained by this soil layer" - null intrinsic curve 2 value : "Intrinsic curve value 2 must be not null" -
 * intrinsic curve value 2 not contained by this soil layer : "Intrinsic curve value 2 is not contained by this soil
 * layer" - intrinsic curve value 1 and 2 not contiguous : "Intrinsic curve value 1 and intrinsic curve value 2 are not
 * contiguous" - null cohesion type : "Cohesion type must be not null".
 */
public class StandardSoilLayer implements SoilLayer,
        XMLExportable<StandardSoilLayer, StandardSoilLayer.StandardSoilLayerImporter>,
        VariabilityProvider<StandardSoilLayer, StandardSoilLayer.StandardSoilLayerRestorator> {
    /**
     * The soil partitionable.
     */
    private final SoilPartitionable soilPartitionable;
    /**
     * True if the weight of the soil layer is put in a more favorable case.
     */
    private boolean favorableAction;
    /**
     * The friction angle of lose soils.
     */
    private double frictionAngle;
    /**
     * The type of the criterion of Mohr-Coulomb.
     */
    private IntrinsicCurveType intrinsicCurveType;
    /**
     * The values of the intrinsic curve.
     */
    private final List2<IntrinsicCurveValue> intrinsicCurveValues;
    /**
     * The anisotropy flag.
     */
    private boolean anisotropy;
    /**
     * The values defined for anisotropy.
     */
    private final List2<AnisotropyValue> anisotropyValues;
    /**
     * True if the specific gamma coefficients are to be taken into account.
     */
    private boolean specificWeights;
    /**
     * The gamma coefficient for gamma.
     */
    private double gammaGamma;
    /**
     * The gamma coefficient for c (cohesion).
     */
    private double gammaC;
    /**
     * The gamma coefficient for tan(phi) (tangent of friction angle).
     */
    private double gammaTanPhi;
    /**
     * True if the nail parameters are forced.
     */
    private boolean nailParametersForced;
    /**
     * The name of the soil layer.
     */
    private String name;
    /**
     * The color used by default to paint this soil layer.
     */
    private Color color;
    /**
     * The pattern chosen for this soil layer.
     */
    private Pattern pattern;
    /**
     * The volumic weight of lose soils.
     */
    private double volumicWeight;
    /**
     * The cohesion of lose soils.
     */
    private double cohesion;
    /**
     * The variation of cohesion due to a pluviometric crisis.
     */
    private double cohesionVariation;
    /**
     * The type of cohesion.
     */
    private CohesionType cohesionType;
    /**
     * The unit skin friction.
     */
    private double qs;
    /**
     * The limit pressure.
     */
    private double limitPressure;
    /**
     * The horizontal module.
     */
    private double horizontalModule;
    /**
     * The horizontal permeability.
     */
    private double xPermeability;
    /**
     * The vertical permeability.
     */
    private double yPermeability;

    /**
     * Builds with several arguments.
     * 
     * @param soilPartitionable
     *            the soil partitionable
     * @param name
     *            the name of the soil layer
     */
    public StandardSoilLayer(SoilPartitionable soilPartitionable, String name) {
        super();
        this.soilPartitionable = soilPartitionable;
        // The name is checked here and in setName because setName calls equals on the current
        // name, which therefore must never be null.
        if (name == null) {
            throw new IllegalArgumentException("Name must be not null");
        }
        this.name = name;
        this.favorableAction = false;
        this.frictionAngle = 0;
        this.intrinsicCurveType = IntrinsicCurveType.LINEAR;
        this.intrinsicCurveValues = new SmartList();
        // The default intrinsic curve has two points, built with first arguments -80 and 1 and
        // second argument 0; cloneSoilLayer and the importer clear this list before filling it, so
        // these defaults remain only in freshly constructed layers.
        this.intrinsicCurveValues.add(new StandardIntrinsicCurveValue(this, -80, 0));
        this.intrinsicCurveValues.add(new StandardIntrinsicCurveValue(this, 1, 0));
        this.anisotropy = false;
        this.anisotropyValues = new SmartList();
        // Eight default anisotropy entries whose first arguments run from -90 to 90 in steps of
        // about 26, all with second argument 0. This class has no method to add or remove
        // anisotropy values, so the list keeps this count unless a clone or an import brings a
        // different one.
        this.anisotropyValues.add(new StandardAnisotropyValue(this, -90, 0));
        this.anisotropyValues.add(new StandardAnisotropyValue(this, -65, 0));
        this.anisotropyValues.add(new StandardAnisotropyValue(this, -39, 0));
        this.anisotropyValues.add(new StandardAnisotropyValue(this, -13, 0));
        this.anisotropyValues.add(new StandardAnisotropyValue(this, 12, 0));
        this.anisotropyValues.add(new StandardAnisotropyValue(this, 38, 0));
        this.anisotropyValues.add(new StandardAnisotropyValue(this, 64, 0));
        this.anisotropyValues.add(new StandardAnisotropyValue(this, 90, 0));
        this.specificWeights = false;
        this.gammaGamma = 1;
        this.gammaC = 1;
        this.gammaTanPhi = 1;
        this.nailParametersForced = false;
        // Each new layer starts with a random color, which cloneSoilLayer and the importer then
        // overwrite with the source color.
        this.color = Tools.getRandomizedColor();
        this.pattern = Pattern.BLANK_PATTERN;
        this.volumicWeight = 0;
        this.cohesion = 0;
        this.cohesionVariation = 0;
        this.cohesionType = CohesionType.EFFECTIVE;
        this.qs = 0;
        this.limitPressure = 0;
        this.horizontalModule = 0;
        // permeabilites par defaut
        this.xPermeability = 0;
        this.yPermeability = 0;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name must be not null");
        }
        // Uses equals, so assigning an equal string does not mark the owner modified; the
        // assignment below still runs in every case.
        if (!this.name.equals(name)) {
            soilPartitionable.setAsModified(this);
        }
        this.name = name;
    }

    @Override
    public Color getColor() {
        return this.color;
    }

    @Override
    public void setColor(Color color) {
        if (color == null) {
            throw new IllegalArgumentException("Color must be not null");
        }
        if (!this.color.equals(color)) {
            soilPartitionable.setAsModified(this);
        }
        this.color = color;
    }

    @Override
    public Pattern getPattern() {
        return this.pattern;
    }

    @Override
    public void setPattern(Pattern pattern) {
        if (pattern == null) {
            throw new IllegalArgumentException("Pattern must be not null");
        }
        // Patterns are compared by reference, not with equals.
        if (this.pattern != pattern) {
            soilPartitionable.setAsModified(this);
        }
        this.pattern = pattern;
    }

    @Override
    public double getVolumicWeight() {
        return this.volumicWeight;
    }

    @Override
    public void setVolumicWeight(double volumicWeight) {
        // Doubles are compared with !=, so repeating the same value notifies once only; NaN never
        // equals itself and would notify on every call.
        if (this.volumicWeight != volumicWeight) {
            soilPartitionable.setAsModified(this);
        }
        this.volumicWeight = volumicWeight;
    }

    @Override
    public boolean isFavorableAction() {
        return this.favorableAction;
    }

    @Override
    public void setFavorableAction(boolean favorableAction) {
        if (this.favorableAction != favorableAction) {
            soilPartitionable.setAsModified(this);
        }
        this.favorableAction = favorableAction;
    }

    @Override
    public double getFrictionAngle() {
        return this.frictionAngle;
    }

    @Override
    public void setFrictionAngle(double frictionAngle) {
        if (this.frictionAngle != frictionAngle) {
            soilPartitionable.setAsModified(this);
        }
        this.frictionAngle = frictionAngle;
    }

    @Override
    public IntrinsicCurveType getIntrinsicCurveType() {
        return this.intrinsicCurveType;
    }

    @Override
    public void setIntrinsicCurveType(IntrinsicCurveType intrinsicCurveType) {
        if (intrinsicCurveType == null) {
            // Null is rejected because the type is compared by reference below and later written
            // to XML.
            throw new IllegalArgumentException("Intrinsic curve type must be not null");
        }
        if (this.intrinsicCurveType != intrinsicCurveType) {
            soilPartitionable.setAsModified(this);
        }
        this.intrinsicCurveType = intrinsicCurveType;
    }

    @Override
    public Sequence<IntrinsicCurveValue> getIntrinsicCurveValues() {
        return this.intrinsicCurveValues.cloneSequence();
    }

    @Override
    public IntrinsicCurveValue getIntrinsicCurveValue(int index) {
        return this.intrinsicCurveValues.get(index);
    }

    @Override
    public int getIntrinsicCurveValueCount() {
        return this.intrinsicCurveValues.size();
    }

    @Override
    public void addIntrinsicCurveValue() {
        // The new point is built with this layer as its owner, and the owner is marked modified
        // only when the list reports that the add succeeded.
        if (this.intrinsicCurveValues.add(new StandardIntrinsicCurveValue(this))) {
            soilPartitionable.setAsModified(this);
        }
    }

    @Override
    public void addIntrinsicCurveValue(IntrinsicCurveValue intrinsicCurveValue) {
        if (intrinsicCurveValue == null) {
            throw new IllegalArgumentException("Intrinsic curve value must be not null");
        }
        if (this.intrinsicCurveValues.add(intrinsicCurveValue)) {
            soilPartitionable.setAsModified(this);
        }
    }

    @Override
    public void switchIntrinsicCurveValues(IntrinsicCurveValue intrinsicCurveValue1,
            IntrinsicCurveValue intrinsicCurveValue2) {
        // Null checks come before the membership checks so the error names which argument was
        // missing.
        if (intrinsicCurveValue1 == null) {
            throw new IllegalArgumentException("Intrinsic curve value 1 must be not null");
        }
        if (intrinsicCurveValue2 == null) {
            throw new IllegalArgumentException("Intrinsic curve value 2 must be not null");
        }
        // Membership is tested first so that indexOf below cannot return -1.
        if (!this.intrinsicCurveValues.contains(intrinsicCurveValue1)) {
            throw new IllegalArgumentException("Intrinsic curve value 1 is not contained by this soil layer");
        }
        if (!this.intrinsicCurveValues.contains(intrinsicCurveValue2)) {
            throw new IllegalArgumentException("Intrinsic curve value 2 is not contained by this soil layer");
        }
        int intrinsicCurveValue1Index = this.intrinsicCurveValues.indexOf(intrinsicCurveValue1);
        int intrinsicCurveValue2Index = this.intrinsicCurveValues.indexOf(intrinsicCurveValue2);
        // Only neighbors may swap, in either order. Example: with [A, B, C], switching B and C
        // gives indexes 1 and 2; C is removed from 2 and inserted at 1, giving [A, C, B].
        // Switching C and B gives 2 and 1; B is removed from 1, leaving [A, C], then inserted at
        // 2, again [A, C, B]. Passing the same value twice gives equal indexes and throws.
        if (intrinsicCurveValue1Index + 1 == intrinsicCurveValue2Index
                || intrinsicCurveValue1Index == intrinsicCurveValue2Index + 1) {
            this.intrinsicCurveValues.add(intrinsicCurveValue1Index, this.intrinsicCurveValues
                    .remove(intrinsicCurveValue2Index));
            soilPartitionable.setAsModified(this);
            return;
        }
        throw new IllegalArgumentException("Intrinsic curve value 1 and intrinsic curve value 2 are not contiguous");
    }

    @Override
    public void removeIntrinsicCurveValue(int index) {
        // No index check is made here, and the owner is marked modified on every call that returns
        // from remove.
        this.intrinsicCurveValues.remove(index);
        soilPartitionable.setAsModified(this);
    }

    @Override
    public double getCohesion() {
        return this.cohesion;
    }

    @Override
    public void setCohesion(double cohesion) {
        if (this.cohesion != cohesion) {
            soilPartitionable.setAsModified(this);
        }
        this.cohesion = cohesion;
    }

    @Override
    public double getCohesionVariation() {
        return this.cohesionVariation;
    }

    @Override
    public void setCohesionVariation(double cohesionVariation) {
        if (this.cohesionVariation != cohesionVariation) {
            soilPartitionable.setAsModified(this);
        }
        this.cohesionVariation = cohesionVariation;
    }

    @Override
    public CohesionType getCohesionType() {
        return this.cohesionType;
    }

    @Override
    public void setCohesionType(CohesionType cohesionType) {
        if (cohesionType == null) {
            throw new IllegalArgumentException("Cohesion type must be not null");
        }
        if (this.cohesionType != cohesionType) {
            soilPartitionable.setAsModified(this);
        }
        this.cohesionType = cohesionType;
    }

    @Override
    public boolean isAnisotropy() {
        return this.anisotropy;
    }

    @Override
    public void setAnisotropy(boolean anisotropy) {
        if (this.anisotropy != anisotropy) {
            soilPartitionable.setAsModified(this);
        }
        this.anisotropy = anisotropy;
    }

    @Override
    public Sequence<AnisotropyValue> getAnisotropyValues() {
        return this.anisotropyValues.cloneSequence();
    }

    @Override
    public AnisotropyValue getAnisotropyValue(int index) {
        return this.anisotropyValues.get(index);
    }

    @Override
    public int getAnisotropyValueCount() {
        return this.anisotropyValues.size();
    }

    @Override
    public double getQs() {
        return this.qs;
    }

    @Override
    public void setQs(double qs) {
        if (this.qs != qs) {
            soilPartitionable.setAsModified(this);
        }
        this.qs = qs;
    }

    @Override
    public double getLimitPressure() {
        return this.limitPressure;
    }

    @Override
    public void setLimitPressure(double limitPressure) {
        if (this.limitPressure != limitPressure) {
            soilPartitionable.setAsModified(this);
        }
        this.limitPressure = limitPressure;
    }

    @Override
    public double getHorizontalModule() {
        return this.horizontalModule;
    }

    @Override
    public void setHorizontalModule(double horizontalModule) {
        if (this.horizontalModule != horizontalModule) {
            soilPartitionable.setAsModified(this);
        }
        this.horizontalModule = horizontalModule;
    }

    @Override
    public boolean isSpecificWeights() {
        return this.specificWeights;
    }

    @Override
    public void setSpecificWeights(boolean specificWeights) {
        if (this.specificWeights != specificWeights) {
            soilPartitionable.setAsModified(this);
        }
        this.specificWeights = specificWeights;
    }

    @Override
    public double getGammaGamma() {
        return this.gammaGamma;
    }

    @Override
    public void setGammaGamma(double gammaGamma) {
        if (this.gammaGamma != gammaGamma) {
            soilPartitionable.setAsModified(this);
        }
        this.gammaGamma = gammaGamma;
    }

    @Override
    public double getGammaC() {
        return this.gammaC;
    }

    @Override
    public void setGammaC(double gammaC) {
        if (this.gammaC != gammaC) {
            soilPartitionable.setAsModified(this);
        }
        this.gammaC = gammaC;
    }

    @Override
    public double getGammaTanPhi() {
        return this.gammaTanPhi;
    }

    @Override
    public void setGammaTanPhi(double gammaTanPhi) {
        if (this.gammaTanPhi != gammaTanPhi) {
            soilPartitionable.setAsModified(this);
        }
        this.gammaTanPhi = gammaTanPhi;
    }

    @Override
    public boolean isNailParametersForced() {
        return this.nailParametersForced;
    }

    @Override
    public void setNailParametersForced(boolean nailParametersForced) {
        if (this.nailParametersForced != nailParametersForced) {
            soilPartitionable.setAsModified(null);
        }
        this.nailParametersForced = nailParametersForced;
    }

    @Override
    public double getXPermeability() {
        return this.xPermeability;
    }

    @Override
    public void setXPermeability(double xPermeability) {
        if (this.xPermeability != xPermeability) {
            soilPartitionable.setAsModified(this);
        }
        this.xPermeability = xPermeability;
    }

    @Override
    public double getYPermeability() {
        return this.yPermeability;
    }

    @Override
    public void setYPermeability(double yPermeability) {
        if (this.yPermeability != yPermeability) {
            soilPartitionable.setAsModified(this);
        }
        this.yPermeability = yPermeability;
    }

    @Override
    public SoilLayer cloneSoilLayer(SoilPartitionable newSoilPartitionable) {
        // The constructor fills in defaults and a random color; every field is then overwritten
        // directly, so no setter runs and the new owner receives no modification calls.
        StandardSoilLayer soilLayer = new StandardSoilLayer(newSoilPartitionable, this.name);
        soilLayer.color = this.color;
        soilLayer.pattern = this.pattern;
        soilLayer.volumicWeight = this.volumicWeight;
        soilLayer.favorableAction = this.favorableAction;
        soilLayer.frictionAngle = this.frictionAngle;
        soilLayer.intrinsicCurveType = this.intrinsicCurveType;
        // Clearing drops the constructor's two default curve points, which would otherwise stay in
        // front of the copied ones. Each copy comes from the source value's own clone method,
        // given the new layer as owner.
        soilLayer.intrinsicCurveValues.clear();
        soilLayer.intrinsicCurveValues.addAll(this.intrinsicCurveValues, intrinsicCurveValue -> {
            return intrinsicCurveValue.cloneIntrinsicCurveValue(soilLayer);
        });
        soilLayer.cohesion = this.cohesion;
        soilLayer.cohesionVariation = this.cohesionVariation;
        soilLayer.cohesionType = this.cohesionType;
        soilLayer.anisotropy = this.anisotropy;
        // The eight default anisotropy entries are dropped the same way before the source entries
        // are cloned in.
        soilLayer.anisotropyValues.clear();
        soilLayer.anisotropyValues.addAll(this.anisotropyValues, anisotropyValue -> {
            return anisotropyValue.cloneAnisotropyValue(soilLayer);
        });
        soilLayer.qs = this.qs;
        soilLayer.limitPressure = this.limitPressure;
        soilLayer.horizontalModule = this.horizontalModule;
        soilLayer.specificWeights = this.specificWeights;
        soilLayer.gammaGamma = this.gammaGamma;
        soilLayer.gammaC = this.gammaC;
        soilLayer.gammaTanPhi = this.gammaTanPhi;
        soilLayer.nailParametersForced = this.nailParametersForced;
        soilLayer.xPermeability = this.xPermeability;
        soilLayer.yPermeability = this.yPermeability;
        return soilLayer;
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // Registers this layer's own checks, then each curve point's and each anisotropy value's
        // checks, then the three safety-factor checks, all into the caller's set; the same set is
        // returned.
        controlSet.addControl(new SoilLayerEmptyNameError(this));
        controlSet.addControl(new SoilLayerNullVolumicWeightWarning(this));
        controlSet.addControl(new SoilLayerNullFrictionAngleWarning(this));
        controlSet.addControl(new SoilLayerNullFrictionAngleAndCohesionError(this));
        controlSet.addControl(new SoilLayerNullQsWarning(this));
        controlSet.addControl(new SoilLayerNullLimitPressureWarning(this));
        controlSet.addControl(new SoilLayerNullHorizontalModuleWarning(this));
        controlSet.addControl(new SoilLayerPositiveFirstSigmaError(this));
        controlSet.addControl(new SoilLayerNegativeSigmaError(this));
        for (IntrinsicCurveValue intrinsicCurveValue : this.intrinsicCurveValues) {
            intrinsicCurveValue.getControls(controlSet);
        }
        for (AnisotropyValue anisotropyValue : this.anisotropyValues) {
            anisotropyValue.getControls(controlSet);
        }
        controlSet.addControl(new SoilLayerNullGammaGammaError(this));
        controlSet.addControl(new SoilLayerNullGammaCError(this));
        controlSet.addControl(new SoilLayerNullGammaTanPhiError(this));
        return controlSet;
    }

    @Override
    public Sequence<AvailableParameter> getAvailableParameters() {
        // Seven parameters, each bound to this layer; the gamma factors and the permeabilities are
        // not offered for variability.
        return new SmartList()
                .add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_VOLUMIC_WEIGHT))
                .add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_COHESION))
                .add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_COHESION_VARIATION))
                .add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_FRICTION_ANGLE))
                .add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_UNIT_SKIN_FRICTION))
                .add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_LIMIT_PRESSURE))
                .add2(new AvailableParameter(this, ParameterDescriptor.SOIL_LAYER_HORIZONTAL_MODULE));
    }

    @Override
    public void storeToXML(SmartElement element) {
        // Only the class name and position are stored, not the values; StandardSoilLayerRestorator
        // reads providerIndex back and fetches the layer at that position from the owner found
        // under the soilPartitionable reference.
        element.setAttribute2("providerType", this.getClass().getSimpleName());
        // Stays -1 when the owner does not list this exact instance.
        int index = -1;
        for (int i = 0; i < soilPartitionable.getSoilLayerCount(); i++) {
            // using == instead of equals spare from problem that can occurs if
            // two soil layers are perfectly equal
            if (soilPartitionable.getSoilLayer(i) == this) {
                index = i;
                break;
            }
        }
        element.setAttribute2("providerIndex", index);
    }

    @Override
    public Image getThumbnailIcon() {
        // A 16x16 icon with an alpha channel. Each border line stops one pixel short of the ends,
        // so the four corner pixels are never drawn and stay transparent.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        if (soilPartitionable.getPaintMode() == PaintMode.COLORS) {
            // In color mode the stored color is adjusted by 0.3, the gradient's top color by -0.3
            // from that result, and the border by -0.6 from it, all through the same helper.
            Color originalColor = Tools.darkenOrLightenColor(this.color, 0.3f);
            Color darkenedColor = Tools.darkenOrLightenColor(originalColor, -0.3f);
            Color borderColor = Tools.darkenOrLightenColor(originalColor, -0.6f);
            g2d.setColor(borderColor);
            g2d.drawLine(1, 0, 14, 0);
            g2d.drawLine(15, 1, 15, 14);
            g2d.drawLine(14, 15, 1, 15);
            g2d.drawLine(0, 14, 0, 1);
            // Vertical gradient from the top row (y 0) to the bottom row (y 15), filling the 14x14
            // interior inside the border.
            g2d.setPaint(new GradientPaint(new Point(0, 0), darkenedColor, new Point(0, 15), originalColor));
            g2d.fillRect(1, 1, 14, 14);
        } else {
            g2d.setColor(Color.GRAY);
            g2d.drawLine(1, 0, 14, 0);
            g2d.drawLine(15, 1, 15, 14);
            g2d.drawLine(14, 15, 1, 15);
            g2d.drawLine(0, 14, 0, 1);
            // In pattern mode the interior is filled with the pattern image scaled to 16x16; in
            // any other non-color mode the interior stays transparent inside the gray frame.
            if (soilPartitionable.getPaintMode() == PaintMode.PATTERNS) {
                g2d.setPaint(new StandardPolygonPainter.PatternPaint(this.pattern.getImage().getScaledInstance(16, 16,
                        Image.SCALE_AREA_AVERAGING)));
                g2d.fillRect(1, 1, 14, 14);
            }
        }
        // Releases the graphics context; the image itself stays valid and is returned.
        g2d.dispose();
        return image;
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("couche_sol");
    }

    @Override
    public boolean shouldRemoveResultFiles(Situation situation) {
        return true;
    }

    @Override
    public void setAsModified(ModificationSource source) {
        // Notifications go straight to the owning partitionable; this layer keeps no modified flag
        // of its own.
        soilPartitionable.setAsModified(source);
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The layout must match StandardSoilLayerImporter: the same attribute names, the color as
        // a child named color, and one child per curve point and per anisotropy value in list
        // order, which is the order the importer rebuilds them in.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("name", this.name);
        element.addContent2(XMLUtils.exportToXML(this.color, "color"));
        element.setAttribute2("pattern", this.pattern);
        element.setAttribute2("volumicWeight", this.volumicWeight);
        element.setAttribute2("favorableAction", this.favorableAction);
        element.setAttribute2("frictionAngle", this.frictionAngle);
        element.setAttribute2("intrinsicCurveType", this.intrinsicCurveType);
        for (IntrinsicCurveValue intrinsicCurveValue : this.intrinsicCurveValues) {
            element.addContent2(intrinsicCurveValue, "intrinsicCurveValue");
        }
        element.setAttribute2("cohesion", this.cohesion);
        element.setAttribute2("cohesionVariation", this.cohesionVariation);
        element.setAttribute2("cohesionType", this.cohesionType);
        element.setAttribute2("anisotropy", this.anisotropy);
        for (AnisotropyValue anisotropyValue : this.anisotropyValues) {
            element.addContent2(anisotropyValue, "anisotropyValue");
        }
        element.setAttribute2("qs", this.qs);
        element.setAttribute2("limitPressure", this.limitPressure);
        element.setAttribute2("horizontalModule", this.horizontalModule);
        element.setAttribute2("specificWeights", this.specificWeights);
        element.setAttribute2("gammaGamma", this.gammaGamma);
        element.setAttribute2("gammaC", this.gammaC);
        element.setAttribute2("gammaTanPhi", this.gammaTanPhi);
        element.setAttribute2("nailParametersForced", this.nailParametersForced);
        element.setAttribute2("xPermeability", this.xPermeability);
        element.setAttribute2("yPermeability", this.yPermeability);
        return element;
    }

    /**
     * Returns the string representation of this soil layer.
     * 
     * @return the string representation of this soil layer
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * This class allows to import soil layers from xml file.
     *
     */
    public static class StandardSoilLayerImporter implements XMLImporter<StandardSoilLayer> {
        /**
         * Rebuilds a layer from the element written by exportToXML. The caller must have
         * registered the owning partitionable under soilPartitionable in the reference container
         * beforehand; the name attribute passes through the constructor, which rejects null.
         * Fields are then assigned directly, so the owner is not notified.
         */
        @Override
        public StandardSoilLayer importFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {
            // basic fields
            StandardSoilLayer soilLayer = new StandardSoilLayer((SoilPartitionable) referenceContainer
                    .getReference("soilPartitionable"), element.getAttributeValue2("name"));
            // Overwrites the random color chosen by the constructor.
            soilLayer.color = XMLUtils.importColorFromXML(element.getChild2("color"));
            soilLayer.pattern = element.getAttributeValue2(Pattern.class, "pattern");
            // When the lookup yields null the blank pattern is used, keeping the non-null rule
            // that setPattern enforces.
            if (soilLayer.pattern == null) {
                soilLayer.pattern = Pattern.BLANK_PATTERN;
            }
            soilLayer.volumicWeight = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "volumicWeight");
            soilLayer.favorableAction = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "favorableAction");
            soilLayer.frictionAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "frictionAngle");
            soilLayer.intrinsicCurveType = element.getAttributeValue2(IntrinsicCurveType.class, "intrinsicCurveType");
            // importe les valeurs de courbes intrinseques
            referenceContainer.addReference("soilLayerValueHolder", soilLayer);
            // Removes the constructor's two default points so the list holds only the imported
            // ones.
            soilLayer.intrinsicCurveValues.clear();
            for (SmartElement intrinsicCurveValueElement : element.getChildren2("intrinsicCurveValue")) {
                // by default, the standard type is used
                String type;
                // Elements without a type attribute are read as the standard implementation.
                if (intrinsicCurveValueElement.attributeExists2("type")) {
                    type = intrinsicCurveValueElement.getAttributeValue2("type");
                } else {
                    type = StandardIntrinsicCurveValue.class.getSimpleName();
                }
                IntrinsicCurveValue intrinsicCurveValue = AutomaticXMLImporter.instance(IntrinsicCurveValue.class)
                        .importFromXML(type, intrinsicCurveValueElement, referenceContainer);
                // A null result means no importer matched the type; that point is skipped with a
                // warning, so the loaded curve can hold fewer points than the file.
                if (intrinsicCurveValue != null) {
                    soilLayer.intrinsicCurveValues.add(intrinsicCurveValue);
                } else {
                    Common.getLogger().warn("Unknown type of intrinsic curve value found (" + type + ")");
                }
            }
            soilLayer.cohesion = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "cohesion");
            soilLayer.cohesionVariation = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "cohesionVariation");
            soilLayer.cohesionType = element.getAttributeValue2(CohesionType.class, "cohesionType");
            soilLayer.anisotropy = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "anisotropy");
            // Anisotropy values follow the same steps: defaults cleared, standard type assumed
            // when none is given, unknown types skipped with a warning.
            soilLayer.anisotropyValues.clear();
            for (SmartElement anisotropyValueElement : element.getChildren2("anisotropyValue")) {
                // by default, the standard type is used
                String type;
                if (anisotropyValueElement.attributeExists2("type")) {
                    type = anisotropyValueElement.getAttributeValue2("type");
                } else {
                    type = StandardAnisotropyValue.class.getSimpleName();
                }
                AnisotropyValue anisotropyValue = AutomaticXMLImporter.instance(AnisotropyValue.class)
                        .importFromXML(type, anisotropyValueElement, referenceContainer);
                if (anisotropyValue != null) {
                    soilLayer.anisotropyValues.add(anisotropyValue);
                } else {
                    Common.getLogger().warn("Unknown type of anisotropy value found (" + type + ")");
                }
            }
            soilLayer.qs = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "qs");
            soilLayer.limitPressure = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "limitPressure");
            soilLayer.horizontalModule = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalModule");
            soilLayer.specificWeights = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "specificWeights");
            soilLayer.gammaGamma = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaGamma");
            soilLayer.gammaC = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaC");
            soilLayer.gammaTanPhi = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaTanPhi");
            // Only these three attributes carry fallbacks (false, 0.0, 0.0), so files written
            // without them still load; the other number and flag attributes above have no fallback
            // here.
            soilLayer.nailParametersForced = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "nailParametersForced", false);
            soilLayer.xPermeability = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xPermeability", 0.0);
            soilLayer.yPermeability = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "yPermeability", 0.0);
            return soilLayer;
        }
    }

    /**
     * This class allows to restore variability provider from xml file.
     *
     */
    public static class StandardSoilLayerRestorator implements VariabilityProvider.VariabilityProviderRestorator<StandardSoilLayer> {
        @Override
        public StandardSoilLayer restoreFromXML(SmartElement variabilityProviderElement,
                ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // Resolves the owner under soilPartitionable and returns its layer at the stored
            // providerIndex. The cast requires that position to hold a StandardSoilLayer, and a -1
            // written by storeToXML reaches getSoilLayer unchanged.
            return (StandardSoilLayer) ((SoilPartitionable) referenceContainer.getReference("soilPartitionable"))
                    .getSoilLayer(variabilityProviderElement.getAttributeValue2(XMLExportablePrototype.INTEGER,
                            "providerIndex"));
        }
    }
}
