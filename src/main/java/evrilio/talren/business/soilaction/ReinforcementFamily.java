package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;
import java.util.Iterator;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Comment;
import evrilio.talren.business.Modifiable;
import evrilio.talren.business.Reinforceable;
import evrilio.talren.business.family.AbstractFamily;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * A family of reinforcements.
 */
public abstract class ReinforcementFamily
		<F extends ReinforcementFamily<F, R>, R extends VirtualReinforcement<R, F>>
		extends AbstractFamily<R> implements CompoundReinforcement<R> {

	/**
	 * Owner
	 */
	protected final Reinforceable reinforceable;

	// Singles
	/**
	 * Name
	 */
	protected final StringOperator nameOperator;

	/**
	 * Point
	 */
	protected final PointOperator pointOperator;

	/**
	 * Is pointXEntered parameter ?
	 */
	protected boolean pointXEntered;
	/**
	 * Is pointYEntered parameter ?
	 */
	protected boolean pointYEntered;

	/**
	 * The reinforcement spacing (for studied section's unit).
	 */
	protected final DoubleOperator horizontalSpacingOperator;

	/**
	 * The angle of the reinforcement.
	 */
	protected final DoubleOperator angleOperator;

	/**
	 * The spread base width for compression reinforcements.
	 */
	protected final DoubleOperator spreadBaseWidthOperator;

	/**
	 * The spread angle for compression reinforcements.
	 */
	protected final DoubleOperator spreadAngleOperator;

	/**
	 * Tr parameter.
	 */
	protected final DoubleOperator trOperator;

	/**
	 * Comments list.
	 */
	protected final List2<Comment> comments;

	/**
	 * Constructor.
	 * 
	 * @param reinforceable Owner
	 * @param nameSchema Name schema
	 */
	protected ReinforcementFamily(Reinforceable reinforceable,
			String nameSchema) {
		// The owner is assigned before any operator is built because the operators receive this
		// family and change notifications go to the owner.
		this.reinforceable = reinforceable;

		// A null schema is rejected because getName concatenates it with the member count.
		if (nameSchema == null) {throw new IllegalArgumentException(
				"Name schema must be not null");}
		nameOperator = new StringOperator(nameSchema, this,
				Resource.getLabel("nom_renforcement"));

		// Defaults for a new family: point at the origin, both coordinates not yet entered,
		// spacing 1, angle 0, spread base width 1, spread angle 10 and tr 0.
		pointOperator = new PointOperator(new Point2D.Double(), 0D, -1D, this,
				Resource.getLabel("emplacement_renforcement"));
		pointXEntered = false;
		pointYEntered = false;

		horizontalSpacingOperator = new DoubleOperator(1D, this,
				Resource.getLabel("espacement_horizontal_renforcement"));

		angleOperator = new DoubleOperator(0D, this,
				Resource.getLabel("angle_renforcement"));

		spreadBaseWidthOperator = new DoubleOperator(1D, this,
				Resource.getLabel("largeur_base_diffusion_renforcement"));

		spreadAngleOperator = new DoubleOperator(10D, this,
				Resource.getLabel("angle_diffusion_renforcement"));

		trOperator = new DoubleOperator(0D, this,
				Resource.getLabel("tr_renforcement"));

		comments = new SmartList();
	}

	@Override
	public Reinforceable getReinforceable() {
		return reinforceable;
	}

	/**
	 * Gets the name operator of this reinforcement. Do not modify it directly.
	 * 
	 * @return The nameOperator field
	 */
	public StringOperator getNameOperator() {
		return nameOperator;
	}

	/**
	 * Gets the point operator of this reinforcement.
	 * Do not modify it directly.
	 * 
	 * @return The pointOperator field
	 */
	public PointOperator getPointOperator() {
		return pointOperator;
	}

	@Override
	public boolean isPointXEntered() {
		return pointXEntered;
	}

	@Override
	public void setPointXEntered(boolean pointXEntered) {
		// The owner is flagged as modified only on a real change, so setting the same value does
		// not mark the model dirty.
		if (this.pointXEntered != pointXEntered) {
			reinforceable.setAsModified(this);
		}
		this.pointXEntered = pointXEntered;
	}

	@Override
	public boolean isPointYEntered() {
		return pointYEntered;
	}

	@Override
	public void setPointYEntered(boolean pointYEntered) {
		if (this.pointYEntered != pointYEntered) {
			reinforceable.setAsModified(this);
		}
		this.pointYEntered = pointYEntered;
	}

	/**
	 * Gets the horizontal spacing operator. Do not modify it directly.
	 * 
	 * @return The horizontalSpacingOperator field
	 */
	public DoubleOperator getHorizontalSpacingOperator() {
		return horizontalSpacingOperator;
	}

	/**
	 * Gets the angle operator. Do not modify it directly.
	 * 
	 * @return The angleOperator field
	 */
	public DoubleOperator getAngleOperator() {
		return angleOperator;
	}

	/**
	 * Gets the spread base width operator. Do not modify it directly.
	 * 
	 * @return The spreadBaseWidthOperator field.
	 */
	public DoubleOperator getSpreadBaseWidthOperator() {
		return spreadBaseWidthOperator;
	}

	/**
	 * Gets the spread angle operator. Do not modify it directly.
	 * 
	 * @return The spreadAngleOperator field.
	 */
	public DoubleOperator getSpreadAngleOperator() {
		return spreadAngleOperator;
	}

	/**
	 * Gets the Tr operator. Do not modify it directly.
	 *
	 * @return The trOperator field
	 */
	public DoubleOperator getTrOperator() {
		return trOperator;
	}

	@Override
	public Comment getComment(int index) {
		return comments.get(index);
	}

	@Override
	public Sequence<Comment> getComments() {
		// A copy is returned so callers cannot alter the family's comment list without going
		// through the methods that notify the owner.
		return comments.cloneSequence();
	}

	@Override
	public int getCommentCount() {
		return comments.size();
	}

	@Override
	public void addComment(Comment comment) {
		addComment(comment, comments.size());
	}

	@Override
	public void addComment(Comment comment, int index) {
		// Null comments are refused, so the list never holds null.
		if (comment == null) {throw new IllegalArgumentException(
				"Comment must be not null");}
		comments.add(index, comment);
		reinforceable.setAsModified(this);
	}

	@Override
	public void removeComment(int index) {
		comments.remove(index);
		reinforceable.setAsModified(this);
	}

	@Override
	public void removeComment(Comment comment) {
		if (comment == null) {throw new IllegalArgumentException(
				"Comment must be not null");}
		// The owner is notified only if the comment was actually in the list.
		if (comments.remove(comment)) {
			reinforceable.setAsModified(this);
		}
	}

	@Override
	public void removeComments() {
		// Checked before clearing, since afterwards the list is always empty; clearing an empty
		// list sends no notification.
		if (!comments.isEmpty()) {
			reinforceable.setAsModified(this);
		}
		comments.clear();
	}

	@Override
	public Point2D getAnchorForComments() {
		return pointOperator.getInitialPoint();
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		// Bounds start empty and grow by union with each member's bounds, so a family with no
		// members returns the initial empty bounds.
		GraphicalBounds bounds = new DefaultGraphicalBounds(true);
		for (int i = 0; i < getSize(); i++) {
			bounds.setAsUnionWith(getMemberAt(i).getGraphicalBounds(paintInfo));
		}
		return bounds;
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return new CompoundSelectionBounds(this, paintInfo);
	}

	@Override
	public String getPaintName() {
		return getName();
	}

	@Override
	public String getName() {
		// For example, schema "S" with 3 members gives "S [3]".
		return nameOperator.getSchema() + " [" + String.valueOf(getSize()) + "]";
	}

	@Override
	protected Modifiable getModifiableToNotify() {
		return reinforceable;
	}

	@Override
	public int getReinforcementCount() {
		return getSize();
	}

	@Override
	public R getReinforcementAt(int index) {
		return getMemberAt(index);
	}

	@Override
	public Iterator<R> iterator() {
		// The iterator reads the member count on every call, so members added or removed during
		// iteration change where it stops; next has no end check.
		return new Iterator<R>() {
			private int current = 0;

			@Override
			public boolean hasNext() {
				return current < getReinforcementCount();
			}

			@Override
			public R next() {
				return getReinforcementAt(current++);
			}
		};
	}

}
