/*
 * Lets the user measure, rescale, move, delete and scroll around the project background. Dragging
 * with the background selected and CTRL up records a measuring segment in startDragPoint and
 * endDragPoint, which paint draws; on release the measure is cleared and the user is asked for the
 * segment's real length, which sets a new scale. Dragging with CTRL held or with nothing selected
 * scrolls the view instead, tracked in lastDragPoint, and the wheel zooms. A double-click asks for
 * target coordinates and shifts the background origin, and Delete or Backspace removes the
 * selected background. Each change is applied through an undoable edit's doo(), added to the undo
 * manager, then followed by updateAll.
 */
package evrilio.talren.gui.tool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.business.Background;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.undo.BackgroundDeletionEdit;
import evrilio.talren.gui.undo.BackgroundMoveEdit;
import evrilio.talren.gui.undo.BackgroundScaleEdit;

public class BackgroundModificationTool implements Tool<Background>
{
    /**
     * Real-space start of the measuring segment; null means no measure is in progress, and paint
     * and getCursorImage read it that way.
     */
    private Point2D startDragPoint;
    /**
     * Real-space end of the measuring segment, refreshed on every measuring drag event, so it is
     * set whenever startDragPoint is.
     */
    private Point2D endDragPoint;
    /**
     * Component-pixel position from the previous scroll step; non-null means a scroll drag is
     * under way, and processMouseDropped uses that to skip the scale dialog.
     */
    private Point lastDragPoint;

    public BackgroundModificationTool()
    {
        this.endDragPoint = null;
        this.startDragPoint = null;
        this.lastDragPoint = null;
    }

    public void processMouseClicked(ToolContext<Background> toolContext)
    {
        // Nothing to do
    }

    /**
     * Moves the background so that the double-clicked point lands on the coordinates the user
     * types.
     */
    public void processMouseDoubleClicked(ToolContext<Background> toolContext)
    {
        // Nothing selected
        if(toolContext.getSelectedPaintable() == null)
            return;

        // The dialog is modal, so this constructor only returns after OK, Enter or Cancel, and the
        // values read below are final.
        CoordinateDialog coordinateDialog = new CoordinateDialog(toolContext.getPoint().getRealPoint().getX(), toolContext.getPoint().getRealPoint().getY());

        if(coordinateDialog.isValidated() )
        {
            double x = coordinateDialog.getX_();
            double y = coordinateDialog.getY_();

            if(Double.isNaN(x) || Double.isInfinite(x) || Double.isNaN(y) || Double.isInfinite(y) )
                return;

            // The origin shifts by the difference between typed and clicked points. For example,
            // origin x 10, clicked x 25 and typed x 40 give a new origin x of 25, moving the
            // clicked point by 15 to 40. The project's background is moved, not the selected
            // paintable.
            double newX = ProjectUtils.getProject().getBackground().getOriginX()+x-toolContext.getPoint().getRealPoint().getX();
            double newY = ProjectUtils.getProject().getBackground().getOriginY()+y-toolContext.getPoint().getRealPoint().getY();

            MainFrame.getMainFrame().getUndoManager().addEdit(new BackgroundMoveEdit(ProjectUtils.getProject().getBackground(), new Point2D.Double(newX, newY) ).doo() );
            MainFrame.getMainFrame().updateAll();
        }
    }

    public void processMouseRightClicked(ToolContext<Background> toolContext)
    {
        // Nothing to do
    }

