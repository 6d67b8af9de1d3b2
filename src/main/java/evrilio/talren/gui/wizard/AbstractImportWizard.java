/*
 * Reads pasted or file text as rows of cells, previews them in a table and, on confirmation,
 * builds one object per row through an ImportWorker. The constructor splits the text into
 * non-empty lines, keeps each row's line number in the text, then shows the modal dialog; OK
 * disposes it and runs doImport. doImport may first remove existing objects, then creates an
 * object per row and hands each non-empty cell to the field worker of the same column. The object
 * is added only if no error was counted for its fields.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import evrilio.common.Formatter;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.gui.MainFrame;

/**
 * Assistant d'importation de lignes de tableau. Les sous-classes fournissent le texte brut
 * (presse-papiers, fichier texte) ; chaque ligne non vide devient un objet, chaque colonne est
 * confiée au {@link ImportWorker.FieldWorker} de même rang. Le dialogue montre un aperçu des
 * valeurs, propose de remplacer les objets existants, puis importe et affiche le rapport.
 *
 * @param <T> le type des objets importés
 */
@SuppressWarnings("serial")
public abstract class AbstractImportWizard<T> extends LoggedDialog
{
    /**
     * Supplies the column workers for both preview and import, and performs the creation, addition
     * and removal of objects.
     */
    private final ImportWorker<T> importWorker;

    /**
     * Lignes lues, découpées en cellules.
     */
    private final List<String[]> rows = new ArrayList<String[]>();

    /** Numéro dans le texte (lignes vides comprises) de chaque ligne lue. */
    private final List<Integer> lineNumbers = new ArrayList<Integer>();

    /**
     * Construit et affiche l'assistant.
     * @param importWorker le traitement propre au type d'objet importé
     * @param text le texte à importer, null si la lecture a échoué
     */
    protected AbstractImportWizard(final ImportWorker<T> importWorker, String text)
    {
        super(MainFrame.getMainFrame(), Resource.getLabel("assistant_importation"), true);
        this.importWorker = importWorker;
        // A null text means reading failed, so the dialog is released without ever being shown.
        if (text == null)
        {
            dispose();
            return;
        }
        final ImportWorker.FieldWorker<T>[] fieldWorkers = importWorker.getFieldWorkers();
        int lineNumber = 0;
        // Line breaks may be CRLF, CR or LF. Blank lines are skipped but still counted: for the
        // lines 'a', '', 'b' the two rows get numbers 1 and 3, which are the numbers the report
        // shows.
        for (String line : text.split("\r\n|\r|\n"))
        {
            lineNumber++;
            if (line.trim().isEmpty())
                continue;
            // Tabulation (tableur), point-virgule ou blancs séparent les colonnes
            String[] cells = line.contains("\t") ? line.split("\t") : line.contains(";") ? line.split(";") : line.trim().split("\\s+");
            // The split above picks tab before semicolon, so '1;2\t3' gives the cells '1;2' and
            // '3'. String.split also drops trailing empty cells, so 'a;b;;' gives two cells.
            // Trimming keeps spaces around separators away from the parsers.
            for (int i = 0; i < cells.length; i++)
                cells[i] = cells[i].trim();
            rows.add(cells);
            lineNumbers.add(lineNumber);
        }
        // With no row left, a warning replaces the preview and the dialog is released unshown.
        if (rows.isEmpty())
        {
            JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("aucune_donnee_a_importer"),
                                          Resource.getLabel("assistant_importation"), JOptionPane.WARNING_MESSAGE);
            dispose();
            return;
        }

