/*
 * A signature box drawn on the border of a type, built from the signature element that its Id
 * finds in the open document: the constructor reads the owning type, name, direction, interface
 * type, version and optionality once into fields that paint and the tool tip use. A left press
 * records the grab point, dragging moves the box through the parent's LayoutManager3, and
 * releasing writes the layout's position back into the element's Position. On a type whose version
 * is not checked in, a right press opens a popup whose two actions rebuild the
 * SignatureInterfaceMapping elements of the type's sub-architecture and then redraw the type. The
 * nested listeners share the Signature's fields, and changing the type also updates its name,
 * version, direction and tool tip.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A signature box on the border of a type. It shows the direction code, draws a dashed outline
 * when optional, and has a tool tip with the interface type, name, version and guard.
 */
public class Signature extends JComponent implements Serializable
{
	/**
	 * Shared by every instance; getPreferredSize hands out a copy, so callers cannot resize this
	 * constant.
	 */
	public final static Dimension SIZE = new Dimension(14, 14);

	/**
	 * Each method looks the element up again by this Id instead of keeping an ObjRef to it.
	 */
	String signatureId;
	/** 0 = in, 1 = out, 2 = inout, 3 = unknown */
	int direction;
	Menage_2 menage;
	/** The Id of the type that owns this signature. */
	String typeId;
	/**
	 * Read once in the constructor; it decides the dashed outline, whether the tool tip shows a
	 * guard, and whether this signature's own guard is ANDed into the mappings the popup creates.
	 */
	boolean isOptional;
	String interfaceTypeName;
	String versionNumber;
	String sigName;
	/**
	 * The point inside the box where a single left press grabbed it, subtracted from later drag
	 * positions.
	 */
	int offsetX, offsetY;

	public Signature(String signatureId, Menage_2 m)
	{
		this.signatureId = signatureId;
		menage = m;

		XArchFlatInterface xArch = m.getXArch();
		ObjRef xArchRef = xArch.getOpenXArch(m.getURL());
		ObjRef sig = xArch.getByID(xArchRef, signatureId);
		// The signature's parent element is its type, whose Id the popup needs to find the
		// sub-architecture and the version node.
		typeId = (String) xArch.get(xArch.getParent(sig), "Id");
		sigName = (String) xArch.get((ObjRef) xArch.get(sig, "Description"), "Value");

		// Any value other than in, out or inout, including a missing one, becomes 3, which paints
		// as "?".
		String dir = (String) xArch.get((ObjRef) xArch.get(sig, "Direction"), "Value");
		if ("in".equals(dir))
			direction = 0;
		else if ("out".equals(dir))
			direction = 1;
		else if ("inout".equals(dir))
			direction = 2;
		else
			direction = 3;

		// The type is reached through its Href, and its version number through the Href of its
		// version graph node.
		ObjRef ifType = xArch.resolveHref(xArchRef, (String) xArch.get((ObjRef) xArch.get(sig, "Type"), "Href"));
		interfaceTypeName = (String) xArch.get((ObjRef) xArch.get(ifType, "Description"), "Value");
		ObjRef node = xArch.resolveHref(xArchRef, (String) xArch.get((ObjRef) xArch.get(ifType, "VersionGraphNode"), "Href"));
		versionNumber = (String) xArch.get((ObjRef) xArch.get(node, "VersionID"), "Value");

		isOptional = xArch.get(sig, "Optional") != null;
		// The guard is escaped with the ampersand first, so the ampersand that the less-than
		// escape adds is not escaped again: "a<b & c" becomes "a&lt;b &amp; c".
		String tooltip = "<html>Type: " + interfaceTypeName + "<p>Name: " + sigName + "<p>Version: " + versionNumber;
		if (isOptional)
			tooltip += "<p>Guard: " + getGuard().replace("&", "&amp;").replace("<", "&lt;");
		setToolTipText(tooltip + "</html>");

		// Both listeners hold this Signature, so the offsets stored on a press are the ones the
		// drag reads.
		addMouseListener(new MouseHandler(this));
		addMouseMotionListener(new DragListener(this));
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(SIZE);
	}

	public String getId()
	{
		return signatureId;
	}

