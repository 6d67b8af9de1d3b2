/*
 * Lays out a fixed set of thumbnail blocks in rows on one printed page, and keeps a separate,
 * editable list of overlay blocks that starts with the page title. The constructor picks the
 * printable area from the orientation, then scales and positions every thumbnail, then resolves
 * the title. draw paints the thumbnails before the overlay blocks. getBlockUnder searches in the
 * reverse of that order, so the block it finds at a point is the one painted on top.
 */
package evrilio.talren.gui.print.page;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.block.Block;
import evrilio.talren.gui.print.block.ThumbnailBlock;
import evrilio.talren.gui.print.block.TitleBlock;

public class ThumbnailPage
    extends
        AbstractPage
    implements
        ModifiablePage
{
    /**
     * Positioned once in the constructor; addBloc and removeBloc never touch this list.
     */
    private final List2<ThumbnailBlock> _imgs;
    private final String _titre;
    private final List2<Block> _blocs;
    private final int orientation;
    
    public ThumbnailPage(Printable<?> printable, final String titre, final List2<ThumbnailBlock> imgs, final int orientation)
    {
        super(printable);

        _imgs = imgs;
        
        this.orientation = orientation;
        
        final int printable_width;
        final int printable_height;

        if(orientation == PageFormat.LANDSCAPE)
        {
            printable_width = PRINTABLE_WIDTH_LANDSCAPE;
            printable_height = PRINTABLE_HEIGHT_LANDSCAPE;
        }
        else
        {
            printable_width = PRINTABLE_WIDTH_PORTRAIT-2;
            printable_height = PRINTABLE_HEIGHT_PORTRAIT-45-30;
        }
        
        
        int maxX = 1;
        int maxY = 1;
        
        
        maxX = (printable_width-30)/3;
        maxY = printable_height-130;
        
        int decalage = 45;
        int yPosition = 82;
        
        // Each image is placed at the running x, which then grows by that image's width. The row
        // wraps when one more image of the same width would pass printable_width+30. With a width
        // of 600 the scale limit is 190, and images 190 wide sit at x 45, 235 and 425. Then
        // 615+190 exceeds 630, so the next row starts at x 45, with y moved down by the image
        // height plus 30.
        for(int i=0;i<_imgs.size();i++)
        {
            _imgs.get(i).setScale(maxX, maxY);
            _imgs.get(i).setX(decalage);
            _imgs.get(i).setY(yPosition);
            decalage += _imgs.get(i).getWidth();
            
            if(decalage+_imgs.get(i).getWidth() > printable_width+30)
            {
                yPosition += _imgs.get(i).getHeight()+30;
                decalage = 45;
            }
        }
        
        // A title that is a resource key is replaced by its label and any other text is used as
        // is. A null title falls back to the label for the courbes key.
        if(titre != null)
        {
            if(Resource.isDefined(titre))
                _titre = Resource.getLabel(titre);
            else
                _titre = titre;
        }
        else
            _titre = Resource.getLabel("courbes"); //$NON-NLS-1$
        
        _blocs = new SmartList<Block>();
        
        final TitleBlock bTitre = new TitleBlock(_titre, false, 28);
        bTitre.setX(40);
        bTitre.setY(40);
        _blocs.add(bTitre);
    }
    
    /**
     * Overlay blocks are checked newest first, then thumbnails from last to first; returns null
     * when nothing contains the point.
     */
    public Block getBlockUnder(int x,int y)
    {
        for(int i=_blocs.size()-1;i>-1;i--)
            if(_blocs.get(i).contains(x, y))
                return _blocs.get(i);
        
        for(int i=_imgs.size()-1;i>-1;i--)
            if(_imgs.get(i).contains(x, y))
                return _imgs.get(i);
        return null;
    }
    
    /**
     * Thumbnails are painted first so that the title and any added blocks appear over them.
     */
    public void draw(final Graphics2D g2d)
    {
        
        for(int i=0;i<_imgs.size();i++)
        {
            _imgs.get(i).drawBlock(g2d);
        }
        
        for(int i=0;i<_blocs.size();i++)
            _blocs.get(i).drawBlock(g2d);
    }
    
    public void addBloc(Block bloc)
    {
        _blocs.add(bloc);
    }
    
    public void removeBloc(Block bloc)
    {
        _blocs.remove(bloc);
    }

	public int getOrientation() {
		return orientation;
	}
}
