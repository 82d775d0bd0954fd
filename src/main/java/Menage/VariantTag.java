/*
 * Draws a fixed 51 by 17 box labelled "Variant". It takes its fill, line and text colors from the
 * "VariantTag" set of the color scheme fetched at construction.
 */
package Menage;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.JComponent;

public class VariantTag extends JComponent implements Serializable
{
	private ColorScheme colorScheme;

	public VariantTag(Menage_2 menage)
	//	Make a new variant tag object.
	{
		colorScheme = menage.getColorScheme();
	}
	public Dimension getPreferredSize()
	{
		return(new Dimension(51,17));
	}
	
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
	
		// Get the colors available for a variant tag.
		ColorSet colors = colorScheme.getColorSet("VariantTag");

		Dimension mySize = getPreferredSize();

		g.setColor(colors.getFillColor());
		g.fillRect(0, 0, mySize.width-1, mySize.height-1);
		
		g.setColor(colors.getLineColor());
		g.drawRect(0, 0, mySize.width-1, mySize.height-1);

		g.setColor(colors.getTextColor());
		
		Font myFont = g.getFont();
		// The label is drawn two points smaller than the current font.
		g.setFont(new Font(myFont.getName(), myFont.getStyle(), myFont.getSize()-2));
		FontMetrics metrics = g.getFontMetrics();
		int width = metrics.stringWidth("Variant");
		int height = metrics.getHeight();
		
		// Centers horizontally. Mid-height plus a quarter of the font height puts the baseline so
		// the text sits roughly centered.
		g.drawString("Variant", (mySize.width / 2) - (width / 2), (mySize.height / 2) + (height / 4));
	}
}