	/**
	 * The text of the signature's guard. The signature must be optional.
	 */
	public String getGuard()
	{
		XArchFlatInterface xArch = menage.getXArch();
		// Read from the document on each call, so the text follows guard changes made after
		// construction.
		ObjRef sig = xArch.getByID(xArch.getOpenXArch(menage.getURL()), signatureId);
		ObjRef guard = (ObjRef) xArch.get((ObjRef) xArch.get(sig, "Optional"), "Guard");
		// The BooleanExp under the Optional's Guard is turned into text by VariantInterface.
		return VariantInterface.convertBooleanExpression(xArch, (ObjRef) xArch.get(guard, "BooleanExp"));
	}

	/**
	 * Returns a new BooleanGuard holding a copy of boolExp, ANDed after a copy of guard's
	 * expression when it has one. guard itself is left unchanged.
	 */
	ObjRef addGuard(ObjRef guard, ObjRef boolExp)
	{
		// The delegate does the copying; guard and boolExp are only read.
		return BoolGuardSelector.addGuard(menage, guard, boolExp);
	}

	/**
	 * A link stays valid when one end can send and the other receive: one end is in, inout or
	 * unknown and the other is out, inout or unknown.
	 */
	boolean isValidLink(XArchFlatInterface xArch, ObjRef link)
	{
		// The link must hold at least two Points; only the first two are read, each giving the
		// direction of the interface its anchor Href resolves to.
		ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
		ObjRef[] points = xArch.getAll(link, "Point");
		String[] dirs = new String[2];
		for (int i = 0; i < 2; i++) {
			ObjRef anchor = (ObjRef) xArch.get(points[i], "AnchorOnInterface");
			ObjRef iface = xArch.resolveHref(xArchRef, (String) xArch.get(anchor, "Href"));
			dirs[i] = (String) xArch.get((ObjRef) xArch.get(iface, "Direction"), "Value");
		}
		// For example in and out passes (first end receives, second sends), while in and in fails
		// because neither end sends; a missing direction counts as both.
		return (receives(dirs[0]) && sends(dirs[1])) || (sends(dirs[0]) && receives(dirs[1]));
	}

	/**
	 * Every direction but out can receive, so inout and unknown count as receivers.
	 */
	private static boolean receives(String dir)
	{
		return !"out".equals(dir);
	}

	/**
	 * Every direction but in can send.
	 */
	private static boolean sends(String dir)
	{
		return !"in".equals(dir);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		ColorSet colors = menage.getColorScheme().getColorSet("Interface");
		Dimension size = getPreferredSize();

		g.setColor(colors.getFillColor());
		// Fill and outline use width and height minus one because drawRect covers one pixel more
		// than its size, so the 13 by 13 rectangle fills the 14 by 14 box exactly.
		g.fillRect(0, 0, size.width - 1, size.height - 1);

		Graphics2D g2 = (Graphics2D) g;
		if (isOptional) {
			float[] dash = {5.0f, 5.0f};
			// Five pixels drawn, five skipped, marks an optional signature.
			g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
		}
		g2.setColor(colors.getLineColor());
		g2.drawRect(0, 0, size.width - 1, size.height - 1);
		// The plain stroke is restored so later painting with the same Graphics is not dashed.
		g2.setStroke(new BasicStroke());

		// direction only ever holds 0 to 3, which indexes in, out, inout and unknown.
		String text = new String[] {"i", "o", "io", "?"}[direction];
		g.setColor(colors.getTextColor());
		Font font = g.getFont();
		// Two points smaller than the current font, so "io" fits the 14 pixel box.
		g.setFont(new Font(font.getName(), font.getStyle(), font.getSize() - 2));
		FontMetrics fm = g.getFontMetrics();
		// The text is centred horizontally: a string 6 pixels wide starts at 7 - 3 = 4; the
		// baseline sits a quarter of the line height below the middle.
		g.drawString(text, (size.width / 2) - (fm.stringWidth(text) / 2), (size.height / 2) + (fm.getHeight() / 4));
	}

	/**
	 * Mouse handling of a Signature: a left press keeps the grab point for dragging, a left release
	 * stores the position the layout holds, and a right press on a mutable type opens the popup.
	 */
	private static class MouseHandler extends MouseAdapter {
	    final Signature signature;

