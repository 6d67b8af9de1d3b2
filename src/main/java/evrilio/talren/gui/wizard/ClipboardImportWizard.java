/*
 * Builds an import wizard from text read off the system clipboard, such as rows copied from a
 * spreadsheet, and hands that text with the import worker to the shared import wizard base.
 */
package evrilio.talren.gui.wizard;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JOptionPane;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.talren.gui.MainFrame;

/**
 * Importation de lignes de tableau depuis le presse-papiers (texte copié d'un tableur).
 */
@SuppressWarnings("serial")
public class ClipboardImportWizard<T> extends AbstractImportWizard<T>
{
    public ClipboardImportWizard(ImportWorker<T> importWorker)
    {
        // The clipboard is read through a static method because it runs before the base
        // constructor, when no instance exists yet.
        super(importWorker, readClipboard());
    }

    private static String readClipboard()
    {
        try
        {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        }
        catch (Exception e)
        {
            // Any failure, for example a clipboard that holds no text or is busy, is logged, shown
            // to the user, and passed on as null.
            Common.getLogger().warn("Presse-papiers illisible : " + e);
            JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("presse_papiers_illisible"),
                                          Resource.getLabel("assistant_importation"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
}
