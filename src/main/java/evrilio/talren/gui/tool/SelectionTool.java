package evrilio.talren.gui.tool;

/**
 * Interface marquant un outil comme etant un outil de selection.
 */
public interface SelectionTool {
}
