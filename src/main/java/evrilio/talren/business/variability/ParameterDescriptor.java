package evrilio.talren.business.variability;

import java.util.Random;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealDistributedLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Paramètre qui peut varier. Il s'agit d'un composant d'un objet paramétrable {@link VariabilityProvider}.
 *
 * @param <P> Type du {@link VariabilityProvider} auquel le paramètre se rapporte.
 */
public interface ParameterDescriptor<P extends VariabilityProvider> {

	////////////
	// PUBLIC //
	////////////

	/**
	 * @return Chaîne identifiant ce paramètre.
	 * @see ParameterDescriptorUtils#getIdentifier
	 */
	String getIdentifier();

	/**
	 * @param variabilityProvider {@link VariabilityProvider} auquel il se rapporte
	 * @return Nom du paramètre.
	 */
	String getName(P variabilityProvider);

	/**
	 * @param variabilityProvider {@link VariabilityProvider} auquel il se rapporte
	 * @return Unité du paramètre.
	 */
	String getUnit(P variabilityProvider);

	/**
	 * Obtient la valeur du paramètre pour le {@link VariabilityProvider} associé.
	 * 
	 * @param variabilityProvider {@link VariabilityProvider} auquel il se rapporte
	 * @return Valeur du paramètre.
	 */
	double getValue(P variabilityProvider);

	/**
	 * Modifie la valeur du paramètre pour le {@link VariabilityProvider} associé.
	 * 
	 * @param variabilityProvider {@link VariabilityProvider} auquel il se rapporte
	 * @param value Nouvelle valeur du paramètre.
	 * 
	 * @see #getValue(VariabilityProvider)
	 */
	void setValue(P variabilityProvider, double value);

	/**
	 * @param variabilityProvider {@link VariabilityProvider} auquel il se rapporte
	 * @param situation Situation de l'objet.
	 * @return Ce paramètre s'applique-t-il à ce {@link VariabilityProvider} et à cette situation ?
	 */
	@Deprecated
	public boolean concerns(P variabilityProvider, Situation situation);

	/**
	 * @return Les paramètres qui aident à la construction du champ Swing de saisie.
	 */
	FieldHelper getFieldHelper();

	/**
	 * @return Les paramètres qui aident à la construction de l'algorithme génétique.
	 */
	GeneticAlgorithmHelper getGeneticAlgorithmHelper();

	/////////////////
	// DESCRIPTORS //
	/////////////////

	/** Indique si la variabilité doit être activée dans le logiciel. */
	public static final boolean VARIABILITY_ENABLED = !Launcher.isLtMode();

