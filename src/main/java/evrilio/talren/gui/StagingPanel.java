package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.tree.AbstractAddNewNode;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.tree.ProjectNode;
import evrilio.talren.gui.tree.ReinforcementNode;
import evrilio.talren.gui.tree.SituationNode;
import evrilio.talren.gui.tree.SoilLayerNode;
import evrilio.talren.gui.tree.StageNode;
import evrilio.talren.gui.tree.TalrenNode;

/**
 * L'explorateur du projet : l'arbre du projet, de sa géométrie, de ses couches, surcharges et
 * renforcements, de ses phases et de leurs situations. Choisir un noeud lance son action (volet
 * de propriétés, outils) ; le clic droit ouvre son menu contextuel.
 */
public class StagingPanel extends JPanel {

    // ATTRIBUTS

    private final JTree tree;
    private final DefaultTreeModel treeModel;
    /**
     * Projet montré par l'arbre, pour savoir si update() doit tout déplier (nouveau projet) ou
     * garder l'état de l'arbre.
     */
    private Project shownProject = null;
    /**
     * Vrai pendant les sélections faites par le programme : le noeud choisi ne lance pas son
     * action.
     */
    private boolean silent = false;
    /**
     * Ligne survolée par la souris, ou -1.
     */
    private int mouseRow = -1;

    // CONSTRUCTEUR

