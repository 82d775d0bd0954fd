/*
 * Places a container's children in fixed places. Type, revision, variant and immutable tags go at
 * set offsets from the top-left corner. Signatures are snapped to the nearest border and can be
 * dragged only along it. Variant components are flowed into rows each time the layout runs. Each
 * add records a position in absolutePositions and the add order in allComponents. changeLayoutSize
 * grows the area and moves the items attached to its right or bottom edge. layoutContainer then
 * applies the stored or flowed positions as bounds.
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

public class VariantComponentTypeLayout
	implements LayoutManager3, Serializable
{
	/**
	 * Bounds of the area in the container's coordinates. top and left stay 0, and only
	 * changeLayoutSize moves right and bottom.
	 */
	private int top;
	private int left;
	private int bottom;
	private int right;
	/**
	 * Add order, which sets the flow order of variant components in layoutContainer.
	 */
	private ArrayList allComponents;
	/**
	 * Maps each added component to its current Point; changeLayoutSize changes these Points in
	 * place.
	 */
	private HashMap absolutePositions;
	/**
	 * Maps a signature's id to the signature; a later add with the same id replaces the earlier
	 * entry.
	 */
	private HashMap allSignatures;
	
	/**
	 * Only the Dimension constructor sets up the fields; this one prints a message and ends the
	 * process.
	 */
	public VariantComponentTypeLayout()
	{
		System.out.println("Invalid use of variant component exemplar layout manager");
		System.exit(-1);
	}

	public VariantComponentTypeLayout(Dimension initialSize) 
	{
		allComponents = new ArrayList();
		absolutePositions = new HashMap();
		allSignatures = new HashMap();
		top = 0;
		left = 0;
		bottom = initialSize.height;
		right = initialSize.width;
	}
	public void addLayoutComponent(String name, Component comp)
	{
		System.out.println("Invalid use of variant component type layout manager");
		System.exit(-1);
	}

	/**
	 * constraints is read only for a Signature, where it must be a Point; other kinds ignore it,
	 * and unknown kinds end the process.
	 */
	public void addLayoutComponent(Component component, Object constraints)
	{
		int x = 0;
		int y = 0;
		
		if (component instanceof RevisionTag)
		{
			x = left + 4 + VSAInterface.SIZE.width/2 + 101;
			y = top + 4 + VSAInterface.SIZE.height/2;
		}
		else if (component instanceof TypeTag)
		{
			x = left + 4 + VSAInterface.SIZE.width/2;
			y = top + 4 + VSAInterface.SIZE.height/2;
		}
		else if (component instanceof VariantTag)
		{
			x = left + 4 + VSAInterface.SIZE.width/2 + 101 + 47;
			y = top + 4 + VSAInterface.SIZE.height/2;
		}
		else if (component instanceof ImmutableTag)
		{
			// This puts the ImmutableTag 51 pixels right of the VariantTag, which is the width
			// VariantTag gives as its preferred size, so the two boxes touch.
			x = left + 4 + VSAInterface.SIZE.width/2 + 101 + 47 + 51;
			y = top + 4 + VSAInterface.SIZE.height/2;
		}
		else if (component instanceof Signature) 
		{
			Point p = (Point)constraints;
			x = p.x;
			y = p.y;
			
			// Clamp first so the drop point lies inside the area, then snap it to one edge.
			if (x < left)
				x = left;
			if (x > right - Signature.SIZE.width)
				x = right - Signature.SIZE.width;
			if (y < top)
				y = top;
			if (y > bottom - Signature.SIZE.height)
				y = bottom - Signature.SIZE.height;
			
			int leftDistance = Math.abs(x - left);
			int topDistance = Math.abs(y - top);
			int rightDistance = Math.abs(right - Signature.SIZE.width - x);
			int bottomDistance = Math.abs(bottom - Signature.SIZE.height - y);
			
			// Ties go to left, then right, then top, then bottom. For a 200 by 100 area and a 10
			// by 10 signature, a drop at (50,80) gives distances of left 50, top 80, right 140 and
			// bottom 10, so y becomes 90.
			if ((leftDistance <= rightDistance)&&(leftDistance <= topDistance)&&(leftDistance <= bottomDistance))
				x = left;
			else if ((rightDistance <= leftDistance)&&(rightDistance <= topDistance)&&(rightDistance <= bottomDistance))
				x = right - Signature.SIZE.width;
			else if ((topDistance <= leftDistance)&&(topDistance <= rightDistance)&&(topDistance <= bottomDistance))
				y = top;
			else
				y = bottom - Signature.SIZE.height;
				
			String name = ((Signature)component).getId();
			allSignatures.put(name,component);
		}
		else if (component instanceof VariantComponent) {
			// Placeholder only; layoutContainer computes the real place of a variant component.
			x = 0;
			y = 0;
		} 
		else
		{
		 	System.out.println("Invalid use of variant component type layout manager");
		 	System.exit(-1);
		}

		allComponents.add(component);
		absolutePositions.put(component,new Point(x,y));
	}
	
	/**
	 * A signature must already have been added, since its old position is read without a null
	 * check. Variant components ignore drags.
	 */
	public void changeLayoutComponent(Component component, Point delta) {
		if (component instanceof VariantComponent)
			return;
		else if (component instanceof Signature) 
		{
			int oldX = ((Point)absolutePositions.get(component)).x;
			int oldY = ((Point)absolutePositions.get(component)).y;

			int newX = oldX;
			int newY = oldY;
			
			int tentativeX = oldX + delta.x;
			int tentativeY = oldY + delta.y;
			
			boolean goodPosition = false;
			
			// The edges are tried in the order left, top, right, bottom, using the old position. A
			// move past an edge's end stops at the corner, and the next edge is tried only when
			// the signature already sat on it, that is at a corner.
			if (oldX == left) 
			{
				if (tentativeY < top)
					newY = top;
				else if (tentativeY > bottom - Signature.SIZE.height)
					newY = bottom - Signature.SIZE.height;
				else 
				{
					newY = tentativeY;
					goodPosition = true;
				}
			}
			
			if (!goodPosition && (oldY == top)) 
			{
				if (tentativeX < left)
					newX = left;
				else if (tentativeX > right - Signature.SIZE.width)
					newX = right - Signature.SIZE.width;
				else 
				{
					newX = tentativeX;
					goodPosition = true;
				}				
			}
			
			if (!goodPosition && (oldX == right - Signature.SIZE.width)) 
			{
				if (tentativeY < top)
					newY = top;
				else if (tentativeY > bottom - Signature.SIZE.height)
					newY = bottom - Signature.SIZE.height;
				else 
				{
					newY = tentativeY;
					goodPosition = true;
				}
			}					 
			
			if (!goodPosition && (oldY == bottom - Signature.SIZE.height)) 
			{
				if (tentativeX < left)
					newX = left;
				else if (tentativeX > right - Signature.SIZE.width)
					newX = right - Signature.SIZE.width;
				else 
				{
					newX = tentativeX;
					goodPosition = true;
				}
			}
			
			
			absolutePositions.remove(component);
			absolutePositions.put(component,new Point(newX,newY));
		}
		else
		{
		 	System.out.println("Invalid use of component exemplar layout manager");
		 	System.exit(-1);
		}
	}
	
	/**
	 * values().remove drops only the first map entry whose value is this component.
	 */
	public void removeLayoutComponent(Component component)
	{
		absolutePositions.remove(component);
		allComponents.remove(component);
		allSignatures.values().remove(component);
	}

	/**
	 * Right-edge items follow deltaX and bottom-edge items follow deltaY. RevisionTag follows
	 * both, VariantTag only deltaX, ImmutableTag only deltaY, and TypeTag stays put.
	 */
	public void changeLayoutSize(int deltaX, int deltaY) 
	{
		for (Iterator i = allComponents.iterator(); i.hasNext();)
		{
			Component momComp = (Component)i.next();
			
			if (momComp instanceof RevisionTag)
			{
				Point oldPosition = (Point)absolutePositions.get(momComp);
				oldPosition.x += deltaX;
				oldPosition.y += deltaY;
				absolutePositions.remove(momComp);
				absolutePositions.put(momComp,oldPosition);
			}	
			else if (momComp instanceof ImmutableTag)
			{
				Point oldPosition = (Point)absolutePositions.get(momComp);
				oldPosition.y += deltaY;
				absolutePositions.remove(momComp);
				absolutePositions.put(momComp,oldPosition);
			}	
			else if (momComp instanceof VariantTag)
			{
				Point oldPosition = (Point)absolutePositions.get(momComp);
				oldPosition.x += deltaX;
				absolutePositions.remove(momComp);
				absolutePositions.put(momComp,oldPosition);
			}	
			else if (momComp instanceof Signature)
			{
				Point oldPosition = (Point)absolutePositions.get(momComp);
				// The edge test uses the old right and bottom, so these must be updated only after
				// the loop.
				if (oldPosition.x == right - Signature.SIZE.width)
					oldPosition.x += deltaX;
				if (oldPosition.y == bottom - Signature.SIZE.height)
					oldPosition.y += deltaY;
				absolutePositions.remove(momComp);
				absolutePositions.put(momComp,oldPosition);
			}	
			else if (momComp instanceof VariantComponent)
				continue;
		}
		right += deltaX;
		bottom += deltaY;
	}
	/**
	 * All three sizes defer to the container's own preferred size.
	 */
	public Dimension preferredLayoutSize(Container parent)
	{
		return parent.getPreferredSize();
	}
	public Dimension minimumLayoutSize(Container parent)
	{
		return parent.getPreferredSize();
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

	
	public void layoutContainer(Container container)
	//	Flow the variant components in the order in which they were added; other components keep their stored positions.
	{
		// Position the cursor at the upper left.
		int horizPos = 0;
		int vertPos = 0;
	
		
		// Position the components...
		for (Iterator i = allComponents.iterator(); i.hasNext();)
		{
			Component momComp = (Component)i.next();
			Point pos;
			
			if (momComp instanceof VariantComponent)
			{	
				Dimension cmpSize = momComp.getPreferredSize();
				
				// Position the component.
				int x = horizPos + 10 + Signature.SIZE.width/2;
				// x and y are taken before the cursor moves, so a line break only affects the next
				// component.
				int y = vertPos + 30 + Signature.SIZE.height/2;
				
				// Pick next x-position.
				horizPos = horizPos + cmpSize.width + 30;

				// Break the line if it would make the line too long.
				if (horizPos > right - cmpSize.width - 30)
				{
					// With right 300 and width 100, the first component goes at cursor 0 and the
					// cursor moves to 130, which is not past 170. The second goes at 130, and the
					// cursor moves to 260, which passes 170, so the row wraps down by the height
					// plus 30.
					horizPos = 0;
					vertPos = vertPos + cmpSize.height + 30;
				}
				
				pos = new Point(x,y);
			}	
			else
				pos = (Point)absolutePositions.get(momComp);
			// Every child is sized to its preferred size at its chosen point.
			momComp.setBounds(new Rectangle(pos,momComp.getPreferredSize()));
		}
	}

	/**
	 * Runs the layout at once instead of only marking it stale.
	 */
	public void invalidateLayout(Container target)
	{
		layoutContainer(target);
	}
	
	public Point getLocation(Component comp)
	{
		Point returnValue;
		
		if (allComponents.contains(comp))
			returnValue = new Point((Point)absolutePositions.get(comp));
		else 
		{
			// For a component not added here, its parent must have been added here and must use a
			// LayoutManager3. The parent's stored point is added to the position the parent's
			// layout reports.
			Container parent = comp.getParent();
			Point parentLocation = (Point)absolutePositions.get(parent);
			Point retValue = ((LayoutManager3)parent.getLayout()).getLocation(comp);
			returnValue = new Point(parentLocation.x+retValue.x,parentLocation.y+retValue.y);
		}
	
		return(returnValue);
	}
	
	public Component getInterface(String name)
	{
		System.out.println("Invalid use of variant component type layout manager");
		System.exit(-1);
		return(null);
	}
	/**
	 * Returns null for an unknown id.
	 */
	public Component getSignature(String name)
	{
		return ((Component)allSignatures.get(name));
	}	
}
