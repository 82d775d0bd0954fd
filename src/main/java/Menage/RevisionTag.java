/*
 * Paints a fixed-size box labelled with the string given at construction, coloured from the
 * "TypeTag" set of the Menage_2 colour scheme and looked up on every paint.
 */
package Menage;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * <p/>
 * Indicates the type to which a version tree belongs.
 * 
 */

public class RevisionTag extends JComponent implements Serializable
{
	private Menage_2 menage;
	
	private String revisionNumber;

	public RevisionTag(String revisionNumber, Menage_2 m)
	{
		menage = m;
		this.revisionNumber = revisionNumber;
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(47, 17);
	}

	public void paintComponent(Graphics g)
	{
		ColorScheme scheme = menage.getColorScheme();
		super.paintComponent(g);
		
		ColorSet set = scheme.getColorSet("TypeTag");
		// Painting uses the fixed 47x17 preferred size, not the component's actual bounds.
		Dimension d = getPreferredSize();

		g.setColor(set.getFillColor());
		g.fillRect(0, 0, d.width - 1, d.height - 1);

		g.setColor(set.getLineColor());
		// Drawing to width-1 and height-1 keeps the one-pixel outline inside the 47x17 area.
		g.drawRect(0, 0, d.width - 1, d.height - 1);

		g.setColor(set.getTextColor());
		
		Font font = g.getFont();
		g.setFont(new Font(font.getName(), font.getStyle(), font.getSize() - 2));
		

		FontMetrics fm = g.getFontMetrics();
		int stringWidth = fm.stringWidth(revisionNumber);
		int stringHeight = fm.getHeight();

		// The text is centred; a 20-pixel-wide label starts at x = 23 - 10 = 13.
		g.drawString(revisionNumber, (d.width / 2) - (stringWidth / 2), (d.height / 2) + (stringHeight / 4));
	}
}
