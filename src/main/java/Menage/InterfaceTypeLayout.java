/*
 * Places the tags of an interface-type panel at fixed pixel points. addLayoutComponent picks each
 * component's point from its class and records it in a list and a map. layoutContainer and
 * invalidateLayout then give each recorded component that point at its preferred size. The
 * container's own preferred size serves as its preferred, minimum and maximum size.
 */
package Menage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class InterfaceTypeLayout
implements LayoutManager2, Serializable
{
	private int top;
	private int left;
	private int bottom;
	private int right;
	private ArrayList allComponents;
	private HashMap absolutePositions;

	/**
	 * This constructor is not usable: it prints a message and exits the JVM with status -1, so the
	 * layout must be built with the parent's size instead.
	 */
	public InterfaceTypeLayout()
	{
		System.out.println("Invalid use of interface exemplar layout manager");
		System.exit(-1);
	}

	public InterfaceTypeLayout(Dimension parentSize)
	{
		allComponents = new ArrayList();
		absolutePositions = new HashMap();
		top = 0;
		left = 0;
		bottom = parentSize.height;
		right = parentSize.width;
	}

	/**
	 * The string form is rejected the same way; a LayoutManager2 receives adds through the
	 * Component and Object form below.
	 */
	public void addLayoutComponent(String constraints, Component component)
	{
		System.out.println("Invalid use of interface layout manager");
		System.exit(-1);
	}

        /** Position the interface components relative to the
            top, left, bottom and right contraints.  Note that layout
            is very simple and static.  Each component has width and
            height, and it's position is relative to the variable
            left and top.
         **/
	public void addLayoutComponent(Component component, Object constraints)
	{
		// With top and left both zero, the type tag lands at (4, 4), the revision tag at 4 + 101 =
		// 105 and the immutable tag at 105 + 51 = 156, all at y 4. The constraints are ignored,
		// and any other class exits the program.
		int absoluteX = 0;
		int absoluteY = 0;

		// depending on what component is currently being laid out
		// calculate it's absolute postion.
		if (component instanceof RevisionTag)
		{
			component.getPreferredSize();
			absoluteX = top + 4 + 101;
			absoluteY = left + 4;
		}
		else if (component instanceof TypeTag)
		{
			absoluteX = top + 4;
			absoluteY = left + 4;
		}
		else if (component instanceof ImmutableTag)
		{
			component.getPreferredSize();
			absoluteX = top + 4 + 101 + 51;
			absoluteY = left + 4;
		}
		else
		{
			System.out.println("Invalid use of interface layout manager");
			System.exit(-1);
		}

		allComponents.add(component);
		absolutePositions.put(component, new Point(absoluteX, absoluteY));
	}

	public void removeLayoutComponent(Component component)
	{
		absolutePositions.remove(component);
		allComponents.remove(component);
	}

	public Dimension preferredLayoutSize(Container target)
	{
		return target.getPreferredSize();
	}

	public Dimension minimumLayoutSize(Container target)
	{
		return target.getPreferredSize();
	}

	public Dimension maximumLayoutSize(Container target)
	{
		return target.getPreferredSize();
	}

	public float getLayoutAlignmentX(Container target)
	{
		return 0.0f;
	}

	public float getLayoutAlignmentY(Container target)
	{
		return 0.0f;
	}

	/**
	 * Only recorded components move; each keeps its fixed point but takes its current preferred
	 * size.
	 */
	public void layoutContainer(Container parent)
	{
		Component component;
		Point point;

		for (Iterator whichComponent = allComponents.iterator(); whichComponent.hasNext();)
		{
			component = (Component)whichComponent.next();
			point = (Point)absolutePositions.get(component);
			component.setBounds(new Rectangle(point, component.getPreferredSize()));
		}
	}

	public void invalidateLayout(Container target)
	{
		layoutContainer(target);
	}
}
