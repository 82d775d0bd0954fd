/*
 * Arranges a VersionTree's RevisionId and VersionTreeLink children on a grid of 100-pixel columns
 * and 40-pixel rows. addLayoutComponent registers each component: a revision gets a position
 * entry, and a link remembers the child revision given as its constraint. layoutContainer walks
 * depth-first from the root, giving each revision a column by depth and a row by how many branches
 * came before it. It then places each link between its two revisions. Links read revision
 * positions back through getLocation, so those positions must be computed before link sizes mean
 * anything. Unsupported entry points print a message and exit the process.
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

public class VersionTreeLayout implements LayoutManager3, Serializable {
   private VersionTree vTree;
   private ArrayList allComponents;
   /**
    * The last computed point for each revision, starting at (0,0) when registered. It is shared
    * with VersionTreeLink through getLocation.
    */
   private HashMap absolutePositions;
   /**
    * Maps each link to its child revision; the parent comes from the link itself.
    */
   private HashMap linkRevisions;
   
   /**
    * The layout cannot work without its tree, so this constructor ends the process with status -1.
    */
   public VersionTreeLayout(){
      System.out.println("Invalid use of version tree layout manager");
      System.exit(-1);
   }
   
   public VersionTreeLayout(VersionTree vTree){
      this.vTree = vTree;
      this.allComponents = new ArrayList();
      this.absolutePositions = new HashMap();
      this.linkRevisions = new HashMap();
   }
   
   public void addLayoutComponent(String name, Component comp){
      System.out.println("Invalid use of version tree layout manager");
      System.exit(-1);
   }
   
   /**
    * A component that is neither a RevisionId nor a VersionTreeLink terminates the process.
    */
   public void addLayoutComponent(Component comp, Object constraints){
      allComponents.add(comp);
      if (comp instanceof RevisionId){
         this.absolutePositions.put(comp, new Point(0,0));   
      }
      else if (comp instanceof VersionTreeLink){
         this.linkRevisions.put(comp, constraints);
      }
      else {  System.out.println("Invalid use of version tree layout manager");
         System.exit(-1);
      }
   }
   
   public void changeLayoutComponent(Component comp, Point loc){
      System.out.println("Invalid use of version tree layout manager");
      System.exit(-1);
   }
   
   public void removeLayoutComponent(Component comp){
      if (comp instanceof RevisionId){
         this.absolutePositions.remove(comp);
      }   
      else if (comp instanceof VersionTreeLink){
         this.linkRevisions.remove(comp); 
      }   
      else {
         System.out.println("Invalid use of version tree layout manager");
         System.exit(-1);
      }
      
      allComponents.remove(comp);
   }
   
   /**
    * Preferred, minimum and maximum sizes all defer to the tree's own getPreferredSize, which is
    * computed from the tree shape.
    */
   public Dimension preferredLayoutSize(Container target){
      return target.getPreferredSize();
   }   
   
   public Dimension minimumLayoutSize(Container target){
      return target.getPreferredSize();
   }
   
   public Dimension maximumLayoutSize(Container target){
      return target.getPreferredSize();
   }
   
   public float getLayoutAlignmentX(Container target){return 0.0f;}
   public float getLayoutAlignmentY(Container target){return 0.0f;}
   
   private void layoutNode(RevisionId revision, int w, Dimension tmpD, HashMap positions){
      // The column is depth times 100, and the row is the shared counter tmpD.height times 40;
      // that counter only grows across the whole recursion.
      Point myPoint = new Point(w * 100, tmpD.height * 40);
      
      // A revision with several in-graph parents is reached once per path and keeps the largest x
      // and largest y it has seen. For example, (100,0) then (200,40) gives (200,40), which places
      // it right of and below each parent that reached it.
      if (positions.containsKey(revision)){
         Point currPoint = (Point) positions.get(revision);
         Point finalPoint = new Point(currPoint);
         
         if (myPoint.x > currPoint.x){
            finalPoint.x = myPoint.x;
         }
         if (myPoint.y > currPoint.y){
            finalPoint.y = myPoint.y;
         }
         
         positions.remove(revision);
         positions.put(revision, finalPoint);
         // Kept in step with positions so that getLocation, and therefore link sizing, sees the
         // same point.
         this.absolutePositions.remove(revision);
         this.absolutePositions.put(revision, finalPoint);
      }
      else {
         positions.put(revision, myPoint);
         this.absolutePositions.remove(revision);
         this.absolutePositions.put(revision, myPoint);
      }
      
      
      boolean first = true;
      Iterator i = revision.getChildren().iterator();
      while (i.hasNext()){
         if (first == true){
            layoutNode((RevisionId)i.next(), 
                       w+1, 
                       tmpD,
                       positions);
            first = false;
         }
         else {
            // Each child after the first moves down one row before recursing, matching
            // VersionTree.getWidthHeight.
            tmpD.height++;
            layoutNode((RevisionId)i.next(), 
                       w+1, 
                       tmpD,
                       positions);
         }   
      }
   }
   /**
    * Only revisions reachable from the root are given bounds here; with a null root, nothing is
    * placed.
    */
   public void layoutContainer(Container parent){
      RevisionId root = this.vTree.getRoot();
      // The counter starts at 0 because it is a row index here, which puts the root at y 0.
      Dimension tmpD = new Dimension(0,0);
      
      if (root != null){
         HashMap positions = new HashMap();
         
         layoutNode(root, 0, tmpD, positions);
         
         Iterator i = positions.keySet().iterator();
         while (i.hasNext()){
            RevisionId rev = (RevisionId) i.next();
            Point p = (Point) positions.get(rev);
            rev.setBounds(new Rectangle(p, rev.getPreferredSize()));
         }
         
         i = this.allComponents.iterator();
         while (i.hasNext()){
            Component comp = (Component) i.next();
            if (comp instanceof VersionTreeLink){
               VersionTreeLink link = (VersionTreeLink) comp;
               // rev1 is the child stored at registration, and rev2 is the parent.
               RevisionId rev1 = (RevisionId) this.linkRevisions.get(comp);
               RevisionId rev2 = link.getParentRevisionId();
               
               Point rev2Point = (Point) this.absolutePositions.get(rev2);
               Dimension rev2Dim = rev2.getPreferredSize();
               Point rev1Point = (Point) this.absolutePositions.get(rev1);
               Dimension rev1Dim = rev1.getPreferredSize();
               
               int x, y;
               // The link starts at the right edge of whichever revision lies further left, at the
               // vertical middle of the higher one. For example, a 60 by 20 parent at (0,0) and a
               // child at (100,40) give a start of (60,10).
               if (rev2Point.x <= rev1Point.x) {
                  x = rev2Point.x + rev2Dim.width;  
               }
               else {
                  x = rev1Point.x + rev1Dim.width;
               }
               
               if (rev2Point.y <= rev1Point.y){
                  y = rev2Point.y + (rev2Dim.height / 2);
               }
               else {
                  y = rev1Point.y + (rev1Dim.height / 2);
               }
               
               link.setBounds(new Rectangle(new Point(x, y), link.getPreferredSize()));
            }
         }
      }
   } 
   
   public void invalidateLayout(Container cont){
      // Rather than clearing cached state, this re-runs the whole layout immediately.
      layoutContainer(cont);
   }
   
   public Point getLocation(Component comp){
      // Returns a copy. A component that was never registered as a revision yields a null lookup,
      // and the Point copy constructor then throws.
      return new Point((Point) this.absolutePositions.get(comp));
   }
   
   /**
    * Interface and signature lookups are not supported by this layout and terminate the process.
    */
   public Component getInterface(String interfaceid){
      System.out.println("Invalid use of version tree type layout manager");
      System.exit(-1);
      return null;
   }  
   
  public Component getSignature(String signatureid) {
      System.out.println("Invalid use of version tree type layout manager");
      System.exit(-1);
      return null;
  }
}