    /**
     * A measure, once started, keeps going even if CTRL is pressed mid-drag, because a non-null
     * startDragPoint alone keeps the first branch.
     */
    public synchronized void processMouseDragged(ToolContext<Background> toolContext)
    {
        // Measuring a distance: a background is selected and the user does not hold CTRL, or a measure is in progress
        if(toolContext.getSelectedPaintable() != null && ! MainFrame.getMainFrame().isCtrlDown() || this.startDragPoint != null)
        {
            // Update starting and ending coordinates
            if(this.startDragPoint == null)
                this.startDragPoint = toolContext.getInitialPoint().getRealPoint();

            this.endDragPoint = toolContext.getCurrentPoint().getRealPoint();
        }

        // Scrolling
        else
        {
            // The first scroll event measures from the press point; later events measure from the
            // previous event.
            if(this.lastDragPoint == null)
                this.lastDragPoint = toolContext.getInitialPoint().getComponentPoint();

            // The pixel delta is divided by the zoom factor to get real units. For example, a 20
            // pixel move at zoom 2 translates the view by 10. Updating lastDragPoint afterwards
            // makes each event apply only its own increment.
            MainFrame.getMainFrame().getGraphicalPanel().translate(
                (- this.lastDragPoint.getX()+toolContext.getCurrentPoint().getComponentPoint().getX())/toolContext.getPaintInfo().getZoomFactor(),
                (- this.lastDragPoint.getY()+toolContext.getCurrentPoint().getComponentPoint().getY())/toolContext.getPaintInfo().getZoomFactor() );
            this.lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
        }
    }

    /**
     * Clearing the measure first means paint stops drawing the segment even if the dialog below is
     * cancelled or the input is rejected.
     */
    public void processMouseDropped(ToolContext<Background> toolContext)
    {
        this.endDragPoint = null;
        this.startDragPoint = null;

        // Scale background
        if(toolContext.getSelectedPaintable() != null && this.lastDragPoint == null)
        {
            this.lastDragPoint = null;
            // The field is pre-filled with the segment's length in current real units.
            ScaleDialog scaleDialog = new ScaleDialog(toolContext.getInitialPoint().getRealPoint().distance(toolContext.getFinalPoint().getRealPoint() ) );

            if(scaleDialog.isValidated() )
            {
                double value = scaleDialog.getValue();

                if(Double.isNaN(value) || Double.isInfinite(value) )
                    return;

                // Each axis distance is divided by the background's current scale for that axis to
                // get image pixels. For example, 30 real units at an x scale of 0.5 span 60 image
                // pixels.
                double xDistance = Math.abs(toolContext.getInitialPoint().getRealPoint().getX()-toolContext.getFinalPoint().getRealPoint().getX());
                double yDistance = Math.abs(toolContext.getInitialPoint().getRealPoint().getY()-toolContext.getFinalPoint().getRealPoint().getY());
                double xDistanceInPixelsOnImage = xDistance * 1D / toolContext.getSelectedPaintable().getXScale();
                double yDistanceInPixelsOnImage = yDistance * 1D / toolContext.getSelectedPaintable().getYScale();
                double distanceInPixelsOnImage = Math.sqrt(xDistanceInPixelsOnImage*xDistanceInPixelsOnImage + yDistanceInPixelsOnImage*yDistanceInPixelsOnImage);

                // The new scale is real units per image pixel. For example, a line spanning 200
                // image pixels that the user says is 50 units long gives a scale of 0.25. A typed
                // value of 0 or less, or a zero-length drag, gives no positive finite scale and is
                // ignored.
                double newScale = 1D / (distanceInPixelsOnImage / value );

                if(Double.isNaN(newScale) || Double.isInfinite(newScale) || newScale <= 0)
                    return;

                MainFrame.getMainFrame().getUndoManager().addEdit(new BackgroundScaleEdit(toolContext.getSelectedPaintable(), newScale).doo() );
                MainFrame.getMainFrame().updateAll();
            }
        }

        // Just release the drag
        else
            this.lastDragPoint = null;
    }

