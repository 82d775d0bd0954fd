package Menage;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * A fixed 51x17 box labelled "SubArch", shown on a component or connector whose type has a
 * substructure.
 */
public class SubArchTag extends JComponent implements Serializable
{
	private Menage_2 menage;

	public SubArchTag(Menage_2 m)
	{
		menage = m;
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(51, 17);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// The box is painted at the preferred size, not the actual bounds, so it stays 51x17 in a
		// larger component.
		TypeTag.paintTag(g, getPreferredSize(), menage.getColorScheme().getColorSet("SubArchTag"), "SubArch");
	}
}
