package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.HashMap;

import Menage.Boolguard.BooleanGuardConverter;

import c2.util.UIDGenerator;

import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
  * A Connector type is displayed in a diagram. It has a name given by
  * a type tag, and has a list of signatures.
  */

public class ConnectorType extends JLayeredPane implements Serializable {
    /**
     * The owning editor. It supplies the xArch model, the document URL, the drawing size and the
     * color scheme.
     */
    Menage_2 menage;

    /**
     * True while a popup from this pane counts as open. A press while it is set shows nothing and
     * only clears it, so after a popup is dismissed without choosing an item, the next press just
     * resets the flag.
     */
    boolean popupActive;

    String connectorId;

    /**
     * Maps signature Id to its description text. It is filled from the model by loadNames and by
     * each add, and handed to InterfaceSelector.
     */
    HashMap signatureNames = new HashMap();

    /**
     * The menage field must be assigned before setLayout, because getPreferredSize reads the
     * drawing through it.
     */
    public ConnectorType(String connId, Menage_2 m) {
	// Store the id of connectorType ref
	connectorId = connId;

	// Store the owning editor
	menage = m;

	// Add layout manager
	setLayout(new ComponentTypeLayout(getPreferredSize(), m));

	// Get name and revision from underlying model, and create tag for it
	XArchFlatInterface a = m.getXArch();
	ObjRef xArch = a.getOpenXArch(m.getURL());
	ObjRef component = a.getByID(xArch, connectorId);
	ObjRef dScope = (ObjRef) a.get(component, "Description");
	String name = (String) a.get(dScope, "Value");
	TypeTag cTag = new TypeTag(name, m);
	// Tags go on DEFAULT_LAYER and signatures on MODAL_LAYER, so signatures paint above the tags.
	setLayer(cTag, JLayeredPane.DEFAULT_LAYER.intValue());
	add(cTag);

	// Create description for the revision
	ObjRef versionGraphNode = (ObjRef) a.get(component, "VersionGraphNode");
	// The revision and immutable tags appear only when the type has a version graph node. Without
	// one, only the name tag is shown.
	if(versionGraphNode != null) {
		String href = (String) a.get(versionGraphNode, "Href");
		ObjRef vgnTargetObj = a.resolveHref(xArch, href);
		ObjRef vidObj = (ObjRef) a.get(vgnTargetObj, "VersionID");
		String revision = (String) a.get(vidObj, "Value");

		RevisionTag rTag = new RevisionTag(revision, m);

		setLayer(rTag, JLayeredPane.DEFAULT_LAYER.intValue());
		add(rTag);

		String immutable = (String) a.get(vgnTargetObj, "Immutable");
		// Only the exact string "true" marks the type immutable. Null or any other value adds no
		// tag.
		if(immutable != null && immutable.compareTo("true") == 0) {
			ImmutableTag iTag = new ImmutableTag(m);
			setLayer(iTag, JLayeredPane.DEFAULT_LAYER.intValue());
			add(iTag);
		}
	}

	// Add signature display objects
	ObjRef[] signatures = a.getAll(component, "Signature");
	for(int i=0; i != signatures.length; ++i) {
	    // Get name of the signature
	    String signatureName = (String) a.get(signatures[i], "Id");

	    // Create the signature display component
	    Signature signature = new Signature(signatureName, m);
	    // The display component is created from the signature's Id, the same key used for
	    // signatures added through the popup.
	    setLayer(signature, JLayeredPane.MODAL_LAYER.intValue());

	    // Get the position of the signature
	    ObjRef position = (ObjRef) a.get(signatures[i], "Position");
	    String xStr = (String) a.get(position, "x");
	    String yStr = (String) a.get(position, "y");
	    // A missing or non-decimal coordinate throws NumberFormatException out of the constructor.
	    int x = Integer.parseInt(xStr);
	    int y = Integer.parseInt(yStr);

	    // Add the signature to the display at the specified place
	    add(signature, new Point(x, y));
	    invalidate();
	    repaint();
	}

	// Load the signature names
	this.loadNames();

	// Set up the popup menu on mouse presses
	setupMouseResponses();
    }
    
    /**
     * The pane fills the canvas less a 20-pixel margin, e.g. an 800x600 canvas gives 780x580.
     */
    public Dimension getPreferredSize() {
		int height = menage.getDrawing().getCanvasHeight()-20;
		int width = menage.getDrawing().getCanvasWidth()-20;

		return new Dimension(width, height);
    }

