package evrilio.talren.gui;

import java.awt.geom.Point2D;

import org.jfree.data.Range;

import evrilio.common.Selector;

/**
 * Interface décrivant les informations nécessaires pour l'affichage d'un graphique.
 */
public interface ChartInfo {
    /**
     * Plage en X pour le graphique.
     *
     * @return Plage
     */
    Range getXRange();

    /**
     * Plage en Y pour le graphique.
     *
     * @return Plage
     */
    Range getYRange();

    /**
     * Layout du graphique.
     *
     * @return Layout
     */
    ChartLayout getChartLayout();

    /** Constante pour le nombre de lignes ou de colonnes de la légende quand il y a une mise en page par défaut. */
    int STANDARD_KEY_LAYOUT = -1;

    /**
     * Nombre de lignes pour la légende.
     *
     * @return Nombre de lignes. Renvoyer {@link #STANDARD_KEY_LAYOUT} pour la mise en page par défaut
     */
    int getKeyRowCountForLayout();

    /**
     * Nombre de colonnes pour la légende.
     *
     * @return Nombre de colonnes. Renvoyer {@link #STANDARD_KEY_LAYOUT} pour la mise en page par défaut
     */
    int getKeyColumnCountForLayout();

    /**
     * Récupérer le sélecteur de points associé à l'index donné.
     *
     * @param index Index
     * @return Sélecteur associé
     */
    Selector<? super Point2D> getPointSelector(int index);

    /**
     * Layout du graphique, qui détermine la présence des marges.
     */
    enum ChartLayout {
        /** Mise en page horizontale, avec marges haute et basse. */
        HORIZONTAL_CHART,

        /** Mise en page verticale, les marges haute et basse n'ont qu'une taille symbolique. */
        VERTICAL_CHART,

        /** Mise en page encadrée, avec marges sur les quatre côtés. */
        FRAMED_CHART,

        /**
         * Graphique avec marge au sud si l'axe Y n'est pas inversé et au nord si l'axe Y est inversé, et marge à
         * l'Est.
         */
        CHART_WITH_BOTTOM_AND_RIGHT_MARGIN,

        /**
         * Graphique avec une marge haute si l'axe Y n'est pas inversé, une marge basse dans le cas contraire.
         */
        CHART_WITH_TOP_MARGIN,

        /** Mise en page pour graphique brut, sans marge. */
        RAW_CHART;

        /**
         * Présence d'une marge à gauche.
         *
         * @return Vrai si le layout a une marge à gauche, faux sinon
         */
        public boolean hasLeftMargin() {
            // Only the vertical and framed layouts have a left margin.
            return this == VERTICAL_CHART || this == FRAMED_CHART;
        }

        /**
         * Présence d'une marge à droite.
         *
         * @return Vrai si le layout a une marge à droite, faux sinon
         */
        public boolean hasRightMargin() {
            // The bottom-and-right layout adds a right margin, which does not depend on Y
            // inversion.
            return this == VERTICAL_CHART || this == FRAMED_CHART || this == CHART_WITH_BOTTOM_AND_RIGHT_MARGIN;
        }

        /**
         * Présence d'une marge haute.
         *
         * @param yInverted Vrai si l'axe Y est inversé, faux sinon
         * @return Vrai si le layout a une marge en haut, faux sinon
         */
        public boolean hasTopMargin(final boolean yInverted) {
            // The two Y-dependent layouts swap their margin when Y is inverted. For example,
            // CHART_WITH_TOP_MARGIN with an inverted Y has no top margin but gets a bottom one
            // (see hasBottomMargin). The top margin is true for horizontal and framed layouts
            // whatever the inversion.
            return this == HORIZONTAL_CHART || this == FRAMED_CHART
                    || this == CHART_WITH_TOP_MARGIN && !yInverted
                    || this == CHART_WITH_BOTTOM_AND_RIGHT_MARGIN && yInverted;
        }

        /**
         * Présence d'une marge basse.
         *
         * @param yInverted Vrai si l'axe Y est inversé, faux sinon
         * @return Vrai si le layout a une marge en bas, faux sinon
         */
        public boolean hasBottomMargin(final boolean yInverted) {
        	// This mirrors hasTopMargin, so for the two Y-dependent layouts exactly one of top or
        	// bottom is true for a given inversion. RAW_CHART has neither, and VERTICAL_CHART has
        	// neither here either.
        	return this == HORIZONTAL_CHART || this == FRAMED_CHART
        			|| this == CHART_WITH_BOTTOM_AND_RIGHT_MARGIN && !yInverted
        			|| this == CHART_WITH_TOP_MARGIN && yInverted;
        }
    }

    /**
     * Interface pour la fourniture des plages de valeurs des axes.
     */
    public interface RangeProvider {
        /**
         * Plage en X pour le graphique.
         *
         * @return Plage
         */
        Range getXRange();

        /**
         * Plage en Y pour le graphique.
         *
         * @return Plage
         */
        Range getYRange();
    }
}
