/*
 * Snapshot helpers for undoable edits. Each memory class reads one part of the current project's
 * state in store() and writes it back in restore(), keyed by live objects such as polygons,
 * stages, load or reinforcement signatures, soil layers and situations. Every class reads the
 * project through ProjectUtils.getProject() at call time, and store() clears the previous snapshot
 * first, so each call replaces it. An edit calls store() before it changes the project and
 * restore() after it reverts the change; a restore() with no prior store() finds an empty list and
 * does nothing. VariabilityProviderMemoryHandler differs: its store() also removes the matching
 * parameters, and its restore() puts them back.
 */
package evrilio.talren.gui.undo;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.soilaction.LoadSignature;
import evrilio.talren.business.soilaction.ReinforcementSignature;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.business.variability.VariableParameter;

/**
 * Groups the memory classes as nested types and declares no methods of its own.
 */
public interface MemoryEdit {
	
	/**
	 * Common type for the memory classes, with no members.
	 */
	static interface Memory {
	
		// marker interface
		
	}
	
	/**
	 * Class for polygons and affected soil layers.
	 */
	static class PolygonMemory implements Memory {
		
		/**
		 * Holds one project-level entry per polygon, each followed by one entry per stage for that
		 * polygon.
		 */
		private final List2<MemoryElement> memoryElements;
		
		protected PolygonMemory() {
			memoryElements = new SmartList();
		}
		
		protected void store() {
			
			// Clearing first makes each store a fresh snapshot instead of appending to the last
			// one.
			memoryElements.clear();
			
			for ( Polygon polygon : ProjectUtils.getProject().getPolygons() ) {
				
				memoryElements.add( new MemoryElement( polygon, ProjectUtils.getProject().getAffectedSoilLayerForPolygon( polygon ) ) );
				
				for ( Stage stage : ProjectUtils.getProject().getStages() ) {
					// With 3 polygons and 2 stages, store ends with 3 × (1 + 2) = 9 entries.
					memoryElements.add( new MemoryElement( polygon, stage, stage.getAffectedSoilLayerForPolygon( polygon ), stage.isPolygonEnabled( polygon ) ) );
				}
				
			}
			
		}
		
		/**
		 * Each stored polygon is matched to a polygon of the current project by identity, equals
		 * or approximate geometric equality, so the entries still apply when the project holds
		 * different polygon instances.
		 */
		protected void restore() {
			
			for ( MemoryElement memoryElement : memoryElements ) {
				
				Polygon foundPolygon = null;
				// the last matching polygon of the project is kept
				for ( Polygon polygon : ProjectUtils.getProject().getPolygons() ) {
					// The || tests short-circuit, so the cheap identity check runs first and the
					// geometric comparison runs only when the first two fail.
					if ( polygon == memoryElement.polygon || polygon.equals( memoryElement.polygon ) || PolygonUtils.areApproximatelyEqualForPolygonization( polygon, memoryElement.polygon ) ) {
						foundPolygon = polygon;
					}
				}
				
				// An unmatched entry is only logged and skipped, and the remaining entries are
				// still restored.
				if ( foundPolygon == null ) {
					Common.getLogger().warn( "An equivalent polygon cannot be found on the project" );
					continue;
				}
				
				// A null stage marks the project-level entry, and its enabled flag is not used.
				if ( memoryElement.stage == null ) {						
					ProjectUtils.getProject().setAffectedSoilLayerForPolygon( foundPolygon, memoryElement.affectedSoilLayer );
				}
				else {
					memoryElement.stage.setAffectedSoilLayerForPolygon( foundPolygon, memoryElement.affectedSoilLayer );
					memoryElement.stage.setPolygonEnabled( foundPolygon, memoryElement.enabled );
				}
			}
			
		}
		
		/**
		 * Couples a polygon with either the project default (stage null) or one stage, plus the
		 * soil layer and enabled flag read at store time.
		 */
		private class MemoryElement {
			
			private final Polygon polygon;
			private final Stage stage; // null means the layer is the default one
			private final SoilLayer affectedSoilLayer;
			private final boolean enabled;
			
			private MemoryElement( final Polygon polygon, final SoilLayer affectedSoilLayer ) {
				this( polygon, null, affectedSoilLayer, true ); // polygon always enabled for default stage
			}
			
			private MemoryElement( final Polygon polygon, final Stage stage, final SoilLayer affectedSoilLayer, boolean enabled ) {
				this.polygon             = polygon;
				this.stage               = stage;
				this.affectedSoilLayer   = affectedSoilLayer;
				this.enabled = enabled;
			}
			
		}
		
	}
	
	/**
	 * Class for loads.
	 */
	static class LoadMemory implements Memory {
		
		private final List2<MemoryElement> memoryElements;
		
		protected LoadMemory() {
			memoryElements = new SmartList();
		}
		
		protected void store() {
			
			memoryElements.clear();
			
			// One entry per compiled load and stage, keyed by the load's signature rather than the
			// load object.
			for ( SingleLoad singleLoad : ProjectUtils.getProject().getCompiledLoads() ) {
				for ( Stage stage : ProjectUtils.getProject().getStages() ) {
					memoryElements.add( new MemoryElement( singleLoad.getSignature(), stage, stage.isLoadEnabled( singleLoad.getSignature() ) ) );
				}
			}
			
		}
		
