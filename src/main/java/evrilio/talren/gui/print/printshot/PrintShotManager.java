package evrilio.talren.gui.print.printshot;

import java.text.ParseException;
import java.util.Collections;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.gui.MainFrame;

/**
 * Holds the print shots in a list kept sorted by their natural order. Memory use or release is
 * reported as a history line in megabytes of 1024 x 1024 bytes.
 */
public class PrintShotManager {

	/** The unique list of print shots. */
	private final List2<PrintShot> printShots;
	
	/**
	 * Builds an empty list of print shots.
	 */
	public PrintShotManager() {
		printShots = new SmartList<PrintShot>();
	}
	
	/**
	 * Returns the list of the print shots. 
	 * 
	 * @return an array of PrintShots, which is never null.
	 */
	public PrintShot[] getPrintShots() {
		// A copy: the clearing and summing loops iterate over it, so removals do not disturb the
		// iteration.
		return printShots.toArray(new PrintShot[printShots.size()]);
	}
	
	/**
	 * Gets an array list of the print shots.
	 * 
	 * @return an array list of PrintShots, which is never null.
	 */
	public List2<PrintShot> getPrintShotsList() {
		return printShots;
	}

	/////////////////////////
	// METHODS TO MODIFY TREE
	/////////////////////////

	/**
	 * Clears all print shots from this manager, freeing their internal resources.
	 * 
	 * @return true if resources were freed, false otherwise.
	 */
	public boolean clear() {
		// Measured before any shot is disposed. A zero total logs nothing and returns false,
		// though the shots are still removed.
		long memoryAmount = getMemoryAmount();
		boolean hasCleaned;
		if(memoryAmount > 0) {
			hasCleaned = true;
			try {
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("memoire_liberee_par_cliches") + " : " + GUIFactory.DECIMAL_FORMATTER_00.valueToString(memoryAmount / (1024. * 1024.)) + " Mo");
			} catch (ParseException e) {
				// A formatting failure only loses the log line; clearing goes on.
				;	// ignore if weird format problems occur
			}
		} else
			hasCleaned = false;
		for(PrintShot printShot : getPrintShots()) {
			printShot.dispose();
			printShots.remove(printShot);
		}
		return hasCleaned;
	}
	
	/**
	 * Clears all print shots of a given type from this manager,
	 * freeing their internal resources.
	 * 
	 * @param printShotClass the PrintShot class to clear.
	 */
	public void clear(Class<? extends PrintShot> printShotClass) {
		long memoryAmount = 0;
		for(PrintShot printShot : getPrintShots()) {
			if(printShotClass.isInstance(printShot)) {
				printShot.dispose();
				printShots.remove(printShot);
				memoryAmount += printShot.getMemoryAmount();
			}
		}
		if(memoryAmount > 0) {
			try {
				// Logged only when the removed shots report a positive total.
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("memoire_liberee_par_cliches") + " : " + GUIFactory.DECIMAL_FORMATTER_00.valueToString(memoryAmount / (1024. * 1024.)) + " Mo");
			} catch (ParseException e) {
				;	// ignore if weird format problems occur
			}
		}
	}
	
	/**
	 * Checks whether the tree contains any PrintShot.
	 * 
	 * @return true if the tree is empty, false otherwise.
	 */
	public boolean isEmpty() {
		return printShots.isEmpty();
	}
	
	/**
	 * Adds a PrintShot to the PrintShot list, keeping the list sorted.
	 * 
	 * @param printShot the PrintShot to add.
	 */
	public void add(PrintShot printShot) {
		printShots.add(printShot);
		// Re-sorted with compareTo on every add, so each add costs a full sort.
		Collections.sort(printShots);
		addMemoryAmountHistoryLine();
	}
	
	/**
	 * Removes a PrintShot from the list of PrintShots, freeing its internal resources.
	 * 
	 * @param printShot the PrintShot to remove.
	 */
	public void remove(PrintShot printShot) {
		// A shot not held here is ignored, with no disposal and no log line.
		if(printShots.contains(printShot)) {
			// Read before dispose frees the shot's resources.
			long memoryAmount = printShot.getMemoryAmount();
			printShot.dispose();
			printShots.remove(printShot);
			try {
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("memoire_liberee_par_cliches") + " : " + GUIFactory.DECIMAL_FORMATTER_00.valueToString(memoryAmount / (1024. * 1024.)) + " Mo");
			} catch (ParseException e) {
				;	// ignore if weird format problems occur
			}
		}
	}
	
	/**
	 * Adds a history line with the memory amount taken up by the print shots.
	 */
	public void addMemoryAmountHistoryLine() {
		try {
			// Bytes over 1024 x 1024: 10,240,118 bytes shows as about 9.77.
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("memoire_utilisee_par_cliches") + " : " + GUIFactory.DECIMAL_FORMATTER_00.valueToString(getMemoryAmount() / (1024. * 1024.)) + " Mo");
		} catch (ParseException e) {
			;	// ignore if weird format problems occur
		}
	}
	
	/**
	 * Gets the total amount of memory used by the PrintShots.
	 * 
	 * @return the total amount of memory, in byte count.
	 */
	public long getMemoryAmount() {
		long memoryAmount = 0;
		for(PrintShot printShot : getPrintShots()) {
			memoryAmount += printShot.getMemoryAmount();
		}
		return memoryAmount;
	}
	
}
