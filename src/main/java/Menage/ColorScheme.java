/*
 * Builds a fixed table of colour sets once, in the constructor, keyed by display-element names;
 * callers fetch a set by name and receive the same ColorSet object each time.
 */
package Menage;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;

/**
 * The colour sets of the editor, one per kind of display element, looked up by name.
 */
public class ColorScheme implements Serializable
{
	/**
	 * Keys are the element names given in the constructor; values are ColorSet.
	 */
	private HashMap colorSets = new HashMap();

	public ColorScheme()
	{
		// Every set shares these two colours, so the unchecked-in and highlight looks are the same
		// for all element kinds.
		Color unchecked = new Color(255, 170, 170);
		Color highlight = new Color(255, 230, 120);
		addSet("Component", new Color(210, 225, 250), new Color(120, 150, 210), Color.black, Color.black, unchecked, highlight);
		addSet("Connector", new Color(215, 240, 215), new Color(110, 170, 110), Color.black, Color.black, unchecked, highlight);
		addSet("ComponentType", new Color(245, 245, 250), new Color(180, 190, 220), Color.black, Color.black, unchecked, highlight);
		addSet("ConnectorType", new Color(245, 250, 245), new Color(180, 215, 180), Color.black, Color.black, unchecked, highlight);
		addSet("Interface", Color.white, Color.gray, Color.black, Color.black, unchecked, highlight);
		addSet("InterfaceType", new Color(250, 245, 235), new Color(220, 200, 160), Color.black, Color.black, unchecked, highlight);
		// Signatures take a dark fill, so their text is white where every other set uses black.
		addSet("Signature", new Color(90, 90, 200), Color.gray, Color.black, Color.white, unchecked, highlight);
		addSet("TypeTag", new Color(255, 250, 205), Color.gray, Color.black, Color.black, unchecked, highlight);
		addSet("VariantTag", new Color(230, 210, 250), Color.gray, Color.black, Color.black, unchecked, highlight);
		addSet("SubArchTag", new Color(210, 240, 240), Color.gray, Color.black, Color.black, unchecked, highlight);
		addSet("ImmutableTag", new Color(200, 200, 200), Color.gray, Color.black, Color.black, unchecked, highlight);
		addSet("RevisionId", Color.white, Color.gray, Color.black, Color.black, unchecked, highlight);
		// Version tree links alone draw their lines dark gray instead of black.
		addSet("VersionTreeLink", Color.white, Color.gray, Color.darkGray, Color.black, unchecked, highlight);
	}

	private void addSet(String name, Color fill, Color boundary, Color line, Color text, Color uncheckedIn, Color highlight)
	{
		colorSets.put(name, new ColorSet(fill, boundary, line, text, uncheckedIn, highlight));
	}

	public ColorSet getColorSet(String name)
	{
		// Null for any name not added above; names match case-sensitively.
		return (ColorSet) colorSets.get(name);
	}
}
