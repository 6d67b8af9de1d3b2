package evrilio.talren.file;

/*
 * Forme lue : le fichier talren.ava, dans AbstractResultManager.TMP_DIRECTORY_PATH (le dossier
 * écrit dans talren.fic ; WriteInputFileTask l'efface avant chaque calcul). Le noyau de calcul y
 * ajoute une ligne à chaque avancée : le pourcentage du calcul fait, un nombre décimal de 0 à 100
 * écrit avec un point (par exemple "  42.50"). Seule la dernière ligne complète compte.
 */

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import evrilio.talren.business.result.AbstractResultManager;

/**
 * Lit l'avancement du calcul en cours dans le fichier talren.ava du noyau de calcul ; 0 si le
 * fichier n'existe pas (encore) ou ne peut être lu.
 */
public class AVADecoder
{
    /**
     * Nom du fichier d'avancement, dans le dossier temporaire.
     */
    private static final String AVA_FILE_NAME = "talren.ava";
    /**
     * Nombre d'octets lus à la fin du fichier, assez pour deux lignes.
     */
    private static final int TAIL_LENGTH = 128;

    private final double percentage;

    /**
     * Lit l'avancement.
     */
    public AVADecoder()
    {
        double tempPercentage = 0.d;
        RandomAccessFile raf = null;
        try
        {
            final File avaFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + AVA_FILE_NAME);
            if (avaFile.exists())
            {
                raf = new RandomAccessFile(avaFile, "r");
                // Only the last 128 bytes are read. For a file shorter than that, reading starts
                // at 0.
                final long start = Math.max(raf.length() - TAIL_LENGTH, 0);
                raf.seek(start);
                if (start > 0)
                {
                    // After a seek into the middle of the file, the first line may start partway
                    // through, so it is dropped.
                    raf.readLine(); // première ligne peut-être coupée
                }
                String line;
                // Every non-empty line overwrites the value, so the last line that parses wins.
                while ((line = raf.readLine()) != null)
                {
                    line = line.trim();
                    if (!line.isEmpty())
                    {
                        // Only the first token is used, so "  42.50" gives 42.5. A line that does
                        // not parse throws, and the value from the previous line is kept.
                        tempPercentage = Double.parseDouble(line.split("\\s+")[0]);
                    }
                }
            }
        }
        catch (final Exception e)
        {
            // Fichier en cours d'écriture : l'avancement reste à la dernière valeur lue
        }
        finally
        {
            try
            {
                if (raf != null)
                {
                    raf.close();
                }
            }
            catch (final IOException e)
            {
                // Rien à faire
            }
        }
        // The result is clamped to 0..100, so 100.3 reads as 100. It stays 0 when nothing was
        // read.
        this.percentage = Math.max(0.d, Math.min(100.d, tempPercentage));
    }

    /**
     * @return Le pourcentage du calcul fait, de 0 à 100.
     */
    public double getPercentage()
    {
        return this.percentage;
    }
}
