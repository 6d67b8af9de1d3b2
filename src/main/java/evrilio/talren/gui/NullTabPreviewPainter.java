package evrilio.talren.gui;

import javax.swing.JTabbedPane;

import org.jvnet.lafwidget.tabbed.TabPreviewPainter;

/**
 * Peintre d'aperçu d'onglets qui n'en montre aucun : posé sur un JTabbedPane (propriété
 * "lafwidgets.tabbedpanePreviewPainter"), il retire l'aperçu au survol et la vue d'ensemble des
 * onglets de Substance.
 */
public class NullTabPreviewPainter extends TabPreviewPainter {

    @Override
    public boolean hasPreview(JTabbedPane tabbedPane, int tabIndex) {
        // The answer is false for every tab, so no tab ever shows a preview.
        return false;
    }

    @Override
    public boolean hasPreviewWindow(JTabbedPane tabbedPane, int tabIndex) {
        return false;
    }

    @Override
    public boolean hasOverviewDialog(JTabbedPane tabbedPane) {
        return false;
    }
}