    public void paintComponent(Graphics g) {
    	super.paintComponent(g);

	ColorSet colorSet = menage.getColorScheme().getColorSet("ConnectorType");

	Dimension d = getPreferredSize();
	// The frame is shrunk by the full interface size and offset by half of it. This leaves half an
	// interface size of room on every side for signatures placed on the border.
	d.width -= VSAInterface.SIZE.width;
	d.height -= VSAInterface.SIZE.height;

	g.setColor(colorSet.getFillColor());
	g.fillRect(0 + VSAInterface.SIZE.width/2, 0 + VSAInterface.SIZE.height/2, d.width-1, d.height-1);
	g.setColor(colorSet.getBoundaryColor());
	// Four 5-pixel boundary bands run just inside the outline: top, bottom, left and right.
	g.fillRect(1 + VSAInterface.SIZE.width/2, 1 + VSAInterface.SIZE.height/2, d.width-2, 5);
	g.fillRect(1 + VSAInterface.SIZE.width/2, d.height-6 + VSAInterface.SIZE.height/2, d.width-2, 5);
	g.fillRect(1 + VSAInterface.SIZE.width/2, 1 + VSAInterface.SIZE.height/2, 5, d.height-2);
	g.fillRect(d.width-6 + VSAInterface.SIZE.width/2, 1 + VSAInterface.SIZE.height/2, 5, d.height-2);
	g.setColor(colorSet.getLineColor());
	// The outline is drawn last so that it stays on top of the fill and the bands.
	g.drawRect(0 + VSAInterface.SIZE.width/2, 0 + VSAInterface.SIZE.height/2, d.width-1, d.height-1);
    }
    
