package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * A class for drawing lines between interfaces and their respective inner
 * signatures
 */
public class SignatureInterfaceConnector extends JComponent implements Serializable {
    
    private Menage_2 menage;
    private String signatureId;
    private String interfaceId;
    private boolean isOptional;
    
    /**
     * Finds the mapping between this signature and interfaceId and takes optionality from its
     * Optional element. If no such mapping is found, isOptional stays false.
     */
    public SignatureInterfaceConnector(String signatureId, String interfaceId, 
              Menage_2 menage) {
      this.signatureId = signatureId;
      this.interfaceId = interfaceId;
      this.menage = menage;
      XArchFlatInterface xArch = menage.getXArch();
      ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
      ObjRef[] refs = xArch.getReferences(xArchRef, signatureId);
      for (int i = 0; i < refs.length; i++) {
        if (xArch.isAttached(refs[i])) {
          ObjRef parent = xArch.getParent(refs[i]);
          xArch.getType(parent);
          // If we found the mapping, then we know it is optional or not
          if (xArch.isInstanceOf(parent, "edu.uci.isr.xarch.types.ISignatureInterfaceMapping")) {
            ObjRef innerIntRef = (ObjRef) xArch.get(parent, "InnerInterface");
            String href = (String) xArch.get(innerIntRef, "Href");
            // The first mapping whose inner interface is interfaceId decides the flag. The scan
            // ends there.
            if (href.equals("#" + interfaceId)) {
              ObjRef optRef = (ObjRef) xArch.get(parent, "Optional");
              if (optRef != null) {
                isOptional = true;
              } else {
                isOptional = false;
              }
              return;              
            }
          }
        }
      }
    }
    
    public String getSignatureId() {
      return signatureId;
    }
    
    public String getInterfaceId() {
        return interfaceId;
    }
    

    /**
     * Get the preferred size by looking at the location of both ends of
     * the mapping
     */
    public Dimension getPreferredSize() {
              
      // The size is the bounding box of the two endpoint locations. For example, signature (10,40)
      // and interface (70,20) give 60x20. Equal coordinates give a zero size.
      int minY, minX, maxY, maxX;
      minY = minX = maxY = maxX = 0;

      // The parent's layout must be a LayoutManager3 that knows both ids.
      LayoutManager3 layout = (LayoutManager3)getParent().getLayout();
      
      // The coordinates of the Interface
      Point interfaceLocation = layout.getLocation(layout.getInterface(interfaceId));
      Point sigLocation = layout.getLocation(layout.getSignature(signatureId));

      // Determine the max/min coordinates
      if (sigLocation.x > interfaceLocation.x) {
        maxX = sigLocation.x;
        minX = interfaceLocation.x;
      } else {
        maxX = interfaceLocation.x;
        minX = sigLocation.x;
      }

      if (sigLocation.y > interfaceLocation.y) {
        maxY = sigLocation.y;
        minY = interfaceLocation.y;
      } else {
        maxY = interfaceLocation.y;
        minY = sigLocation.y;
      }
      
      // Return dimensions
      return new Dimension(maxX-minX, maxY-minY);
    }
    
   /**
    * Paint the component
    */
        @Override
    public void paintComponent(Graphics g) {
        
        ColorScheme cs = menage.getColorScheme();
        
        super.paintComponent(g);
        
        // Colours
        ColorSet mcs = cs.getColorSet("Signature");
        Dimension size = getPreferredSize();
        
        g.setColor(mcs.getFillColor());
        
        LayoutManager3 layout = (LayoutManager3)getParent().getLayout();
        // Get the location of this interface on screen
        Point interfaceLocation = layout.getLocation(layout.getInterface(interfaceId));
        Point sigLocation = layout.getLocation(layout.getSignature(signatureId));
        // If it's optional, we draw it with a dashed stroke
        Graphics2D g2 = (Graphics2D) g;
        // Resets to a solid default stroke so a stroke left on the Graphics by earlier painting is
        // not reused.
        g2.setStroke(new BasicStroke());
        if (isOptional) {
          // Dashes of 5 drawn and 5 skipped, starting at phase 0.
          float dash1[] = {5.0f, 5.0f};
          g2.setStroke(new BasicStroke(1.0f, 
                    BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER,
                    10.0f, dash1, 0.0f));
        }
        // Determine the line coordinate LOCATIONS
        if (sigLocation.x < interfaceLocation.x) {
          // If the paraphs x is less than the interfaces x then 0->size.x
          if (sigLocation.y < interfaceLocation.y) {
            // If the paraphs y is less than the interfaces y, then 0->size.y
            g2.drawLine(0, 0, size.width, size.height);
          } else {
            // If the paraphs y is greater than the interfaces y, then 
            // 0->size.height
            g2.drawLine(0, size.height, size.width, 0);
          }
        } else {
          // The paraphs x is great than the interfaces x, then size.x->0
          if (sigLocation.y < interfaceLocation.y) {
            // The paraphs y is less than the interfaces y, 
            // then size.y->0
            g2.drawLine(0, size.height, size.width, 0);            
          } else {
            // The paraphs y is great than the interfaces y, 
            // then  0->size.y
            g2.drawLine(0,0, size.width, size.height);            
          }
        }
    }
    

}
