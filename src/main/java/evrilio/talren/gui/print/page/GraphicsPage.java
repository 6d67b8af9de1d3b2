/*
 * Builds a fixed landscape layout for one graphic. Near the top it places the image, a soil layer
 * table and a scale label. It adds a stage-and-situation title when the printed object is a
 * Situation, and a key legend near the bottom. All blocks are created and positioned in the
 * constructor and kept in insertion order. That order is the drawing order, and reversed, the
 * hit-testing order.
 */
package evrilio.talren.gui.print.page;

import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.text.ParseException;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.KeyLegendBlock;
import evrilio.talren.gui.print.block.PictureBlock;
import evrilio.talren.gui.print.block.SoilLayerTableBlock;
import evrilio.talren.gui.print.block.TitleBlock;
import evrilio.talren.gui.print.printshot.GraphicsPrintShot;

/**
 * Landscape page showing a graphics with its soil layer table, its scale
 * and its key legend.
 */
public class GraphicsPage extends AbstractPage implements ModifiablePage {
	
	/**
	 * Only used to build the scale label text.
	 */
	private final double scaleVal;
	private final List2<Block> blocks;
	
	private static final int OFFSET_X_FOR_DATA_ITEMS = 63;

	public GraphicsPage(final GraphicsPrintShot printShot) {
		this(printShot.getPrintable(), printShot.getImage().getBufferedImage(), printShot.getAppliedScale());
	}
	
	/**
	 * The picture is added first, so the table, labels and legend drawn after it appear over it.
	 */
	public GraphicsPage(final Printable<?> printable, final BufferedImage image, final double scale) {
		super(printable);
		this.scaleVal = scale;
		this.blocks = new SmartList<Block>();
		int offset_y = 0;
		PictureBlock pictureBlock = new PictureBlock(Resource.getLabel("graphique"), image);
		pictureBlock.setScale(1000, 640);
		pictureBlock.setX(TOP_LEFT_CORNER_X + 10);
		pictureBlock.setY(TOP_LEFT_CORNER_Y + 10);
		blocks.add(pictureBlock);

		// data (sol + lignes)
		SoilLayerTableBlock soilLayerTableBlock = new SoilLayerTableBlock();
		soilLayerTableBlock.setX(TOP_LEFT_CORNER_X+24);
		soilLayerTableBlock.setY(TOP_LEFT_CORNER_Y+24);
		blocks.add(soilLayerTableBlock);
		
		// The situation title goes 6 pixels under the soil table, at y = 59 + table height + 6.
		offset_y = TOP_LEFT_CORNER_Y+24;
		offset_y += soilLayerTableBlock.getHeight() + 6;
		
		
		// échelle graphique
		try {
			// The label comes from the echelle_graphique resource, with %s paired with the scale
			// formatted as an integer. It is opaque so it stays readable over the picture, and
			// sits 80 pixels left of the printable width, at y = 28.
			TitleBlock scaleBlock = new TitleBlock(Resource.getLabel("echelle_graphique", new String[]{"%s", GUIFactory.INTEGER_FORMATTER.valueToString(scaleVal)}), false, 9, true);
			scaleBlock.setX(PRINTABLE_WIDTH_LANDSCAPE - 80);
			scaleBlock.setY(TOP_LEFT_CORNER_Y-7);
			blocks.add(scaleBlock);
		} catch (ParseException e) {
			// If formatting fails, the scale label is left out and the error is logged against the
			// first active window, or null when none is active.
			Window activeWindow = null;
			for(Window w : Window.getWindows()) {
				if (w.isActive()) {
					activeWindow = w;
					break;
				}
			}
			Common.getLogger().error(e, activeWindow);
		}
		
		// master title (phase)
		if (printable instanceof Situation) {
			Situation situation = (Situation)printable;
			TitleBlock stageAndSituation = new TitleBlock(
					Resource.getLabel("nom_phase_et_nom_situation", new String[]{"%s1", situation.getExaminable().getName(), 
							"%s2", situation.getName()})
					, false, 10, true);
			stageAndSituation.setX(OFFSET_X_FOR_DATA_ITEMS);
			stageAndSituation.setY(offset_y);
			blocks.add(stageAndSituation);
		}
		
		// légende
		KeyLegendBlock keyLegendBlock = new KeyLegendBlock();
		keyLegendBlock.setX(TOP_LEFT_CORNER_X+24);
		// The legend sits 50 pixels above the bottom of the printable area, raised 70 more on a
		// Situation page. For example, a 100-pixel legend on a Situation page starts at
		// PRINTABLE_HEIGHT_LANDSCAPE - 220.
		keyLegendBlock.setY(PRINTABLE_HEIGHT_LANDSCAPE - keyLegendBlock.getHeight() - 50 - ((printable instanceof Situation) ? 70 : 0));
		blocks.add(keyLegendBlock);
	}
	
	@Override
	public void draw(final Graphics2D g2d){
		for (int i = 0; i < blocks.size(); i++) {
			blocks.get(i).drawBlock(g2d);
		}
	}
	
	@Override
	public Block getBlockUnder(final int x, final int y){
		// Searches from last to first so the topmost of overlapping blocks is returned; returns
		// null if no block contains the point.
		for(int i = blocks.size() - 1; i > -1; i--)
			if(blocks.get(i).contains(x, y))
				return blocks.get(i);
		return null;
	}
	
	@Override
	public int getOrientation(){
		return PageFormat.LANDSCAPE;
	}

	@Override
	public void addBloc(final Block block){
		this.blocks.add(block);
	}

	@Override
	public void removeBloc(final Block block){
		this.blocks.remove(block);
	}

}