    public StagingPanel() {
        super(new BorderLayout());

        // The first root holds no project; with shownProject null, the renderer draws it as an
        // empty cell.
        treeModel = new DefaultTreeModel(new ProjectNode(null));
        tree = new JTree(treeModel);
        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);
        tree.setRowHeight(22);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new TalrenNodeRenderer());
        // JTree shows per-node tooltips only once it is registered with the tooltip manager.
        ToolTipManager.sharedInstance().registerComponent(tree);

        // With silent false, only user selections run the node action here; programmatic
        // selections set silent and run the action themselves in select().
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // A null lead path comes from clearing the selection, so there is nothing to run.
                if (silent || e.getNewLeadSelectionPath() == null) {
                    return;
                }
                Object node = e.getNewLeadSelectionPath().getLastPathComponent();
                if (node instanceof TalrenNode) {
                    ((TalrenNode) node).doSelectionAction();
                }
            }
        });

        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks outside any row, or on a node that is not a TalrenNode, are ignored.
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path == null || !(path.getLastPathComponent() instanceof TalrenNode)) {
                    return;
                }
                TalrenNode node = (TalrenNode) path.getLastPathComponent();
                if (SwingUtilities.isRightMouseButton(e)) {
                    // Le noeud est choisi avant l'ouverture de son menu
                    if (!path.equals(tree.getSelectionPath())) {
                        // This goes through the selection listener with silent false, so the
                        // node's action runs before its menu is built.
                        tree.setSelectionPath(path);
                    }
                    // A null or empty content opens no menu.
                    JComponent[] content = node.getContextualMenuContent(node.getTalrenNodeIndexInChildren());
                    if (content != null && content.length > 0) {
                        JPopupMenu popupMenu = new JPopupMenu();
                        for (JComponent component : content) {
                            popupMenu.add(component);
                        }
                        popupMenu.show(tree, e.getX(), e.getY());
                    }
                } else if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2 && node instanceof AbstractAddNewNode) {
                    ((AbstractAddNewNode) node).doAdditionAction();
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // The row is -1 outside any row. Repainting only when the row changes keeps moves
                // within one row cheap; the renderer reads mouseRow for the hover look.
                int row = tree.getRowForLocation(e.getX(), e.getY());
                if (row != mouseRow) {
                    mouseRow = row;
                    tree.repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Without this reset, the last hovered row would stay drawn as hovered.
                mouseRow = -1;
                tree.repaint();
            }
        };
        tree.addMouseListener(mouseAdapter);
        // mouseMoved reaches only motion listeners, so the same adapter is registered twice.
        tree.addMouseMotionListener(mouseAdapter);

        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    // ACCESSEURS

    /**
     * @return le noeud choisi, ou null
     */
    public TalrenNode getSelectedNode() {
        TreePath path = tree.getSelectionPath();
        if (path == null || !(path.getLastPathComponent() instanceof TalrenNode)) {
            return null;
        }
        return (TalrenNode) path.getLastPathComponent();
    }

    // METHODES

    /**
     * Reconstruit l'arbre à partir du projet courant. Pour le même projet, les noeuds dépliés et le
     * noeud choisi sont gardés ; un nouveau projet est montré tout déplié.
     */
    public void update() {
        // A project for which isNull() is true is treated as no project.
        Project project = ProjectUtils.getProject().isNull() ? null : ProjectUtils.getProject();
        // Projects are compared by reference, so any other project object counts as new and is
        // shown fully expanded.
        boolean sameProject = project != null && project == shownProject;

        // setRoot resets the tree's expansion and selection, so both are read before it.
        Enumeration<TreePath> expandedPaths = sameProject ? tree.getExpandedDescendants(new TreePath(treeModel.getRoot())) : null;
        TreePath selectionPath = sameProject ? tree.getSelectionPath() : null;

        // Rebuilding and restoring the selection must not launch node actions; finally clears the
        // flag even if rebuilding throws.
        silent = true;
        try {
            // Le projet montré est changé avant la racine, car le rendu de la nouvelle racine le lit
            shownProject = project;
            // Sans projet, pas de racine : un chemin de l'ancien projet n'y est plus cherché
            treeModel.setRoot(project == null ? null : new ProjectNode(project));
            if (project != null) {
                if (expandedPaths != null) {
                    while (expandedPaths.hasMoreElements()) {
                        TreePath path = expandedPaths.nextElement();
                        // Paths whose nodes are no longer children of their parents are skipped.
                        if (isPathValid(path)) {
                            tree.expandPath(path);
                        }
                    }
                } else {
                    // Tout déplier : le projet puis chaque phase
                    for (int row = 0; row < tree.getRowCount(); row++) {
                        // getRowCount() is read again on each pass, so rows revealed by an
                        // expansion are expanded in turn and the whole tree ends expanded.
                        tree.expandRow(row);
                    }
                }
                // A selection that no longer exists is cleared rather than left on a stale node.
                if (selectionPath != null && isPathValid(selectionPath)) {
                    tree.setSelectionPath(selectionPath);
                } else {
                    tree.clearSelection();
                }
            } else {
                tree.clearSelection();
            }
        } finally {
            silent = false;
        }
        tree.repaint();
    }

    /**
     * Un chemin reste valable si chacun de ses noeuds est encore un enfant de son parent.
     */
    private static boolean isPathValid(TreePath path) {
        // The loop starts at 1 because the root has no parent, so a one-node path is always valid.
        for (int i = 1; i < path.getPathCount(); i++) {
            TreeNode parent = (TreeNode) path.getPathComponent(i - 1);
            if (parent.getIndex((TreeNode) path.getPathComponent(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    public void setProjectNodeSelected() {
        // The root path is never null, so this selects unless no project is shown.
        select(new TreePath(treeModel.getRoot()), false);
    }

    public void setGeometryNodeSelected() {
        setGeometryNodeSelected(false);
    }

    /**
     * @param silently si vrai, le noeud est seulement marqué, sans lancer son action
     */
    public void setGeometryNodeSelected(boolean silently) {
        select(getProjectChildPath(GeometryNode.class), silently);
    }

    public void setSoilLayerNodeSelected() {
        select(getProjectChildPath(SoilLayerNode.class), false);
    }

    public void setLoadNodeSelected() {
        setLoadNodeSelected(false);
    }

    public void setLoadNodeSelected(boolean silently) {
        select(getProjectChildPath(LoadNode.class), silently);
    }

    public void setReinforcementNodeSelected() {
        setReinforcementNodeSelected(false);
    }

    public void setReinforcementNodeSelected(boolean silently) {
        select(getProjectChildPath(ReinforcementNode.class), silently);
    }

    public void setSelectedStage(Stage stage) {
        ProjectNode projectNode = (ProjectNode) treeModel.getRoot();
        // A fresh StageNode is the lookup key; a negative index means the stage is not in the
        // tree, and nothing is selected.
        StageNode stageNode = new StageNode(projectNode, stage);
        if (projectNode.getIndex(stageNode) < 0) {
            return;
        }
        TreePath path = new TreePath(new Object[] {projectNode, stageNode});
        // La phase choisie montre ses situations
        tree.expandPath(path);
        select(path, false);
    }

    public void setSelectedSituation(Situation situation) {
        setSelectedSituation(situation, false);
    }

    public void setSelectedSituation(Situation situation, boolean silently) {
        ProjectNode projectNode = (ProjectNode) treeModel.getRoot();
        // The first stage that holds the situation wins; if none does, nothing is selected.
        for (int i = 0; i < projectNode.getChildCount(); i++) {
            TreeNode child = projectNode.getChildAt(i);
            if (child instanceof StageNode) {
                StageNode stageNode = (StageNode) child;
                SituationNode situationNode = new SituationNode(stageNode, situation);
                if (stageNode.getIndex(situationNode) >= 0) {
                    TreePath path = new TreePath(new Object[] {projectNode, stageNode, situationNode});
                    // The stage is expanded so that the situation row exists before it is
                    // selected.
                    tree.expandPath(path.getParentPath());
                    select(path, silently);
                    return;
                }
            }
        }
    }

    /**
     * Returns the path to the first root child of the given class, or null, which select()
     * ignores.
     */
    private TreePath getProjectChildPath(Class<? extends TalrenNode> nodeClass) {
        ProjectNode projectNode = (ProjectNode) treeModel.getRoot();
        for (int i = 0; i < projectNode.getChildCount(); i++) {
            TreeNode child = projectNode.getChildAt(i);
            if (nodeClass.isInstance(child)) {
                return new TreePath(new Object[] {projectNode, child});
            }
        }
        return null;
    }

    /**
     * Choisit le noeud du chemin ; sauf en silence, son action est lancée même s'il était déjà
     * choisi.
     */
    private void select(TreePath path, boolean silently) {
        // With no project shown, there is nothing to select.
        if (path == null || shownProject == null) {
            return;
        }
        // setSelectionPath fires no event when the path is already selected, so the action is run
        // explicitly below instead of through the listener.
        silent = true;
        try {
            tree.setSelectionPath(path);
            // scrollPathToVisible also expands the parents of the path.
            tree.scrollPathToVisible(path);
        } finally {
            silent = false;
        }
        if (!silently) {
            ((TalrenNode) path.getLastPathComponent()).doSelectionAction();
        }
        tree.repaint();
    }

    // CLASSES INTERNES

    /**
     * Montre le texte et l'icône que donne chaque noeud, puis le laisse ajouter son propre dessin.
     */
    private class TalrenNodeRenderer extends DefaultTreeCellRenderer {

        /**
         * One renderer paints every cell, so the state of the cell last prepared is kept in these
         * fields for paint().
         */
        private TalrenNode node = null;
        private boolean mouseOnNode, selected, expanded, focused;
        private int indexInChildren;

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                int row, boolean hasFocus) {
            // Called first so the default colors and border are set; text, icon and tooltip are
            // then overwritten.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            // Sans projet, la racine vide n'a rien à montrer
            if (value instanceof TalrenNode && shownProject != null) {
                node = (TalrenNode) value;
                this.mouseOnNode = row == mouseRow;
                this.selected = selected;
                this.expanded = expanded;
                this.focused = hasFocus;
                this.indexInChildren = node.getTalrenNodeIndexInChildren();
                // Wrapped in html so the node text may carry markup.
                setText("<html>" + node.getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren) + "</html>");
                setIcon(node.getIcon(mouseOnNode, selected, expanded, hasFocus, indexInChildren));
                setToolTipText(node.getTooltip());
            } else {
                // A null node keeps paint() from drawing node-specific additions on an empty cell.
                node = null;
                setText("");
                setIcon(null);
                setToolTipText(null);
            }
            setHorizontalAlignment(JLabel.LEFT);
            return this;
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            if (node != null) {
                // Painting on a copy keeps the node's changes to transform, clip or paint out of
                // the tree's own painting; the copy is disposed even if customizePaint throws.
                Graphics2D g2d = (Graphics2D) g.create();
                try {
                    node.customizePaint(g2d, mouseOnNode, selected, expanded, focused, indexInChildren);
                } finally {
                    g2d.dispose();
                }
            }
        }
    }
}
