package evrilio.common.projectinvestigator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import evrilio.common.VetoException;

/**
 * The start page shown while no project is open: a bullet for each recently opened project,
 * with its thumbnail, and a bullet for each action (new project, open a project). The software
 * gives its files, images, texts and colors through a {@link SoftwareInterface}.
 */
public class ProjectInvestigator extends JPanel {
	/**
	 * Size of a project bullet; the thumbnail is scaled to fit above the name.
	 */
	private static final Dimension PROJECT_BULLET_SIZE = new Dimension(180, 165);
	/**
	 * Size of an action bullet.
	 */
	private static final Dimension ACTION_BULLET_SIZE = new Dimension(180, 60);
	/**
	 * Space around and between the bullets.
	 */
	private static final int GAP = 10;
	/**
	 * Age limits of the clock icons, in milliseconds: a day, a week, a month.
	 */
	private static final long[] AGE_LIMITS = {24L * 3600 * 1000, 7L * 24 * 3600 * 1000, 31L * 24 * 3600 * 1000};
	private final SoftwareInterface softwareInterface;
	private final JPanel contentPanel;

	/**
	 * Constructor.
	 *
	 * @param softwareInterface The software for which projects are investigated.
	 */
	public ProjectInvestigator(final SoftwareInterface softwareInterface) {
		super(new GridBagLayout());
		this.softwareInterface = softwareInterface;
		this.setBackground(softwareInterface.getBackgroundColor());
		this.contentPanel = new JPanel();
		this.contentPanel.setOpaque(false);
		this.contentPanel.setLayout(new BoxLayout(this.contentPanel, BoxLayout.Y_AXIS));
		this.add(this.contentPanel);
		// Called while the panel still has no size, so the first layout uses the 800 pixel
		// fallback.
		updateBullets();
	}

	/**
	 * Build the bullets again from the recently opened projects and the width of the page.
	 */
	public void updateBullets() {
		this.contentPanel.removeAll();

		// As many project bullets on a row as the width allows.
		final int width = this.getWidth() > 0 ? this.getWidth() : 800;
		// With 800 pixels, (800 - 40) / 190 gives 4 columns; Math.max keeps at least one column on
		// narrow pages.
		final int columnCount = Math.max(1, (width - 4 * GAP) / (PROJECT_BULLET_SIZE.width + GAP));
		// With zero rows, GridLayout adds as many rows as the bullets need.
		final JPanel projectGroup = createGroup(new GridLayout(0, columnCount, GAP, GAP));
		// Newest first: the history keeps the last project opened at its end.
		boolean first = true;
		for (int i = this.softwareInterface.getRecentProjectFileCount() - 1; i >= 0; i--) {
			final File file = getProjectFile(this.softwareInterface.getRecentProjectFile(i));
			// History entries whose file is gone, or is not a project file, are skipped without
			// taking the last-opened icon.
			if (file == null) {
				continue;
			}
			projectGroup.add(createProjectBullet(file, first));
			first = false;
		}
		// first is still true when no project file was found, so the empty group is left out.
		if (!first) {
			this.contentPanel.add(projectGroup);
			this.contentPanel.add(javax.swing.Box.createVerticalStrut(GAP));
		}

		final JPanel actionGroup = createGroup(new FlowLayout(FlowLayout.CENTER, GAP, 0));
		actionGroup.add(new Bullet(this.softwareInterface.getImage(ImageType.NEW_PROJECT_ICON), null, this.softwareInterface.getMessage(MessageType.NEW_PROJECT_LABEL), ACTION_BULLET_SIZE, false) {
			@Override
			protected void action() {
				// A VetoException ends the action without writing a history line.
				try {
					ProjectInvestigator.this.softwareInterface.newProject();
					// newProject can return without a project opened, so the history line is
					// written only when one is open.
					if (ProjectInvestigator.this.softwareInterface.isProjectOpened()) {
						ProjectInvestigator.this.softwareInterface.addProjectCreatedHistoryLine();
					}
				} catch (final VetoException e) {
				}
			}
		});
		actionGroup.add(new Bullet(this.softwareInterface.getImage(ImageType.OPEN_PROJECT_ICON), null, this.softwareInterface.getMessage(MessageType.OPEN_PROJECT_LABEL), ACTION_BULLET_SIZE, false) {
			@Override
			protected void action() {
				try {
					ProjectInvestigator.this.softwareInterface.openProject();
					if (ProjectInvestigator.this.softwareInterface.isProjectOpened()) {
						ProjectInvestigator.this.softwareInterface.addProjectOpenedHistoryLine();
					}
				} catch (final VetoException e) {
				}
			}
		});
		this.contentPanel.add(actionGroup);

		this.revalidate();
		this.repaint();
	}

