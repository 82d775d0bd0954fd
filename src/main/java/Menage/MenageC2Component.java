package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.util.function.Consumer;

import javax.swing.JFrame;

/**
 * The part of the editor that its host calls. The host hands over its document library, with the
 * document open under url, and the way to reach its other editors; this opens the main window.
 */
public class MenageC2Component
{
	private JFrame mainFrame;
	/**
	 * Receives the ObjRef passed to focusEditors.
	 */
	private Consumer otherEditors;

	public MenageC2Component(XArchFlatInterface xArch, String url, Consumer otherEditors)
	{
		this.otherEditors = otherEditors;
		mainFrame = new JFrame("M\u00e9nage");
		// Closing the window disposes only this frame and does not end the host.
		mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Menage_2 sets its menu bar on the frame before the frame is shown.
		mainFrame.getContentPane().add(new Menage_2(xArch, url, this, mainFrame));
		mainFrame.setSize(1100, 800);
		WindowPlacement.positionWindow(mainFrame, WindowPlacement.CENTER);
		mainFrame.setVisible(true);
	}

	public JFrame getMainFrame()
	{
		return mainFrame;
	}

	/**
	 * Asks the host's other editors to show this element.
	 */
	public void focusEditors(ObjRef element)
	{
		otherEditors.accept(element);
	}
}