	    MouseHandler(Signature signature) {
	        this.signature = signature;
	    }

	    public void mousePressed(MouseEvent e) {
	        if (SwingUtilities.isLeftMouseButton(e)) {
	            // Only the first press of a click series records the grab point.
	            if (e.getClickCount() == 1) {
	                signature.offsetX = e.getX();
	                signature.offsetY = e.getY();
	            }
	        } else if (SwingUtilities.isRightMouseButton(e) && !isImmutable()) {
	            JPopupMenu menu = new JPopupMenu();
	            JMenuItem mappings = new JMenuItem("Edit Interface Mappings...");
	            mappings.addActionListener(new EditMappingsListener(signature));
	            menu.add(mappings);
	            JMenuItem changeType = new JMenuItem("Change Signature Type...");
	            changeType.addActionListener(new ChangeTypeListener(signature));
	            menu.add(changeType);
	            menu.show(signature, e.getX(), e.getY());
	        }
	    }

	    public void mouseReleased(MouseEvent e) {
	        if (SwingUtilities.isLeftMouseButton(e)) {
	            // The position stored is the one the parent's LayoutManager3 holds after the drag;
	            // the element's Position must already exist, and X and Y are written as decimal
	            // strings.
	            Point p = ((LayoutManager3) signature.getParent().getLayout()).getLocation(signature);
	            XArchFlatInterface xArch = signature.menage.getXArch();
	            ObjRef sig = xArch.getByID(xArch.getOpenXArch(signature.menage.getURL()), signature.signatureId);
	            ObjRef position = (ObjRef) xArch.get(sig, "Position");
	            xArch.set(position, "X", Integer.toString(p.x));
	            xArch.set(position, "Y", Integer.toString(p.y));
	        }
	    }

	    /**
	     * True when the version of the type that owns the signature is checked in.
	     */
	    private boolean isImmutable() {
	        XArchFlatInterface xArch = signature.menage.getXArch();
	        ObjRef xArchRef = xArch.getOpenXArch(signature.menage.getURL());
	        ObjRef type = xArch.getByID(xArchRef, signature.typeId);
	        ObjRef node = xArch.resolveHref(xArchRef, (String) xArch.get((ObjRef) xArch.get(type, "VersionGraphNode"), "Href"));
	        // A missing Immutable value counts as mutable.
	        return "true".equals(xArch.get(node, "Immutable"));
	    }
	}

	private static class EditMappingsListener implements ActionListener {
	    private final Signature signature;

	      EditMappingsListener(Signature signature) {
	      this.signature = signature;
	    }

