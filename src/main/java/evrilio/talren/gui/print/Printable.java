package evrilio.talren.gui.print;

import evrilio.common.Nameable;
import evrilio.talren.business.Paintable;
import evrilio.talren.gui.print.printitem.PrintItem;

/**
 * Classe enfant de Paintable (et de donc de Nameable) contenant en plus une méthode pour obtenir un élément pouvant être imprimé.
 * 
 * 
 * @param <T>
 *            l'enuméré pour les different types de PrintItem de this
 */
public interface Printable<T extends Enum<T>> extends Paintable, Nameable {

	/**
	 * Retourne l'item d'impression associé au type 'printItem' passé en entrée.
	 * 
	 * @param printItemType
	 *            le type d'élément imprimable que l'on veut
	 * @return un element imprimable
	 */
	public PrintItem getPrintItem(T printItemType);

}