    /**
     * Any mouse press, not only the platform popup trigger, opens the menu.
     */
    private void setupMouseResponses() {
        popupActive = false;
        
		addMouseListener(new MouseAdapter() {
			public void mousePressed(final MouseEvent e) {
                if(!popupActive) {
                    popupActive = true;

                    // Create the popup menu
                    JPopupMenu popup = new JPopupMenu();
                    // For an immutable type the popup holds only this separator and the Open in
                    // ArchEdit item.
                    popup.add(new JPopupMenu.Separator());
                    
                    // No signature changes when the types are immutable
                    if(!isImmutable()) {
                        // Add menu item to add new signature
                        JMenuItem addSignatureItem = new JMenuItem("Add Signature....");
                        popup.add(addSignatureItem);
                        addSignatureItem.addActionListener(new ActionListener() {
                            // Adds a required signature to the type and a matching interface to
                            // every element that references the type.
                            public void actionPerformed(ActionEvent ae) {
                                // Get interface direction and name
                                InterfaceSelector selector = new InterfaceSelector(false, menage);
                                selector.setSignatureNames(signatureNames);
                                selector.select();

                                // Allow other popup menus
                                popupActive = false;

                                // Ensure that the OK button was clicked
                                if(!selector.clickedOk()) {
                                    return;
                                }

                                // Start the changes
	                        	XArchFlatInterface a = menage.getXArch();
                                ObjRef xArch = a.getOpenXArch(menage.getURL());
	                        	a.createContext(xArch, "types");

                                // Create non-optional signature element (adding to connector type)
	                        	ObjRef instanceContext = a.createContext(xArch, "instance");
	                        	ObjRef menageContext = a.createContext(xArch, "menage");
	                        	ObjRef directionObj = a.create(instanceContext, "Direction");
	                        	String direction = selector.getDirection();
	                        	a.set(directionObj, "Value", direction);
	                        	ObjRef descriptionObj = a.create(instanceContext, "Description");
	                        	String name = selector.getName();
	                        	a.set(descriptionObj, "Value", name);
	                        	ObjRef typeObj = a.create(instanceContext, "XMLLink");
	                        	String signatureType = selector.getTypeId();
	                        	// A same-document fragment reference to the chosen interface type.
	                        	// The loop below resolves it again to read the type's description.
	                        	String signatureTypeHref = "#" + signatureType;
	                        	a.set(typeObj, "Href", signatureTypeHref);
	                        	a.set(typeObj, "Type", "simple");
	                        	
	                        	// Create position element (adding to connector type)
	                        	ObjRef positionObj = a.create(menageContext, "Position");
	                        	// This is the press point in this pane's coordinates, taken from
	                        	// the event that opened the menu. The same point is reused for
	                        	// every instance interface and for the display object.
	                        	String x = Integer.toString(e.getX());
	                        	String y = Integer.toString(e.getY());
	                        	a.set(positionObj, "X", x);
	                        	a.set(positionObj, "Y", y);

	                        	ObjRef sigPositionObj = a.create(menageContext, "OptionalSignaturePosition");
	                        	// The fresh UID is the model Id, the signatureNames key and the
	                        	// display component's key all at once.
	                        	String id = UIDGenerator.generateUID();
	                        	a.set(sigPositionObj, "Id", id);
	                        	a.set(sigPositionObj, "Direction", directionObj);
	                        	a.set(sigPositionObj, "Type", typeObj);
	                        	a.set(sigPositionObj, "Position", positionObj);
	                        	a.set(sigPositionObj, "Description", descriptionObj);
	                        	
	                        	// Add signature element to the connector type defn
	                        	a.add(a.getByID(xArch, connectorId),
	                        			"Signature",
	                        			sigPositionObj);
	                        	
	                        	// Cache the signature name
	                        	signatureNames.put(id, name);
	                        	
	                        	// Create interface elements for each architectural instance of the connector type
	                        	ObjRef[] refs = a.getReferences(xArch, connectorId);
	                        	for(int i=0; i != refs.length; ++i) {
	                        		// Get the element that declares the architectural instance
	                        		ObjRef parent = a.getParent(refs[i]);
	                        		// A Variant's VariantType refers to the type too, but only components and connectors are instances
	                        		if (!a.isInstanceOf(parent, "edu.uci.isr.xarch.types.IComponent") && !a.isInstanceOf(parent, "edu.uci.isr.xarch.types.IConnector")) {
	                        			continue;
	                        		}
	                        		
	                        		// Create interface element
		                        	ObjRef intPositionObj = a.create(menageContext, "OptionalInterfacePosition");
		                        	a.set(intPositionObj, "Id", UIDGenerator.generateUID());
		                        	
		                        	// Set direction of interface element
		                        	ObjRef intDirectionObj = a.create(instanceContext, "Direction");
		                        	a.set(intDirectionObj, "Value", direction);
		                        	a.set(intPositionObj, "Direction", intDirectionObj);
		                        	
		                        	// Set type of interface element
	                        		ObjRef intTypeObj = a.create(instanceContext, "XMLLink");
	                        		a.set(intTypeObj, "Href", signatureTypeHref);
	                        		a.set(intTypeObj, "Type", "simple");
	                        		a.set(intPositionObj, "Type", intTypeObj);
	                        		
	                        		// Set description of interface element: the signature's name, which
	                        		// changing the signature's type looks the interface up by
	                        		ObjRef parentDescriptionObj = (ObjRef) a.get(parent, "Description");
	                        		String parentDescription = (String) a.get(parentDescriptionObj, "Value");
		                        	// For example, an instance described as "Conn1" with the
		                        	// signature "req" gets "Conn1: req".
		                        	String intDescription = parentDescription + ": " + name;
                                	ObjRef intDescriptionObj = a.create(instanceContext, "Description");
                                	a.set(intDescriptionObj, "Value", intDescription);
                                	a.set(intPositionObj, "Description", intDescriptionObj);
	                        		
		                        	// Set position of interface element
		                        	ObjRef intPosObj = a.create(menageContext, "Position");
		                        	// Instance interfaces start at the same point as the new
		                        	// signature.
		                        	a.set(intPosObj, "X", x);
		                        	a.set(intPosObj, "Y", y);
		                        	a.set(intPositionObj, "Position", intPosObj);

		                        	// Add interface element to parent
		                        	a.add(parent, "Interface", intPositionObj);
	                        	}
	                        	
	                        	// Create signature display object
	                        	Signature signatureObj = new Signature(id, menage);
	                            // The new signature joins the layer used for signatures loaded in
	                            // the constructor.
	                            setLayer(signatureObj, JLayeredPane.MODAL_LAYER.intValue());

	                        	// Put the new signature where it was clicked
	                            add(signatureObj, new Point(e.getX(), e.getY()));

	                        	// Repaint to get the correct display
	                            invalidate();
	                            repaint();
                            }
						});
                        
                        // Add menu item to add new optional signature
                        JMenuItem addOptionalSignatureItem = new JMenuItem("Add Optional Signature....");
                        popup.add(addOptionalSignatureItem);
                        addOptionalSignatureItem.addActionListener(new ActionListener() {
                            // Same steps as Add Signature, but a boolean guard is attached to the
                            // signature and copied to every instance interface.
                            public void actionPerformed(ActionEvent ae) {
                                // Get interface direction and name
                                InterfaceSelector selector = new InterfaceSelector(true, menage);
                                selector.setSignatureNames(signatureNames);
                                selector.select();

                                // Allow other popup menus
                                popupActive = false;

                                // Ensure that the OK button was clicked
                                if(!selector.clickedOk()) {
                                    return;
                                }

                                // Start the changes
	                        	XArchFlatInterface a = menage.getXArch();
                                ObjRef xArch = a.getOpenXArch(menage.getURL());
	                        	a.createContext(xArch, "types");
	                        	// Optional elements and their guards live in the options context.
	                        	ObjRef options = a.createContext(xArch, "options");
				        		
                                // Create signature parts (adding to connector type)
	                        	ObjRef instanceContext = a.createContext(xArch, "instance");
	                        	ObjRef menageContext = a.createContext(xArch, "menage");
	                        	ObjRef directionObj = a.create(instanceContext, "Direction");
	                        	String direction = selector.getDirection();
	                        	a.set(directionObj, "Value", direction);
	                        	ObjRef descriptionObj = a.create(instanceContext, "Description");
	                        	String name = selector.getName();
	                        	a.set(descriptionObj, "Value", name);
	                        	ObjRef typeObj = a.create(instanceContext, "XMLLink");
	                        	String signatureType = selector.getTypeId();
	                        	String signatureTypeHref = "#" + signatureType;
	                        	a.set(typeObj, "Href", signatureTypeHref);
	                        	a.set(typeObj, "Type", "simple");
	                        	
	                        	// Create position element (adding to connector type)
	                        	ObjRef positionObj = a.create(menageContext, "Position");
	                        	String x = Integer.toString(e.getX());
	                        	String y = Integer.toString(e.getY());
	                        	a.set(positionObj, "X", x);
	                        	a.set(positionObj, "Y", y);
	                        	
	                        	// Create optional element (adding to options context)
	                        	String optionText = selector.getOptionalValue();
	                        	ObjRef option = a.create(options, "Optional");
	                        	// An empty Guard is attached first, and the converter fills it
	                        	// from the entered text.
	                        	a.set(option, "Guard", a.create(options, "Guard"));
	                        	try {
	                        		// Any exception from the converter is taken as a syntax error
	                        		// in the guard.
	                        		BooleanGuardConverter.toXML(optionText, option, menage);
	                        	} catch(Exception ee) {
	                        		JOptionPane.showMessageDialog(ConnectorType.this, "Sorry, the syntax of the guard was not correct.", "ERROR", JOptionPane.ERROR_MESSAGE);
	                        		// This return comes before the signature is added to the
	                        		// connector type, so the type and its instances remain
	                        		// unchanged.
	                        		return;
	                        	}
	                        	
	                        	// Create signature element (adding to menage context)
	                        	ObjRef sigPositionObj = a.create(menageContext, "OptionalSignaturePosition");
	                        	String id = UIDGenerator.generateUID();
	                        	a.set(sigPositionObj, "Id", id);
	                        	a.set(sigPositionObj, "Direction", directionObj);
	                        	a.set(sigPositionObj, "Type", typeObj);
	                        	a.set(sigPositionObj, "Position", positionObj);
	                        	// The signature holds the original Optional element.
	                        	a.set(sigPositionObj, "Optional", option);
	                        	a.set(sigPositionObj, "Description", descriptionObj);
	                        	
	                        	// Add signature to the connector type defn
	                        	a.add(a.getByID(xArch, connectorId),
	                        			"Signature",
	                        			sigPositionObj);
	                        	
	                        	// Cache the signature name
	                        	signatureNames.put(id, name);
	                        	
	                        	// Create interface elements for each architectural instance of the connector type
	                        	ObjRef[] refs = a.getReferences(xArch, connectorId);
	                        	for(int i=0; i != refs.length; ++i) {
	                        		// Get the element that declares the architectural instance
	                        		ObjRef parent = a.getParent(refs[i]);
	                        		// A Variant's VariantType refers to the type too, but only components and connectors are instances
	                        		if (!a.isInstanceOf(parent, "edu.uci.isr.xarch.types.IComponent") && !a.isInstanceOf(parent, "edu.uci.isr.xarch.types.IConnector")) {
	                        			continue;
	                        		}
	                        		
	                        		// Create interface element
		                        	ObjRef intPositionObj = a.create(menageContext, "OptionalInterfacePosition");
		                        	a.set(intPositionObj, "Id", UIDGenerator.generateUID());
		                        	
		                        	// Set direction of interface element
		                        	ObjRef intDirectionObj = a.create(instanceContext, "Direction");
		                        	a.set(intDirectionObj, "Value", direction);
		                        	a.set(intPositionObj, "Direction", intDirectionObj);

		                        	// Set type of interface element
	                        		ObjRef intTypeObj = a.create(instanceContext, "XMLLink");
	                        		a.set(intTypeObj, "Href", signatureTypeHref);
	                        		a.set(intTypeObj, "Type", "simple");
	                        		a.set(intPositionObj, "Type", intTypeObj);
	                        		
	                        		// Set description of interface element, named after the signature
	                        		ObjRef parentDescriptionObj = (ObjRef) a.get(parent, "Description");
	                        		String parentDescription = (String) a.get(parentDescriptionObj, "Value");
		                        	String intDescription = parentDescription + ": " + name;
                                	ObjRef intDescriptionObj = a.create(instanceContext, "Description");
                                	a.set(intDescriptionObj, "Value", intDescription);
                                	a.set(intPositionObj, "Description", intDescriptionObj);
                                	
		                        	// Set position of interface element
		                        	ObjRef intPosObj = a.create(menageContext, "Position");
		                        	a.set(intPosObj, "X", x);
		                        	a.set(intPosObj, "Y", y);
		                        	a.set(intPositionObj, "Position", intPosObj);
		                        	
		                        	// Set the optional element for the interface
		                        	a.set(intPositionObj, "Optional", a.cloneElement(option, Integer.MAX_VALUE));
		                        	
		                        	// Add interface element to parent
		                        	a.add(parent, "Interface", intPositionObj);
	                        	}
	                        	
	                        	// Create signature display object
	                        	Signature signatureObj = new Signature(id, menage);
	                            setLayer(signatureObj, JLayeredPane.MODAL_LAYER.intValue());

	                        	// Put the new signature where it was clicked
	                            add(signatureObj, new Point(e.getX(), e.getY()));

	                        	// Repaint to get the correct display
	                            invalidate();
	                            repaint();
                            }
						});
                        
                    }

                        // Add menu item to show connector type in Arch-Edit
                        JMenuItem openC2ArchitectureItem = new JMenuItem("Open in ArchEdit....");
                        popup.add(openC2ArchitectureItem);
                        openC2ArchitectureItem.addActionListener(new ActionListener() {
                            // Focuses the other editors on this connector type's element.
                            public void actionPerformed(ActionEvent e) {
	                        	XArchFlatInterface a = menage.getXArch();
                                ObjRef xArch = a.getOpenXArch(menage.getURL());
                                MenageC2Component menageC2Component = menage.getC2Component();
                                ObjRef id = a.getByID(xArch, connectorId);
                                a.getType(id);
                                menageC2Component.focusEditors(id);
                                popupActive = false;
                            }
						});

                        // Show popup menu
                        popup.show(ConnectorType.this, e.getX(), e.getY());
                }
                else {
                    // A second press while the flag is set closes the cycle without showing a
                    // menu.
                    popupActive = false;
                }
			}
        });            
    }
    
