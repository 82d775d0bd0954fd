package Menage;

import javax.swing.JScrollPane;

/**
 * Shows the version tree of one type. Each showTree builds the tree afresh from the document and
 * makes it the current one.
 */
public class History extends JScrollPane
{
	private Menage_2 menage;
	private RevisionForestGraph currentTree;

	public History(Menage_2 menage)
	{
		this.menage = menage;
		// Goes through showTree(null), so currentTree is never null once the constructor returns.
		clear();
	}

	public void showTree(String versionGraphId)
	{
		// A new tree is built on every call; nothing from the previous one is kept.
		currentTree = new RevisionForestGraph(versionGraphId, menage);
		// The tree paints no background of its own, so the viewport's must show behind it.
		currentTree.setOpaque(false);
		setViewportView(currentTree);
	}

	/**
	 * The tree last shown, or an empty one, in which no version is selected.
	 */
	public RevisionForestGraph getCurrentVersionTree()
	{
		return currentTree;
	}

	/**
	 * Shows an empty tree.
	 */
	public void clear()
	{
		showTree(null);
	}
}
