package Menage;

import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The editor: the type trees on the left, the drawing of the current type on the right, and the
 * version history of that type below it. Every part reaches the open document and the other
 * parts through this object.
 */
public class Menage_2 extends JPanel
{
	private XArchFlatInterface xArch;
	private String url;
	private MenageC2Component c2Component;
	private JFrame mainFrame;
	private ColorScheme colorScheme;
	private Drawing drawing;
	private History history;
	private VersionedArchitecture versionedArchitecture;

	/**
	 * Builds the editor on the document open in xArch under url, with its menu bar on the given
	 * frame.
	 */
	public Menage_2(XArchFlatInterface xArch, String url, MenageC2Component c2Component, JFrame mainFrame)
	{
		this.xArch = xArch;
		this.url = url;
		this.c2Component = c2Component;
		this.mainFrame = mainFrame;

		// Parts built later read the earlier ones in their constructors.
		colorScheme = new ColorScheme();
		drawing = new Drawing(this);
		history = new History(this);
		versionedArchitecture = new VersionedArchitecture(url, this);
		// Types are loaded only once the drawing and history exist, and before the menu bar is
		// made.
		versionedArchitecture.loadAllTypes();
		mainFrame.setJMenuBar(new MenuBar(this));

		// Drawing's preferred size is its canvas size, so this scroll pane's bars follow
		// setCanvasSize; History is already a scroll pane.
		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(drawing), history);
		// Divider positions in pixels: the drawing gets 520 of the right side's height, the type
		// trees 220 of the width.
		right.setDividerLocation(520);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, versionedArchitecture, right);
		main.setDividerLocation(220);
		setLayout(new BorderLayout());
		add(main, BorderLayout.CENTER);
	}

	public XArchFlatInterface getXArch()
	{
		return xArch;
	}

	public String getURL()
	{
		return url;
	}

	public MenageC2Component getC2Component()
	{
		return c2Component;
	}

	public JFrame getMainFrame()
	{
		return mainFrame;
	}

	public ColorScheme getColorScheme()
	{
		return colorScheme;
	}

	public Drawing getDrawing()
	{
		return drawing;
	}

	public History getHistory()
	{
		return history;
	}

	public VersionedArchitecture getVersionedArchitecture()
	{
		return versionedArchitecture;
	}
}
