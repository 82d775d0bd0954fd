package Menage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Lays out a component or connector type. Tags and signatures are placed as in a variant type.
 * The components and connectors of the sub-architecture stay where they are put, or dragged to,
 * and each signature-to-interface mapping spans the box between its two ends.
 */
public class ComponentTypeLayout extends VariantComponentTypeLayout
{
	/**
	 * Holds components and connectors in the order added; getInterface searches them in that
	 * order.
	 */
	private ArrayList boxes = new ArrayList();
	private ArrayList mappings = new ArrayList();
	private HashMap vsaComponents = new HashMap();
	private HashMap vsaConnectors = new HashMap();

	public ComponentTypeLayout(Dimension parentSize, Menage_2 menage)
	{
		super(parentSize);
	}

	/**
	 * A component or connector needs a Point constraint, its position in the type.
	 */
	public void addLayoutComponent(Component component, Object constraints)
	{
		// Components and connectors need a Point constraint, or the cast below throws; mappings
		// ignore theirs.
		if (component instanceof VSAComponent)
			vsaComponents.put(((VSAComponent)component).getId(), component);
		else if (component instanceof VSAConnector2)
			vsaConnectors.put(((VSAConnector2)component).getId(), component);
		else if (component instanceof SignatureInterfaceConnector)
		{
			mappings.add(component);
			return;
		}
		else
		{
			super.addLayoutComponent(component, constraints);
			return;
		}
		// The location is set only here and never by layoutContainer, so a dragged box stays put.
		boxes.add(component);
		component.setLocation((Point)constraints);
	}

	public void removeLayoutComponent(Component component)
	{
		boxes.remove(component);
		mappings.remove(component);
		// Removing through values() drops the entry whose value is the component.
		vsaComponents.values().remove(component);
		vsaConnectors.values().remove(component);
		super.removeLayoutComponent(component);
	}

	public void layoutContainer(Container container)
	{
		super.layoutContainer(container);
		for (Iterator i = boxes.iterator(); i.hasNext();)
		{
			Component box = (Component)i.next();
			// Only the size is updated; the box keeps its location.
			box.setSize(box.getPreferredSize());
		}
		for (Iterator i = mappings.iterator(); i.hasNext();)
		{
			SignatureInterfaceConnector mapping = (SignatureInterfaceConnector)i.next();
			Point sig = getLocation(getSignature(mapping.getSignatureId()));
			Point iface = getLocation(getInterface(mapping.getInterfaceId()));
			// The box's corner takes the smaller coordinate of each end: signature (40,200) and
			// interface (120,90) give (40,90).
			mapping.setLocation(Math.min(sig.x, iface.x), Math.min(sig.y, iface.y));
			// One more pixel each way holds the line's end point, so a level or upright line shows.
			Dimension size = mapping.getPreferredSize();
			mapping.setSize(size.width + 1, size.height + 1);
		}
	}

	/**
	 * A component or connector is where it currently is; an interface inside one is at that place
	 * plus its place in the box.
	 */
	public Point getLocation(Component comp)
	{
		if (boxes.contains(comp))
			return comp.getLocation();
		Container parent = comp.getParent();
		if (boxes.contains(parent))
		{
			// The box's layout must be a LayoutManager3.
			Point inBox = ((LayoutManager3)parent.getLayout()).getLocation(comp);
			return new Point(parent.getX() + inBox.x, parent.getY() + inBox.y);
		}
		return super.getLocation(comp);
	}

	/**
	 * Looks the interface up in every component and connector of the type; null if none has it.
	 */
	public Component getInterface(String id)
	{
		for (Iterator i = boxes.iterator(); i.hasNext();)
		{
			Object box = i.next();
			// Boxes hold only VSAComponent and VSAConnector2, so the second cast holds.
			Component found = box instanceof VSAComponent ? ((VSAComponent)box).getInterface(id) : ((VSAConnector2)box).getInterface(id);
			if (found != null)
				return found;
		}
		return null;
	}

	public Component getVSAComponent(String id)
	{
		return (Component)vsaComponents.get(id);
	}

	public Component getVSAConnector2(String id)
	{
		return (Component)vsaConnectors.get(id);
	}
}
