/*
 * Builds immutable Slice values through chained setters that each store one field and return the
 * same builder. Unset fields default to 0.0, or null for the base point and soil layer. build()
 * rejects a missing base point, then copies every current field into a new private SliceImpl, so
 * the builder may be changed and built again without touching slices already made.
 */
package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;
import evrilio.talren.business.SoilLayer;

/**
 * This class allows to build Slice objects.
 */
public class SliceBuilder {

	/* ~~~~~~~~~~ *
	 * properties *
	 * ~~~~~~~~~~ */

	private double width = 0.0;
	/**
	 * Left null until set, which build() refuses.
	 */
	private ImmutablePoint basePoint = null;
	private double baseAngle = 0.0;
	private double weight = 0.0;
	private double gravityCenterLevel = 0.0;
	/**
	 * May stay null, matching a slice whose base lies in no soil layer.
	 */
	private SoilLayer baseSoilLayer = null;
	private double basePorePressure = 0.0;
	private double baseExternalWaterPressure = 0.0;
	private double rds = 0.0;
	private double baseTotalStress = 0.0;
	private double baseShearStress = 0.0;


	/* ~~~~~~~~~~ *
	 * accessors  *
	 * ~~~~~~~~~~ */

	public SliceBuilder setWidth(double width) {
		// Setters do no validation; zero, negative or NaN values are stored as given.
		this.width = width;
		return this;
	}

	public SliceBuilder setBasePoint(ImmutablePoint basePoint) {
		this.basePoint = basePoint;
		return this;
	}

	public SliceBuilder setBaseAngle(double baseAngle) {
		this.baseAngle = baseAngle;
		return this;
	}

	public SliceBuilder setWeight(double weight) {
		this.weight = weight;
		return this;
	}

	public SliceBuilder setGravityCenterLevel(double gravityCenterLevel) {
		this.gravityCenterLevel = gravityCenterLevel;
		return this;
	}

	public SliceBuilder setBaseSoilLayer(SoilLayer baseSoilLayer) {
		this.baseSoilLayer = baseSoilLayer;
		return this;
	}

	public SliceBuilder setBasePorePressure(double basePorePressure) {
		this.basePorePressure = basePorePressure;
		return this;
	}

	public SliceBuilder setBaseExternalWaterPressure(double baseExternalWaterPressure) {
		this.baseExternalWaterPressure = baseExternalWaterPressure;
		return this;
	}

	public SliceBuilder setRds(double rds) {
		this.rds = rds;
		return this;
	}

	public SliceBuilder setBaseTotalStress(double baseTotalStress) {
		this.baseTotalStress = baseTotalStress;
		return this;
	}

	public SliceBuilder setBaseShearStress(double baseShearStress) {
		this.baseShearStress = baseShearStress;
		return this;
	}


	/* ~~~~~~~~~~~~~ *
	 * constructors  *
	 * ~~~~~~~~~~~~~ */

	private SliceBuilder() {
	}


	/* ~~~~~~~~~ *
	 * methods   *
	 * ~~~~~~~~~ */

	public static SliceBuilder builder() {
		// The constructor is private, so this factory is the only way to get a builder.
		return new SliceBuilder();
	}

	public Slice build() {
		// Only the base point is required; every other field falls back to its default.
		if (basePoint == null) {
			throw new IllegalArgumentException("Base point must be not null");
		}
		// The builder passes itself, and SliceImpl reads its fields at this moment.
		return new SliceImpl(this);
	}


	/**
	 * Private, so callers only see the Slice interface and cannot create or subclass it.
	 */
	private static class SliceImpl implements Slice {

		private final double width;
		private final ImmutablePoint basePoint;
		private final double baseAngle;
		private final double weight;
		private final double gravityCenterLevel;
		private final SoilLayer baseSoilLayer;
		private final double basePorePressure;
		private final double baseExternalWaterPressure;
		private final double rds;
		private final double baseTotalStress;
		private final double baseShearStress;

		private SliceImpl(SliceBuilder builder) {
			width = builder.width;
			// The point and soil layer references are shared with the builder, not copied.
			basePoint = builder.basePoint;
			baseAngle = builder.baseAngle;
			weight = builder.weight;
			gravityCenterLevel = builder.gravityCenterLevel;
			baseSoilLayer = builder.baseSoilLayer;
			basePorePressure = builder.basePorePressure;
			baseExternalWaterPressure = builder.baseExternalWaterPressure;
			rds = builder.rds;
			baseTotalStress = builder.baseTotalStress;
			baseShearStress = builder.baseShearStress;
		}

		public double getWidth() {
			return width;
		}

		public ImmutablePoint getBasePoint() {
			return basePoint;
		}

		public double getBaseAngle() {
			return baseAngle;
		}

		public double getWeight() {
			return weight;
		}

		public double getGravityCenterLevel() {
			return gravityCenterLevel;
		}

		/**
		 * Null when the builder's soil layer was never set.
		 */
		public SoilLayer getBaseSoilLayer() {
			return baseSoilLayer;
		}

		public double getBasePorePressure() {
			return basePorePressure;
		}

		public double getBaseExternalWaterPressure() {
			return baseExternalWaterPressure;
		}

		public double getRds() {
			return rds;
		}

		public double getBaseTotalStress() {
			return baseTotalStress;
		}

		public double getBaseShearStress() {
			return baseShearStress;
		}
	}

}