	    public void actionPerformed(ActionEvent event) {
	      // The selector is given the signature's direction along with its Id.
	      SignatureMappingSelector selector = new SignatureMappingSelector(signature
	                  .signatureId, signature.direction, signature.menage);
	      selector.select();
	      if (!selector.clickedOk())
	        return;
	      String[] mappingsToAdd = selector.getMappingsToAdd();
	      XArchFlatInterface xArch = signature.menage.getXArch();
	      ObjRef xArchRef = xArch.getOpenXArch(signature.menage.getURL());

	      // Get the sub-architecture corresponding to this type
	      ObjRef typeElement = xArch.getByID(xArchRef, signature.typeId);
	      // The type must have a sub-architecture, since the mappings are added to it.
	      ObjRef subArchElement = (ObjRef)xArch.get(typeElement, "SubArchitecture");

	      // Add each INNER interface to the architecture
	      for (int i = 0; i < mappingsToAdd.length; i++) {
	        ObjRef innerSigRef = xArch.getByID(xArchRef, mappingsToAdd[i]);

	        ObjRef innerSigOpt = (ObjRef)xArch.get(innerSigRef, "Optional");
	        // A fresh empty guard per inner interface; each addGuard returns a new guard, so with
	        // inner signature guard A, inner type guard B and this signature's guard C the result
	        // reads (A AND B) AND C.
	        ObjRef boolGuard = xArch.create(xArch.createContext(xArchRef,
	                  "boolguard"), "BooleanGuard");
	        // Add the optional guard for the inner signature's parent type
	        ObjRef innerParentOpt = (ObjRef)xArch.get(
	                  xArch.getParent(innerSigRef), "Optional");
	        // Records whether any guard was added; with none the mapping gets no Optional and the
	        // empty guard is left unused.
	        boolean isOpt = false;
	        if (innerSigOpt != null) {
	          ObjRef boolGuardRef = (ObjRef)xArch.get(innerSigOpt, "Guard");
	          ObjRef boolExpRef = (ObjRef)xArch.get(boolGuardRef, "BooleanExp");
	          boolGuard = signature.addGuard(boolGuard, boolExpRef);
	          isOpt = true;
	        }
	        if (innerParentOpt != null) {
	          ObjRef parentBoolGuardRef = (ObjRef)xArch.get(innerParentOpt,
	                    "Guard");
	          ObjRef parentBoolExpRef = (ObjRef)xArch.get(parentBoolGuardRef,
	                    "BooleanExp");
	          boolGuard = signature.addGuard(boolGuard, parentBoolExpRef);
	          isOpt = true;
	        }

	        // Add the optional guard for this signature's parent type
	        if (signature.isOptional) {
	          ObjRef sigRef = xArch.getByID(xArchRef, signature.signatureId);
	          ObjRef optionalGuardRef = (ObjRef)xArch.get(sigRef, "Optional");
	          ObjRef sigBoolGuardRef = (ObjRef)xArch.get(optionalGuardRef, "Guard");
	          ObjRef sigBoolExpRef = (ObjRef)xArch.get(sigBoolGuardRef,
	                    "BooleanExp");
	          boolGuard = signature.addGuard(boolGuard, sigBoolExpRef);
	          isOpt = true;
	        }
	        // Create mapping
	        ObjRef optionsCtx = xArch.createContext(xArchRef, "options");
	        ObjRef sigMapping = xArch.create(optionsCtx,
	                  "OptionalSignatureInterfaceMapping");
	        if (isOpt) {
	          // The combined guard is wrapped in an Optional, making the mapping optional under
	          // every condition gathered above.
	          ObjRef optRef = xArch.create(optionsCtx, "Optional");
	          xArch.set(optRef, "Guard", boolGuard);
	          xArch.set(sigMapping, "Optional", optRef);
	        }
	          // The mapping is added first and then given its two links, both written as "#"
	          // followed by an Id.
	          xArch.add(subArchElement, "SignatureInterfaceMapping", sigMapping);
	          ObjRef instanceCtx = xArch.createContext(xArchRef, "instance");
	          ObjRef innerLink = xArch.create(instanceCtx, "XMLLink");
	          xArch.set(innerLink, "Href", "#" + mappingsToAdd[i]);
	          xArch.set(innerLink, "Type", "simple");
	          xArch.set(sigMapping, "InnerInterface", innerLink);
	          ObjRef outerLink = xArch.create(instanceCtx, "XMLLink");
	          xArch.set(outerLink, "Href", "#" + signature.signatureId);
	          xArch.set(outerLink, "Type", "simple");
	          xArch.set(sigMapping, "OuterSignature", outerLink);

	      }

	      // Remove mappings that are no longer required
	      ObjRef[] currentMappings = xArch.getAll(subArchElement,
	              "SignatureInterfaceMapping");
	      // Removal runs after the additions and scans every mapping now in the sub-architecture.
	      ArrayList toRemoveIds = selector.getMappingsToRemove();
	      for (int i = 0; i < currentMappings.length; i++) {
	          String innerId = (String)xArch.get((ObjRef)
	              xArch.get(currentMappings[i], "InnerInterface"), "Href");
	          String outerHref = (String)xArch.get((ObjRef)xArch.get(currentMappings[i], "OuterSignature"), "Href");
	          // Href values start with "#", so dropping the first character gives the Id; a
	          // mapping is removed only when its outer end is this signature, since other outer
	          // signatures may map the same inner interface.
	          if (toRemoveIds.contains(innerId.substring(1, innerId.length())) 
	              && (outerHref.equals("#" + signature.signatureId))) {
	              xArch.remove(subArchElement, "SignatureInterfaceMapping", currentMappings[i]);
	          }
	      }

	      // The type is redrawn so the changed mappings appear.
	      signature.menage.getDrawing().showType(signature.typeId);
	    }
	}

