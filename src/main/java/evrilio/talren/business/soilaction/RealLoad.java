/*
 * Base for concrete loads. It holds the name, the owning loadable, an angle defaulting to 90
 * degrees and an ordered comment list, and reports every change that alters state to the loadable
 * through setAsModified. Each load acts as its own LoadSignature, which is valid for a staged
 * while that staged's concrete loads contain it. The identify methods and storeToXML both locate
 * the load by its position among the loadable's concrete loads. Subclasses supply getAbsoluteQ and
 * transformToFamily.
 */
package evrilio.talren.business.soilaction;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Comment;
import evrilio.talren.business.Loadable;
import evrilio.talren.business.ModificationSource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Staged;
import evrilio.talren.business.variability.VariabilityProviderPrototype;

public abstract class RealLoad implements SingleLoad, ConcreteLoad, VariabilityProviderPrototype, LoadSignature {
	protected String name;
	protected final Loadable loadable;
	protected double angle;
	protected final List2<Comment> comments;
	
	protected RealLoad(Loadable loadable, String name) {
		this.loadable = loadable;
		
		// A null name is rejected here and in setName, so the equals call in setName always has a
		// non-null receiver.
		if (name != null) {
			this.name = name;
		} else {
			throw new IllegalArgumentException("Name must be not null");
		}
		// With an angle of 90 degrees, RealLinearLoad.getTailPoint has cos 0 and sin 1, so the
		// tail points along +y.
		angle = 90.0d;
		comments = new SmartList<Comment>();
	}
	
	@Override
	public Loadable getLoadable() {
		return loadable;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (name == null) throw new IllegalArgumentException("Name must be not null");
		
		if (!this.name.equals(name)) {
			loadable.setAsModified(this);
		}
		
		this.name = name;
	}
	
	@Override
	public String getActivableName() {
		return getName();
	}

	@Override
	public boolean isSignatureValid(Staged staged) {
		return staged.getConcreteLoads().contains2(this);
	}

	@Override
	public void identify(SmartElement smartElement, boolean actif) {
		// The technicalSupport text is built in French from the name and the flag. The load
		// attribute is this load's index in the loadable's concrete loads.
		smartElement.setAttribute2("technicalSupport", "surcharge " + name + " est " + (actif ? "activée" : "désactivée"));
		smartElement.setAttribute2("load", Integer.valueOf(loadable.getConcreteLoads().indexOf2(this)));
	}

	@Override
	public void identify(SmartElement smartElement, double multiple) {
		smartElement.setAttribute2("technicalSupport", "surcharge " + name + " est multipliée par " + multiple);
		smartElement.setAttribute2("load", Integer.valueOf(loadable.getConcreteLoads().indexOf2(this)));
	}
	
	@Override
	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		if (this.angle != angle) {
			loadable.setAsModified(this);
		}
		
		this.angle = angle;
	}
	
	@Override
	public abstract double getAbsoluteQ();
	
	@Override
	public Comment getComment(int index) {
		return comments.get(index);
	}

	@Override
	public Sequence<Comment> getComments() {
		return comments.cloneSequence();
	}

	@Override
	public int getCommentCount() {
		return comments.size();
	}
	
	@Override
	public void addComment(Comment comment) {
		// Passing the current size as the index appends the comment at the end.
		addComment(comment, comments.size());
	}
	
	@Override
	public void addComment(Comment comment, int index) {
		if (comment == null) throw new IllegalArgumentException("Comment must be not null");
		
		comments.add(index, comment);
		// Any add marks the loadable as modified, with no check for duplicates.
		loadable.setAsModified(this);
	}

	@Override
	public void removeComment(int index) {
		comments.remove(index);
		loadable.setAsModified(this);
	}

	@Override
	public void removeComment(Comment comment) {
		if (comment == null) throw new IllegalArgumentException("Comment must be not null");
		
		// The loadable is marked modified only when the comment was actually found and removed.
		if (comments.remove(comment)) {
			loadable.setAsModified(this);
		}
	}
	
	@Override
	public void removeComments() {
		// Clearing a list that is already empty stays silent. A non-empty list is reported before
		// it is cleared.
		if (!comments.isEmpty()) {
			loadable.setAsModified(this);
		}
		
		comments.clear();
	}

	@Override
	public void storeToXML(SmartElement smartElement) {
		smartElement.setAttribute2("providerType", getClass().getSimpleName());
		// The search compares by identity (==), not equals. If the load is not among the
		// loadable's concrete loads, the index stays -1. The third load, for example, stores 2,
		// which RealLinearLoadRestorator then uses to fetch it.
		int index = -1;
		for (int i = 0; i < loadable.getConcreteLoadCount(); i++) {
			if (loadable.getConcreteLoad(i) == this) {
				index = i;
				break;
			}
		}
		smartElement.setAttribute2("providerIndex", Integer.valueOf(index));
	}
	
	@Override
	public LoadSignature getSignature() {
		return this;
	}
	
	public abstract LoadFamily<?, ?> transformToFamily();
	
	@Override
	public boolean shouldRemoveResultFiles(Situation situation) {
		// Every change to any real load asks for result files to be removed, whatever the
		// situation.
		return true;
	}

	@Override
	public void setAsModified(ModificationSource modificationSource) {
		// The source passed in is forwarded unchanged, so the loadable learns which object caused
		// the change.
		loadable.setAsModified(modificationSource);
	}
	
}
