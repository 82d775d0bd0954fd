package Menage;

import java.awt.Color;
import java.io.Serializable;

/**
 * The colours one kind of display element is painted with.
 */
public class ColorSet implements Serializable
{
	/**
	 * All six colours are fixed at construction; there are no setters.
	 */
	private Color fillColor;
	private Color boundaryColor;
	private Color lineColor;
	private Color textColor;
	private Color uncheckedInColor;
	private Color highlightColor;

	/**
	 * Arguments are stored as given; a null one is returned as null by its getter.
	 */
	public ColorSet(Color fill, Color boundary, Color line, Color text, Color uncheckedIn, Color highlight)
	{
		fillColor = fill;
		boundaryColor = boundary;
		lineColor = line;
		textColor = text;
		uncheckedInColor = uncheckedIn;
		highlightColor = highlight;
	}

	public Color getFillColor()
	{
		return fillColor;
	}

	public Color getBoundaryColor()
	{
		return boundaryColor;
	}

	public Color getLineColor()
	{
		return lineColor;
	}

	public Color getTextColor()
	{
		return textColor;
	}

	/**
	 * Used in place of the fill colour for mutable types while Highlight Un-checked In Types is on.
	 */
	public Color getUncheckedInColor()
	{
		return uncheckedInColor;
	}

	/**
	 * Used for the revision selected in the history view.
	 */
	public Color getHighlightColor()
	{
		return highlightColor;
	}
}
