package evrilio.talren.gui.tree;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.tree.TreeNode;

import evrilio.common.Tools;
import evrilio.talren.gui.tool.ToolSet;

/**
 * Basic contract for nodes in a tree in Talren
 */
public interface TalrenNode extends TreeNode
{
	/**
	 * Menu item whose action listener is attached at construction; the overloads only add an icon,
	 * a font style and an initial enabled state.
	 */
	public class ContextualMenuItem extends JMenuItem
	{
		public ContextualMenuItem(String title, ActionListener actionListener)
		{
			super(title);
			addActionListener(actionListener);
		}
		
		public ContextualMenuItem(String title, Icon icon, ActionListener actionListener)
		{
			super(title, icon);
			addActionListener(actionListener);
		}
		
		public ContextualMenuItem(String title, int decorations, ActionListener actionListener)
		{
			super(title);
			// The decorations value is passed to deriveFont(int), so it is a style such as
			// Font.BOLD or Font.ITALIC and not a point size.
			setFont(getFont().deriveFont(decorations));
			addActionListener(actionListener);
		}
		
		public ContextualMenuItem(String title, Icon icon, int decorations, ActionListener actionListener)
		{
			super(title, icon);
			setFont(getFont().deriveFont(decorations));
			addActionListener(actionListener);
		}
		
		public ContextualMenuItem(String title, boolean enabled, ActionListener actionListener)
		{
			super(title);
			setEnabled(enabled);
			addActionListener(actionListener);
		}
		
		public ContextualMenuItem(String title, Icon icon, boolean enabled, ActionListener actionListener)
		{
			super(title, icon);
			setEnabled(enabled);
			addActionListener(actionListener);
		}
		
		public ContextualMenuItem(String title, int decorations, boolean enabled, ActionListener actionListener)
		{
			super(title);
			setFont(getFont().deriveFont(decorations));
			setEnabled(enabled);
			addActionListener(actionListener);
		}
		
		public ContextualMenuItem(String title, Icon icon, int decorations, boolean enabled, ActionListener actionListener)
		{
			super(title, icon);
			setFont(getFont().deriveFont(decorations));
			setEnabled(enabled);
			addActionListener(actionListener);
		}
	}
	
	/**
	 * Bold, centred title label for a contextual menu.
	 */
	public class ContextualTitleLabel extends JLabel
	{
		public ContextualTitleLabel(String title)
		{
			// Four spaces are padded on each side of the title so the bold text does not touch the
			// label edges.
			super("    "+title+"    ");
			setFont(getFont().deriveFont(Font.BOLD));
			// The preferred width is measured from the padded bold text with antialiasing and
			// fractional metrics, then rounded up so the title is never clipped.
			int preferredSize = (int)Math.ceil(Tools.getStringWidth(getText(),
				getFont(),
				new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, RenderingHints.VALUE_FRACTIONALMETRICS_ON)));
			// A further 20 pixels are added to the measured width, and the height is fixed at 24.
			setPreferredSize(new Dimension(preferredSize + 20, 24));
			// Centre alignment matters when the label is stacked above menu items in a vertical
			// box layout.
			setAlignmentX(CENTER_ALIGNMENT);
		}
	}
	
	
	/**
	 * Returns the index of this node within the list of its siblings.
	 * 
	 * @return the index of this node within the list of its siblings
	 */
	int getTalrenNodeIndexInChildren();
	
	/**
	 * Gets the text of the node as displayed at the tree row corresponding to this node
	 * 
	 * @param selected whether the node is selected
	 * @param expanded whether the node is expanded
	 * @param leaf whether the node is a leaf
	 * @param hasFocus whether this node's tree row has the focus
	 * @param row the row number corresponding to this node
	 * @return a string representing the name of this node
	 */
	String getText(boolean selected, boolean expanded, boolean leaf, boolean hasFocus, int row);
	
	/**
	 * Gets the icon to display for this node in the row corresponding to this node
	 * 
	 * @param selected whether the node is selected
	 * @param expanded whether the node is expanded
	 * @param leaf whether the node is a leaf
	 * @param hasFocus whether this node's tree row has the focus
	 * @param row the row number corresponding to this node
	 * @return the icon to display, or null if no icon should be displayed
	 */
	Icon getIcon(boolean selected, boolean expanded, boolean leaf, boolean hasFocus, int row);
	
	/**
	 * Should the node paint something specific in the row corresponding to this node?
	 * 
	 * @param g where to paint in
	 * @param selected whether the node is selected
	 * @param expanded whether the node is expanded
	 * @param leaf whether the node is a leaf
	 * @param hasFocus whether this node's tree row has the focus
	 * @param row the row number corresponding to this node
	 */
	void customizePaint(Graphics2D g, boolean selected, boolean expanded, boolean leaf, boolean hasFocus, int row);
	
	/**
	 * Gets the tooltip to display on the tree row corresponding to this node
	 * 
	 * @return a String or null to display no tooltip
	 */
	String getTooltip();
	
	/**
	 * Performs the action corresponding to the node being selected
	 */
	void doSelectionAction();
	
	/**
	 * To provide contextual menu content for a right-click on the tree row corresponding to this node
	 * 
	 * @param operationalPath the Operational Path for which to generate contextual menu content
	 * @return an array containing elements to add to the contextual menu, or null for no contextual menu at all
	 */
	JComponent[] getContextualMenuContent(int operationalPath);
	
	/**
	 * To get the toolset corresponding to the node
	 * 
	 * @return a toolset, or null to leave the toolset unchanged
	 */
	ToolSet getToolSet();
}
