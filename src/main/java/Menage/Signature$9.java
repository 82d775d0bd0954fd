package Menage;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.SwingUtilities;

class Signature$9 extends MouseMotionAdapter {
  private final Signature signature;

  Signature$9(Signature signature) {
    this.signature = signature;
  }

  public void mouseDragged(MouseEvent event) {
    // Only left-button drags move the signature.
    if (SwingUtilities.isLeftMouseButton(event)) {
      Container parent = signature.getParent();
      LayoutManager3 layout = (LayoutManager3)parent.getLayout();
      // Subtracts the stored grab offset so the signature keeps its position under the cursor. For
      // example, an event at (30,12) with offset (5,4) gives (25,8).
      Point newLocation = new Point(event.getX() - signature.offsetX,
                event.getY() - signature.offsetY);
      layout.changeLayoutComponent(signature, newLocation);
      // Invalidating makes the layout apply the new location on the next validation.
      parent.invalidate();
      parent.repaint();
    }
  }
}
