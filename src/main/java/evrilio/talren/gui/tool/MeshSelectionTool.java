/*
 * Selects mesh nodes of the current stage by testing each node's selection bounds against the
 * mouse's real point. A click that hits exactly one node makes it the graphical panel's selected
 * paintable and hands it to the mesh property panel through processSelection. Dragging pans the
 * paint zone using lastDragPoint, which each drag event updates and a drop clears. The wheel and
 * double click zoom. paint draws a small info box for the single hovered node, and getCursorImage
 * picks its cursor from the drag state, the Ctrl key and how many nodes are under the mouse.
 */
package evrilio.talren.gui.tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.Dimension2D;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AbstractFontShape;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.propertypanel.MeshNodeAndMeshTrianglePropertyPanel;

/**
 * Implementation of the tool for the selection of mesh nodes.
 *
 */
public class MeshSelectionTool implements Tool<MeshNode>, SelectionTool {
  /**
   * Indicates the previous drag point known by the tool when dragging the
   * mouse.
   */
  private Point lastDragPoint = null;

  // From Tool //
  @Override
  public void processMouseClicked(ToolContext<MeshNode> toolContext) {
    // we change the selected paintable only if nothing is currently
    // selected
    if (toolContext.getSelectedPaintable() == null) {
      // Selection bounds can overlap, so one click may hit several nodes; every node containing
      // the point is collected.
      List2<MeshNode> meshNodes = new SmartList<>();
      for (MeshNode meshNode : ProjectUtils.getProject().getCurrentStage().getMeshNodes()) {
        if (meshNode.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
          meshNodes.add(meshNode);
        }
      }

      // Zero or several hits are ambiguous, so the selection is cleared to null rather than
      // guessed.
      MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(meshNodes.size() == 1 ? meshNodes.getFirst() : null);

      // processSelection is only notified when exactly one node was hit, matching the selection
      // just set.
      if (meshNodes.size() == 1) {
        // the selection has really been modified so we call the
        // processSelection
        // method of the tool
        processSelection(ToolContextBuilder.builder(toolContext)
                                           .setSelectionSource(SelectionSource.MOUSE_CLICKED)
                                           .setSelectedPaintable(meshNodes.getFirst())
                                           .buildForProcessSelection());
      }

      // Repaints and refreshes the frame so the new selection state becomes visible.
      MainFrame.getMainFrame().updateAll();
    }
  }

  @Override
  public void processMouseDoubleClicked(ToolContext<MeshNode> toolContext) {
    // Zooms by a factor of 2 around the double-clicked pixel.
    MainFrame.getMainFrame().getGraphicalPanel().scale(2.0, toolContext.getPoint().getComponentPoint());
  }

  @Override
  public void processMouseRightClicked(ToolContext<MeshNode> toolContext) {
    // nothing to do here
  }

  @Override
  public synchronized void processMouseDragged(ToolContext<MeshNode> toolContext) {
    // we translate the paint zone according to the mouse movement
    if (lastDragPoint == null) {
      // On the first drag event there is no previous point, so the press location is used and the
      // first delta covers all motion since the press.
      lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
    }
    // The pixel delta is divided by the zoom factor to give a real-unit translation. For example,
    // a 20-pixel move at zoom 2 pans by 10 units.
    MainFrame.getMainFrame().getGraphicalPanel().translate((-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
                                                           (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
    // Storing the current point makes each translation incremental; without it every event would
    // re-apply the whole motion since the press.
    lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
  }

  @Override
  public void processMouseDropped(ToolContext<MeshNode> toolContext) {
    // Clearing the point lets the next drag start from its own press location and returns
    // getCursorImage to the selection cursors.
    lastDragPoint = null;
  }

  @Override
  public void processMouseWheelMoved(ToolContext<MeshNode> toolContext) {
    // Negative rotation zooms in around the mouse by 1.1 per notch (-2 gives 1.21). Positive
    // rotation zooms out around the panel centre (3 gives 1/1.331, about 0.751).
    if (toolContext.getWheelRotation() < 0) {
      // zooming up
      MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()),
                                                         toolContext.getPoint().getComponentPoint());
    }
    else {
      // zooming down
      Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
      MainFrame.getMainFrame().getGraphicalPanel().scale(1 / Math.pow(1.1, toolContext.getWheelRotation()),
                                                         new Point(panelDimension.width / 2, panelDimension.height / 2));
    }
  }

  @Override
  public boolean processKeyEvent(ToolContext<MeshNode> toolContext) {
    return false;
  }

  @Override
  public void processSelection(ToolContext<MeshNode> toolContext) {
    // Selection is only forwarded when the mesh property panel is showing; otherwise it is
    // ignored.
    if (!(MainFrame.getMainFrame().getPropertyPanel() instanceof MeshNodeAndMeshTrianglePropertyPanel)) {
      return;
    }

    ((MeshNodeAndMeshTrianglePropertyPanel)MainFrame.getMainFrame().getPropertyPanel()).setSelectedMeshNode(toolContext.getSelectedPaintable());
  }

  @Override
  public MeshNode[] getSelectablePaintables(ToolContext<MeshNode> toolContext) {
    // if the mouse is hoovering the same paintable as the one currently
    // selected
    // then we should return the paintable as the only one selectable
    if ((toolContext.getPreviouslySelectedPaintable() != null) &&
        toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
      // Hovering the current selection keeps it as the only candidate, even when other nodes
      // overlap the point.
      return new MeshNode[] { toolContext.getPreviouslySelectedPaintable() };
    }

    List2<MeshNode> meshNodes = new SmartList<>();
    for (MeshNode meshNode : ProjectUtils.getProject().getCurrentStage().getMeshNodes()) {
      if (meshNode.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
        meshNodes.add(meshNode);
      }
    }
    // The array is empty when nothing is under the mouse.
    return meshNodes.toArray(new MeshNode[meshNodes.size()]);
  }

  @Override
  public boolean shouldRemainSelected(Paintable paintable) {
    return paintable instanceof MeshNode;
  }

  @Override
  public boolean shouldUpdateSelectionWhenStartingDrag() {
    return false;
  }

  @Override
  public void paint(ToolContext<MeshNode> toolContext) {
    //
    // paint tooltip for the mouse hoovered mesh node //
    //
    double zoomFactor = toolContext.getPaintInfo().getZoomFactor();
    Point mousePosition = toolContext.getPaintInfo().getMousePosition();
    Dimension panelDimensions = toolContext.getPaintInfo().getPaintZoneDimensions();
    // There is no hovered node when the mouse is outside the panel.
    if (mousePosition == null) { return; }
    // Real coordinates are recomputed from the pixel position with the current affine transform,
    // rather than taken from the context point.
    Point2D realCoordinates = Renderer.getRealCoordinates(mousePosition,
                                                          toolContext.getPaintInfo().getCurrentAffineTransform(),
                                                          panelDimensions.width, panelDimensions.height);

    List2<MeshNode> meshNodes = new SmartList<>();
    for (MeshNode meshNode : ProjectUtils.getProject().getCurrentStage().getMeshNodes()) {
      if (meshNode.getSelectionBounds(toolContext.getPaintInfo()).contains(realCoordinates)) {
        meshNodes.add(meshNode);
      }
    }

    // Zero or several hovered nodes give no info box.
    if (meshNodes.size() != 1) { return; }
    MeshNode nearMeshNode = meshNodes.getFirst();

    // The original font is restored after drawing so later painting is not left in italics.
    Font tempFont = toolContext.getGraphics2D().getFont();
    toolContext.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));

