package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A titled tree of the types of one kind: a folder per version graph, named after the type, with
 * one leaf per revision, named after its version. Folders and leaves are kept in name order.
 * Choosing a leaf shows that revision in the drawing and its version tree in the history.
 */
public class SortedDynamicTree extends JPanel
{
    private Menage_2 menage;
    private VersionedArchitecture owner;
    private SortedDynamicJTree tree;
    private DefaultTreeModel model;
    private DefaultMutableTreeNode root;
    /** Maps a version graph Id to its folder, a type Id to its leaf and a leaf to its type Id. */
    private HashMap folders = new HashMap();
    private HashMap leaves = new HashMap();
    private HashMap leafIds = new HashMap();
    /** Set while the selection is changed by the program rather than by the user. */
    private boolean highlighting;

    public SortedDynamicTree(String title, Menage_2 menage, VersionedArchitecture owner) {
        this.menage = menage;
        this.owner = owner;
        root = new DefaultMutableTreeNode(title);
        model = new DefaultTreeModel(root);
        tree = new SortedDynamicJTree(model);
        // The root stays hidden and each folder gets a handle, so the folders look like the top
        // level and can be opened and closed.
        tree.setSelectionModel(new SortedDynamicSelectionModel());
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath path = tree.getSelectionPath();
                // The flag keeps a selection made by highlight or noHighlight from showing the
                // type again. A null path means the selection was cleared, and then nothing is
                // shown.
                if(!highlighting && path != null) {
                    show((String) leafIds.get(path.getLastPathComponent()));
                }
            }
        });
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(title));
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /**
     * Adds a type whose version graph is new to the tree.
     */
    public void addType(String typeId) {
        // A new version graph needs no extra step, because addRevision makes the folder when the
        // graph has none.
        addRevision(typeId);
    }

    /**
     * Adds a revision under the folder of its version graph, making the folder when the graph has
     * none yet.
     */
    public void addRevision(String typeId) {
        XArchFlatInterface xArch = menage.getXArch();
        ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
        ObjRef type = xArch.getByID(xArchRef, typeId);
        // The type's VersionGraphNode holds an href to its node in the version graph, and the
        // node's parent is the graph itself. Keying folders by that graph's Id puts every revision
        // of one type under one folder.
        ObjRef node = xArch.resolveHref(xArchRef, (String) xArch.get((ObjRef) xArch.get(type, "VersionGraphNode"), "Href"));
        String graphId = (String) xArch.get(xArch.getParent(node), "Id");

        DefaultMutableTreeNode folder = (DefaultMutableTreeNode) folders.get(graphId);
        if(folder == null) {
            // The folder takes the description of whichever revision of the graph is added first.
            folder = new DefaultMutableTreeNode(xArch.get((ObjRef) xArch.get(type, "Description"), "Value"));
            folders.put(graphId, folder);
            insertSorted(root, folder);
        }
        DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(xArch.get((ObjRef) xArch.get(node, "VersionID"), "Value"));
        leaves.put(typeId, leaf);
        leafIds.put(leaf, typeId);
        insertSorted(folder, leaf);
    }

    private void insertSorted(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
        int index = 0;
        // Names are compared with String.compareTo, so the order is case-sensitive and character
        // by character, and "1.10" sorts before "1.9". Using "<=" places an equal name after the
        // existing ones. With children "A" and "C", inserting "B" stops at index 1.
        while(index < parent.getChildCount()
              && parent.getChildAt(index).toString().compareTo(child.toString()) <= 0) {
            index++;
        }
        model.insertNodeInto(child, parent, index);
        // The parent is expanded so that the new child can be seen at once.
        tree.expandPath(new TreePath(parent.getPath()));
    }

    /**
     * Takes the type out of the tree. Returns true when it was one revision among others, and
     * false when it was the type's only revision, in which case the whole type is gone.
     */
    public boolean removeRevision(String typeId) {
        // The type must be in the tree. For an unknown Id, leaf is null and getParent throws.
        DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) leaves.remove(typeId);
        leafIds.remove(leaf);
        DefaultMutableTreeNode folder = (DefaultMutableTreeNode) leaf.getParent();
        // When other revisions remain, the folder and its map entry stay.
        if(folder.getChildCount() > 1) {
            model.removeNodeFromParent(leaf);
            return true;
        }
        // The map is keyed by graph Id, which is not at hand here, so the entry is removed by its
        // value. Each folder belongs to exactly one graph.
        folders.values().remove(folder);
        model.removeNodeFromParent(folder);
        return false;
    }

    /**
     * Selects the type's leaf and scrolls to it, without showing the type again.
     */
    public void highlight(String typeId) {
        DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) leaves.get(typeId);
        if(leaf != null) {
            TreePath path = new TreePath(leaf.getPath());
            // The listener runs inside setSelectionPath, so the flag must be set before the call
            // and cleared after it.
            highlighting = true;
            tree.setSelectionPath(path);
            highlighting = false;
            tree.scrollPathToVisible(path);
        }
    }

    public void noHighlight() {
        highlighting = true;
        tree.clearSelection();
        highlighting = false;
    }

    /**
     * Empties the tree so that it can be filled again.
     */
    public void removeAll() {
        // removeAllChildren does not notify the model's listeners, so reload comes last to repaint
        // the tree.
        root.removeAllChildren();
        folders.clear();
        leaves.clear();
        leafIds.clear();
        model.reload();
    }

    /**
     * Shows the chosen revision as a double click on a box does: the type in the drawing, its
     * version tree with the revision selected in the history, and no selection in the other trees.
     */
    private void show(String typeId) {
        XArchFlatInterface xArch = menage.getXArch();
        ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
        ObjRef type = xArch.getByID(xArchRef, typeId);
        ObjRef node = xArch.resolveHref(xArchRef, (String) xArch.get((ObjRef) xArch.get(type, "VersionGraphNode"), "Href"));

        menage.getDrawing().showType(typeId);
        History history = menage.getHistory();
        // The version tree has to be current before the revision is highlighted in it.
        history.showTree((String) xArch.get(xArch.getParent(node), "Id"));
        // The revision is identified by the Id of its version graph node, not by the type Id.
        history.getCurrentVersionTree().highlightRevision((String) xArch.get(node, "Id"));
        owner.noHighlight(this);
    }
}
