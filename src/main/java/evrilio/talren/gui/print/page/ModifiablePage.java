package evrilio.talren.gui.print.page;

import evrilio.talren.gui.print.block.Block;

/**
 * Page that can add and remove Blocks.
 * 
 */
public interface ModifiablePage {
	
	/**
	 * Adds a Block in the Page.
	 * 
	 * @param bloc
	 *            the Block to add
	 */
	public void addBloc(Block bloc);
	
	/**
	 * Removes the Block in the Page.
	 * 
	 * @param bloc
	 *            the Block to remove
	 */
	public void removeBloc(Block bloc);

}
