package Menage;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * A fixed 60x17 box labelled "Immutable", shown on a type whose version is checked in.
 */
public class ImmutableTag extends JComponent implements Serializable
{
	private Menage_2 menage;

	public ImmutableTag(Menage_2 m)
	{
		menage = m;
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(60, 17);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Painted at the preferred size, not the actual bounds, so the tag keeps its 60x17 shape.
		TypeTag.paintTag(g, getPreferredSize(), menage.getColorScheme().getColorSet("ImmutableTag"), "Immutable");
	}
}