    /**
     * Reads the Immutable flag from the type's version graph node on every call. Like the
     * constructor, it takes a missing node or Immutable value as mutable.
     */
    final boolean isImmutable() {
    	boolean result = true;

    	XArchFlatInterface a = menage.getXArch();
        ObjRef xArch = a.getOpenXArch(menage.getURL());
        ObjRef connectorType = a.getByID(xArch, connectorId);
        ObjRef versionGraphNode = (ObjRef) a.get(connectorType, "VersionGraphNode");
        String href = (String) a.get(versionGraphNode, "Href");
        ObjRef node = a.resolveHref(xArch, href);
        String immutable = (String) a.get(node, "Immutable");
	    // Only the exact string "true" counts as immutable.
	    if(immutable != null && immutable.compareTo("true") == 0) {
    		result = true;
    	}
	    else {
		    result = false;
	    }

    	return result;
    }
    
    /**
     * Rebuilds the Id-to-description cache from every Signature of the type. A repeated Id keeps
     * the last description read.
     */
    private void loadNames() {
    	XArchFlatInterface a = menage.getXArch();
        ObjRef xArch = a.getOpenXArch(menage.getURL());
        ObjRef id = a.getByID(xArch, connectorId);
        ObjRef[] elements = a.getAll(id, "Signature");
        for(int i = 0; i<elements.length; i++) {
            String signatureId = (String) a.get(elements[i], "Id");
            ObjRef dScope = (ObjRef) a.get(elements[i], "Description");
            String name = (String) a.get(dScope, "Value");
            signatureNames.put(signatureId, name);
        }        
    }
}
