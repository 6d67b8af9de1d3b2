package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Enumerates the different types of surfaces Talren 4 supports. Each type can tell whether it is
 * circular, polygonal or genetic, and has a name for message output.
 */
public enum FailureSurfaceType implements XMLExportableEnum<FailureSurfaceType> {

	/** Represents an automatically guessed circular surface. */
	AUTOMATIC_CIRCULAR_SURFACE {

		@Override
		public String toString() {
			// The label is resolved on each call, so message output follows the active locale.
			return Resource.getLabel("automatic_circular_surface");
		}

	},

	/** Represents a circular surface given by the user. */
	MANUAL_CIRCULAR_SURFACE {

		@Override
		public String toString() {
			return Resource.getLabel("manual_circular_surface");
		}

	},

	/** Represents a polygonal surface. */
	POLYGONAL_SURFACE {

		@Override
		public String toString() {
			return Resource.getLabel("polygonal_surface");
		}

	},

	/** Represents a circular surface being optimized during genetic procedure. */
	GENETIC_CIRCULAR_SURFACE {

		@Override
		public String toString() {
			return Resource.getLabel("genetic_circular_surface");
		}

	},

	/** Represents a polygonal surface being optimized during genetic procedure. */
	GENETIC_POLYGONAL_SURFACE {

		@Override
		public String toString() {
			return Resource.getLabel("genetic_polygonal_surface");
		}

	};

	/**
	 * Returns <code>true</code> if this is a circular surface.
	 * 
	 * @return <code>true</code> if this is a circular surface.
	 */
	public boolean isCircular() {
		// Each new constant must be added to exactly one of isCircular and isPolygonal, or it will
		// answer false to both.
		return this == AUTOMATIC_CIRCULAR_SURFACE || this == MANUAL_CIRCULAR_SURFACE
				|| this == GENETIC_CIRCULAR_SURFACE;
	}

	/**
	 * Returns <code>true</code> if this is a polygonal surface.
	 * 
	 * @return <code>true</code> if this is a polygonal surface.
	 */
	public boolean isPolygonal() {
		return this == POLYGONAL_SURFACE || this == GENETIC_POLYGONAL_SURFACE;
	}

	/**
	 * Returns <code>true</code> if this is a genetic surface (either circular or polygonal).
	 * 
	 * @return <code>true</code> if the surface is genetic.
	 */
	public boolean isGenetic() {
		// Genetic surfaces are also circular or polygonal; isGenetic is a separate axis, not a
		// third shape.
		return this == GENETIC_CIRCULAR_SURFACE || this == GENETIC_POLYGONAL_SURFACE;
	}
}
