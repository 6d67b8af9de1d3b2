package evrilio.talren.business.control;

import evrilio.common.Nameable;

/**
 * This class helps to not calculate twice the result of the Control.isPassed method.
 * @param <C> the {@link Controllable} type controlled by this instance
 * @see Control
 */
public abstract class AbstractCachedControl<C extends Controllable> implements Control<C> {
	/** The {@link Controllable} object controlled by this instance. */
	protected final C controllable;
	
	/** The optional second object really controlled by this instance or null. */
	protected final Nameable secondConcernedObject;
	
	/** The {@link ControlAction} associated by this instance. */
	protected final ControlAction action;
	
	/** The cached result of the Control.isPassed method. */
	protected Boolean cachedPassed;
	
	/**
	 * Simple constructor with the controlled object.
	 * @param controllable the controlled object.
	 */
	protected AbstractCachedControl(final C controllable) {
		// The cast picks the Nameable constructor; a bare null would be ambiguous with the
		// ControlAction one.
		this(controllable, (Nameable) null);
	}
	
	/**
	 * Constructor that allows to set another controlled object.
	 * @param controllable the primary controlled object (cannot be null)
	 * @param secondConcernedObject the secondary controlled object
	 */
	protected AbstractCachedControl(final C controllable,
			final Nameable secondConcernedObject) {
		// NullControlAction is the default, so this path never leaves the action null.
		this(controllable, secondConcernedObject, new NullControlAction());
	}
	
	/**
	 * Constructor with a custom {@link ControlAction}.
	 * @param controllable the controlled object.
	 * @param action the {@link ControlAction} associated by this control instance.
	 */
	protected AbstractCachedControl(final C controllable, final ControlAction action) {
		this(controllable, null, action);
	}
	
	/**
	 * Complete constructor.
	 * @param controllable the primary controlled object (cannot be null)
	 * @param secondConcernedObject the secondary controlled object
	 * @param action the {@link ControlAction} associated by this control instance.
	 */
	protected AbstractCachedControl(final C controllable, final Nameable secondConcernedObject,
			final ControlAction action) {
		this.controllable = controllable;
		this.secondConcernedObject = secondConcernedObject;
		this.action = action;
		
		// cachedPassed is null for a force calculation at first call of the isPassed
		this.cachedPassed = null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see Control#getControllable()
	 */
	@Override
	public C getControllable() {
		return controllable;
	}
	/*
	 * (non-Javadoc)
	 * @see Control#getSecondConcernedObject()
	 */
	@Override
	public Nameable getSecondConcernedObject() {
		return secondConcernedObject;
	}
	
	/*
	 * (non-Javadoc)
	 * @see Control#isPassed()
	 */
	@Override
	public boolean isPassed() {
		// Locking on the controllable makes all controls of the same object evaluate one at a
		// time, so isPassedImpl never runs twice at once for this instance. The controllable must
		// therefore be non-null.
		synchronized(controllable) {
			// The result is computed once and never reset, so later edits to the controlled object
			// are not seen. A new control must be built to re-evaluate.
			if(cachedPassed == null) {
				cachedPassed = isPassedImpl();
			}
			// The cached Boolean is always set by this point, so unboxing cannot fail.
			return cachedPassed;
		}
	}
	
	/**
	 * The specific implementation of the isPassed method.
	 * @see Control#isPassed()
	 */
	protected abstract boolean isPassedImpl();
	
	/*
	 * (non-Javadoc)
	 * @see Control#getAction()
	 */
	@Override
	public ControlAction getAction() {
		return action;
	}
}
