/*
 * Positions legend items at absolute points supplied as add constraints. addLayoutComponent
 * records each component with its Point in insertion order. layoutContainer then gives each one
 * that point at its preferred size. The container's preferred size serves as every size bound.
 */
package Menage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LegendLayout
implements LayoutManager3, Serializable
{
	private int top;
	private int bottom;
	private int left;
	private int right;
	private HashMap absolutePositions;
	private ArrayList allComponents;
	private Menage_2 menage;

	/**
	 * This constructor prints a message and exits with status -1; the one taking a size and menage
	 * is the usable one.
	 */
	public LegendLayout()
	{
		System.out.println("Invalid use of LegendLayout manager");
		System.exit(-1);
	}

	public LegendLayout(Dimension parentSize, Menage_2 menage)
	{
		this.menage = menage;
		this.top = 0;
		this.left = 0;
		this.bottom = parentSize.height;
		this.right = parentSize.width;
		absolutePositions = new HashMap();
		allComponents = new ArrayList();
	}

	public void addLayoutComponent(String constraints, Component component)
	{
		System.out.println("Invalid use of legend layout manager");
		System.exit(-1);
	}

	/**
	 * The constraint must be a Point, or the cast throws ClassCastException; Legend passes one
	 * with every add.
	 */
	public void addLayoutComponent(Component component, Object constraints)
	{
		Point point = (Point)constraints;

		allComponents.add(component);
		absolutePositions.put(component, point);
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

	public void changeLayoutComponent(Component newComponent, Point newPoint)
	{
	}

	/**
	 * Interfaces and signatures are not looked up in a legend: both lookups print a message and
	 * exit with status -1, so the return is never reached.
	 */
	public Component getInterface(String interfaceName)
	{
		System.out.println("Invalid use of legend layout manager");
		System.exit(-1);
		return null;
	}

	public Component getSignature(String signatureName)
	{
		System.out.println("Invalid use of legend layout manager");
		System.exit(-1);
		return null;
	}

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

	/**
	 * A copy is returned, so a caller that moves the result does not shift the stored position
	 * that layoutContainer uses.
	 */
	public Point getLocation(Component c)
	{
		return new Point((Point)absolutePositions.get(c));
	}

}