	private static class ChangeTypeListener implements ActionListener {
	    private final Signature signature;

	      ChangeTypeListener(Signature signature) {
	      this.signature = signature;
	    }

	    public void actionPerformed(ActionEvent event) {
	      // Get the new interface type
	      InterfaceSelector selector = new InterfaceSelector(false, signature
	                  .menage);
	      // Only the interface type and direction are asked for; the signature keeps its name.
	      selector.setDisplayNameField(false);
	      selector.select();
	      if (!selector.clickedOk())
	        return;

	    XArchFlatInterface xArch = signature.menage.getXArch();
	    ObjRef xArchRef = xArch.getOpenXArch(signature.menage.getURL());

	      ObjRef sigRef = xArch.getByID(xArchRef, signature.signatureId);
	      ObjRef typeElementRef = xArch.getParent(sigRef);
	      String typeId = (String)xArch.get(typeElementRef, "Id");
	      ObjRef typeRef = (ObjRef)xArch.get(sigRef, "Type");
	      // The old Href is used both to find matching interfaces and to decide at the end whether
	      // the type changed.
	      String oldTypeRef = (String)xArch.get(typeRef, "Href");
	      String signatureTypeId = selector.getTypeId();
	      String direction = selector.getDirection();
	      // Remove any existing mappings that are no longer valid
	      ArrayList linksToRemove = new ArrayList();
	      ArrayList mappingsToRemove = new ArrayList();
	      ArrayList removeDescs = new ArrayList();
	      ArrayList mappingsLabels = new ArrayList();
	      ArrayList retyped = new ArrayList();
	      // References to the owning type's Id; for each one, the interfaces of the element
	      // holding it are searched for the one that mirrors this signature.
	      ObjRef[]ERefs = xArch.getReferences(xArchRef, (String)xArch.get(xArch.getParent(sigRef), "Id"));

	      for (int j = 0; j != ERefs.length; j++) {
	        // Only references still attached to the document are followed.
	        if (xArch.isAttached(ERefs[j])) {
	          ObjRef[] interfaces = xArch.getAll(xArch.getParent(ERefs[j]),
	                    "Interface");
	          boolean found = false;
	          int ii = 0;
	          // The search stops at the first matching interface in each element.
	          while (ii != interfaces.length && !found) {
	            String tmpDesc = ((String)xArch.get((ObjRef)xArch.get(interfaces[ii], "Description"), "Value"));
	            // The part after ": " is kept, so "c1: port" gives "port"; without ": " indexOf
	            // gives -1 and only the first character is dropped.
	            String desc = tmpDesc.substring(tmpDesc.indexOf(": ") + 2, tmpDesc.length());
	            ObjRef currTypeRef = (ObjRef) xArch.get(interfaces[ii], "Type");
	            String currHref = (String)xArch.get(currTypeRef, "Href");
	            boolean isOpt = ((ObjRef) xArch.get(interfaces[ii], "Optional")) != null;
	            String sigDesc = ((String)xArch.get((ObjRef)xArch.get(sigRef, "Description"), "Value"));
	            ObjRef currDirection = (ObjRef)xArch.get(interfaces[ii], "Direction");
	            String currDir = (String)xArch.get(currDirection, "Value");

	            // Do the interface descriptions match?
	            if (sigDesc.equals(desc) 
	                  && oldTypeRef.equals(currHref) && signature.isOptional == isOpt) {
	              // A match needs the same name, the same old type and the same optionality as
	              // this signature.
	              found = true;
	              // We are going to change it's type
	              String refId = (String)xArch.get(interfaces[ii], "Id");

	              // Change the new type (kept to be put back on Cancel)
	              retyped.add(new Object[] {currDirection, currDir, currTypeRef, currHref});
	              // The interface is retyped before its connections are checked, because
	              // isValidLink reads the directions from the document; the saved tuple lets
	              // Cancel restore it.
	              xArch.set(currDirection, "Value", direction);
	              xArch.set(currTypeRef, "Href", "#" + signatureTypeId);


	              // Remove any invalid connections to it (links or SignatureInterfaceMappings)
	              ObjRef[] currRefs = xArch.getReferences(xArchRef, refId);
	              for (int k = 0; k != currRefs.length; k++) {
	                if (xArch.isAttached(currRefs[k])) {                  
	                  ObjRef parentRef = xArch.getParent(currRefs[k]);
	                  xArch.getType(parentRef);
	                  // If this is a signature interface mapping, it may have to be removed
	                  if (xArch.isInstanceOf(parentRef, "edu.uci.isr.xarch.types.ISignatureInterfaceMapping")) {

	                          // But only label it if it not the mapping we will recreate afterwards
	                          ObjRef outerSignatureRef = xArch.resolveHref(xArchRef, 
	                              (String) xArch.get((ObjRef) xArch.get(parentRef, "OuterSignature"), "Href"));
	                          // The outer signature's type and direction decide whether the
	                          // mapping still fits.
	                          String outerSigTypeRef = (String) xArch.get((ObjRef) xArch.get(outerSignatureRef, "Type"),"Href");                          
	                          String outerSigDir = (String) xArch.get((ObjRef) xArch.get(outerSignatureRef, "Direction"), "Value");
	                          // If we will resuse it, don't include it in the list. Otherwise, remove it and label it.
	                         if(!outerSigTypeRef.equals("#"+signatureTypeId) 
	                              || !outerSigDir.equals(direction)) { 
	                         // Mappings not matching the new type and direction are listed with a
	                         // label "outer name to interface description" for the confirmation
	                         // panel.
	                         String connectionDesc = ((String) xArch.get((ObjRef)xArch.get(outerSignatureRef, "Description"), "Value"))
	                         + " to " + tmpDesc;
	                        mappingsToRemove.add(parentRef);
	                         mappingsLabels.add(connectionDesc);
	                      }
	                  } 
	                  // Otherwise, it is a link and we check whether it is still valid
	                  else {
	                    // Any other reference is treated as a link anchor: its parent is a Point
	                    // whose parent is the Link checked here.
	                    ObjRef linkParent = xArch.getParent(parentRef);
	                    if (!signature.isValidLink(xArch, linkParent)) {
	                      linksToRemove.add(linkParent);
	                      removeDescs.add((String) xArch.get((ObjRef) xArch.get(linkParent, "Description"), "Value"));
	                    }
	                  }
	                }
	              }
	            }
	            ii++;
	          }
	        }
	      }

	      // Label/Delete the necessary links and connectors
	      SplitListPanel panel = new SplitListPanel(signature.menage, removeDescs, mappingsLabels);
	      panel.select();
	      if(!panel.clickedOk()) {
	        // On Cancel each tuple is read as direction element, old direction, type element, old
	        // Href, undoing the retyping done during the search.
	        for (int i = 0; i < retyped.size(); i++) {
	          Object[] old = (Object[]) retyped.get(i);
	          xArch.set((ObjRef) old[0], "Value", (String) old[1]);
	          xArch.set((ObjRef) old[2], "Href", (String) old[3]);
	        }
	        return;
	      }
	      // Each link and mapping is removed from its own parent after confirmation.
	      for (int i = 0; i < linksToRemove.size(); i++) {
	        ObjRef currLinkRef = (ObjRef) linksToRemove.get(i);
	        xArch.remove(xArch.getParent(currLinkRef), "Link", currLinkRef);
	      }
	      for (int i = 0; i < mappingsToRemove.size(); i++) {
	           ObjRef currMapRef = (ObjRef) mappingsToRemove.get(i);
	           xArch.remove(xArch.getParent(currMapRef), "SignatureInterfaceMapping", currMapRef);
	      }
	       // Change the type reference
	      xArch.set((ObjRef)xArch.get(sigRef, "Type"), "Href", 
	                "#" + signatureTypeId);

	      // Change the type name, version and tool tip
	      ObjRef pointToTypeRef = xArch.getByID(xArchRef, signatureTypeId);
	      // Name and version are reloaded from the new type so the tool tip matches.
	      ObjRef descRef = (ObjRef)xArch.get(pointToTypeRef, "Description");
	      signature.interfaceTypeName = (String)xArch.get(descRef, "Value");
	      ObjRef versionElement = xArch.resolveHref(xArchRef, (String)xArch.get((ObjRef)xArch.get(pointToTypeRef, "VersionGraphNode"), "Href"));
	      ObjRef versionIdRef = (ObjRef)xArch.get(versionElement, "VersionID");
	      signature.versionNumber = (String)xArch.get(versionIdRef, "Value");

	      if (signature.isOptional) {
	          signature.setToolTipText("<html>"
	                  + "Type: " + signature.interfaceTypeName 
	                  + "<p>Name: " + signature.sigName 
	                  + "<p>Version: " + signature.versionNumber 
	                  + "<p>Guard: " + signature.getGuard() + "</html>");
	      } else {
	          signature.setToolTipText("<html>" 
	                  + "Type: " + signature.interfaceTypeName 
	                  + "<p>Name: " + signature.sigName 
	                  + "<p>Version: " + signature.versionNumber + "</html>");
	      }
	      // The old direction is kept to decide below whether the mappings must be rebuilt.
	      int oldDir = signature.direction;

	      // Set the new direction (0 = in, 1 = out, 2 = inout, 3 = unknown)
	      ObjRef dirEl = (ObjRef) xArch.get(sigRef, "Direction");
	      // The string is stored as chosen and mapped to a code the same way the constructor does.
	      xArch.set(dirEl, "Value", direction);
	      if (direction.equals("in")) {
	        signature.direction = 0;
	      } else if (direction.equals("out")) {
	        signature.direction = 1;
	      } else if (direction.equals("inout")) {
	        signature.direction = 2;
	      } else {
	        signature.direction = 3;
	      }

	      // Update any interface mappings if necessary
	      if ((signature.direction == 3 || 
	              signature.direction == 2)
	          && oldTypeRef.equals("#" + signatureTypeId)) {
	          // With the type unchanged and the new direction inout or unknown, the existing
	          // mappings are kept.
	          signature.repaint();
	          return;
	      }
	      // With neither type nor direction changed there is nothing to remap.
	      if (oldDir == signature.direction && oldTypeRef.equals("#" + signatureTypeId)) {
	        signature.repaint();
	        return;
	      }

	      // Without a sub-architecture there are no mappings to redo, so only the box is
	      // repainted.
	      ObjRef subArchElement = (ObjRef)xArch.get(typeElementRef, "SubArchitecture");
	      // If we don't have a decomposition, then no need to delete mappings, just redraw
	      if (subArchElement == null) {
	        signature.repaint();
	        return;
	      }

	      // Every reference to this signature is scanned, and each one held by a mapping has that
	      // mapping removed, so the selector starts from none.
	      ObjRef[] outerRefs = xArch.getReferences(xArchRef, signature.signatureId);

	      // Remove all mappings (now that we know we want to change them)
	      for (int i = 0; i < outerRefs.length; i++) {
	        if (xArch.isAttached(outerRefs[i])) {
	          ObjRef parent = xArch.getParent(outerRefs[i]);
	          xArch.getType(parent);
	          if (xArch.isInstanceOf(parent, "edu.uci.isr.xarch.types.ISignatureInterfaceMapping")) {
	            xArch.remove(subArchElement ,"SignatureInterfaceMapping", parent);
	          }
	        }

	      }
	      SignatureMappingSelector selectorInner = new SignatureMappingSelector(signature
	                  .signatureId, signature.direction, signature.menage);
	      selectorInner.select();
	      // On Cancel the old mappings stay removed and the type is redrawn without them.
	      if (!selectorInner.clickedOk()) {
	        signature.menage.getDrawing().showType(typeId);
	        return;
	      }
	      String[] mappingsToAdd = selectorInner.getMappingsToAdd();

	      // Get the sub-architecture corresponding to this type
	      ObjRef subArchElement2 = (ObjRef)xArch.get(typeElementRef, "SubArchitecture");

	      // Add each INNER interface to the architecture
	      for (int i = 0; i < mappingsToAdd.length; i++) {

	        // New mappings get their guards the same way as in EditMappingsListener: inner
	        // signature guard, inner type guard, then this signature's guard.
	        ObjRef innerSigRef = xArch.getByID(xArchRef, mappingsToAdd[i]);
	        ObjRef innerSigOpt = (ObjRef)xArch.get(innerSigRef, "Optional");
	        ObjRef boolGuard = xArch.create(xArch.createContext(xArchRef,
	                  "boolguard"), "BooleanGuard");
	        // Add the optional guard for the inner signature's parent type
	        ObjRef innerParentOpt = (ObjRef)xArch.get(
	                  xArch.getParent(innerSigRef), "Optional");
	        boolean isOptHappened = false;
	        if (innerSigOpt != null) {
	          ObjRef boolGuardRefInc = (ObjRef)xArch.get(innerSigOpt, "Guard");
	          ObjRef boolExpRefInc = (ObjRef)xArch.get(boolGuardRefInc, "BooleanExp");
	          boolGuard = signature.addGuard(boolGuard, boolExpRefInc);
	          isOptHappened = true;
	        }
	        if (innerParentOpt != null) {
	          ObjRef parentBoolGuardRefInc = (ObjRef)xArch.get(innerParentOpt,
	                    "Guard");
	          ObjRef parentBoolExpRefInc = (ObjRef)xArch.get(parentBoolGuardRefInc,
	                    "BooleanExp");
	          boolGuard = signature.addGuard(boolGuard, parentBoolExpRefInc);
	          isOptHappened = true;
	        }

	        // Add the optional guard for this signature's parent type
	        if (signature.isOptional) {
	          // sigRef was fetched before the dialogs and still names this signature.
	          ObjRef optionalGuardRef = (ObjRef)xArch.get(sigRef, "Optional");
	          ObjRef sigBoolGuardRef = (ObjRef)xArch.get(optionalGuardRef, "Guard");
	          ObjRef sigBoolExpRef = (ObjRef)xArch.get(sigBoolGuardRef,
	                    "BooleanExp");
	          boolGuard = signature.addGuard(boolGuard, sigBoolExpRef);
	          isOptHappened = true;
	        }
	        // Create mapping
	        ObjRef optionsCtx = xArch.createContext(xArchRef, "options");
	        ObjRef sigMapping = xArch.create(optionsCtx,
	                  "OptionalSignatureInterfaceMapping");
	        if (isOptHappened) {
	          ObjRef opt = xArch.create(optionsCtx, "Optional");
	          xArch.set(opt, "Guard", boolGuard);
	          xArch.set(sigMapping, "Optional", opt);
	        }
	          // The sub-architecture is read again after the removals and the dialog.
	          xArch.add(subArchElement2, "SignatureInterfaceMapping", sigMapping);
	          ObjRef instanceCtx = xArch.createContext(xArchRef, "instance");
	          ObjRef innerLink = xArch.create(instanceCtx, "XMLLink");
	          xArch.set(innerLink, "Href", "#" + mappingsToAdd[i]);
	          xArch.set(innerLink, "Type", "simple");
	          xArch.set(sigMapping, "InnerInterface", innerLink);
	          ObjRef outerLink = xArch.create(instanceCtx, "XMLLink");
	          xArch.set(outerLink, "Href", "#" + signature.signatureId);
	          xArch.set(outerLink, "Type", "simple");
	          xArch.set(sigMapping, "OuterSignature", outerLink);
	      }
	      // The type is redrawn to show the new mappings.
	      signature.menage.getDrawing().showType(typeId);
	    }
	}

	private static class DragListener extends MouseMotionAdapter {
	  private final Signature signature;

	  DragListener(Signature signature) {
	    this.signature = signature;
	  }

	  /**
	   * Only left-button drags move the box.
	   */
	  public void mouseDragged(MouseEvent event) {
	    if (SwingUtilities.isLeftMouseButton(event)) {
	      Container parent = signature.getParent();
	      LayoutManager3 layout = (LayoutManager3)parent.getLayout();
	      // Event coordinates are relative to the box, so this is the pointer's shift from the
	      // grab point: grabbed at (3, 4) and now at (10, 4) gives (7, 0); how it is applied is up
	      // to the parent's LayoutManager3.
	      Point newLocation = new Point(event.getX() - signature.offsetX,
	                event.getY() - signature.offsetY);
	      layout.changeLayoutComponent(signature, newLocation);
	      // The parent is invalidated so its layout runs again, then repainted at the new
	      // location.
	      parent.invalidate();
	      parent.repaint();
	    }
	  }
	}
}