	/**
	 * Build the bullets again once the pending events (such as a resize) are handled.
	 */
	public void updateBulletsLater() {
		// Running after the pending events lets getWidth return the new size.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				updateBullets();
			}
		});
	}

	/**
	 * The project file of an entry of the history: a shortcut gives its target. Null if there is
	 * no such project file any more.
	 */
	private File getProjectFile(final File recentFile) {
		File file = recentFile;
		// Locale.ROOT keeps the case folding independent of the default locale.
		if (file != null && file.getName().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
			file = this.softwareInterface.getLinkedFile(file);
		}
		// The extension is compared without case, and a null target of a shortcut ends here.
		if (file == null || !file.isFile() || !file.getName().toLowerCase(Locale.ROOT).endsWith(this.softwareInterface.getProjectFileExtension().toLowerCase(Locale.ROOT))) {
			return null;
		}
		return file;
	}

	private JPanel createGroup(final java.awt.LayoutManager layout) {
		final JPanel group = new JPanel(layout);
		group.setBackground(this.softwareInterface.getGroupBackgroundColor());
		group.setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
		return group;
	}

	private Bullet createProjectBullet(final File file, final boolean lastOpened) {
		// The last project opened has its own icon; the others show their age.
		final ImageType iconType;
		if (lastOpened) {
			iconType = ImageType.FEELING_LUCKY_ICON;
		} else {
			// For example, a file modified three days ago is not under a day but is under a week,
			// so it gets CLOCK2_ICON. A date in the future gives a negative age and CLOCK1_ICON.
			final long age = System.currentTimeMillis() - file.lastModified();
			if (age < AGE_LIMITS[0]) {
				iconType = ImageType.CLOCK1_ICON;
			} else if (age < AGE_LIMITS[1]) {
				iconType = ImageType.CLOCK2_ICON;
			} else if (age < AGE_LIMITS[2]) {
				iconType = ImageType.CLOCK3_ICON;
			} else {
				iconType = ImageType.CLOCK4_ICON;
			}
		}
		String name = file.getName();
		// Using > 0 keeps names that only start with a dot whole; "a.b.ext" becomes "a.b".
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		final Bullet bullet = new Bullet(this.softwareInterface.getThumbnail(file), this.softwareInterface.getImage(iconType), name, PROJECT_BULLET_SIZE, true) {
			@Override
			protected void action() {
				ProjectInvestigator.this.softwareInterface.openProject(file);
				if (ProjectInvestigator.this.softwareInterface.isProjectOpened()) {
					ProjectInvestigator.this.softwareInterface.addProjectOpenedHistoryLine();
				}
			}
		};
		bullet.setToolTipText(file.getAbsolutePath());
		return bullet;
	}

	/**
	 * A rounded button of the page: an image, a small icon in its corner, a text under it. It is
	 * outlined while the mouse is over it, and runs its action when clicked.
	 */
	private abstract class Bullet extends JComponent {
		private final Image image;
		private final Image icon;
		private final String text;
		private final boolean projectBullet;
		private boolean selected;

		private Bullet(final Image image, final Image icon, final String text, final Dimension size, final boolean projectBullet) {
			this.image = image;
			this.icon = icon;
			// drawString rejects a null text, so null becomes empty.
			this.text = text == null ? "" : text;
			this.projectBullet = projectBullet;
			this.selected = false;
			this.setPreferredSize(size);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			this.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(final MouseEvent e) {
					Bullet.this.selected = true;
					repaint();
				}

				@Override
				public void mouseExited(final MouseEvent e) {
					Bullet.this.selected = false;
					repaint();
				}

				@Override
				public void mouseClicked(final MouseEvent e) {
					// Only the left button runs the action.
					if (SwingUtilities.isLeftMouseButton(e)) {
						action();
					}
				}
			});
		}

		/**
		 * What the bullet does when clicked.
		 */
		protected abstract void action();

		@Override
		protected void paintComponent(final Graphics g) {
			// Paints on a copy so that hints, colors and stroke do not reach other painting; the
			// copy is disposed at the end.
			final Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			final int width = this.getWidth();
			final int height = this.getHeight();
			final SoftwareInterface software = ProjectInvestigator.this.softwareInterface;

			if (this.selected) {
				g2d.setColor(software.getSelectedBulletColor());
				// The full-size rectangle shows as a 3 pixel ring around the inset body painted
				// next.
				g2d.fillRoundRect(0, 0, width, height, 16, 16);
			}
			g2d.setColor(this.projectBullet ? software.getProjectBulletColor() : software.getActionBulletColor());
			g2d.fillRoundRect(3, 3, width - 6, height - 6, 12, 12);
			g2d.setColor(g2d.getColor().darker());
			g2d.setStroke(new BasicStroke(1));
			// drawRoundRect covers width + 1 pixels, so width - 7 ends the outline on the last
			// pixel of the fill.
			g2d.drawRoundRect(3, 3, width - 7, height - 7, 12, 12);

			final FontMetrics fontMetrics = g2d.getFontMetrics(this.getFont());
			final int textHeight = fontMetrics.getHeight();
			if (this.projectBullet) {
				// Thumbnail above, name under it.
				if (this.image != null && this.image.getWidth(null) > 0 && this.image.getHeight(null) > 0) {
					final int areaWidth = width - 20;
					final int areaHeight = height - 20 - textHeight;
					// The image is never enlarged. For example, with a 180 pixel width and a 15
					// pixel text height, a 320x240 image gets min(160/320, 130/240) = 0.5 and is
					// drawn at 160x120.
					final double scale = Math.min(1.0, Math.min((double) areaWidth / this.image.getWidth(null), (double) areaHeight / this.image.getHeight(null)));
					final int imageWidth = (int) (this.image.getWidth(null) * scale);
					final int imageHeight = (int) (this.image.getHeight(null) * scale);
					g2d.drawImage(this.image, (width - imageWidth) / 2, 10 + (areaHeight - imageHeight) / 2, imageWidth, imageHeight, null);
				}
				// The baseline sits 8 pixels plus the descent above the bottom edge.
				drawText(g2d, fontMetrics, software.getProjectBulletTextColor(), height - 8 - fontMetrics.getDescent());
			} else {
				// Icon on the left, text on the right.
				int textLeft = 10;
				if (this.image != null && this.image.getHeight(null) > 0) {
					// The height is capped at height - 16 and the width keeps the ratio: a 64x64
					// icon in a 60 pixel bullet is drawn at 44x44.
					final int imageSize = Math.min(height - 16, this.image.getHeight(null));
					final int imageWidth = this.image.getWidth(null) * imageSize / this.image.getHeight(null);
					g2d.drawImage(this.image, 10, (height - imageSize) / 2, imageWidth, imageSize, null);
					textLeft += imageWidth + 8;
				}
				g2d.setFont(this.getFont());
				g2d.setColor(this.selected ? software.getSelectedActionBulletTextColor() : software.getActionBulletTextColor());
				// This baseline centers the line of text vertically.
				g2d.drawString(this.text, textLeft, (height - textHeight) / 2 + fontMetrics.getAscent());
			}
			if (this.icon != null && this.icon.getWidth(null) > 0) {
				// The icon is drawn at its own size, 8 pixels from the top right corner.
				g2d.drawImage(this.icon, width - 8 - this.icon.getWidth(null), 8, null);
			}
			g2d.dispose();
		}

		/**
		 * Draw the text centered, cut with "..." if it is too long.
		 */
		private void drawText(final Graphics2D g2d, final FontMetrics fontMetrics, final Color color, final int baseline) {
			String shown = this.text;
			final int maxWidth = this.getWidth() - 16;
			if (fontMetrics.stringWidth(shown) > maxWidth) {
				// Removes one character at a time until the text with "..." fits; if nothing fits,
				// only "..." is drawn.
				while (shown.length() > 0 && fontMetrics.stringWidth(shown + "...") > maxWidth) {
					shown = shown.substring(0, shown.length() - 1);
				}
				shown += "...";
			}
			g2d.setFont(this.getFont());
			g2d.setColor(color);
			// The text is centered; an x below zero clips it on both sides.
			g2d.drawString(shown, (this.getWidth() - fontMetrics.stringWidth(shown)) / 2, baseline);
		}
	}
}
