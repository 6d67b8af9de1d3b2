package evrilio.talren.gui;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Dialogue modal d'ouverture ou d'enregistrement d'un fichier, avec les filtres donnés et, en
 * ouverture, un aperçu facultatif du fichier sélectionné. Le dialogue est montré dès la
 * construction ; getSelectedFile() donne ensuite le choix, ou null si l'utilisateur a annulé.
 */
public class FileChooser {

    // ATTRIBUTS

    private final JFileChooser fileChooser;
    private final File selectedFile;

    // CONSTRUCTEURS

    public FileChooser(Window owner, String title, FileChooserType type, File currentDirectory, TalrenFileFilter[] fileFilters,
            TalrenFileFilter selectedFileFilter) {
        this(owner, title, type, currentDirectory, fileFilters, selectedFileFilter, null);
    }

    public FileChooser(Window owner, String title, FileChooserType type, File currentDirectory, TalrenFileFilter[] fileFilters,
            TalrenFileFilter selectedFileFilter, final PreviewAccessory previewAccessory) {
        // The dialog is shown from the constructor, which blocks until the user closes it.
        fileChooser = new JFileChooser(currentDirectory);
        fileChooser.setDialogTitle(title);
        fileChooser.setDialogType(type == FileChooserType.SAVE_DIALOG ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
        // Only the given filters are offered, with no "all files" choice.
        fileChooser.setAcceptAllFileFilterUsed(false);
        for (TalrenFileFilter fileFilter : fileFilters) {
            fileChooser.addChoosableFileFilter(fileFilter);
        }
        if (selectedFileFilter != null) {
            fileChooser.setFileFilter(selectedFileFilter);
        }
        if (previewAccessory != null) {
            // The cast requires every preview accessory to be a JComponent.
            fileChooser.setAccessory((JComponent) previewAccessory);
            fileChooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // The preview is refreshed on every change of the selected file.
                    previewAccessory.updateFromFile((File) e.getNewValue(), FileChooser.this);
                }
            });
        }

        int result = type == FileChooserType.SAVE_DIALOG ? fileChooser.showSaveDialog(owner) : fileChooser.showOpenDialog(owner);
        if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
            selectedFile = null;
        } else {
            // Un raccourci choisi à l'ouverture mène à sa cible
            File file = fileChooser.getSelectedFile();
            // Locale.ROOT keeps the lower-casing independent of the user's locale; a shortcut is
            // followed only when opening an existing file.
            if (type == FileChooserType.OPEN_DIALOG && file.isFile() && file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".lnk")) {
                File linkedFile = getLinkedFile(file);
                // If the target cannot be read, the shortcut file itself is returned.
                if (linkedFile != null) {
                    file = linkedFile;
                }
            }
            selectedFile = file;
        }
    }

    // ACCESSEURS

    /**
     * @return le fichier choisi, ou null si le dialogue a été annulé
     */
    public File getSelectedFile() {
        return selectedFile;
    }

    // METHODES STATIQUES

    /**
     * Cible d'un raccourci Windows (.lnk) : le chemin local enregistré dans le bloc LinkInfo du
     * raccourci, suivi de son suffixe commun.
     *
     * @return le fichier cible, ou null si le raccourci ne peut pas être lu
     */
    public static File getLinkedFile(File linkFile) {
        RandomAccessFile input = null;
        try {
            input = new RandomAccessFile(linkFile, "r");
            // At most 1 << 20 bytes (1 MiB) are read; an offset beyond that throws and ends in
            // null.
            byte[] bytes = new byte[(int) Math.min(input.length(), 1 << 20)];
            input.readFully(bytes);
            // En-tête : taille 0x4C, puis le drapeau des données présentes en 0x14
            if (bytes.length < 0x4C || readInt(bytes, 0) != 0x4C) {
                return null;
            }
            int linkFlags = readInt(bytes, 0x14);
            int offset = 0x4C;
            // HasLinkTargetIDList : liste d'identifiants précédée de sa taille sur deux octets
            if ((linkFlags & 0x01) != 0) {
                // The size is unsigned: a value of 0x0100 skips 258 bytes, the two size bytes
                // included.
                offset += 2 + readShort(bytes, offset);
            }
            // HasLinkInfo
            if ((linkFlags & 0x02) == 0) {
                return null;
            }
            int linkInfoFlags = readInt(bytes, offset + 8);
            // VolumeIDAndLocalBasePath
            if ((linkInfoFlags & 0x01) == 0) {
                return null;
            }
            // The values at offset + 16 and offset + 24 are counted from the start of LinkInfo,
            // hence the addition of offset.
            String localBasePath = readString(bytes, offset + readInt(bytes, offset + 16));
            String commonPathSuffix = readString(bytes, offset + readInt(bytes, offset + 24));
            String path = localBasePath;
            if (!commonPathSuffix.isEmpty()) {
                // A backslash is added only when missing: "C:\dir" and "a.t5p" give
                // "C:\dir\a.t5p".
                path += (path.endsWith("\\") ? "" : "\\") + commonPathSuffix;
            }
            return path.isEmpty() ? null : new File(path);
        } catch (Exception e) {
            // Any malformed or truncated shortcut gives null rather than an error.
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {} // Rien à faire
        }
    }

    private static int readInt(byte[] bytes, int offset) {
        // Little-endian: bytes 4C 00 00 00 give 0x4C.
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
    }

    private static int readShort(byte[] bytes, int offset) {
        // Little-endian and unsigned, from 0 to 65535.
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }

    /**
     * Chaîne terminée par un zéro, dans le jeu de caractères du système qui a créé le raccourci.
     */
    private static String readString(byte[] bytes, int offset) {
        int end = offset;
        // Also stops at the end of the buffer when no zero byte is found.
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, offset, end - offset, Charset.forName("windows-1252"));
    }

    // TYPES INTERNES

    public enum FileChooserType {
        OPEN_DIALOG,
        SAVE_DIALOG;
    }

    /**
     * Aperçu placé à côté de la liste des fichiers ; il doit être un JComponent. Il est prévenu à
     * chaque changement de sélection.
     */
    public interface PreviewAccessory {
        void updateFromFile(File file, FileChooser fileChooser);
    }
}
