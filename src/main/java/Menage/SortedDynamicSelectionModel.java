package Menage;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Subclass of <code>DefaultTreeSelectionModel</code> used to enable only selection of
 * leaf nodes in a tree. This class is needed to avoid the selection or automatic
 * selection of non-leaf nodes.
 *
 * @see DefaultMutableTreeNode, DefaultTreeSelectionModel
 * @see SortedDynamicJTree
 */


public class SortedDynamicSelectionModel extends DefaultTreeSelectionModel implements TreeSelectionModel {
    /**
     * Creates a new tree selection model. This calls the superclass's constructor.
     */

    public SortedDynamicSelectionModel() {
        super();
    }


    /**
     * Adds the path to the selection only if it ends at a leaf.
     */

    public void setSelectionPath(TreePath path) {
        // Requires every node to be a DefaultMutableTreeNode, and a null path throws. Requests
        // ending at a non-leaf are ignored, so the previous selection is kept.
        DefaultMutableTreeNode lastComponent = (DefaultMutableTreeNode) path.getLastPathComponent();
        if (lastComponent.isLeaf()) {
            // Uses add rather than set; in single-selection mode the model replaces the old path
            // anyway.
            super.addSelectionPath(path);
        }
    }
}
