package evrilio.talren.gui;

import java.text.DateFormat;
import java.util.Date;

/**
 * Une ligne de l'historique de la cartouche : un message et l'heure à laquelle il a été donné.
 */
public class HistoryLine {

    private final String text;
    private final Date date;

    public HistoryLine(String text) {
        this.text = text;
        // The time is taken when the line is created, not when it is displayed.
        this.date = new Date();
    }

    public String getText() {
        return text;
    }

    /**
     * @return l'heure suivie du message, par exemple "14:02:37 - Projet ouvert"
     */
    @Override
    public String toString() {
        // The time format follows the default locale.
        return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date) + " - " + text;
    }
}
