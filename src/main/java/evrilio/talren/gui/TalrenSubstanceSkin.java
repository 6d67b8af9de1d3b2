/*
 * Builds a Substance skin whose colours come from the main frame's palette. The constructor
 * creates an orange-tinted active scheme, a metallic scheme overridden with MainFrame colours, and
 * a gray-tinted disabled scheme. It registers these as bundles for the unmarked and general
 * decoration areas and gives the default scheme to title panes, header, footer and toolbar. It
 * then installs a square-cornered button shaper and its painters, and getDisplayName reports the
 * static NAME field.
 */
package evrilio.talren.gui;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.AbstractButton;

import org.jvnet.substance.api.SubstanceColorScheme;
import org.jvnet.substance.api.SubstanceColorSchemeBundle;
import org.jvnet.substance.api.SubstanceSkin;
import org.jvnet.substance.colorscheme.LightGrayColorScheme;
import org.jvnet.substance.colorscheme.MetallicColorScheme;
import org.jvnet.substance.colorscheme.OrangeColorScheme;
import org.jvnet.substance.colorscheme.SunsetColorScheme;
import org.jvnet.substance.painter.border.GlassBorderPainter;
import org.jvnet.substance.painter.decoration.DecorationAreaType;
import org.jvnet.substance.painter.decoration.FlatDecorationPainter;
import org.jvnet.substance.painter.gradient.FlatGradientPainter;
import org.jvnet.substance.painter.highlight.ClassicHighlightPainter;
import org.jvnet.substance.shaper.StandardButtonShaper;

/**
 * The <code>TalrenSubstanceSkin</code> class
 * A basic substance skin
 */
public class TalrenSubstanceSkin extends SubstanceSkin {

	/**
	 * Our skin's name.
	 */
	public static String NAME = "Talren Substance";

	/**
	 * Creates a new skin.
	 */
	public TalrenSubstanceSkin() {

		// PJ active color scheme : orange project, tint(30%)
		final SubstanceColorScheme pjActiveScheme = new OrangeColorScheme().tint(0.3f).named("PJ Active");

        // PJ default color scheme, built from the main frame colors
        final SubstanceColorScheme pjDefaultScheme = new MetallicColorScheme() {

			// Each override returns a MainFrame colour in place of the metallic one. The mid and
			// light shades are both DARK_BACKGROUND_COLOR, and the foreground and line colours are
			// both ULTRA_DARK_BACKGROUND_COLOR, so each pair always matches.
			public Color getBackgroundFillColor() {
				return MainFrame.LIGHT_BACKGROUND_COLOR;
			}

			public Color getDarkColor() {
				return MainFrame.BACKGROUND_COLOR;
			}

			public Color getMidColor() {
				return MainFrame.DARK_BACKGROUND_COLOR;
			}

			public Color getLightColor() {
				return MainFrame.DARK_BACKGROUND_COLOR;
			}

			public Color getForegroundColor() {
				return MainFrame.ULTRA_DARK_BACKGROUND_COLOR;
			}

			public Color getLineColor() {
				return MainFrame.ULTRA_DARK_BACKGROUND_COLOR;
			}

			public Color getFocusRingColor() {
				return MainFrame.DARK_BACKGROUND_COLOR;
			}

		}.named("PJ Default");

        // PJ disabled color scheme : light gray, tint(60%)
		final SubstanceColorScheme pjDisabledScheme = new LightGrayColorScheme().tint(0.6).named("PJ Disabled");

        // Bundle default colors (active, default, disabled)
		final SubstanceColorSchemeBundle defaultSchemeBundle = new SubstanceColorSchemeBundle(pjActiveScheme,
				 pjDefaultScheme, pjDisabledScheme);
		// NONE covers components outside any marked decoration area, so this bundle is the skin's
		// fallback.
		this.registerDecorationAreaSchemeBundle(defaultSchemeBundle, DecorationAreaType.NONE);
		// The general area reuses the same three schemes but gets its own background scheme: a
		// sunset scheme with saturation lowered by 0.3, then tinted by 0.5.
		this.registerDecorationAreaSchemeBundle(
				new SubstanceColorSchemeBundle(pjActiveScheme, pjDefaultScheme, pjDisabledScheme),
				new SunsetColorScheme().saturate(-0.3).tint(0.5).named("Mist Aqua Background"),
				DecorationAreaType.GENERAL);

        // Apply some default colors to the title panel and some components of the main frame
		this.registerAsDecorationArea(pjDefaultScheme, DecorationAreaType.PRIMARY_TITLE_PANE,
				DecorationAreaType.SECONDARY_TITLE_PANE, DecorationAreaType.HEADER, DecorationAreaType.FOOTER,
				DecorationAreaType.TOOLBAR);

		// Returning a zero corner radius gives every button drawn by this shaper square corners,
		// whatever its insets.
		final StandardButtonShaper shaper = new StandardButtonShaper() {
			public float getCornerRadius(AbstractButton button, Insets insets) {
				return 0;
			}
		};
		this.buttonShaper = shaper;

		// These inherited painter fields decide how fills, borders, decoration areas and
		// highlights are drawn; the flat painters keep fills and decoration areas free of
		// gradients.
		this.gradientPainter = new FlatGradientPainter();
		this.borderPainter = new GlassBorderPainter();
		this.decorationPainter = new FlatDecorationPainter();
		this.highlightPainter = new ClassicHighlightPainter();

	}

	/**
	 * NAME is a non-final static field, so the display name follows whatever value it holds when
	 * this is called.
	 */
	@Override
	public String getDisplayName() {
		return NAME;
	}
}