    /**
     * Negative rotation zooms in by 1.1 per notch around the cursor, for example rotation -2 gives
     * a factor of 1.21. Positive rotation zooms out around the panel centre, for example rotation
     * 1 gives about 0.909.
     */
    public void processMouseWheelMoved(ToolContext<Background> toolContext)
    {
        if(toolContext.getWheelRotation() < 0)
            MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint() );
        else
        {
            Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
            MainFrame.getMainFrame().getGraphicalPanel().scale(1D / Math.pow(1.1, toolContext.getWheelRotation() ), new Point(panelDimension.width/2, panelDimension.height/2) );
        }
    }

    /**
     * Returns true only when the event was handled, after consuming it; only a key press of Delete
     * or Backspace with no modifier and a selected background is handled.
     */
    public boolean processKeyEvent(ToolContext<Background> toolContext)
    {
        if( ! MainFrame.isMainFrameInitialized() )
            return false;

        // Delete
        if((toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE || toolContext.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE)
            && toolContext.getKeyEvent().getID() == KeyEvent.KEY_PRESSED && toolContext.getKeyEvent().getModifiers() == 0 && toolContext.getSelectedPaintable() != null)
        {
            MainFrame.getMainFrame().getUndoManager().addEdit(new BackgroundDeletionEdit(toolContext.getSelectedPaintable() ).doo() );
            MainFrame.getMainFrame().updateAll();
            toolContext.getKeyEvent().consume();
            return true;
        }

        return false;
    }

    public void processSelection(ToolContext<Background> toolContext)
    {
        // Nothing to do
    }

    /**
     * Returns at most one background. The previously selected one is tested first, so it stays
     * selected while the point is still within its bounds.
     */
    public Background[] getSelectablePaintables(ToolContext<Background> toolContext)
    {
        // The previously selected paintable stays selected while under the point
        if(toolContext.getPreviouslySelectedPaintable() != null
            && toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo() ).contains(toolContext.getPoint().getRealPoint()) )
            return new Background[]{toolContext.getPreviouslySelectedPaintable() };

        // If there is no background
        if(ProjectUtils.getProject().getBackground() == null)
            return new Background[0];

        // The current background or nothing
        else
        {
            if(ProjectUtils.getProject().getBackground().getSelectionBounds(toolContext.getPaintInfo() ).contains(toolContext.getPoint().getRealPoint() ) )
                return new Background[]{ProjectUtils.getProject().getBackground() };
            else
                return new Background[0];
        }
    }

    /**
     * Any background keeps its selection when this tool is active; other paintables do not.
     */
    public boolean shouldRemainSelected(Paintable paintable)
    {
        return paintable instanceof Background;
    }

    /**
     * Returning false while CTRL is held keeps the current selection untouched, so the drag
     * scrolls rather than reselects.
     */
    public boolean shouldUpdateSelectionWhenStartingDrag()
    {
        // CTRL held: the drag scrolls the view
        if(MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown() )
            return false;

        else
            return true;
    }

    /**
     * Draws the measuring segment while a measuring drag is in progress.
     */
    public void paint(ToolContext<Background> toolContext)
    {
        // No measure in progress, nothing to draw
        if(this.startDragPoint == null)
            return;

        // The real-point y values are negated before drawing; endDragPoint is non-null here
        // because the drag that set startDragPoint also set it.
        Line2D line = new Line2D.Double(this.startDragPoint.getX(), -this.startDragPoint.getY(), this.endDragPoint.getX(), -this.endDragPoint.getY() );

        // A wide yellow stroke is drawn first and a narrower red one on top, so the line shows as
        // red with a yellow edge.
        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(3F, toolContext.getPaintInfo() ) );
        toolContext.getGraphics2D().setColor(Color.YELLOW);
        toolContext.getGraphics2D().draw(line);

        toolContext.getGraphics2D().setStroke(new AdaptiveStroke(1.5F, toolContext.getPaintInfo() ) );
        toolContext.getGraphics2D().setColor(Color.RED);
        toolContext.getGraphics2D().draw(line);
    }

    /**
     * Shows the move cursor while scrolling, or while CTRL is held when no measure is running;
     * otherwise a crosshair, layered with a background mark when exactly one background is under
     * the point.
     */
    public BufferedImage getCursorImage(ToolContext<Background> toolContext)
    {
        // The user is scrolling
        if((this.lastDragPoint != null || MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())
            && this.startDragPoint == null)
            return evrilio.talren.gui.image.Image.getImage("move_cursor.png", "zoom_layered_cursor.png");

        // The user selects a paintable
        else
        {
            if(getSelectablePaintables(ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables() ).length == 1)
                return evrilio.talren.gui.image.Image.getImage("crosshair_cursor.png", "background_layered_cursor.png");
            else
                return evrilio.talren.gui.image.Image.getImage("crosshair_cursor.png");
        }
    }

    public ImageIcon getIcon()
    {
        return Image.getIcon(new String[]{"background_icon.png"});
    }

    public String getTooltip()
    {
        return Resource.getLabel("outil_modification_fond_plan_tip");
    }

    /**
     * Any BackgroundModificationTool counts as equal, whatever its drag state.
     */
    public boolean equals(Tool<?> anotherTool)
    {
        return anotherTool instanceof BackgroundModificationTool;
    }

    public void load()
    {
        // Nothing to do
    }

    /**
     * Set the first time unload clears the selection and never reset, so later unloads of this
     * instance leave the selection alone.
     */
    private boolean alreadyUnloaded = false;

    public void unload()
    {
        // The selection is cleared only when it is the project's background.
        if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == ProjectUtils.getProject().getBackground() && ! alreadyUnloaded)
        {
            this.alreadyUnloaded = true;
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
    }

    public String getHelpString()
    {
        return Resource.getLabel("aide_outil_fond_plan");
    }

    /**
     * Modal dialog asking for the real length of the measured segment; the constructor shows it
     * and returns once it is closed.
     */
    private static class ScaleDialog extends LoggedDialog
    {
        /**
         * Set only by Enter in the field or by OK; Cancel and the window close button leave it
         * false.
         */
        private boolean validated = false;
        private final JTextField valueField;

        private ScaleDialog(final double initialScale)
        {
            // Initialize the dialog
            super(MainFrame.getMainFrame(), Resource.getLabel("changer_echelle"), true);
            JPanel mainPanel = new JPanel(new BorderLayout() );
            setContentPane(mainPanel);

            // Center of the dialog contains the main area
            JPanel inputPanel = new JPanel();

            // Label for distance
            JLabel label = new JLabel(Resource.getLabel("distance_mesuree")+" :");
            inputPanel.add(label);

            // Distance value
            String s = "";

            // If formatting fails, the field starts empty.
            try
            { s = GUIFactory.DECIMAL_FORMATTER_000.valueToString(initialScale); }

            catch(ParseException e)
            {
                // In this context, this exception should never be thrown
            }

            this.valueField = new JTextField(s);
            this.valueField.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Validate dialog
                    ScaleDialog.this.validated = true;
                    ScaleDialog.this.dispose();
                }
            });
            this.valueField.setPreferredSize(new Dimension(100, 32) );
            // Selecting the pre-filled text lets the user type over it directly.
            this.valueField.selectAll();
            inputPanel.add(this.valueField);

            mainPanel.add(inputPanel, BorderLayout.CENTER);

            // South of the dialog contains the buttons
            JPanel buttonPanel = new JPanel();

            // OK button
            JButton okButton = new JButton(Resource.getLabel("ok") );
            okButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ScaleDialog.this.validated = true;
                    ScaleDialog.this.dispose();
                }
            });
            buttonPanel.add(okButton);

            // Cancel button
            JButton cancelButton = new JButton(Resource.getLabel("annuler") );
            cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ScaleDialog.this.dispose();
                }
            });
            buttonPanel.add(cancelButton);

            mainPanel.add(buttonPanel, BorderLayout.SOUTH);

            // Initialize the frame
            setSize(250, 110);
            setLocationRelativeTo(MainFrame.getMainFrame() );
            setResizable(false);
            // Closing the window only hides the dialog, which also ends the modal wait without
            // setting validated.
            setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            setVisible(true);
        }

        private boolean isValidated()
        {
            return this.validated;
        }

        /**
         * Parsed at call time; the caller rejects NaN and infinite results.
         */
        private double getValue()
        { return GraphicalPanel.smartParseDouble(this.valueField.getText() ); }
    }

    /**
     * Modal dialog asking for target x and y coordinates, pre-filled with the double-clicked
     * point; like ScaleDialog, it returns from its constructor once closed.
     */
    private static class CoordinateDialog extends LoggedDialog
    {
        private boolean validated = false;
        private final JTextField xField;
        private final JTextField yField;

        private CoordinateDialog(double initialX, double initialY)
        {
            // Initialize the dialog
            super(MainFrame.getMainFrame(), Resource.getLabel("definir_coordonnees"), true);
            JPanel mainPanel = new JPanel(new BorderLayout() );
            setContentPane(mainPanel);
            JPanel inputPanel = new JPanel(new GridLayout(2, 2, 10, 10) );
            inputPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10) );

            // Label for x
            JLabel label = new JLabel(Resource.getLabel("abscisse_visee")+" :");
            inputPanel.add(label);

            // Value for x
            String s = "";

            try
            { s = GUIFactory.DECIMAL_FORMATTER_000.valueToString(initialX); }

            catch(ParseException e)
            {
                // In this context, this exception should never be thrown
            }

            this.xField = new JTextField(s);
            // Enter in the x field moves on to the y field rather than validating, so both values
            // can be typed in sequence.
            this.xField.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    CoordinateDialog.this.yField.selectAll();
                    CoordinateDialog.this.yField.requestFocusInWindow();
                }
            });
            this.xField.setPreferredSize(new Dimension(100, 32) );
            this.xField.selectAll();
            inputPanel.add(this.xField);

            // Label for y
            label = new JLabel(Resource.getLabel("ordonnee_visee")+" :");
            inputPanel.add(label);

            // Value for y
            s = "";

            try
            { s = GUIFactory.DECIMAL_FORMATTER_000.valueToString(initialY); }

            catch(ParseException e)
            {
                // In this context, this exception should never be thrown
            }

            this.yField = new JTextField(s);
            // Enter in the y field validates the dialog, like OK.
            this.yField.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Validate dialog
                    CoordinateDialog.this.validated = true;
                    CoordinateDialog.this.dispose();
                }
            });
            this.yField.setPreferredSize(new Dimension(100, 32) );
            this.yField.selectAll();
            inputPanel.add(this.yField);

            mainPanel.add(inputPanel, BorderLayout.CENTER);

            // South of the dialog contains the buttons
            JPanel buttonPanel = new JPanel();

            // OK button
            JButton okButton = new JButton(Resource.getLabel("ok") );
            okButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    CoordinateDialog.this.validated = true;
                    CoordinateDialog.this.dispose();
                }
            });
            buttonPanel.add(okButton);

            // Cancel button
            JButton cancelButton = new JButton(Resource.getLabel("annuler") );
            cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    CoordinateDialog.this.dispose();
                }
            });
            buttonPanel.add(cancelButton);

            mainPanel.add(buttonPanel, BorderLayout.SOUTH);

            // Initialize the frame
            setSize(250, 140);
            setLocationRelativeTo(MainFrame.getMainFrame() );
            setResizable(false);
            setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            setVisible(true);
        }

        private boolean isValidated()
        { return this.validated; }

        /**
         * Parsed at call time; processMouseDoubleClicked rejects NaN and infinite results for both
         * coordinates.
         */
        private double getX_()
        { return GraphicalPanel.smartParseDouble(this.xField.getText() ); }

        private double getY_()
        { return GraphicalPanel.smartParseDouble(this.yField.getText() ); }
    }
}
