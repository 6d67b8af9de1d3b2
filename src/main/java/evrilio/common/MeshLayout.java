package evrilio.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * A layout cutting its container into a mesh of equal cells; each component covers a
 * {@link MeshZone} of whole cells.
 */
public class MeshLayout implements LayoutManager2 {
	private final int columnCount;
	private final int rowCount;
	/**
	 * Zones given through addLayoutComponent; a component added without one is never sized or
	 * placed.
	 */
	private final Map<Component, MeshZone> zones;

	/**
	 * Constructor.
	 *
	 * @param columnCount The number of cells across.
	 * @param rowCount The number of cells down.
	 */
	public MeshLayout(final int columnCount, final int rowCount) {
		this.columnCount = columnCount;
		this.rowCount = rowCount;
		this.zones = new HashMap<Component, MeshZone>();
	}

	@Override
	public void addLayoutComponent(final Component component, final Object constraints) {
		// This also refuses null constraints, since null is not an instance of MeshZone.
		if (!(constraints instanceof MeshZone)) {
			throw new IllegalArgumentException("A MeshZone is expected, not " + constraints);
		}
		this.zones.put(component, (MeshZone) constraints);
	}

	@Override
	public void addLayoutComponent(final String name, final Component component) {
		// Components added by name carry no zone, so they are refused.
		throw new IllegalArgumentException("A MeshZone is expected");
	}

	@Override
	public void removeLayoutComponent(final Component component) {
		this.zones.remove(component);
	}

	/**
	 * The size of the mesh: its cells are equal, as {@link #layoutContainer} lays them out, each as
	 * wide and high as the widest and highest share of a component.
	 */
	private Dimension getLayoutSize(final Container parent, final boolean preferred) {
		double cellWidth = 0;
		double cellHeight = 0;
		for (final Component component : parent.getComponents()) {
			final MeshZone zone = this.zones.get(component);
			// Invisible components do not size the mesh, though layoutContainer still places them.
			if (zone == null || !component.isVisible()) {
				continue;
			}
			final Dimension size = preferred ? component.getPreferredSize() : component.getMinimumSize();
			// Share of one cell: a component 200 pixels wide over 2 columns needs cells at least
			// 100 wide.
			cellWidth = Math.max(cellWidth, (double) size.width / zone.width);
			cellHeight = Math.max(cellHeight, (double) size.height / zone.height);
		}
		final Insets insets = parent.getInsets();
		// Cell sizes are rounded up before multiplying, so every cell is whole pixels: 100.4 gives
		// 101, times 3 columns is 303, plus the insets.
		return new Dimension((int) Math.ceil(cellWidth) * this.columnCount + insets.left + insets.right, (int) Math.ceil(cellHeight) * this.rowCount + insets.top + insets.bottom);
	}

	@Override
	public Dimension preferredLayoutSize(final Container parent) {
		return getLayoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(final Container parent) {
		return getLayoutSize(parent, false);
	}

	@Override
	public Dimension maximumLayoutSize(final Container target) {
		// No upper limit: the mesh stretches to any size.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void layoutContainer(final Container parent) {
		final Insets insets = parent.getInsets();
		// Cells may be fractional here: a 305-pixel interior over 3 columns gives cells 101.67
		// wide.
		final double cellWidth = (double) (parent.getWidth() - insets.left - insets.right) / this.columnCount;
		final double cellHeight = (double) (parent.getHeight() - insets.top - insets.bottom) / this.rowCount;
		for (final Component component : parent.getComponents()) {
			final MeshZone zone = this.zones.get(component);
			if (zone == null) {
				continue;
			}
			// Both edges are rounded, so neighbouring zones share their border without a gap.
			final int left = insets.left + (int) Math.round(zone.x * cellWidth);
			final int top = insets.top + (int) Math.round(zone.y * cellHeight);
			// The right edge comes from the cell count, not from left plus width, so columns 0 and
			// 1 end at round(203.33) = 203, where column 2 starts.
			final int right = insets.left + (int) Math.round((zone.x + zone.width) * cellWidth);
			final int bottom = insets.top + (int) Math.round((zone.y + zone.height) * cellHeight);
			component.setBounds(left, top, right - left, bottom - top);
		}
	}

	@Override
	public float getLayoutAlignmentX(final Container target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(final Container target) {
		return 0.5f;
	}

	/**
	 * Nothing is cached, so there is nothing to forget.
	 */
	@Override
	public void invalidateLayout(final Container target) {
	}

	/**
	 * The cells covered by a component: its first column and row, and how many of each.
	 */
	public static class MeshZone {
		private final int x;
		private final int y;
		private final int width;
		private final int height;

		/**
		 * Constructor.
		 *
		 * @param x The first column.
		 * @param y The first row.
		 * @param width The number of columns.
		 * @param height The number of rows.
		 */
		public MeshZone(final int x, final int y, final int width, final int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}
}
