package evrilio.talren.gui.isovalue;

import java.awt.Color;

import evrilio.common.ProgressMonitor;
import evrilio.common.mesh.IsovalueContainer;
import evrilio.common.task.Whiteboard;

/**
 * Conteneur d'isovaleurs qui calcule lui-même ses triangles d'isovaleurs sur demande (phase pour
 * les pressions interstitielles, gestionnaire de résultats pour les coefficients de sécurité).
 */
public interface ExpliciteIsovalueContainer extends IsovalueContainer {

	/**
	 * Couleurs du dégradé, de la plus petite valeur (la plus défavorable pour un coefficient de
	 * sécurité) à la plus grande.
	 */
	Color[] GRADIENT_COLORS = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE};

	/**
	 * Couleurs des bandes d'isovaleurs, dans le même ordre.
	 */
	Color[] RAINBOW_COLORS = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE};

	/**
	 * @return vrai si des isovaleurs peuvent être calculées dans l'état présent du conteneur
	 */
	boolean isCompatibleWithIsovalue();

	/**
	 * Calcule les triangles et les zones d'isovaleurs ; l'avancement est donné au moniteur et les
	 * messages au tableau.
	 *
	 * @return le moniteur, marqué fini ou arrêté
	 */
	ProgressMonitor compileIsovalue(ProgressMonitor progressMonitor, Whiteboard whiteboard);
}
