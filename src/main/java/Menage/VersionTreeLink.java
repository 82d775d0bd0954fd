package Menage;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;

import javax.swing.JComponent;

public class VersionTreeLink extends JComponent implements Serializable {
 private RevisionId revision;
 private RevisionId parent;
 private boolean pointingUpward;
 private ColorScheme colorScheme;
 
 public VersionTreeLink(RevisionId revision, RevisionId parent, Menage_2 menage){
  this.revision = revision;
  this.parent = parent;
  this.pointingUpward = false;
  this.colorScheme = menage.getColorScheme();
  setOpaque(true);
 }

 public RevisionId getParentRevisionId() {
  return parent;
 }
 
 /**
  * Width is the gap between the parent's right edge and the child's left edge. Height is their
  * vertical offset, at least 1. A child above or left of its parent, but not both, sets
  * pointingUpward.
  */
 public Dimension getPreferredSize(){
  int w = 0, h = 0;
  pointingUpward = false;
  // Only valid once the link sits in a container laid out by a LayoutManager3.
  LayoutManager3 lm = (LayoutManager3) getParent().getLayout();
  Point parentPoint = lm.getLocation(this.parent);
  Dimension parentDimension = this.parent.getPreferredSize();
  
  Point currentPoint = lm.getLocation(revision);
  w = (currentPoint.x - parentPoint.x) - parentDimension.width;
  h = currentPoint.y - parentPoint.y;
  if (h == 0) {
   h = 1;
  }
  if (h < 0) {
   h = h * -1;
   pointingUpward = true;
  }
  
  if (w  < 0) {
   w = w * -1;
   pointingUpward = !pointingUpward;
  }
  return new Dimension(w, h);
 }
 
 public void paintComponent(Graphics g){
  super.paintComponent(g);
  Dimension tmpD = getPreferredSize();
  
  g.setColor(colorScheme.getColorSet("VersionTreeLink").getLineColor());
  // Upward draws bottom-left to top-right. Otherwise the line runs top-left to bottom-right.
  if (pointingUpward == true){
   g.drawLine(0, (tmpD.height - 1), (tmpD.width - 1), 0);
  }
  else {
   g.drawLine(0,0, (tmpD.width - 1), tmpD.height - 1);
  }
 }
}
