package evrilio.talren.gui.print.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Document PDF du rapport, avec les polices que le rendu des pages enregistre sous les noms
 * « Segoe UI » et « Segoe UI Gras ». Aucun fichier de police n'est livré : ce sont les polices
 * standard du PDF (Helvetica), présentes dans tout lecteur, qui ne demandent aucune inclusion.
 */
public class PDFDocument extends PDDocument {

	public PDFont getSegoeUI() {
		// The same standard font instance is returned every time. Standard PDF fonts need no
		// embedding.
		return PDType1Font.HELVETICA;
	}

	public PDFont getBoldSegoeUI() {
		return PDType1Font.HELVETICA_BOLD;
	}
}
