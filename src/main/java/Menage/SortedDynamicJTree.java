package Menage;

import javax.accessibility.Accessible;
import javax.swing.JTree;
import javax.swing.Scrollable;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Subclass of JTree used to specialise some of its methods.
 *
 * @see JTree
 */


public class SortedDynamicJTree extends JTree implements Scrollable, Accessible {
    /**
     * Constructs a <code>SortedDynamicJTree</code> with the specified
     * <code>TreeModel</code>.
     *
     * @param newModel  the <code>TreeModel</code> to use as the data model
     */
    public SortedDynamicJTree(TreeModel newModel) {
        super(newModel);
    }


    /**
     * Collapses the path only if the current selection does not lie beneath it.
     */

    public void collapsePath(TreePath path) {
        // A path is its own descendant, so a selection on the path itself also blocks collapsing.
        // With no selection, isDescendant(null) is false and the path collapses.
        if (!path.isDescendant(super.getSelectionPath()))
            super.collapsePath(path);
    }
}
