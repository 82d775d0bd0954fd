package Menage;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * A fixed 97x17 box holding the name of a type. The layouts place the RevisionTag 101 pixels after
 * it.
 */
public class TypeTag extends JComponent implements Serializable
{
	private Menage_2 menage;

	private String name;

	public TypeTag(String name, Menage_2 m)
	{
		menage = m;
		this.name = name;
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(97, 17);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// The tag is drawn at the preferred size, so it stays 97x17 whatever its bounds.
		paintTag(g, getPreferredSize(), menage.getColorScheme().getColorSet("TypeTag"), name);
	}

	/**
	 * Paints a tag as RevisionTag and VariantTag do: a filled, outlined box with the text centred
	 * two points smaller.
	 */
	static void paintTag(Graphics g, Dimension d, ColorSet set, String text)
	{
		g.setColor(set.getFillColor());
		// Both width and height are reduced by one because drawRect covers width+1 by height+1
		// pixels. For 97x17, the outline spans x 0 to 96 and y 0 to 16, inside the component.
		g.fillRect(0, 0, d.width - 1, d.height - 1);

		g.setColor(set.getLineColor());
		g.drawRect(0, 0, d.width - 1, d.height - 1);

		g.setColor(set.getTextColor());
		Font font = g.getFont();
		// The smaller font stays set on g for anything painted after it with the same Graphics.
		g.setFont(new Font(font.getName(), font.getStyle(), font.getSize() - 2));
		FontMetrics fm = g.getFontMetrics();
		// The text is centred on the tag. For a 97-wide tag and text 40 wide, x = 48 - 20 = 28.
		// For height 17 and a font 12 high, the baseline is 8 + 3 = 11.
		g.drawString(text, (d.width / 2) - (fm.stringWidth(text) / 2), (d.height / 2) + (fm.getHeight() / 4));
	}
}
