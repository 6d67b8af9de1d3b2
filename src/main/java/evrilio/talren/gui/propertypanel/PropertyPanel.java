package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;

/**
 * Volet de propriétés affiché sous la vue graphique : le volet choisi par la sélection d'un nœud
 * de l'arbre ou d'un objet. Constantes partagées par tous les volets.
 */
public interface PropertyPanel
{
    /**
     * Longueurs (m), au centimètre.
     */
    Formatter METER_DECIMAL_FORMATTER = GUIFactory.DECIMAL_FORMATTER_00;

    /**
     * Angles (°), au dixième de degré.
     */
    Formatter ANGLE_DECIMAL_FORMATTER = GUIFactory.DECIMAL_FORMATTER_0;

    /**
     * Coefficients de sécurité.
     */
    Formatter SAFETY_COEFFICIENT_DECIMAL_FORMATTER = GUIFactory.DECIMAL_FORMATTER_00;

    /**
     * Coefficients partiels des jeux de pondérations.
     */
    Formatter SAFETY_FACTOR_SET_DECIMAL_FORMATTER = GUIFactory.DECIMAL_FORMATTER_000;

    /**
     * Couleur des objets du projet.
     */
    Color OBJECT_PROJECT_COLOR = new Color(210, 230, 200);

    /**
     * Couleur des objets de la base de données.
     */
    Color OBJECT_DATABASE_COLOR = new Color(200, 215, 235);

    /**
     * Fait défiler le volet pour que le composant qui prend le focus soit visible.
     */
    FocusListener VISIBILITY_FOCUS_LISTENER = new FocusAdapter()
    {
        @Override
        public void focusGained(FocusEvent e)
        {
            final Component component = e.getComponent();
            // Only a JComponent offers scrollRectToVisible; other components are left alone.
            if (component instanceof JComponent)
            {
                // Deferred until the current focus event has been handled, so the scroll uses the
                // component's settled size and position.
                SwingUtilities.invokeLater(new Runnable()
                {
                    // The rectangle is in the component's own coordinates, so it covers the whole
                    // component wherever it sits in the panel.
                    public void run()
                    {
                        ((JComponent) component).scrollRectToVisible(new Rectangle(0, 0, component.getWidth(), component.getHeight()));
                    }
                });
            }
        }
    };

    /**
     * Met à jour le volet d'après le projet.
     */
    void update();

    /**
     * @return vrai tant que les objets montrés par le volet appartiennent encore au projet courant
     */
    boolean isCorrect();
}
