package evrilio.talren.gui.undo;

import javax.swing.undo.UndoableEdit;

/**
 * Edition annulable du programme. <p>
 *
 * Une edition est appliquee une premiere fois par {@link #doo()}, qui la renvoie afin qu'elle puisse
 * etre directement ajoutee au gestionnaire d'annulations.
 */
public interface TalrenEdit
    extends UndoableEdit
{
    /**
     * Applique l'edition pour la premiere fois.
     *
     * @return cette edition.
     */
    TalrenEdit doo ();

    /**
     * Renvoie le message a ajouter a l'historique une fois l'edition appliquee, ou null s'il n'y en a
     * pas.
     *
     * @return le message d'edition effectuee.
     */
    String getDoneMessage ();
}
