/*
 * Positions components at absolute points inside a fixed box whose right and bottom come from the
 * size given to the constructor, with top and left at zero. addLayoutComponent works out each
 * point once, from the component's class: tags sit at fixed insets from the top-left or
 * bottom-left corner, while interface components take a Point constraint, are clamped into the box
 * and snapped onto the nearest edge. changeLayoutComponent later slides an interface along the
 * edge it sits on. layoutContainer applies every stored point with the component's preferred size,
 * in the order the components were added. Any other use prints a message and ends the process.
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

public class ComponentLayout implements LayoutManager3, Serializable {

  /**
   * Box bounds: top and left stay 0, while right and bottom are the preferred width and height.
   * Interface points are kept between them, less the interface size.
   */
  private int top;
  private int left;
  private int bottom;
  private int right;

  /**
   * Components in the order they were added, which is the order in which layoutContainer sets
   * their bounds.
   */
  private ArrayList allComponents;
  /**
   * Maps each added component to its top-left Point. addLayoutComponent and removeLayoutComponent
   * keep it in step with allComponents.
   */
  private HashMap   absolutePositions;
  /**
   * Maps interface id strings to VSAInterface components so that getInterface can look them up.
   */
  private HashMap   interfaces;

  /**
   * The layout cannot work without a box size, so the no-argument form stops the program.
   */
  public ComponentLayout () {
    System.out.println ("Invalid use of component layout manager");
    System.exit(-1);
  }

  public ComponentLayout (Dimension preferredSize) {
    allComponents      = new ArrayList ();
    absolutePositions  = new HashMap ();
    interfaces         = new HashMap ();

    top      = 0;
    left     = 0;
    bottom   = preferredSize.height;
    right    = preferredSize.width;
  }

  public void addLayoutComponent (String name, Component comp) {
    System.out.println ("Invalid use of component layout manager");
    System.exit(-1);
  }

  public void addLayoutComponent (Component comp, Object constraints) {
    int newX = 0;
    int newY = 0;

    if( comp instanceof RevisionTag ) {
      Dimension dim = comp.getPreferredSize();
      // RevisionTag shares TypeTag's row but sits 101 further right. Both are inset from the
      // top-left corner by 4 plus half the interface size.
      newX = left + 4 + VSAInterface.SIZE.width/2 + 101;
      newY = top  + 4 + VSAInterface.SIZE.height/2;

    } else if( comp instanceof TypeTag ) {
      newX = left + 4 + VSAInterface.SIZE.width/2;
      newY = top  + 4 + VSAInterface.SIZE.height/2;

    } else if( comp instanceof VariantTag ) {
      Dimension dim = comp.getPreferredSize();
      newX = left + 4 + VSAInterface.SIZE.width/2;
      // Bottom-left tags are raised by their own preferred height, so their lower side sits 4 plus
      // half the interface height above the bottom.
      newY = bottom - dim.height - 4 - VSAInterface.SIZE.height/2;

    } else if( comp instanceof SubArchTag ) {
      Dimension dim = comp.getPreferredSize();
      newX = left + 4 + VSAInterface.SIZE.width/2;
      newY = bottom - dim.height - 4 - VSAInterface.SIZE.height/2;

    } else if(comp instanceof VSAInterface) {
      Dimension dim = comp.getPreferredSize();
      // Interfaces need a Point constraint; any other constraint fails this cast.
      Point input = (Point) constraints;
      newX = input.x;
      newY = input.y;

      // Check to make sure that the new point is in bounds
      if(newX < left) {
        newX = left;
      }
      if(newX > right - VSAInterface.SIZE.width) {
        newX = right - VSAInterface.SIZE.width;
      }
      if(newY < top) {
        newY = top;
      }
      if(newY > bottom - VSAInterface.SIZE.height) {
        newY = bottom - VSAInterface.SIZE.height;
      }

      // Snap the interface to the nearest edge
      int dLeft   = Math.abs(newX - left);
      int dTop    = Math.abs(newY - top);
      int dRight  = Math.abs(right - VSAInterface.SIZE.width - newX);
      int dBottom = Math.abs(bottom - VSAInterface.SIZE.height - newY);

      // Snap left edge
      if(dLeft <= dRight && dLeft <= dTop && dLeft <= dBottom) {
        newX = left;
      // Snap right edge
      } else if(dRight <= dLeft && dRight <= dTop && dRight <= dBottom) {
        newX = right - VSAInterface.SIZE.width;
      // Snap top edge
      } else if(dTop <= dLeft && dTop <= dRight && dTop <= dBottom) {
        newY = top;
      // Snap bottom edge
      } else {
        newY = bottom - VSAInterface.SIZE.height;
      }

      VSAInterface vsai = (VSAInterface) comp;
      String interfaceID = vsai.getId();
      // A second interface with the same id replaces the earlier entry in the id map.
      interfaces.put(interfaceID,comp);

    } else if(comp instanceof VariantInterface) {
      // Same clamp and snap as above, but with VariantInterface's own size. These components are
      // not put into the id map.
      Dimension dim = comp.getPreferredSize();
      Point input = (Point) constraints;
      newX = input.x;
      newY = input.y;

      // Check to make sure that the new point is in bounds
      if(newX < left) {
        newX = left;
      }
      if(newX > right - VariantInterface.SIZE.width) {
        newX = right - VariantInterface.SIZE.width;
      }
      if(newY < top) {
        newY = top;
      }
      if(newY > bottom - VariantInterface.SIZE.height) {
        newY = bottom - VariantInterface.SIZE.height;
      }

      // Snap the interface to the nearest edge
      int dLeft   = Math.abs(newX - left);
      int dTop    = Math.abs(newY - top);
      int dRight  = Math.abs(right - VariantInterface.SIZE.width - newX);
      int dBottom = Math.abs(bottom - VariantInterface.SIZE.height - newY);

      // Snap left edge
      if(dLeft <= dRight && dLeft <= dTop && dLeft <= dBottom) {
        newX = left;
      // Snap right edge
      } else if(dRight <= dLeft && dRight <= dTop && dRight <= dBottom) {
        newX = right - VariantInterface.SIZE.width;
      // Snap top edge
      } else if(dTop <= dLeft && dTop <= dRight && dTop <= dBottom) {
        newY = top;
      // Snap bottom edge
      } else {
        newY = bottom - VariantInterface.SIZE.height;
      }

    } else {
      System.out.println ("Invalid use of component layout manager");
      System.exit(-1);
    }

    // The stored point only takes effect the next time layoutContainer runs.
    allComponents.add(comp);
    absolutePositions.put (comp,new Point(newX,newY));
  }

  /**
   * Moves an interface that was already added by the given offset, but only along the edge its
   * stored point lies on. Edges are tried in the order left, top, right, bottom, and snap stops
   * the search once one of them accepts the new coordinate. A move past the end of an edge pins
   * the interface at the corner and the later checks still run, so a piece that started in a
   * corner can turn onto the other edge. Example: from (left, top) with offset (30, -5), the left
   * check pins y to top and the top check then sets x to left + 30.
   */
  public void changeLayoutComponent (Component comp, Point offset) {
    if((comp instanceof VSAInterface) || (comp instanceof VariantInterface)) {
      // The component must already have a stored point from addLayoutComponent.
      int startX = ((Point)absolutePositions.get (comp)).x;
      int startY = ((Point)absolutePositions.get (comp)).y;
      int newX = startX;
      int newY = startY;
      int placeX = startX + offset.x;
      int placeY = startY + offset.y;
      int snap = 0;

      // Allowable Y values along left edge
      if(startX == left) {
        // If the target is out of range, the coordinate is pinned and snap stays 0, so a later
        // edge test may still move the other axis.
        if(placeY < top) {
          newY = top;
        } else if(placeY > bottom - VSAInterface.SIZE.height) {
          newY = bottom - VSAInterface.SIZE.height;
        } else {
          newY = placeY;
          snap++;
        }
      }

      // Allowable X values along top edge
      if(snap == 0 && startY == top) {
        if(placeX < left) {
          newX = left;
        } else if(placeX > right - VSAInterface.SIZE.width) {
          newX = right - VSAInterface.SIZE.width;
        } else {
          newX = placeX;
          snap++;
        }
      }

      // Allowable Y values along right edge
      if(snap == 0 && startX == right - VSAInterface.SIZE.width) {
        if(placeY < top) {
          newY = top;
        } else if(placeY > bottom - VSAInterface.SIZE.height) {
          newY = bottom - VSAInterface.SIZE.height;
        } else {
          newY = placeY;
          snap++;
        }
      }

      // Allowable X values along bottom edge
      if(snap == 0 && startY == bottom - VSAInterface.SIZE.height) {
        if(placeX < left) {
          newX = left;
        } else if(placeX > right - VSAInterface.SIZE.width) {
          newX = right - VSAInterface.SIZE.width;
        } else {
          // No snap count is needed here because no edge test follows.
          newX = placeX;
        }
      }

      // Replaces the stored point; the bounds change on the next layoutContainer call.
      absolutePositions.remove (comp);
      absolutePositions.put (comp,new Point(newX,newY));
    } else {
      System.out.println ("Invalid use of component layout manager");
      System.exit(-1);
    }
  }

  public void removeLayoutComponent(Component comp) {

    // Drops the component from all three structures. Removing it through the values view deletes
    // the id entry that maps to it, if there is one.
    absolutePositions.remove (comp);
    allComponents.remove (comp);
    interfaces.values ().remove (comp);
  }

  public Dimension preferredLayoutSize(Container parent) {
    // All three size queries return the parent's own preferred size, so this layout adds no size
    // of its own.
    return parent.getPreferredSize ();
  }

  public Dimension minimumLayoutSize(Container parent) {
    return parent.getPreferredSize ();
  }

  public Dimension maximumLayoutSize(Container parent) {
    return parent.getPreferredSize ();
  }

  public float getLayoutAlignmentX(Container parent) {
    // Zero alignment on both axes.
    return 0.0f;
  }

  public float getLayoutAlignmentY(Container parent) {
    return 0.0f;
  }

  public void layoutContainer(Container c) {

    for( Component comp : (ArrayList<Component>) allComponents ) {
      Point p = (Point) absolutePositions.get (comp);
      // Each component gets its stored point and its current preferred size, so a size change
      // shows up on the next pass.
      comp.setBounds (new Rectangle(p,comp.getPreferredSize ()));
    }
  }

  public void invalidateLayout(Container c) {
    // Invalidating lays the components out again at once.
    layoutContainer(c);
  }

  public Point getLocation(Component comp) {
    // Returns a copy, so a caller can change it without moving the component.
    return new Point ((Point)absolutePositions.get (comp));
  }

  public Component getInterface(String id) {
      // Returns null for an id that was never registered.
      return (Component)interfaces.get (id);
  }

  public Component getSignature(String id) {
    // Rejected the same way as the other unsupported calls. The return statement is there only
    // because the compiler requires a value.
    System.out.println ("Invalid use of component layout manager");
    System.exit(-1);
    return null;
  }
}
