/*
 * Stacks a list of blocks down a page, optionally under a 30-point title block, and supports
 * adding, removing and hit-testing blocks. Positions are assigned only in the constructors, so
 * blocks added later through addBloc keep whatever position they already have. Pages are portrait
 * unless the array constructor with an orientation is used.
 */
package evrilio.talren.gui.print.page;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.TitleBlock;

/**
 * Printable page. A Page can be divided into Blocks.
 */
public class DataPage extends AbstractPage implements ModifiablePage {
	
	private final List2<Block> _blocs;
	private final int orientation;
	
	public DataPage(final Printable<?> printable, final Block[] blocs){
		this(printable, blocs, true, PageFormat.PORTRAIT);
	}
	
	public DataPage(final Printable<?> printable, final List2<Block> blocs){
		this(printable, blocs, true, PageFormat.PORTRAIT);
	}
	
	public DataPage(final Printable<?> printable, final List2<Block> blocs, final String title){
		this(printable, blocs, true, PageFormat.PORTRAIT, title);
	}
	
	public DataPage(final Printable<?> printable, final Block[] blocs, final boolean withTitle, final int orientation) {
		this(printable, new SmartList<Block>(blocs), withTitle, orientation);
	}
	
	/**
	 * Each block is placed at x = TOP_LEFT_CORNER_X + 5, with 5 pixels between blocks. For
	 * example, the title (height 32) goes at y = 40, and the next block starts at y = 40 + 5 + 32
	 * = 77.
	 */
	private DataPage(final Printable<?> printable, final List2<Block> blocs, final boolean withTitle, final int orientation) {
		super(printable);
		_blocs = new SmartList<Block>(blocs);
		this.orientation = orientation;
		if(withTitle)
			_blocs.add(0, new TitleBlock(Resource.getLabel("donnees"), false, 30));
		int decalage = 5;
		for(final Block bloc : _blocs){
			bloc.setX(TOP_LEFT_CORNER_X + 5);
			bloc.setY(TOP_LEFT_CORNER_Y + decalage);
			decalage += 5 + bloc.getHeight();
		}
	}
	
	/**
	 * Same layout as the other private constructor, but the title text is the given string instead
	 * of the donnees label.
	 */
	private DataPage(final Printable<?> printable, final List2<Block> blocs, final boolean withTitle, final int orientation, final String title) {
		super(printable);
		_blocs = new SmartList<Block>(blocs);
		this.orientation = orientation;
		if(withTitle)
			_blocs.add(0, new TitleBlock(title, false, 30));
		int decalage = 5;
		for(final Block bloc : _blocs){
			bloc.setX(TOP_LEFT_CORNER_X + 5);
			bloc.setY(TOP_LEFT_CORNER_Y + decalage);
			decalage += 5 + bloc.getHeight();
		}
	}

	@Override
	public Block getBlockUnder(final int x, final int y){
		// Searches from the last block, which is drawn last and so on top, so the visible one of
		// overlapping blocks wins. Returns null when no block contains the point.
		for(int i=_blocs.size()-1;i>-1;i--)
			if(_blocs.get(i).contains(x, y))
				return _blocs.get(i);
		return null;
	}
	
	@Override
	public void draw(final Graphics2D g2d){
		for(final Block bloc : _blocs)
			bloc.drawBlock(g2d);
	}

	@Override
	public void addBloc(final Block bloc){
		_blocs.add(bloc);
	}

	@Override
	public void removeBloc(final Block bloc){
		_blocs.remove(bloc);
	}
	
	@Override
	public int getOrientation(){
		return orientation;
	}


}
