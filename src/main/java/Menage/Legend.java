/*
 * Builds a fixed legend panel that explains the diagram notation. The constructor creates sample
 * shapes and bold text labels with leader lines. It adds each one with a layer and an absolute
 * Point, which LegendLayout then applies. The samples are a component, a variant optional
 * component, an optional connector and two interfaces. Link and signature-mapping samples are not
 * child components: paintComponent draws them as solid and dashed lines. The nested classes fetch
 * their colour sets from the menage's scheme each time they paint.
 */
package Menage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class Legend
extends JLayeredPane
implements Serializable
{
	private Menage_2 menage;

	public Legend(Menage_2 menage)
	{
		this.menage = menage;

		// The layout gets the fixed 500 by 600 size; each add below passes a Point that
		// LegendLayout keeps as the item's top-left corner.
		this.setLayout(new LegendLayout(getPreferredSize(), menage));

		LegendComponent legComp = new LegendComponent(this, menage, false, false);
		// setLayer comes before add so the item goes in at that depth. The Point constraint is not
		// an Integer, so JLayeredPane keeps this layer and passes the Point on to LegendLayout.
		// Samples sit on layer 1, label lines on 2 and the horizontal arm of each corner on 3.
		this.setLayer(legComp, 1);
		this.add(legComp, new Point(0, 0));

		LabelLine labLine1 = new LabelLine(this, 96, 0, "shows the component's type");
		this.setLayer(labLine1, 2);
		this.add(labLine1, new Point(101, 16));

		LabelLine labLine2 = new LabelLine(this, 65, 0, "shows the component's name");
		this.setLayer(labLine2, 2);
		this.add(labLine2, new Point(132, 44));

		LabelLine labLine3 = new LabelLine(this, 50, 0, "shows the component's version");
		this.setLayer(labLine3, 2);
		this.add(labLine3, new Point(147, 70));

		// A blank label with zero width and height 22 draws only a vertical line, from (19, 78) to
		// (19, 100). labLine4 starts its horizontal line at that same (19, 100), so the two form a
		// corner leading to its text.
		LabelLine tempLine1 = new LabelLine(this, 0, 22, " ");
		this.setLayer(tempLine1, 2);
		this.add(tempLine1, new Point(19, 74));

		LabelLine labLine4 = new LabelLine(this, 178, 0, "indicates that the component has a substructure");
		this.setLayer(labLine4, 3);
		this.add(labLine4, new Point(19, 96));

		// This sample is both variant and optional, so it shows the variant tag instead of the
		// substructure tag and has a dashed border. At y 116 it sits just below the first sample,
		// which is 95 px tall.
		LegendComponent legVariantComp = new LegendComponent(this, menage, true, true);
		this.setLayer(legVariantComp, 1);
		this.add(legVariantComp, new Point(0, 116));

		LabelLine labOptComp = new LabelLine(this, 40, 0, "dotted border indicates an optional component");
		this.setLayer(labOptComp, 2);
		this.add(labOptComp, new Point(157, 159));

		LabelLine tempLine2 = new LabelLine(this, 0, 22, " ");
		this.setLayer(tempLine2, 2);
		this.add(tempLine2, new Point(57, 193));

		LabelLine labVarComp = new LabelLine(this, 140, 0, "indicates that the component is a variant");
		this.setLayer(labVarComp, 3);
		this.add(labVarComp, new Point(57, 215));

		// The connector at (7, 253) is 82 by 32. Its name label and the corner formed by tempLine3
		// and labOptConn, meeting at (45, 304), lead to it.
		LegendConnector legConn = new LegendConnector(this, menage, true);
		this.setLayer(legConn, 1);
		this.add(legConn, new Point(7, 253));

		LabelLine tempLine3 = new LabelLine(this, 0, 20, " ");
		this.setLayer(tempLine3, 2);
		this.add(tempLine3, new Point(45, 280));

		LabelLine labOptConn = new LabelLine(this, 152, 0, "dotted border indicates an optional connector");
		this.setLayer(labOptConn, 3);
		this.add(labOptConn, new Point(45, 300));

		LabelLine labConnName = new LabelLine(this, 121, 0, "shows the connector's name");
		this.setLayer(labConnName, 2);
		this.add(labConnName, new Point(76, 267));

		LegendInterface legIn = new LegendInterface(this, "inout", menage, false);
		this.setLayer(legIn, 1);
		// The 14 px interface sample ends at x 41 + 14 = 55, exactly where its label's line
		// begins.
		this.add(legIn, new Point(41, 338));

		LabelLine labInInterface = new LabelLine(this, 142, 0, "interface/signature showing it's direction");
		this.setLayer(labInInterface, 2);
		this.add(labInInterface, new Point(55, 340));

		LabelLine labInDirection = new LabelLine(this, 142, 0, "(i = in, o = out, io = inout, ? = unknown)");
		this.setLayer(labInDirection, 3);
		// With the line turned off only the text is painted, 14 px below the row above, as a
		// second line of the same entry.
		labInDirection.setDrawLine(false);
		this.add(labInDirection, new Point(55, 354));

		LegendInterface legOptIn = new LegendInterface(this, "in", menage, true);
		this.setLayer(legOptIn, 1);
		this.add(legOptIn, new Point(41, 375));

		LabelLine labOptIn = new LabelLine(this, 142, 0, "an optional interface/signature");
		this.setLayer(labOptIn, 2);
		this.add(labOptIn, new Point(55, 377));

		LabelLine labLink = new LabelLine(this, 177, 0, "represents a link");
		this.setLayer(labLink, 2);
		this.add(labLink, new Point(20, 420));

		LabelLine labOptLink = new LabelLine(this, 115, 0, "represents an optional link");
		this.setLayer(labOptLink, 2);
		this.add(labOptLink, new Point(82, 442));

		LabelLine labSigMap = new LabelLine(this, 177, 0, "represents a signature interface mapping");
		this.setLayer(labSigMap, 2);
		this.add(labSigMap, new Point(20, 480));

		LabelLine labOptSigMap = new LabelLine(this, 115, 0, "represents an optional signature interface mapping");
		this.setLayer(labOptSigMap, 2);
		this.add(labOptSigMap, new Point(82, 502));
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(500, 600);
	}

	/**
	 * Black lines stand for links and lines in the Signature fill colour for mappings. Each
	 * dashed, optional version is drawn 52 px right and 10 px lower than the solid one. The dashed
	 * mapping line is drawn before the colour is set back to black, so it keeps the Signature
	 * colour.
	 */
	public void paintComponent(Graphics g)
	{
		ColorScheme scheme = menage.getColorScheme();

		Graphics2D g2 = (Graphics2D)g;
		g2.setStroke(new BasicStroke());
		g.setColor(Color.black);
		g.drawLine(8, 410, 38, 445);
		g.setColor(scheme.getColorSet("Signature").getFillColor());
		g.drawLine(8, 470, 38, 505);

		// The pattern is 5 px on and 5 px off from phase 0, the same one the nested classes use
		// for optional borders.
		float[] dash = { 5.0f, 5.0f };
		Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
		g2.setStroke(stroke);
		g.drawLine(60, 480, 90, 515);
		g.setColor(Color.black);
		g.drawLine(60, 420, 90, 455);
		// Back to a solid stroke, since the samples are painted next with this Graphics.
		g2.setStroke(new BasicStroke());
	}

	/** Legend entry representing a component with its type, name and
	    revision tags, plus either a substructure tag or a variant tag.
	 **/
	private static class LegendComponent
	extends JLayeredPane
	implements Serializable
	{
		private Legend legend;

		private Menage_2 menage;
		String name;
		private boolean isOptional;
		private boolean isVariant;

		/**
		 * ComponentLayout is built from the 165 by 95 preferred size. The children are added in
		 * order: a type tag, then exactly one of the substructure or variant tag chosen by
		 * isVariant, then a revision tag. Each carries fixed sample text.
		 */
		public LegendComponent(Legend legend, Menage_2 menage, boolean isVariant, boolean isOptional)
		{
			this.legend = legend;
			name = "component name";
			this.menage = menage;
			this.isOptional = isOptional;
			this.isVariant = isVariant;

			this.setLayout(new ComponentLayout(this.getPreferredSize()));
                        // Add type tag ...
			TypeTag legTypTag = new TypeTag("Type Name", menage);
			this.setLayer(legTypTag, JLayeredPane.DEFAULT_LAYER.intValue());
			this.add(legTypTag);
                        // Add internal architecture tag
			if (!isVariant)
			{
				SubArchTag subArchTag = new SubArchTag(menage);
				this.setLayer(subArchTag, JLayeredPane.DEFAULT_LAYER.intValue());
				this.add(subArchTag);
			}
                        // Add variant tag
			if (isVariant)
			{
				VariantTag variantTag = new VariantTag(menage);
				this.setLayer(variantTag, JLayeredPane.DEFAULT_LAYER.intValue());
				this.add(variantTag);
			}
                        // Add revision tag 
			RevisionTag legRevTag = new RevisionTag("1.0", menage);
			this.setLayer(legRevTag, JLayeredPane.DEFAULT_LAYER.intValue());
			this.add(legRevTag);
		}

		public Dimension getPreferredSize()
		{
			return new Dimension(165, 95);
		}

		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			ColorScheme scheme = menage.getColorScheme();

			// The box is the preferred size minus one interface size, shifted right and down by
			// half an interface size. This leaves about half an interface size as margin on each
			// side. The 5 px boundary bands are then painted just inside the fill.
			ColorSet colorSet = scheme.getColorSet("Component");
			Dimension size = getPreferredSize();
			size.width -= VSAInterface.SIZE.width;
			size.height -= VSAInterface.SIZE.height;

			g.setColor(colorSet.getFillColor());
			// When MenuBar's highlight switch is on, the fill uses the unchecked-in colour in
			// place of the normal fill colour.
			if (MenuBar.getHighlightUncheckedIn())
				g.setColor(colorSet.getUncheckedInColor());
			g.fillRect(0 + (VSAInterface.SIZE.width / 2),
				   0 + (VSAInterface.SIZE.height / 2),
				   size.width - 1,
				   size.height - 1);
			g.setColor(colorSet.getBoundaryColor());
			g.fillRect(1 + (VSAInterface.SIZE.width / 2),
				   1 + (VSAInterface.SIZE.height / 2),
				   size.width - 2,
				   5);
			g.fillRect(1 + (VSAInterface.SIZE.width / 2),
				   size.height - 6 + (VSAInterface.SIZE.height / 2),
				   size.width - 2,
				   5);
			g.fillRect(1 + (VSAInterface.SIZE.width / 2),
				   1 + (VSAInterface.SIZE.height / 2),
				   5,
				   size.height - 2);
			g.fillRect(size.width - 6 + (VSAInterface.SIZE.width / 2),
				   1 + (VSAInterface.SIZE.height / 2),
				   5,
				   size.height - 2);

			g.setColor(colorSet.getTextColor());
			Font originalFont = g.getFont();
			g.setFont(new Font(originalFont.getName(), Font.BOLD, originalFont.getSize()));
			FontMetrics fontMetrics = g.getFontMetrics();
			int strWidth = fontMetrics.stringWidth(name);
			int strHeight = fontMetrics.getHeight();
			// The name is centred horizontally by subtracting half its width. Its baseline sits a
			// quarter of the font height below the box centre, which puts the text near the
			// vertical middle.
			g.drawString(name,
				     (size.width / 2) - strWidth / 2 + (VSAInterface.SIZE.width / 2),
				     (size.height / 2) + (strHeight / 4) + (VSAInterface.SIZE.height / 2));

			Graphics2D g2D = (Graphics2D)g;
			if (isOptional)
			{
				float[] dash = { 5.0f, 5.0f };
				Stroke stroke = new BasicStroke (1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
				g2D.setStroke (stroke);
			}
			g2D.setColor(colorSet.getLineColor());
			g2D.drawRect(0 + (VSAInterface.SIZE.width / 2),
				     0 + (VSAInterface.SIZE.height / 2),
				     size.width - 1,
				     size.height - 1);
			// Resetting the stroke keeps the dashed pattern from reaching anything painted later
			// with this Graphics.
			g2D.setStroke(new BasicStroke());
		}
	}

	/** Legend entry representing a connector with its name; drawn
	    with a dotted border when optional.
       **/
	private static class LegendConnector
	extends JLayeredPane
	implements Serializable
	{
		private Legend legend;

		private Menage_2 menage;
		private String name;
		private boolean isOptional;

		/**
		 * There is no layout and there are no children; everything, including the fixed name
		 * "Connector", is drawn by paintComponent.
		 */
		public LegendConnector(Legend legend, Menage_2 menage, boolean isOptional)
		{
			this.legend = legend;
			this.menage = menage;
			this.isOptional = isOptional;
			name = "Connector";
		}

		public Dimension getPreferredSize()
		{
			return new Dimension(82, 32);
		}

		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			ColorScheme scheme = menage.getColorScheme();

			ColorSet colorSet = scheme.getColorSet("Connector");
			Dimension size = getPreferredSize();

			g.setColor(colorSet.getLineColor());
			g.setColor(colorSet.getFillColor());
			if (MenuBar.getHighlightUncheckedIn())
				g.setColor(colorSet.getUncheckedInColor());
			// The 80 by 30 box is centred in the 82 by 32 area: 82 / 2 - 40 = 1 and 32 / 2 - 15 =
			// 1, leaving a 1 px margin. Four 5 px bands then line its inner edges.
			g.fillRect(size.width / 2 - 40, size.height / 2 - 15, 80, 30);
			g.setColor(colorSet.getBoundaryColor());
			g.fillRect(size.width / 2 - 40, size.height / 2 - 15, 80, 5);
			g.fillRect(size.width / 2 - 40, size.height / 2 + 15 - 5, 80, 5);
			g.fillRect(size.width / 2 - 40, size.height / 2 - 15, 5, 30);
			g.fillRect(size.width / 2 + 40 - 5, size.height / 2 - 15, 5, 30);

			Graphics2D g2D = (Graphics2D)g;
			if (isOptional)
			{
				float[] dash = { 5.0f, 5.0f };
				Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
				g2D.setStroke(stroke);
			}
			// The outline is drawn after the fill and bands so it stays on top of them; it is
			// dashed only when isOptional is set.
			g2D.setColor(colorSet.getLineColor());
			g2D.drawRect(size.width / 2 - 40, size.height / 2 - 15, 80, 30);

			g.setColor(colorSet.getTextColor());
			Font originalFont = g.getFont();
			g.setFont(new Font(originalFont.getName(), Font.BOLD, originalFont.getSize()));
			FontMetrics fontMetrics = g.getFontMetrics();
			int strWidth = fontMetrics.stringWidth(name);
			int strHeight = fontMetrics.getHeight();
			g.drawString(name,
				     (size.width / 2) - strWidth / 2, (size.height / 2) + (strHeight / 4));
		}
	}

	/** Legend entry representing an interface/signature, labelled with
	    its direction and drawn with a dotted border when optional.
       **/
	private static class LegendInterface
	extends JComponent
	implements Serializable
	{
		/**
		 * These are the direction codes. The constructor maps "in", "out" and "inout" to the first
		 * three and any other string to UNKNOWN.
		 */
		public static final int IN = 0;
		public static final int OUT = 1;
		public static final int INOUT = 2;
		public static final int UNKNOWN = 3;

		public final Dimension SIZE;

		private Legend legend;

		private Menage_2 menage;
		private int direction;
		private boolean isOptional;
		private int offsetX;
		private int offsetY;

		public LegendInterface(Legend legend, String direction, Menage_2 menage, boolean isOptional)
		{
			this.legend = legend;
			SIZE = new Dimension(14, 14);
			this.menage = menage;

			// Matching is exact and case-sensitive, so "In" becomes UNKNOWN and is labelled "?".
			if (direction.equals("in"))
				this.direction = IN;
			else if (direction.equals("out"))
				this.direction = OUT;
			else if (direction.equals("inout"))
				this.direction = INOUT;
			else
				this.direction = UNKNOWN;

			this.isOptional = isOptional;
		}

		public Dimension getPreferredSize()
		{
			// A copy is returned, so a caller that changes the result leaves SIZE untouched.
			return new Dimension(SIZE);
		}

		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			ColorSet colorSet = menage.getColorScheme().getColorSet("Interface");
			Dimension size = getPreferredSize();

			g.setColor(colorSet.getFillColor());
			if (MenuBar.getHighlightUncheckedIn())
				g.setColor(colorSet.getUncheckedInColor());
			g.fillRect(0, 0, size.width - 1, size.height - 1);
			g.setColor(colorSet.getLineColor());

			Graphics2D g2D = (Graphics2D)g;
			if (isOptional)
			{
				float[] dash = { 5.0f, 5.0f };
				Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
				g2D.setStroke(stroke);
			}
			g2D.setColor(colorSet.getLineColor());
			g2D.drawRect(0, 0, size.width - 1, size.height - 1);
			g2D.setStroke(new BasicStroke());

			g.setColor(colorSet.getTextColor());
			Font originalFont = g.getFont();
			// The letter uses the current font's style at two points smaller. It is centred like
			// component names: for the 14 px box it starts at 7 minus half the string width.
			g.setFont(new Font(originalFont.getName(), originalFont.getStyle(), originalFont.getSize() - 2));
			FontMetrics fontMetrics = g.getFontMetrics();

			String directionString;
			if (direction == IN)
				directionString = "i";
			else if (direction == OUT)
				directionString = "o";
			else if (direction == INOUT)
				directionString = "io";
			else
				directionString = "?";
			int strWidth = fontMetrics.stringWidth(directionString);
			int strHeight = fontMetrics.getHeight();

			g.drawString(directionString, (size.width / 2) - strWidth / 2, (size.height / 2) + (strHeight / 4));
		}
	}

	/** A bold text label with an optional line leading to the item
	    it describes.
       **/
	private static class LabelLine
	extends JComponent
	implements Serializable
	{
		private Legend legend;

		private int width;
		private int height;
		private String label;
		private int labelWidth;
		private int verticalOffset;
		private boolean drawLine;

		/**
		 * width and height are the leader line's horizontal and vertical extent, not the
		 * component's size. labelWidth estimates the text at 7 px per character; for example, 26
		 * characters give 182 px.
		 */
		public LabelLine(Legend legend, int width, int height, String label)
		{
			this.legend = legend;
			verticalOffset = 4;
			drawLine = true;
			this.width = width;
			this.height = height;
			this.label = label;
			this.labelWidth = label.length() * 7;
		}

		public void setDrawLine(boolean yes)
		{
			drawLine = yes;
		}

		public Dimension getPreferredSize()
		{
			// For the type label this gives 96 + 182 = 278 wide and 0 + 32 = 32 high.
			return new Dimension(width + labelWidth, height + 32);
		}

		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			getPreferredSize();
			g.setColor(Color.black);
			Font originalFont = g.getFont();
			g.setFont(new Font(originalFont.getName(), Font.BOLD, originalFont.getSize()));
			FontMetrics fontMetrics = g.getFontMetrics();
			fontMetrics.stringWidth(label);
			fontMetrics.getHeight();
			// The text starts 4 px right of the line's end and its baseline lies 6 px below that
			// end, which sits at height + 4.
			g.drawString(label, width + 4, height + 10);

			if (drawLine)
			{
				Graphics2D g2D = (Graphics2D)g;
				g2D.setStroke(new BasicStroke());
				// The line starts 4 px below the top-left corner, so a zero height gives a
				// horizontal line at y 4 and a zero width gives a vertical one.
				g.drawLine(0, verticalOffset, width, height + verticalOffset);
			}
		}
	}

}
