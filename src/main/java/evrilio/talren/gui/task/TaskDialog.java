package evrilio.talren.gui.task;

import java.awt.Color;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.swing.Icon;

import evrilio.common.task.Task;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;

/**
 * Fenêtre qui exécute des tâches en montrant leur avancement, au-dessus de la fenêtre principale.
 * Le constructeur ne rend la main qu'une fois la fenêtre fermée : en mode non bloqué, dès la fin des
 * tâches ; en mode bloqué, quand l'utilisateur la ferme.
 */
public class TaskDialog extends evrilio.common.task.TaskDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Les fenêtres de tâches ouvertes, la dernière ouverte en tête. Une tâche peut en ouvrir une
     * autre (lecture différée des efforts ou des tranches d'une surface).
     */
    private static final Deque<TaskDialog> OPENED_TASK_DIALOGS = new ConcurrentLinkedDeque<TaskDialog>();

    /**
     * Couleurs des cadres des groupes de tâches.
     */
    private static final Color[] INNER_TASK_COLORS = new Color[] {
        new Color(70, 130, 180),
        new Color(60, 160, 90),
        new Color(200, 130, 40),
        new Color(150, 80, 170),
        new Color(190, 60, 60),
        new Color(40, 150, 160)
    };

    /**
     * Ouvre la fenêtre et exécute les tâches l'une après l'autre.
     *
     * @param multiTaskMode True si plusieurs calculs sont enchaînés.
     * @param blockedMode True si la fenêtre reste ouverte à la fin des tâches, avec la zone
     *            d'informations, jusqu'à ce que l'utilisateur la ferme.
     * @param tasks Les tâches.
     */
    public TaskDialog(final boolean multiTaskMode, final boolean blockedMode, final Task... tasks)
    {
        super(MainFrame.getMainFrame(), multiTaskMode, blockedMode, tasks);
    }

    /**
     * @return La dernière fenêtre de tâches ouverte et pas encore fermée, null s'il n'y en a pas.
     */
    public static TaskDialog getTaskDialog()
    {
        // peekFirst gives null when no dialog is open.
        return OPENED_TASK_DIALOGS.peekFirst();
    }

    /**
     * La couleur du cadre d'un groupe de tâches : chaque classe de groupe a la sienne, décalée par
     * l'indice pour les groupes imbriqués.
     *
     * @param taskClass La classe du groupe.
     * @param index L'indice du groupe intérieur.
     *
     * @return La couleur.
     */
    public static Color getColorForInnerTask(final Class<?> taskClass, final int index)
    {
        // hashCode % 6 can be negative, and abs brings it back into 0..5. A hash of -13 gives base
        // 1; with index 2 the colour is (1 + 2) % 6 = 3.
        final int base = Math.abs(taskClass.getName().hashCode() % INNER_TASK_COLORS.length);
        return INNER_TASK_COLORS[(base + Math.abs(index)) % INNER_TASK_COLORS.length];
    }

    @Override
    public void setVisible(final boolean visible)
    {
        // Appelé par le constructeur parent, avant les initialisations de cette classe : la
        // fenêtre s'enregistre ici pour que les tâches la trouvent pendant qu'elles s'exécutent.
        if (visible)
        {
            // Added at the head so getTaskDialog finds the newest dialog, the one opened by a
            // running task.
            OPENED_TASK_DIALOGS.addFirst(this);
        }
        else
        {
            // A hidden dialog must no longer be found by tasks. Removing an absent dialog does
            // nothing, so removing it twice is harmless.
            OPENED_TASK_DIALOGS.remove(this);
        }
        super.setVisible(visible);
        // Fenêtre modale : on ne revient ici qu'une fois qu'elle est cachée.
        OPENED_TASK_DIALOGS.remove(this);
    }

    @Override
    public void dispose()
    {
        // Covers a dialog disposed without being hidden first.
        OPENED_TASK_DIALOGS.remove(this);
        super.dispose();
    }

    @Override
    protected Icon getHookButtonIcon()
    {
        return Image.getIcon("push_down_icon.png");
    }

    @Override
    protected void updateMainFrame()
    {
        // The main frame may not exist yet when tasks finish.
        if (MainFrame.getMainFrame() != null)
        {
            MainFrame.getMainFrame().updateAll();
        }
    }
}
