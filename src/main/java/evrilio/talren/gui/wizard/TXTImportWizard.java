package evrilio.talren.gui.wizard;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.talren.gui.MainFrame;

/**
 * Importation de lignes de tableau depuis un fichier texte (colonnes séparées par des
 * tabulations, des points-virgules ou des blancs).
 */
@SuppressWarnings("serial")
public class TXTImportWizard<T> extends AbstractImportWizard<T>
{
    public TXTImportWizard(ImportWorker<T> importWorker, File file)
    {
        super(importWorker, readFile(file));
    }

    /**
     * On an I/O failure the error is logged and shown with the path, and null is then passed on.
     */
    private static String readFile(File file)
    {
        try
        {
            byte[] bytes = Files.readAllBytes(file.toPath());
            String text = new String(bytes, StandardCharsets.UTF_8);
            // Fichier non UTF-8 : lecture dans le codage de la plate-forme
            if (text.indexOf('\uFFFD') >= 0)
                text = new String(bytes, Charset.defaultCharset());
            return text;
        }
        catch (IOException e)
        {
            Common.getLogger().warn("Lecture impossible de " + file + " : " + e);
            JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_illisible") + "\n" + file.getPath(),
                                          Resource.getLabel("assistant_importation"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
}