        JPanel mainPanel = new JPanel(new BorderLayout());
        // The preview has one column per field worker. Extra cells in a row are not shown, and
        // missing cells show as empty.
        JTable table = new JTable(new AbstractTableModel()
        {
            public int getRowCount()
            {
                return rows.size();
            }

            public int getColumnCount()
            {
                return fieldWorkers.length;
            }

            public String getColumnName(int column)
            {
                return fieldWorkers[column].getName();
            }

            public Object getValueAt(int rowIndex, int columnIndex)
            {
                String[] cells = rows.get(rowIndex);
                // Each cell is shown as its field worker will read it, so a value that fails to
                // parse appears as typed.
                return columnIndex < cells.length ? fieldWorkers[columnIndex].formatValue(cells[columnIndex]) : "";
            }
        });
        mainPanel.add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel southPanel = new JPanel(new BorderLayout());
        final JCheckBox replaceCheckBox = new JCheckBox(Resource.getLabel("remplacer_objets_existants"), false);
        // Replacement is offered only when the project already holds objects of this type.
        replaceCheckBox.setEnabled(importWorker.objectsExist());
        southPanel.add(replaceCheckBox, BorderLayout.NORTH);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(Resource.getLabel("importer_bouton"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
                // doImport runs after the preview dialog is disposed, so the report is shown once
                // the preview has closed.
                doImport(replaceCheckBox.isSelected());
            }
        });
        buttonPanel.add(okButton);
        JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        buttonPanel.add(cancelButton);
        southPanel.add(buttonPanel, BorderLayout.SOUTH);
        mainPanel.add(southPanel, BorderLayout.SOUTH);

        setContentPane(mainPanel);
        setSize(500, 400);
        setLocationRelativeTo(getOwner());
        // setVisible on this modal dialog blocks the constructor until OK or Cancel disposes it.
        setVisible(true);
    }

    /**
     * Importe les lignes lues puis affiche le rapport.
     */
    private void doImport(boolean replaceExistingObjects)
    {
        ImportWorker.ImportReport importReport = new ImportWorker.ImportReport();
        // Existing objects are removed before any row is read, and messages from the removal go
        // into the same report.
        if (replaceExistingObjects)
            importWorker.removeObjects(importReport);
        ImportWorker.FieldWorker<T>[] fieldWorkers = importWorker.getFieldWorkers();
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
        {
            String[] cells = rows.get(rowIndex);
            // The line number is set before createObject, so messages from creation and from every
            // field carry this row's number.
            importReport.setCurrentLine(lineNumbers.get(rowIndex));
            T object = importWorker.createObject(importReport);
            // Only errors counted after this snapshot belong to this row's fields. Any rise in the
            // count discards the object, even if a worker still returned one.
            int errorCount = importReport.getErrorCount();
            // A field worker may return a new object. A null return stops the remaining columns
            // and drops the row.
            for (int i = 0; i < fieldWorkers.length && object != null; i++)
            {
                // An empty or absent cell leaves the value that createObject set and raises no
                // error.
                if (i < cells.length && !cells[i].isEmpty())
                    object = fieldWorkers[i].setValueOnObject(cells[i], object, importReport);
            }
            if (object != null && errorCount == importReport.getErrorCount())
            {
                // Counts only the rows actually added; the summary compares this count with the
                // number of rows read.
                importWorker.addObject(object, importReport);
                importReport.importedCount++;
            }
        }
        // finalizeImport is called once, after all rows, even when no row was imported.
        importWorker.finalizeImport(importReport);
        // The summary fills %i and %n, for example 3 and 5 when 3 of 5 rows were added. One line
        // per message follows, and the dialog becomes a warning as soon as there is any message.
        StringBuilder message = new StringBuilder(Resource.getLabel("objets_importes", "%i", "" + importReport.importedCount, "%n", "" + rows.size()));
        for (String line : importReport.getMessages())
            message.append('\n').append(line);
        JOptionPane.showMessageDialog(MainFrame.getMainFrame(), message.toString(), Resource.getLabel("rapport_importation"),
                                      importReport.getMessages().isEmpty() ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Traitement d'importation d'un type d'objet.
     *
     * @param <T> le type des objets importés
     */
    public static interface ImportWorker<T>
    {
        /**
         * @return vrai si le projet contient déjà des objets de ce type
         */
        boolean objectsExist();

        void removeObjects(ImportReport importReport);

        T createObject(ImportReport importReport);

        void addObject(T object, ImportReport importReport);

        void finalizeImport(ImportReport importReport);

        /**
         * @return un traitement par colonne, dans l'ordre des colonnes
         */
        FieldWorker<T>[] getFieldWorkers();

        /**
         * Traitement d'une colonne.
         */
        public static interface FieldWorker<T>
        {
            /**
             * @return le titre de la colonne
             */
            String getName();

            /**
             * @return la valeur telle qu'elle sera lue, pour l'aperçu
             */
            String formatValue(String value);

            /**
             * Affecte la valeur à l'objet.
             * @return l'objet à utiliser pour la suite (éventuellement un nouvel objet)
             */
            T setValueOnObject(String value, T object, ImportReport importReport);
        }

        /**
         * Colonne numérique, lue avec un {@link Formatter}.
         */
        public static abstract class NumberFieldWorker<T> implements FieldWorker<T>
        {
            protected abstract Formatter getFormatter();

            protected abstract T setValueOnObject(double value, T object, ImportReport importReport);

            /**
             * Shows the number as re-formatted by the formatter, so the preview reveals how it
             * will be read. Unparsable text is shown as typed.
             */
            public String formatValue(String value)
            {
                try
                {
                    return getFormatter().valueToString(parse(value));
                }
                catch (ParseException e)
                {
                    return value;
                }
            }

            /**
             * An unparsable value is reported as invalid, which discards the row, and the object
             * is returned unchanged.
             */
            public T setValueOnObject(String value, T object, ImportReport importReport)
            {
                try
                {
                    return setValueOnObject(parse(value), object, importReport);
                }
                catch (ParseException e)
                {
                    importReport.addInvalidValue(getName(), value);
                    return object;
                }
            }

            private double parse(String value) throws ParseException
            {
                // Commas become dots first, so '2,5' is read as 2.5. If the formatter yields
                // something other than a Number, Double.parseDouble gets a second try, and a
                // failure there surfaces as a ParseException.
                Object parsed = getFormatter().stringToValue(value.replace(',', '.'));
                if (!(parsed instanceof Number))
                {
                    try
                    {
                        return Double.parseDouble(value.replace(',', '.'));
                    }
                    catch (NumberFormatException e)
                    {
                        throw new ParseException(value, 0);
                    }
                }
                return ((Number) parsed).doubleValue();
            }
        }

        /**
         * Colonne booléenne (vrai/faux, oui/non, 1/0).
         */
        public static abstract class BooleanFieldWorker<T> implements FieldWorker<T>
        {
            protected abstract T setValueOnObject(boolean value, T object, ImportReport importReport);

            public String formatValue(String value)
            {
                // Recognized values show as the localized yes or no label; anything else is shown
                // as typed.
                Boolean b = parse(value);
                return b == null ? value : Resource.getLabel(b ? "oui" : "non");
            }

            public T setValueOnObject(String value, T object, ImportReport importReport)
            {
                Boolean b = parse(value);
                if (b == null)
                {
                    importReport.addInvalidValue(getName(), value);
                    return object;
                }
                return setValueOnObject(b.booleanValue(), object, importReport);
            }

            private static Boolean parse(String value)
            {
                // After trimming and lowering case, the fixed French and English words, the digits
                // 1 and 0, and the localized yes/no labels are accepted. Anything else, including
                // an empty string, gives null.
                String v = value.trim().toLowerCase();
                if (v.equals("1") || v.equals("true") || v.equals("vrai") || v.equals("oui") || v.equals("yes") || v.equals(Resource.getLabel("oui").toLowerCase()))
                    return Boolean.TRUE;
                if (v.equals("0") || v.equals("false") || v.equals("faux") || v.equals("non") || v.equals("no") || v.equals(Resource.getLabel("non").toLowerCase()))
                    return Boolean.FALSE;
                return null;
            }
        }

        /**
         * Colonne énumérée : la valeur est le libellé d'une constante, son nom ou son rang.
         */
        public static abstract class EnumFieldWorker<T, E extends Enum<E>> implements FieldWorker<T>
        {
            protected abstract E[] getEnumValues();

            protected abstract T setValueOnObject(E value, T object, ImportReport importReport);

            public String formatValue(String value)
            {
                E e = parse(value);
                return e == null ? value : e.toString();
            }

            public T setValueOnObject(String value, T object, ImportReport importReport)
            {
                E e = parse(value);
                if (e == null)
                {
                    importReport.addInvalidValue(getName(), value);
                    return object;
                }
                return setValueOnObject(e, object, importReport);
            }

            private E parse(String value)
            {
                String v = value.trim();
                // Labels and constant names are tried first, ignoring case, before the text is
                // read as a rank.
                for (E e : getEnumValues())
                    if (e.toString().equalsIgnoreCase(v) || e.name().equalsIgnoreCase(v))
                        return e;
                try
                {
                    // A whole number is taken as a zero-based rank: with three constants, '2'
                    // gives the last one, while '3' or '-1' give null.
                    int index = Integer.parseInt(v);
                    E[] values = getEnumValues();
                    if (index >= 0 && index < values.length)
                        return values[index];
                }
                catch (NumberFormatException ex)
                {
                    // pas un rang
                }
                return null;
            }
        }

        /**
         * Message du rapport d'importation.
         */
        public static interface ImportMessage
        {
            String getMessage();
        }

        /**
         * Rapport d'importation : messages rangés par ligne lue.
         */
        public static class ImportReport
        {
            private final List<String> messages = new ArrayList<String>();
            private int currentLine;
            private int errorCount;
            /**
             * The enclosing wizard increments importedCount directly; a nested class's private
             * fields are visible to it.
             */
            private int importedCount;

            /**
             * Must be set before a row's messages are added, since every message is prefixed with
             * it.
             */
            private void setCurrentLine(int currentLine)
            {
                this.currentLine = currentLine;
            }

            private int getErrorCount()
            {
                return errorCount;
            }

            private List<String> getMessages()
            {
                return messages;
            }

            private void addInvalidValue(String fieldName, String value)
            {
                // Raising errorCount is what makes doImport drop the current row.
                errorCount++;
                messages.add(Resource.getLabel("ligne") + " " + currentLine + " : " + Resource.getLabel("valeur_invalide") + " (" + fieldName + " = " + value + ")");
            }

            public void addImportMessage(ImportMessage importMessage)
            {
                // Comme une valeur invalide, le message écarte la ligne lue.
                errorCount++;
                // Uses the same 'line N :' prefix as invalid values, taken from the line set by
                // setCurrentLine.
                messages.add(Resource.getLabel("ligne") + " " + currentLine + " : " + importMessage.getMessage());
            }
        }
    }
}
