package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;

/**
 * Gestionnaire d'annulations pour TALREN. <p>
 *
 * On y trouve notamment des methodes pour acceder aux editions en nombre ainsi
 * que pour atteindre directement l'etat d'une edition donnee.
 */
public class TalrenUndoManager
    extends UndoManager
{
    /**
     * Cree un nouveau gestionnaire d'annulations.
     */
    public TalrenUndoManager ()
    {
        super ();
        // A negative limit removes the cap on stored edits, so history grows until
        // discardAllEdits.
        super.setLimit (-1);
    }

    /**
     * Renvoie l'edition d'indice specifie.
     *
     * @return l'edition d'indice specifie.
     */
    public TalrenEdit getEdit (final int index)
    {
        // Cast is valid because addEdit keeps only TalrenEdit instances.
        return (TalrenEdit) edits.get (index);
    }

    /**
     * Renvoie l'ensemble des editions gerees par ce gestionnaire d'annulations.
     *
     * @return l'ensemble des editions gerees par ce gestionnaire d'annulations.
     */
    public TalrenEdit[] getEdits ()
    {
        // Snapshot array in list order, oldest first; later changes to the list do not affect it.
        TalrenEdit[] talrenEdits = new TalrenEdit[edits.size ()];
        for (int i = 0; i < edits.size (); i++)
        {
            talrenEdits[i] = (TalrenEdit) edits.get (i);
        }
        return talrenEdits;
    }

    /**
     * Renvoie le nombre d'editions gerees par ce gestionnaire d'annulations.
     *
     * @return le nombre d'editions gerees par ce gestionnaire d'annulations.
     */
    public int getEditCount ()
    {
        return edits.size ();
    }

    /**
     * Renvoie l'edition de l'action executee le plus recemment.
     * @return l'edition de l'action executee le plus recemment.
     */
    public TalrenEdit getLastDoneEdit ()
    {
        // Null when nothing is left to undo.
        return (TalrenEdit) editToBeUndone ();
    }

    /**
     * Effectue les undo ou redo necessaires pour atteindre l'etat de
     * l'edition specifiee.
     *
     * @param talrenEdit
     *      L'edition correspondant a l'etat desire.
     * @throws CannotRedoException
     *      Si l'edition est trouvee mais que l'etat ne peut pas etre atteint
     *      (anormal).
     * @throws CannotUndoException
     *      Si l'edition est trouvee mais que l'etat ne peut pas etre atteint
     *      (anormal).
     * @throws IllegalArgumentException
     *      Si l'edition passee en parametre n'est pas connue de ce gestionnaire
     *      d'annulations.
     */
    public void undoOrRedoTo (final TalrenEdit talrenEdit)
        throws CannotUndoException, CannotRedoException
    {
        // On recupere la liste des editions.
        TalrenEdit[] talrenEdits = getEdits ();
        // -1 stands for the state before the first edit, whether current or target is null.
        TalrenEdit lastDoneEdit  = getLastDoneEdit ();

        int currentIndex = -1;
        if (lastDoneEdit != null)
        {
            if (!Tools.contains (talrenEdits, lastDoneEdit))
            {
                // The manager's own last done edit must be in its list; anything else is an
                // internal inconsistency.
                throw new InternalError ();
            }
            currentIndex = Tools.indexOf (talrenEdits, lastDoneEdit);
        }

        int targetIndex = -1;
        // A null target means undoing everything back to the initial state.
        if (talrenEdit != null)
        {
            if (!Tools.contains (talrenEdits, talrenEdit))
            {
                throw new IllegalArgumentException (
                    "Specified edit doesn't belong to registered edits");
            }
            targetIndex = Tools.indexOf (talrenEdits, talrenEdit);
        }

        // Already at the requested state; nothing is undone, redone or refreshed.
        if (currentIndex == targetIndex)
        {
            return;
        }

        // Target is older: undo step by step until the target is the next edit to undo. Example:
        // current 4, target 1 undoes edits 4, 3 and 2.
        if (currentIndex > targetIndex)
        {
            while (true)
            {
                try
                {
                    // The name is read before undo, since afterwards it would describe a different
                    // edit.
                    final String actionString = getUndoPresentationName ();
                    undo ();
                    MainFrame.getMainFrame ().getCartouchePanel ().
                        addHistoryLine (Resource.getLabel (
                        "action_annulee",
                        new String[] {
                            "%a", Tools.convertToPretty (actionString) }));

                    // Checked after each undo so the target itself stays done.
                    if (editToBeUndone () == talrenEdit)
                    {
                        break;
                    }
                }
                catch (final CannotUndoException e)
                {
                    // Stops quietly when nothing more can be undone, such as when the target is
                    // null and the start is reached.
                    break;
                }
            }
            // The display is refreshed once after the whole series rather than after each step.
            MainFrame.getMainFrame ().updateAll ();
        }
        else
        {
            while (true)
            {
                try
                {
                    // Checked before each redo so the loop stops with the target as last done
                    // edit. Example: current 1, target 3 redoes edits 2 and 3.
                    if (editToBeUndone () == talrenEdit)
                    {
                        break;
                    }

                    // Read before redo for the same reason as the undo name.
                    final String actionString = getRedoPresentationName ();
                    redo ();
                    MainFrame.getMainFrame ().getCartouchePanel ().
                        addHistoryLine (Resource.getLabel (
                        "action_retablie",
                        new String[] {
                            "%a", Tools.convertToPretty (actionString) }));
                }
                catch (final CannotRedoException e)
                {
                    // Stops when there is nothing more to redo.
                    break;
                }
            }

            MainFrame.getMainFrame ().updateAll ();
        }
    }

    /** {@inheritDoc} */
    public synchronized void undo ()
        throws CannotUndoException
    {
        // The saved-state check must follow super.undo so it compares against the new last done
        // edit.
        super.undo ();

        // On indique si la situation a deja ete sauve dans cet etat.
        if (getLastDoneEdit () == MainFrame.getMainFrame ().getSavedEdit ())
        {
            // The project matches the saved file again, so the modified mark is cleared.
            ProjectUtils.getProject ().resetModified ();
        }
        else
        {
            ProjectUtils.getProject ().setAsModified (null);
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void redo ()
        throws CannotRedoException
    {
        // As in undo, the comparison uses the state after the redo.
        super.redo ();

        // On indique si la situation a deja ete sauve dans cet etat.
        if (getLastDoneEdit () == MainFrame.getMainFrame ().getSavedEdit ())
        {
            ProjectUtils.getProject ().resetModified ();
        }
        else
        {
            ProjectUtils.getProject ().setAsModified (null);
        }
    }

    /**
     * Surcharge de la methode pour ignorer les editions qui ne sont pas des
     * TalrenEdit.
     * {@inheritDoc}
     */
    public synchronized boolean addEdit (final UndoableEdit anEdit)
    {
        if (!(anEdit instanceof TalrenEdit))
        {
            // Non-TalrenEdit edits are reported as absorbed without being stored, so they never
            // enter the history and the casts elsewhere hold.
            return true;
        }
        return super.addEdit (anEdit);
    }

    /**
     * Purge de la liste d'undo et liberation de la memoire occupee.
     * {@inheritDoc}
     */
    public synchronized void discardAllEdits ()
    {
        super.discardAllEdits ();
        // Freeing the history can release large project objects, hence the collection request.
        System.gc ();
    }
}