		/**
		 * Writes each stored flag straight back to its stored stage without matching anything
		 * against the current project.
		 */
		protected void restore() {
			
			for ( MemoryElement memoryElement : memoryElements ) {
				memoryElement.stage.setLoadEnabled( memoryElement.load, memoryElement.enabled );
			}
			
		}
		
		private class MemoryElement {
			
			private final LoadSignature load;
			private final Stage stage;
			private final boolean enabled;
			
			private MemoryElement( final LoadSignature load, final Stage stage, final boolean enabled ) {
				this.load      = load;
				this.stage     = stage;
				this.enabled = enabled;
			}
			
		}
		
	}

	
	/**
	 * Class for reinforcements.
	 */
	static class ReinforcementMemory implements Memory {
		
		private final List2<MemoryElement> memoryElements;
		
		protected ReinforcementMemory() {
			memoryElements = new SmartList();
		}
		
		protected void store() {
			
			memoryElements.clear();
			
			// One entry per compiled reinforcement and stage, keyed by the reinforcement's
			// signature.
			for ( SingleReinforcement singleReinforcement : ProjectUtils.getProject().getCompiledReinforcements() ) {
				for ( Stage stage : ProjectUtils.getProject().getStages() ) {
					memoryElements.add( new MemoryElement( singleReinforcement.getSignature(), stage, stage.isReinforcementEnabled( singleReinforcement.getSignature() ) ) );
				}
			}
			
		}
		
		/**
		 * Each stored flag goes straight back to its stored stage, as in LoadMemory.
		 */
		protected void restore() {
			
			for ( MemoryElement memoryElement : memoryElements ) {
				memoryElement.stage.setReinforcementEnabled( memoryElement.reinforcement, memoryElement.enabled );
			}
			
		}
		
		private class MemoryElement {
			
			private final ReinforcementSignature reinforcement;
			private final Stage stage;
			private final boolean enabled;
			
			private MemoryElement( final ReinforcementSignature reinforcement, final Stage stage, final boolean enabled ) {
				this.reinforcement = reinforcement;
				this.stage         = stage;
				this.enabled       = enabled;
			}
			
		}
		
	}

	
	/**
	 * Class for situations and safety factor sets.
	 */
	static class SafetyFactorSetMemory implements Memory {
		
		private final List2<MemoryElement> memoryElements;
		
		protected SafetyFactorSetMemory() {
			memoryElements = new SmartList();
		}
		
		protected void store() {
			
			memoryElements.clear();
			
			// The first entry, with situation null, holds the project's default safety factor set.
			memoryElements.add( new MemoryElement( ProjectUtils.getProject().getDefaultSafetyFactorSet() ) );
			
			for ( Stage stage : ProjectUtils.getProject().getStages() ) {
				for ( Situation situation : stage.getSituations() ) {
					// One further entry per situation of every stage, holding the set that
					// situation references.
					memoryElements.add( new MemoryElement( situation, situation.getSafetyFactorSet() ) );
				}
			}
			
		}
		
		protected void restore() {
			
			for ( MemoryElement memoryElement : memoryElements ) {
				// A null situation routes the value to the project default instead of to a
				// situation.
				if ( memoryElement.situation == null ) {
					ProjectUtils.getProject().setDefaultSafetyFactorSet( memoryElement.safetyFactorSet );
				}
				else {
					memoryElement.situation.setSafetyFactorSet( memoryElement.safetyFactorSet );
				}
			}
			
		}
		
		private class MemoryElement {
			
			private final Situation        situation; // null means it's the default one
			private final SafetyFactorSet safetyFactorSet;
			
			private MemoryElement( final SafetyFactorSet safetyFactorSet ) {
				this( null, safetyFactorSet );
			}
			
			private MemoryElement( final Situation situation, final SafetyFactorSet safetyFactorSet ) {
				this.situation       = situation;
				this.safetyFactorSet = safetyFactorSet;
			}
			
		}
		
	}

	
	/**
	 * Class for soil layers.
	 */
	static class SoilLayerMemory implements Memory {
		
		private final List2<MemoryElement> memoryElements;
		
		protected SoilLayerMemory() {
			memoryElements = new SmartList();
		}
		
		protected void store() {
			
			memoryElements.clear();
			
			for ( SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers() ) {
				for ( Stage stage : ProjectUtils.getProject().getStages() ) {
					// Records the ru value of each soil layer in each stage, so restore writes
					// back one value per layer and stage pair.
					memoryElements.add( new MemoryElement( soilLayer, stage, stage.getRuValueForLayer( soilLayer ) ) );
				}
			}
			
		}
		
		protected void restore() {
			
			for ( MemoryElement memoryElement : memoryElements ) {
				memoryElement.stage.setRuValueForLayer( memoryElement.soilLayer, memoryElement.ruValue );
			}
			
		}
		
		private class MemoryElement {
			