    String info = "H=" + Tools.formatValue(nearMeshNode.getPotential(), GUIFactory.DECIMAL_FORMATTER_000) + " m, "
                  + "U=" + Tools.formatValue(nearMeshNode.getPressure(), GUIFactory.DECIMAL_FORMATTER_000) + " kPa, "
                  + "Y=" + Tools.formatValue(nearMeshNode.getY(), GUIFactory.DECIMAL_FORMATTER_000) + " m";

    // Offsets are divided by the zoom factor to keep a fixed 20-pixel screen gap, which is 5 units
    // at zoom 4. Y is negated to place the text in the graphics space used here.
    AdaptiveFontShape fontShape = new AdaptiveFontShape(info,
                                                        realCoordinates.getX() + 20 / zoomFactor, -realCoordinates.getY() + 20 / zoomFactor,
                                                        8,
                                                        AbstractFontShape.AnchorLocation.TOP_LEFT_CENTERED,
                                                        toolContext.getGraphics2D(), toolContext.getPaintInfo());
    Dimension2D dimensions = fontShape.getDimensions();

    // The box starts 5 pixels left of and 6 pixels above the text anchor. It is 10 pixels narrower
    // and 10 pixels taller than the text dimensions divided by the zoom factor.
    Rectangle2D rectangle = new Rectangle2D.Double(realCoordinates.getX() + 15 / zoomFactor,
                                                   -realCoordinates.getY() + 14 / zoomFactor,
                                                   dimensions.getWidth() / zoomFactor - 10 / zoomFactor,
                                                   dimensions.getHeight() / zoomFactor + 10 / zoomFactor);
    toolContext.getGraphics2D().setColor(Color.WHITE);
    toolContext.getGraphics2D().fill(rectangle);
    toolContext.getGraphics2D().setColor(Color.BLACK);
    toolContext.getGraphics2D().draw(rectangle);
    // The text is filled after the box so that it draws on top of the white background.
    toolContext.getGraphics2D().fill(fontShape);
    toolContext.getGraphics2D().setFont(tempFont);
  }

  @Override
  public BufferedImage getCursorImage(ToolContext<MeshNode> toolContext) {
    // The selection cursors apply only while not dragging and with Ctrl up; otherwise the
    // move/zoom cursor shows.
    if ((lastDragPoint == null) &&
        (!MainFrame.isMainFrameInitialized() || !MainFrame.getMainFrame().isCtrlDown())) {
      List2<MeshNode> meshNodes = new SmartList<>();

      try {
        for (MeshNode meshNode : ProjectUtils.getProject().getCurrentStage().getMeshNodes()) {
          if (meshNode.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            meshNodes.add(meshNode);
          }
        }

        if (meshNodes.size() == 1) {
          return Image.getImage("select_cursor.png", "mesh_node_layered_cursor.png");
        }
        else if (meshNodes.size() >= 2) {
          return Image.getImage("select_cursor.png", "mesh_nodes_layered_cursor.png");
        }
      }
      catch (Exception e) {
        return Image.getImage("select_cursor.png");
      }
      return Image.getImage("select_cursor.png");
    }
    else {
      return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
    }
  }

  @Override
  public ImageIcon getIcon() {
    return Image.getIcon("select_mesh_node_icon.png");
  }

  @Override
  public String getTooltip() {
    return Resource.getLabel("outil_selection_noeuds_maillage_tip");
  }

  @Override
  public boolean equals(Tool<?> anotherTool) {
    // Equality depends on type alone, so any two instances of this tool compare equal.
    return (anotherTool instanceof MeshSelectionTool);
  }

  @Override
  public void load() {
    // nothing to do
  }

  @Override
  public void unload() {
    // nothing to do
  }

  @Override
  public String getHelpString() {
    return "";
  }
}