	/** Le poids volumique de l'eau. */
	public static final ParameterDescriptor<StandardProject> PROJECT_WATER_VOLUMIC_WEIGHT = new ParameterDescriptor<StandardProject>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			// The identifier is derived from this descriptor instance by ParameterDescriptorUtils,
			// so every descriptor here delegates the same way rather than returning a literal.
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(StandardProject variabilityProvider) {
			return Resource.getLabel("poids_volumique_eau_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(StandardProject variabilityProvider) {
			// This descriptor reads the unit from the project passed in, whereas the soil-layer
			// descriptors below look the project up through ProjectUtils.
			return variabilityProvider.getUnitSystem().getVolumicWeightUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(StandardProject variabilityProvider) {
			// getValue and setValue must address the same project field, so a value read, varied
			// and written back comes back to where it was read.
			return variabilityProvider.getWaterVolumicWeight();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(StandardProject variabilityProvider, double value) {
			variabilityProvider.setWaterVolumicWeight(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(StandardProject variabilityProvider, Situation situation) {
			// The project-wide water weight applies in every situation, so the situation is not
			// consulted.
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			// Each call builds a new helper object, so callers should not compare helpers by
			// identity.
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					// The field accepts zero but no negative weight; the upper bound of 1e10 is
					// lower than the 1e100 used by the other descriptors.
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e10;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					// A float literal widened to double; 1.0 is exact in both types, so the step
					// is exactly one unit.
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanelUtils.getSystemUnitDependantFormatter();
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_poids_volumique");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			// Each call builds a new helper, so the helper keeps no state between generations.
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// nextDouble() is in [0, 1), so a new value lies in [0, 50); for example 0.3
					// gives 15.
					return 50 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					// Rejects negative weights, matching the field minimum of 0.
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					// When the carousel asks for the most unfavorable value, one of two fixed
					// extremes is returned; otherwise the carousel supplies the next value itself.
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						// A FAVORABLE tendency maps to the low extreme 0, and any other tendency
						// maps to the high extreme.
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							// The high extreme of 1000 lies above the [0, 50) range of
							// generateNewValue, so it is never produced by random generation.
							return 1000;
						}
					} else {
						// The value comes from the carousel unchanged and is not checked against
						// isValueCorrect here.
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La cohésion d'une couche de sol. */
	public static final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_COHESION = new ParameterDescriptor<StandardSoilLayer>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(StandardSoilLayer variabilityProvider) {
			return Resource.getLabel("cohesion_couche_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(StandardSoilLayer variabilityProvider) {
			// If the project or its unit system cannot be obtained, the exception is swallowed and
			// an empty unit string is returned instead.
			try {
				return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
			} catch (Exception e) {}
			// This fallback is reached only when the lookup above threw.
			return "";
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(StandardSoilLayer variabilityProvider) {
			return variabilityProvider.getCohesion();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(StandardSoilLayer variabilityProvider, double value) {
			variabilityProvider.setCohesion(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(StandardSoilLayer variabilityProvider, Situation situation) {
			// Soil cohesion applies in every situation.
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					// 1e100 acts as an effectively unbounded maximum for the input field.
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanelUtils.getSystemUnitDependantFormatter();
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_cohesion_couche");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// A new cohesion lies in [0, 200); for example 0.25 gives 50.
					return 200 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					// Negative cohesion is rejected, matching the field minimum of 0.
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					// The same extreme-or-carousel rule as the other descriptors applies: 0 if the
					// tendency is FAVORABLE, 1000 otherwise.
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1000;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La variation de la cohésion suivant la profondeur d'une couche de sol. */
	public static final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_COHESION_VARIATION = new ParameterDescriptor<StandardSoilLayer>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(StandardSoilLayer variabilityProvider) {
			return Resource.getLabel("cohesion_variation_tip2");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(StandardSoilLayer variabilityProvider) {
			// An empty unit string is returned if the project lookup throws.
			try {
				return ProjectUtils.getProject().getUnitSystem().getPressureByMeterUnitString();
			} catch (Exception e) {}
			return "";
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(StandardSoilLayer variabilityProvider) {
			return variabilityProvider.getCohesionVariation();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(StandardSoilLayer variabilityProvider, double value) {
			variabilityProvider.setCohesionVariation(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(StandardSoilLayer variabilityProvider, Situation situation) {
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					// The variation may be negative, so the field is effectively unbounded on both
					// sides.
					return -1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanelUtils.getSystemUnitDependantFormatter();
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_cohesion_variation");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// The variation is centred on zero: nextDouble() in [0, 1) maps to [-50, 50),
					// so 0.5 gives 0 and 0.1 gives -40.
					return 100 * random.nextDouble() - 50;
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					// Any value is accepted, including negatives, consistent with the symmetric
					// field range.
					return true;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							// Zero is the favorable extreme here even though negative variations
							// are allowed.
							return 0;
						} else {
							return 1000;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** Le poids volumique d'une couche de sol. */
	public static final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_VOLUMIC_WEIGHT = new ParameterDescriptor<StandardSoilLayer>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(StandardSoilLayer variabilityProvider) {
			return Resource.getLabel("poids_volumique_couche_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(StandardSoilLayer variabilityProvider) {
			// An empty unit string is returned if the project lookup throws.
			try {
				return ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString();
			} catch (Exception e) {}
			return "";
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(StandardSoilLayer variabilityProvider) {
			return variabilityProvider.getVolumicWeight();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(StandardSoilLayer variabilityProvider, double value) {
			variabilityProvider.setVolumicWeight(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(StandardSoilLayer variabilityProvider, Situation situation) {
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanelUtils.getSystemUnitDependantFormatter();
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_poids_volumique_couche");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// A new weight lies in [0, 50).
					return 50 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1000;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** L'angle de frottement d'une couche de sol. */
	public static final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_FRICTION_ANGLE = new ParameterDescriptor<StandardSoilLayer>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(StandardSoilLayer variabilityProvider) {
			return Resource.getLabel("angle_frottement_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(StandardSoilLayer variabilityProvider) {
			// An empty unit string is returned if the project lookup throws.
			try {
				return ProjectUtils.getProject().getUnitSystem().getAngleUnitString();
			} catch (Exception e) {}
			return "";
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(StandardSoilLayer variabilityProvider) {
			return variabilityProvider.getFrictionAngle();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(StandardSoilLayer variabilityProvider, double value) {
			variabilityProvider.setFrictionAngle(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(StandardSoilLayer variabilityProvider, Situation situation) {
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					// Angles are bounded to [0, 90] in the input field.
					return 90;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					// Angles use the angle formatter, not the unit-dependent one used by the other
					// soil descriptors.
					return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_angle_frottement");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// A new angle lies in [0, 90), within the field bounds; for example 0.5 gives
					// 45.
					return 90 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					// Only the lower bound is checked here; values above 90 are not rejected by
					// this method.
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							// The unfavorable extreme equals the field maximum of 90, not the 1000
							// used by the other soil descriptors.
							return 90;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** Le frottement latéral unitaire d'une couche de sol. */
	public static final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_UNIT_SKIN_FRICTION = new ParameterDescriptor<StandardSoilLayer>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(StandardSoilLayer variabilityProvider) {
			return Resource.getLabel("qs_clou_unite_tip2");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(StandardSoilLayer variabilityProvider) {
			// An empty unit string is returned if the project lookup throws.
			try {
				return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
			} catch (Exception e) {}
			return "";
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(StandardSoilLayer variabilityProvider) {
			return variabilityProvider.getQs();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(StandardSoilLayer variabilityProvider, double value) {
			variabilityProvider.setQs(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(StandardSoilLayer variabilityProvider, Situation situation) {
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanelUtils.getSystemUnitDependantFormatter();
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_qsclous");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 50 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							// The unfavorable extreme for this parameter is 1e6, larger than the
							// 1000 used for the other soil parameters.
							return 1e6;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La pression limite d'une couche de sol. */
	public static final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_LIMIT_PRESSURE = new ParameterDescriptor<StandardSoilLayer>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(StandardSoilLayer variabilityProvider) {
			return Resource.getLabel("pression_limite_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(StandardSoilLayer variabilityProvider) {
			// An empty unit string is returned if the project lookup throws.
			try {
				return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
			} catch (Exception e) {}
			return "";
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(StandardSoilLayer variabilityProvider) {
			return variabilityProvider.getLimitPressure();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(StandardSoilLayer variabilityProvider, double value) {
			variabilityProvider.setLimitPressure(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(StandardSoilLayer variabilityProvider, Situation situation) {
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanelUtils.getSystemUnitDependantFormatter();
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_pression_limite");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 50 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1000;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** Le module horizontal d'une couche de sol. */
	public static final ParameterDescriptor<StandardSoilLayer> SOIL_LAYER_HORIZONTAL_MODULE = new ParameterDescriptor<StandardSoilLayer>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(StandardSoilLayer variabilityProvider) {
			return Resource.getLabel("module_horizontale_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(StandardSoilLayer variabilityProvider) {
			// An empty unit string is returned if the project lookup throws.
			try {
				return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
			} catch (Exception e) {}
			return "";
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(StandardSoilLayer variabilityProvider) {
			return variabilityProvider.getHorizontalModule();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(StandardSoilLayer variabilityProvider, double value) {
			variabilityProvider.setHorizontalModule(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(StandardSoilLayer variabilityProvider, Situation situation) {
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanelUtils.getSystemUnitDependantFormatter();
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_module_horizontale");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 50 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1000;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** L'intensité de la première valeur d'une charge repartie. */
	public static final ParameterDescriptor<RealDistributedLoad> DISTRIBUTED_LOAD_Q1 = new ParameterDescriptor<RealDistributedLoad>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealDistributedLoad variabilityProvider) {
			return Resource.getLabel("q_unite_gauche_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealDistributedLoad variabilityProvider) {
			// There is no try/catch here, unlike the soil-layer descriptors, so a failing project
			// lookup propagates to the caller.
			return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealDistributedLoad variabilityProvider) {
			return variabilityProvider.getQ1();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealDistributedLoad variabilityProvider, double value) {
			variabilityProvider.setQ1(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealDistributedLoad variabilityProvider, Situation situation) {
			// The parameter counts only when this load, identified by its signature, is enabled in
			// the situation's examinable.
			return situation.getExaminable().isLoadEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					// Load intensities may be negative, so the field is effectively unbounded on
					// both sides.
					return -1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					// Load intensity fields use the meter decimal formatter.
					return PropertyPanel.METER_DECIMAL_FORMATTER;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_q_gauche_surcharge_repartie");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// Random generation yields only [0, 1000), even though negative values are
					// accepted.
					return 1000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					// Any value is accepted, including negatives, consistent with the field range.
					return true;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							// The unfavorable extreme is 1e10, far above the random range.
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** L'intensité de la deuxième valeur d'une charge repartie. */
	public static final ParameterDescriptor<RealDistributedLoad> DISTRIBUTED_LOAD_Q2 = new ParameterDescriptor<RealDistributedLoad>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealDistributedLoad variabilityProvider) {
			return Resource.getLabel("q_unite_droite_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealDistributedLoad variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealDistributedLoad variabilityProvider) {
			return variabilityProvider.getQ2();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealDistributedLoad variabilityProvider, double value) {
			variabilityProvider.setQ2(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealDistributedLoad variabilityProvider, Situation situation) {
			// This is the same enabling rule as Q1; both ends of a distributed load follow the
			// load's enabled state together.
			return situation.getExaminable().isLoadEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return -1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanel.METER_DECIMAL_FORMATTER;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_q_droite_surcharge_repartie");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// Q2 uses the same [0, 1000) generation range as Q1.
					return 1000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return true;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** L'intensité d'une charge linéique. */
	public static final ParameterDescriptor<RealLinearLoad> LINEAR_LOAD_Q = new ParameterDescriptor<RealLinearLoad>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealLinearLoad variabilityProvider) {
			return Resource.getLabel("q_unite_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealLinearLoad variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealLinearLoad variabilityProvider) {
			return variabilityProvider.getQ();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealLinearLoad variabilityProvider, double value) {
			variabilityProvider.setQ(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealLinearLoad variabilityProvider, Situation situation) {
			// A linear load's intensity counts only while that load is enabled.
			return situation.getExaminable().isLoadEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return -1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanel.METER_DECIMAL_FORMATTER;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_q_surcharge_lineaire");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 1000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return true;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** Le moment d'une charge linéique. */
	public static final ParameterDescriptor<RealLinearLoad> LINEAR_LOAD_M = new ParameterDescriptor<RealLinearLoad>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealLinearLoad variabilityProvider) {
			return Resource.getLabel("m_unite_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealLinearLoad variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getMomentUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealLinearLoad variabilityProvider) {
			return variabilityProvider.getM();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealLinearLoad variabilityProvider, double value) {
			variabilityProvider.setM(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealLinearLoad variabilityProvider, Situation situation) {
			// The moment follows the same load-enabled rule as the intensity of the same load.
			return situation.getExaminable().isLoadEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return -1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanel.METER_DECIMAL_FORMATTER;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_m_surcharge_lineaire");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// Moments are generated only in [0, 1000), although any sign is accepted.
					return 1000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return true;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La longueur d'un clou. */
	public static final ParameterDescriptor<RealNail> NAIL_LENGTH = new ParameterDescriptor<RealNail>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealNail variabilityProvider) {
			return Resource.getLabel("longueur_clou");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealNail variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealNail variabilityProvider) {
			return variabilityProvider.getLength();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealNail variabilityProvider, double value) {
			variabilityProvider.setLength(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealNail variabilityProvider, Situation situation) {
			// Nail parameters apply only while this reinforcement, identified by its signature, is
			// enabled in the situation.
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					// Lengths step by 0.5; 0.5 is exact as both float and double.
					return 0.5f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanel.METER_DECIMAL_FORMATTER;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_longueur_clou");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// A new length lies in [0, 100).
					return 100 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1000;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La limite élastique d'un clou. */
	public static final ParameterDescriptor<RealNail> NAIL_ELASTICAL_LIMIT = new ParameterDescriptor<RealNail>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealNail variabilityProvider) {
			return Resource.getLabel("limite_elastique_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealNail variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealNail variabilityProvider) {
			return variabilityProvider.getElasticalLimit();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealNail variabilityProvider, double value) {
			variabilityProvider.setElasticalLimit(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealNail variabilityProvider, Situation situation) {
			// The elastic limit applies only when Tr is not precalculated; it is the complement of
			// NAIL_MAXIMAL_RESISTANCE, so for an enabled nail exactly one of the two applies.
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature()) && !variabilityProvider.isTrPrecalculated();
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					// The elastic limit is shown in scientific notation because its values span
					// large magnitudes.
					return GUIFactory.SCIENTIFIC_FORMATTER_00E00;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_limite_elastique");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// A new elastic limit lies in [0, 1e10), the same magnitude as the unfavorable
					// extreme below.
					return 1e10 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La résistance maximale admissible d'un clou. */
	public static final ParameterDescriptor<RealNail> NAIL_MAXIMAL_RESISTANCE = new ParameterDescriptor<RealNail>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealNail variabilityProvider) {
			return Resource.getLabel("tr_clou");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealNail variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealNail variabilityProvider) {
			return variabilityProvider.getTr();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealNail variabilityProvider, double value) {
			variabilityProvider.setTr(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealNail variabilityProvider, Situation situation) {
			// Tr is varied only when it is precalculated, which is the opposite condition to
			// NAIL_ELASTICAL_LIMIT.
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature()) && variabilityProvider.isTrPrecalculated();
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					// Unlike the other nail resistances, the field allows negative Tr.
					return -1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return GUIFactory.DECIMAL_FORMATTER_00;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_tr_clou");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 10000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					// Any value is accepted, consistent with the negative field minimum.
					return true;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La résistance du coulis d'un clou. */
	public static final ParameterDescriptor<RealNail> NAIL_GROUT_RESISTANCE = new ParameterDescriptor<RealNail>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealNail variabilityProvider) {
			return Resource.getLabel("rsc_unite_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealNail variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getForceByLinearMeterUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealNail variabilityProvider) {
			return variabilityProvider.getRsc();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealNail variabilityProvider, double value) {
			variabilityProvider.setRsc(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealNail variabilityProvider, Situation situation) {
			// The grout resistance applies only when Rsc is not calculated from qs; when it is,
			// this descriptor drops out.
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature()) && !variabilityProvider.isRscCalculatedWithQs();
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					// A double literal here, equal to the 1.0f used elsewhere once widened.
					return 1.0;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanelUtils.getSystemUnitDependantFormatter();
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_rsc");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 10000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** L'effort tranchant imposé le long d'un clou. */
	public static final ParameterDescriptor<RealNail> NAIL_IMPOSED_SHEAR = new ParameterDescriptor<RealNail>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealNail variabilityProvider) {
			return Resource.getLabel("rcis_unite_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealNail variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealNail variabilityProvider) {
			return variabilityProvider.getImposedShear();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealNail variabilityProvider, double value) {
			variabilityProvider.setImposedShear(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealNail variabilityProvider, Situation situation) {
			// The imposed shear applies only under rule TCAL_CIMP and only when the nail has
			// variable shear; all three conditions must hold.
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature()) && (variabilityProvider.getCalculationRule() == NailCalculationRule.TCAL_CIMP)
					&& variabilityProvider.isVariableShear();
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanelUtils.getSystemUnitDependantFormatter();
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_rcis");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 10000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** Le moment de plastification d'un clou. */
	public static final ParameterDescriptor<RealNail> NAIL_PLASTICIZATION_MOMENT = new ParameterDescriptor<RealNail>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealNail variabilityProvider) {
			return Resource.getLabel("moment_plastification_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealNail variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getMomentUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealNail variabilityProvider) {
			return variabilityProvider.getPlasticizationMoment();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealNail variabilityProvider, double value) {
			variabilityProvider.setPlasticizationMoment(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealNail variabilityProvider, Situation situation) {
			// The plasticization moment applies only under rules TNUL_CCAL or TCAL_CCAL.
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature())
					&& ((variabilityProvider.getCalculationRule() == NailCalculationRule.TNUL_CCAL) || (variabilityProvider.getCalculationRule() == NailCalculationRule.TCAL_CCAL));
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return GUIFactory.DECIMAL_FORMATTER_00;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_moment_plastification");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 10000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La rigidité en flexion d'un clou. */
	public static final ParameterDescriptor<RealNail> NAIL_RIGIDITY = new ParameterDescriptor<RealNail>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealNail variabilityProvider) {
			return Resource.getLabel("ei_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealNail variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getStiffnessUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealNail variabilityProvider) {
			return variabilityProvider.getEi();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealNail variabilityProvider, double value) {
			variabilityProvider.setEi(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealNail variabilityProvider, Situation situation) {
			// The rigidity uses the same rule condition as the plasticization moment, so the two
			// always apply together.
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature())
					&& ((variabilityProvider.getCalculationRule() == NailCalculationRule.TNUL_CCAL) || (variabilityProvider.getCalculationRule() == NailCalculationRule.TCAL_CCAL));
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return GUIFactory.DECIMAL_FORMATTER_00;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_ei");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 10000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La longueur scellée d'un tirant. */
	public static final ParameterDescriptor<RealAnchor> ANCHOR_GROUTED_LENGTH = new ParameterDescriptor<RealAnchor>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealAnchor variabilityProvider) {
			return Resource.getLabel("longueur_scellee_m_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealAnchor variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealAnchor variabilityProvider) {
			return variabilityProvider.getGroutedLength();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealAnchor variabilityProvider, double value) {
			variabilityProvider.setGroutedLength(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealAnchor variabilityProvider, Situation situation) {
			// Anchor parameters apply only while the anchor is enabled in the situation.
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					// Anchor lengths step by 0.5, like nail and strip lengths.
					return 0.5f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanel.METER_DECIMAL_FORMATTER;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_longueur_scellee");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// A new grouted length lies in [0, 100).
					return 100 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1000;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La longueur libre d'un tirant. */
	public static final ParameterDescriptor<RealAnchor> ANCHOR_UNGROUTED_LENGTH = new ParameterDescriptor<RealAnchor>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealAnchor variabilityProvider) {
			return Resource.getLabel("longueur_libre_m_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealAnchor variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealAnchor variabilityProvider) {
			return variabilityProvider.getUngroutedLength();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealAnchor variabilityProvider, double value) {
			variabilityProvider.setUngroutedLength(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealAnchor variabilityProvider, Situation situation) {
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 0.5f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanel.METER_DECIMAL_FORMATTER;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_longueur_libre");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 100 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1000;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La résistance de la partie scellée d'un tirant. */
	public static final ParameterDescriptor<RealAnchor> ANCHOR_GROUT_RESISTANCE = new ParameterDescriptor<RealAnchor>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealAnchor variabilityProvider) {
			return Resource.getLabel("rqs_tirant");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealAnchor variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealAnchor variabilityProvider) {
			return variabilityProvider.getRqs();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealAnchor variabilityProvider, double value) {
			variabilityProvider.setRqs(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealAnchor variabilityProvider, Situation situation) {
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					// This is the only field here shown with three decimals.
					return GUIFactory.DECIMAL_FORMATTER_000;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_rqs_tirant");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// A new resistance lies in [0, 10000).
					return 10000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La résistance maximale admissible d'un tirant. */
	public static final ParameterDescriptor<RealAnchor> ANCHOR_MAXIMAL_RESISTANCE = new ParameterDescriptor<RealAnchor>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealAnchor variabilityProvider) {
			return Resource.getLabel("tr_tirant");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealAnchor variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealAnchor variabilityProvider) {
			return variabilityProvider.getTr();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealAnchor variabilityProvider, double value) {
			variabilityProvider.setTr(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealAnchor variabilityProvider, Situation situation) {
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return GUIFactory.DECIMAL_FORMATTER_00;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_tr_tirant");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 10000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La longueur d'une bande. */
	public static final ParameterDescriptor<RealStrip> STRIP_LENGTH = new ParameterDescriptor<RealStrip>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealStrip variabilityProvider) {
			return Resource.getLabel("longueur_bande_m_tip");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealStrip variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealStrip variabilityProvider) {
			return variabilityProvider.getLength();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealStrip variabilityProvider, double value) {
			variabilityProvider.setLength(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealStrip variabilityProvider, Situation situation) {
			// Strip parameters apply only while the strip is enabled in the situation.
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					// Strip lengths step by 0.5.
					return 0.5f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanel.METER_DECIMAL_FORMATTER;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_longueur_bande");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 100 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1000;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La résistance maximale admissible d'une bande. */
	public static final ParameterDescriptor<RealStrip> STRIP_MAXIMAL_RESISTANCE = new ParameterDescriptor<RealStrip>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealStrip variabilityProvider) {
			return Resource.getLabel("tr_bande");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealStrip variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealStrip variabilityProvider) {
			return variabilityProvider.getTr();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealStrip variabilityProvider, double value) {
			variabilityProvider.setTr(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealStrip variabilityProvider, Situation situation) {
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return GUIFactory.DECIMAL_FORMATTER_00;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_tr_bande");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					return 10000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** Le poids volumique du remblai d'une bande. */
	public static final ParameterDescriptor<RealStrip> STRIP_BACKFILL_VOLUMIC_WEIGHT = new ParameterDescriptor<RealStrip>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealStrip variabilityProvider) {
			return Resource.getLabel("poids_volumique_remblai_bande");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealStrip variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealStrip variabilityProvider) {
			// The value is read from the given strip, while setValue writes to all strips, so the
			// two match only if all strips already share the value.
			return variabilityProvider.getBackfillVolumicWeight();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealStrip variabilityProvider, double value) {
			// The value is shared by every strip of the project.
			for (ConcreteStrip concreteStrip : ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class)) {
				// The variabilityProvider argument is not used; every ConcreteStrip of the current
				// project receives the value.
				concreteStrip.setBackfillVolumicWeight(value);
			}
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealStrip variabilityProvider, Situation situation) {
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return PropertyPanelUtils.getSystemUnitDependantFormatter();
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_poids_volumique_remblai");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// A new backfill weight lies in [0, 50).
					return 50 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1000;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** Le coefficient de frottement de surface d'une bande. */
	public static final ParameterDescriptor<RealStrip> STRIP_SURFACE_FRICTION_COEFFICIENT = new ParameterDescriptor<RealStrip>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealStrip variabilityProvider) {
			return Resource.getLabel("mu0_bande");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealStrip variabilityProvider) {
			// The friction coefficient is dimensionless, so the unit is an empty string.
			return "";
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealStrip variabilityProvider) {
			// The value is read from the given strip, while setValue writes to every strip.
			return variabilityProvider.getMu0();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealStrip variabilityProvider, double value) {
			// The value is shared by every strip of the project.
			for (ConcreteStrip concreteStrip : ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class)) {
				// The provider argument is ignored; every ConcreteStrip is updated.
				concreteStrip.setMu0(value);
			}
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealStrip variabilityProvider, Situation situation) {
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return GUIFactory.DECIMAL_FORMATTER_00;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_mu0");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// A new coefficient lies in [0, 2); for example 0.5 gives 1.
					return 2 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							// The unfavorable extreme of 10 is five times the top of the random
							// range.
							return 10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** Le coefficient de frottement de profondeur d'une bande. */
	public static final ParameterDescriptor<RealStrip> STRIP_DEPTH_FRICTION_COEFFICIENT = new ParameterDescriptor<RealStrip>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealStrip variabilityProvider) {
			return Resource.getLabel("mu1_bande");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealStrip variabilityProvider) {
			// The coefficient is dimensionless.
			return "";
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealStrip variabilityProvider) {
			return variabilityProvider.getMu1();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealStrip variabilityProvider, double value) {
			// The value is shared by every strip of the project.
			for (ConcreteStrip concreteStrip : ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class)) {
				// The provider argument is ignored; every ConcreteStrip is updated.
				concreteStrip.setMu1(value);
			}
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealStrip variabilityProvider, Situation situation) {
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return GUIFactory.DECIMAL_FORMATTER_00;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_mu1");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// A new coefficient lies in [0, 2).
					return 2 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

	/** La résistance maximale admissible d'un buton. */
	public static final ParameterDescriptor<RealStrut> STRUT_MAXIMAL_RESISTANCE = new ParameterDescriptor<RealStrut>() {

		/** {@inheritDoc} */
		@Override
		public String getIdentifier() {
			return ParameterDescriptorUtils.getIdentifier(this);
		}

		/** {@inheritDoc} */
		@Override
		public String getName(RealStrut variabilityProvider) {
			return Resource.getLabel("tr_buton");
		}

		/** {@inheritDoc} */
		@Override
		public String getUnit(RealStrut variabilityProvider) {
			return ProjectUtils.getProject().getUnitSystem().getForceUnitString();
		}

		/** {@inheritDoc} */
		@Override
		public double getValue(RealStrut variabilityProvider) {
			return variabilityProvider.getTr();
		}

		/** {@inheritDoc} */
		@Override
		public void setValue(RealStrut variabilityProvider, double value) {
			variabilityProvider.setTr(value);
		}

		/** {@inheritDoc} */
		@Override
		public boolean concerns(RealStrut variabilityProvider, Situation situation) {
			// The strut resistance applies only while the strut is enabled in the situation.
			return situation.getExaminable().isReinforcementEnabled(variabilityProvider.getSignature());
		}

		/** {@inheritDoc} */
		@Override
		public FieldHelper getFieldHelper() {
			return new FieldHelper() {

				/** {@inheritDoc} */
				@Override
				public boolean isBlankableField() {
					return false;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMin() {
					return 0;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldMax() {
					return 1e100;
				}

				/** {@inheritDoc} */
				@Override
				public double getFieldStep() {
					return 1.0f;
				}

				/** {@inheritDoc} */
				@Override
				public Formatter getFieldFormatter() {
					return GUIFactory.DECIMAL_FORMATTER_00;
				}

				/** {@inheritDoc} */
				@Override
				public String getFieldEditPresentationName() {
					return Resource.getLabel("modification_tr_buton");
				}

			};
		}

		/** {@inheritDoc} */
		@Override
		public GeneticAlgorithmHelper getGeneticAlgorithmHelper() {
			return new GeneticAlgorithmHelper() {

				/** {@inheritDoc} */
				@Override
				public double generateNewValue(Random random) {
					// A new resistance lies in [0, 10000); the unfavorable extreme of 1e10 is far
					// outside that range.
					return 10000 * random.nextDouble();
				}

				/** {@inheritDoc} */
				@Override
				public boolean isValueCorrect(double value) {
					return value >= 0;
				}

				/** {@inheritDoc} */
				@Override
				public double generateDefaultValue(Random random, ResultCarousel resultCarousel) {
					if (resultCarousel.isDemandingMostUnfavorableValue()) {
						if (resultCarousel.getTendency() == Tendency.FAVORABLE) {
							return 0;
						} else {
							return 1e10;
						}
					} else {
						return resultCarousel.getNextUnfavorableValue();
					}
				}

			};
		}

	};

}