			private final SoilLayer soilLayer;
			private final Stage stage;
			private final double ruValue;
			
			private MemoryElement( final SoilLayer soilLayer, final Stage stage, final double ruValue ) {
				this.soilLayer = soilLayer;
				this.stage     = stage;
				this.ruValue   = ruValue;
			}
			
		}
		
	}

	
	/**
	 * Class for envelope segments.
	 */
	static class EnvelopeSegmentMemory implements Memory {
		
		private final List2<MemoryElement> memoryElements;
		
		protected EnvelopeSegmentMemory() {
			memoryElements = new SmartList();
		}
		
		protected void store() {
			
			memoryElements.clear();
			
			for ( Stage stage : ProjectUtils.getProject().getStages() ) {
				// Keeps the sequence object returned for each stage, and restore hands that same
				// object back to setEnvelopeSegments.
				memoryElements.add( new MemoryElement( stage, stage.getEnvelopeSegments() ) );
			}
			
		}
		
		protected void restore() {
			
			for ( MemoryElement memoryElement : memoryElements ) {
				memoryElement.stage.setEnvelopeSegments( memoryElement.envelopeSegments );
			}
			
		}
		
		private class MemoryElement {
			
			private final Stage stage;
			private final Sequence<Segment> envelopeSegments;
			
			private MemoryElement( final Stage stage, final Sequence<Segment> envelopeSegments ) {
				this.stage            = stage;
				this.envelopeSegments = envelopeSegments;
			}
			
		}
		
	}

	
	/**
	 * Class for parameters according to a given type of parameters.
	 */
	static class VariabilityProviderMemoryHandler implements Memory {
		
		/**
		 * Only parameters whose provider is this exact instance (compared with ==) are captured.
		 */
		private final VariabilityProvider variabilityProvider;
		private final List2<MemoryElement>       memoryElements;
		
		protected VariabilityProviderMemoryHandler( VariabilityProvider variabilityProvider ) {
			this.variabilityProvider = variabilityProvider;
			memoryElements = new SmartList();
		}
		
		/**
		 * Besides recording them, store removes the matching parameters from each situation, so
		 * the caller gets a project without them until restore is called.
		 */
		protected void store() {
			
			memoryElements.clear();
			
			for ( Stage stage : ProjectUtils.getProject().getStages() ) {
				for ( Situation situation : stage.getSituations() ) {
					List2<MemorySubelement> list = new SmartList();
					// Walking backwards means each removal only shifts entries already visited, so
					// every recorded index is the parameter's original position. Example: [A, B,
					// C] with A and C matching records C at 2 and then A at 0, leaving [B].
					for ( int i = situation.getVariabilityManager().getVariableParameterCount() - 1; i >= 0; i-- ) {
						VariableParameter variableParameter = situation.getVariabilityManager().getVariableParameter( i );
						if ( variableParameter.getVariabilityProvider() == variabilityProvider ) {
							list           .add       ( new MemorySubelement( variableParameter, i ) );
							situation.getVariabilityManager().removeVariableParameter ( variableParameter );
						}
					}
					// Situations without matching parameters get no entry.
					if ( !list.isEmpty() ) {
						// Reversing turns the backward walk into ascending index order; in the
						// example the array becomes [A at 0, C at 2].
						memoryElements    .add ( new MemoryElement   ( situation, (MemorySubelement[]) Tools.reverseArray( list.toArray( new MemorySubelement[ list.size() ] ) ) ) );
					}
				}
			}
			
		}
		
		/**
		 * Walks the current stages and situations and finds each situation's entry by identity, so
		 * entries whose situation is no longer in the project are not used.
		 */
		protected void restore() {
			
			for ( Stage stage : ProjectUtils.getProject().getStages() ) {
				for ( Situation situation : stage.getSituations() ) {
					MemoryElement memoryElement = null;
					for ( MemoryElement element : memoryElements ) {
						if ( element.situation == situation ) {
							memoryElement = element;
							break;
						}
					}
					if ( memoryElement != null ) {
						// Adding in ascending index order rebuilds the original order: A at 0
						// gives [A, B], then C at 2 gives [A, B, C].
						for ( int i = 0 ; i < memoryElement.memorySubelements.length ; i++ ) {
							situation.getVariabilityManager().addVariableParameter( memoryElement.memorySubelements[ i ].variableParameter, memoryElement.memorySubelements[ i ].index );
						}
					}
				}
			}
			
		}
		
		private class MemoryElement {
			
			private final Situation        situation;
			private final MemorySubelement[] memorySubelements;
			
			private MemoryElement( final Situation situation, final MemorySubelement[] memoryElements ) {
				this.situation        = situation;
				this.memorySubelements = memoryElements;
			}
			
		}
		
		/**
		 * Pairs a removed parameter with its original position in the situation's parameter list.
		 */
		private static class MemorySubelement {
			
			private final VariableParameter variableParameter;
			private final int                      index;
			
			private MemorySubelement( final VariableParameter variableParameter, final int index ) {
				this.variableParameter = variableParameter;
				this.index             = index;
			}
			
		}
		
	}

}
