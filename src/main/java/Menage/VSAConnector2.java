package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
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
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This is the class that deals with all Connectors in the Architecture Description
 * window. It knows both its name and the element id in the xArch file. It also
 * knows the interfaces which are attached to it.
 *
 */
public class VSAConnector2 extends JLayeredPane implements Serializable {
    /** The main Menage object. */
    Menage_2 menage;
    /** The element id in xArch of this connector. */
    String connectorId;
    /** The name of this connector. */
    String name;
    /** True if this is an optional connector. */
    boolean isOptional;
    private boolean popupActive;
    /** True if the type of this connector is immutable. */
    private boolean immutableType;
    /** List of all the interfaces. Key is element id. */
    private HashMap interfaces;
    /** The x amount the mouse was at when it was originally pressed. */
    int offsetX;
    /** The y amount the mouse was at when it was originally pressed. */
    int offsetY;

    /**
     * Initialize this object. Go to the element id of the connector in the
     * xArch file and retrieve all the data that is necessary to fill this
     * connector with life. Also create a mouse listeners so that the popup menu
     * is shown on right click, moved on mouse drag, and highlighted in the
     * version history on double click.
     *
     * @param id the element id of the connector in xArch file.
     * @param menage the main Menage object.
     */
    public VSAConnector2(String id, Menage_2 menage) {
        XArchFlatInterface xArch;
        String urlString;
        String name;

        // Cache this so we don't have to do constant lookups.
        xArch = menage.getXArch();
        this.connectorId = id;
        this.menage = menage;
        interfaces = new HashMap();

        // Get the open xArch file.
        urlString = menage.getURL();
        ObjRef xArchRef = xArch.getOpenXArch(urlString);

        // Find connector in the xArch file.
        ObjRef connectorRef = xArch.getByID(xArchRef, id);

        // Get the description of this connector.
        name = (String) xArch.get((ObjRef) xArch.get(connectorRef, "Description"), "Value");
        this.name = name;

        // Set the size of this connector on the screen.
        this.setLayout(new ComponentLayout(this.getPreferredSize()));

        // Make sure the xArch file has all the elements needed.
        xArch.createContext(xArchRef, "variants");
        xArch.createContext(xArchRef, "versions");
        xArch.createContext(xArchRef, "implementation");

        // Get the xArch object for the type of this connector.
        String hRef = (String) xArch.get((ObjRef) xArch.get(connectorRef, "Type"), "Href");
        // The connector holds its type only as an Href, so the type must be resolved before its
        // description, variants or version can be read.
        ObjRef typeRef = xArch.resolveHref(xArchRef, hRef);

        // The type tag shows the name of the type.
        String typeName = (String) xArch.get((ObjRef) xArch.get(typeRef, "Description"), "Value");
        TypeTag typeTag = new TypeTag(typeName, menage);
        // Tags go on DEFAULT_LAYER and interfaces on PALETTE_LAYER, so interfaces always paint
        // above the tags.
        this.setLayer(typeTag, DEFAULT_LAYER.intValue());
        this.add(typeTag);

        // Now check if we need a subarch tag on it.
        ObjRef subArch = (ObjRef) xArch.get(typeRef, "SubArchitecture");
        if (subArch != null) {
            SubArchTag s = new SubArchTag(menage);
            this.setLayer(s, DEFAULT_LAYER.intValue());
            this.add(s);
        }

        // Determine if we should show this as an optional connector.
        isOptional = ((ObjRef) xArch.get(connectorRef, "Optional") != null);
        // The tooltip is set only for optional connectors, because getGuard needs the Optional
        // element.
        if (isOptional) {
            // Set the tool tip to be the text of the boolean guard.
            setToolTipText(getGuard());
        }

        // Now need to check whether or not to display the variant tag.
        ObjRef[] variants = xArch.getAll(typeRef, "Variant");
        if (variants != null && variants.length != 0) {
            VariantTag v = new VariantTag(menage);
            this.setLayer(v, DEFAULT_LAYER.intValue());
            this.add(v);
        }

        /* We always add a revision tag showing the current revision. */

        // Get the global revision id.
        ObjRef globalVersionIDRef = (ObjRef) xArch.get(typeRef, "VersionGraphNode");
        // The type's VersionGraphNode is also an Href. Immutable and VersionID are read from the
        // resolved node.
        ObjRef globalIDRef = xArch.resolveHref(xArchRef, (String) xArch.get(globalVersionIDRef, "Href"));

        // Find out if connector type is immutable.
        immutableType = "true".equals(xArch.get(globalIDRef, "Immutable"));

        // Show the current revision of the type.
        String globalRevisionId = (String) xArch.get((ObjRef) xArch.get(globalIDRef, "VersionID"), "Value");
        RevisionTag r = new RevisionTag(globalRevisionId, menage);
        this.setLayer(r, DEFAULT_LAYER.intValue());
        this.add(r);

        // Get all interfaces on this connector.
        ObjRef[] allInterfaces = xArch.getAll(connectorRef, "Interface");
        // Add all interfaces to this connector.
        for (int i = 0; i != allInterfaces.length; i++) {
            String interfaceId = (String) xArch.get(allInterfaces[i], "Id");
            String type = (String) xArch.get((ObjRef) xArch.get(allInterfaces[i], "Direction"), "Value");
            VSAInterface vsai = new VSAInterface(interfaceId, type, menage);
            // Interfaces are keyed by their id. A duplicate id replaces the map entry, but both
            // interfaces are still added to the pane.
            interfaces.put(vsai.getId(), vsai);
            this.setLayer(vsai, PALETTE_LAYER.intValue());

            // Get location of interface and add it.
            ObjRef pos = (ObjRef) xArch.get(allInterfaces[i], "Position");
            // Position values are parsed as decimal integers; a missing or non-numeric value
            // throws NumberFormatException.
            int x = Integer.parseInt((String) xArch.get(pos, "x"));
            int y = Integer.parseInt((String) xArch.get(pos, "y"));
            // The Point is passed as the layout constraint, so the interface appears at the stored
            // coordinates.
            this.add(vsai, new Point(x, y));
        }

        // Listeners are attached last, so no mouse event can reach a half-built connector.
        setupMouseResponses();
    }

    /**
     * The size is fixed. Both the layout and the painted body depend on it.
     */
    public Dimension getPreferredSize() {
        return new Dimension(265, 70);
    }

    /**
     * Gets the element id of this <tt>VSAConnector</tt>.  This is the
     * element id in the xArch file that refers to this component.
     *
     * @return the id.
     */
    public String getId() {
        return connectorId;
    }

    /**
     * Get the name of this connector.
     *
     * @return the name.
     */
    public String getName() {
        return name;
    }

    public boolean isOptional() {
        return isOptional;
    }

    /**
     * Returns a particular interface from its id. If there is no <tt>VSAInterface</tt>
     * with that id attached to this connector. This returns a <tt>null</tt> value.
     *
     * @param id the id to search for.
     *
     * @return A <tt>VSAInterface</tt> that has the specified id.
     */
    public Component getInterface(String id) {
        // The lookup uses the same ids that the constructor used as map keys.
        return (Component) interfaces.get(id);
    }

    /**
     * Paints the widget for the connector on the screen. This draws a filled
     * rectangle with a filled in perimeter of the connector. Uses colors and
     * line weight specified in the color scheme objects. Also draws the
     * name of the connector.
     *
     * @param g the graphics object.
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        ColorSet colorSet = menage.getColorScheme().getColorSet("Connector");
        Dimension size = this.getPreferredSize();
        // The body is the fixed 265x70 preferred size minus one interface size in each direction.
        size.width = size.width - VSAInterface.SIZE.width;
        size.height = size.height - VSAInterface.SIZE.height;

        // Fill in the background.
        g.setColor(colorSet.getFillColor());

        // Hilite uncheckedin ones.
        if (MenuBar.getHighlightUncheckedIn()) {
            // The unchecked-in color replaces the fill only when that menu option is on and the
            // type is not immutable.
            if (!immutableType) {
                g.setColor(colorSet.getUncheckedInColor());
            }
        }
        // Every drawing offset is half an interface size, which leaves a margin of half an
        // interface on each side. Interfaces placed on the edge therefore overlap the body by
        // half.
        g.fillRect(0 + VSAInterface.SIZE.width / 2, 0 + VSAInterface.SIZE.height / 2,
            size.width - 1, size.height - 1);

        // Fill in the perimeter with boundary color.
        g.setColor(colorSet.getBoundaryColor());
        // Four 5-pixel strips, inset by 1 pixel, form the thick border along the top, bottom, left
        // and right edges.
        g.fillRect(1 + VSAInterface.SIZE.width / 2, 1 + VSAInterface.SIZE.height / 2,
            size.width - 2, 5);
        g.fillRect(1 + VSAInterface.SIZE.width / 2,
            (size.height - 6) + VSAInterface.SIZE.height / 2, size.width - 2, 5);
        g.fillRect(1 + VSAInterface.SIZE.width / 2, 1 + VSAInterface.SIZE.height / 2,
            5, size.height - 2);
        g.fillRect((size.width - 6) + VSAInterface.SIZE.width / 2,
            1 + VSAInterface.SIZE.height / 2, 5, size.height - 2);

        // Write the name of the connector.
        g.setColor(colorSet.getTextColor());

        // Draw bold.
        Font f = g.getFont();
        // Only the style changes to bold; the font family and size stay those of the current
        // Graphics.
        g.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));

        FontMetrics fm = g.getFontMetrics();
        int width = fm.stringWidth(name);
        int height = fm.getHeight();
        // The text is centred horizontally. The baseline sits a quarter of the line height below
        // the centre, which puts the glyphs roughly in the vertical middle.
        g.drawString(name,
            size.width / 2 - width / 2 + VSAInterface.SIZE.width / 2,
            size.height / 2 + height / 4 + VSAInterface.SIZE.height / 2);

        Graphics2D g2 = (Graphics2D) g;

        // Is it an optional connector?
        if (isOptional) {
            // The stroke is dashed 5 on, 5 off, starting at phase 0, with width 1 and miter limit
            // 10. It is reset to a default BasicStroke after the edge is drawn, so later painting
            // with this Graphics is not dashed.
            float[] dash = {5.0f, 5.0f};
            // By default, we have solid lines.
            g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10, dash, 0));
        }

        // Draw the edge.
        g2.setColor(colorSet.getLineColor());
        // The edge is drawn after the fill, so the dashed outline of an optional connector stays
        // visible on top.
        g2.drawRect(0 + VSAInterface.SIZE.width / 2, 0 + VSAInterface.SIZE.height / 2,
            size.width - 1, size.height - 1);
        // return to default
        g2.setStroke(new BasicStroke());
    }

    private void setupMouseResponses() {
        // Setup response for popup menu.
        this.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent evt) {
                    if (SwingUtilities.isLeftMouseButton(evt)) {
                        // Save where the mouse was originally pressed.
                        if (evt.getClickCount() == 1) {
                            // The anchor is saved only on the first click, so the second press of
                            // a double click does not move the drag reference.
                            offsetX = evt.getX();
                            offsetY = evt.getY();
                        }
                    } else {
                        if (SwingUtilities.isRightMouseButton(evt)) {
                            // The menu is built afresh on each right press, so its items reflect
                            // the current optional and immutable state.
                            final JPopupMenu menu = new JPopupMenu();

                            // Only allow the popup if not immutable.
                            if (!isImmutable()) {
                                // One holder hands this connector to every item's listener.
                                final ConnectorPopup owner = new ConnectorPopup(VSAConnector2.this);
                                // Rename this connector.
                                final JMenuItem rename = new JMenuItem(
                                    "Rename...");
                                menu.add(rename);
                                rename.addActionListener(new RenameConnectorListener(owner));

                                // Remove this connector.
                                final JMenuItem remove = new JMenuItem(
                                    "Remove....");
                                menu.add(remove);
                                remove.addActionListener(new RemoveConnectorListener(owner));

                                // Link to some connector.
                                final JMenuItem link = new JMenuItem(
                                    "Link to Connector....");
                                menu.add(link);
                                link.addActionListener(new LinkToConnectorListener(owner));

                                // Show either a way to make this connector
                                // optional or make it mandatory.
                                // Also allow the user to edit the guard.
                                if (isOptional) {
                                    // Allow user to edit boolean guard.
                                    final JMenuItem editGuard = new JMenuItem(
                                        "Edit Boolean Guard...");
                                    menu.add(editGuard);
                                    editGuard.addActionListener(new EditConnectorGuardListener(owner));

                                    final JMenuItem makeMandatory = new JMenuItem(
                                        "Make Mandatory...");
                                    menu.add(makeMandatory);
                                    makeMandatory.addActionListener(new MakeConnectorMandatoryListener(owner));
                                } else {
                                    // We must provide a way to create optional
                                    // components through the popup menu.
                                    final JMenuItem makeOptional = new JMenuItem(
                                        "Make Optional...");
                                    menu.add(makeOptional);
                                    makeOptional.addActionListener(new MakeConnectorOptionalListener(owner));
                                }

                                // Remove link to another connector.
                                final JMenuItem removeLink = new JMenuItem(
                                    "Remove Connector Link....");
                                menu.add(removeLink);
                                removeLink.addActionListener(new RemoveConnectorLinkListener(owner));

                                // Modify Type Links
                                final JMenuItem modifyLinks = new JMenuItem(
                                    "Modify Links to Component...");
                                menu.add(modifyLinks);
                                modifyLinks.addActionListener(new ModifyComponentLinksListener(owner));

                                // Case 5: Change the type of this connector.
                                final JMenuItem changeType = new JMenuItem(
                                    "Change Connector Type...");
                                menu.add(changeType);
                                changeType.addActionListener(new ChangeConnectorTypeListener(owner));

                                // Bring up menu.
                                menu.show(VSAConnector2.this, evt.getX(),
                                    evt.getY());
                            }
                        }
                    }
                }

                public void mouseReleased(MouseEvent evt) {
                    if (SwingUtilities.isLeftMouseButton(evt)) {
                        // Case 1: It has been double clicked.
                        // Then, highlight this revision of the connector type in its
                        // version history.
                        if (evt.getClickCount() == 2) {
                            XArchFlatInterface xArch = menage.getXArch();
                            String urlString = menage.getURL();
                            ObjRef xArchRef = xArch.getOpenXArch(urlString);
                            ObjRef connectorRef = xArch.getByID(xArchRef,
                                    connectorId);
                            ObjRef typeRef = xArch.resolveHref(xArchRef,
                                    (String) xArch.get((ObjRef) xArch.get(connectorRef,
                                            "Type"), "Href"));
                            String typeRefId = (String) xArch.get(typeRef, "Id");

                            // Get the global history item for this type.

                            ObjRef gVersion = (ObjRef) xArch.get(typeRef,
                                    "VersionGraphNode");
                            // The type's VersionGraphNode holds only an Href. The revision id and
                            // its containing tree come from the resolved node.
                            gVersion = xArch.resolveHref(xArchRef,
                                    (String) xArch.get(gVersion, "Href"));

                            String revisionId = (String) xArch.get(gVersion,
                                    "Id");

                            ObjRef treeRef = xArch.getParent(gVersion);
                            String treeId = (String) xArch.get(treeRef, "Id");
                            // Show the type of this connector
                            menage.getDrawing().showType(typeRefId);
                            // showTree must run first, because getCurrentVersionTree returns the
                            // tree it has just shown.
                            History history = menage.getHistory();
                            // showTree will highlight the current revision.
                            history.showTree(treeId);
                            // highlight the global revision.
                            history.getCurrentVersionTree()
                                   .highlightRevision(revisionId);
                            // Now highlight in architecture view.
                            menage.getVersionedArchitecture().highlightRevision(typeRefId);
                        }
                        // Case 2: It's nothing.  We must resolve moving
                        // this component to the offset of the mouse release
                        // event.
                        else {
                            // If the user did a single click and did not
                            // move the mouse at all, the connectors
                            // x,y is not changed.
                            ComponentTypeLayout layout = (ComponentTypeLayout) getParent()
                                                                                   .getLayout();
                            // The parent's layout must be a ComponentTypeLayout; any other layout
                            // throws ClassCastException on the cast above. The position the layout
                            // holds is written back, so a release without movement rewrites the
                            // same coordinates.
                            Point loc = layout.getLocation(layout.getVSAConnector2(connectorId));

                            XArchFlatInterface xArch = menage.getXArch();
                            ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
                            ObjRef connRef = xArch.getByID(xArchRef,
                                    connectorId);
                            ObjRef pos = (ObjRef) xArch.get(connRef, "Position");

                            String x = Integer.toString(loc.x);
                            String y = Integer.toString(loc.y);
                            xArch.set(pos, "X", x);
                            xArch.set(pos, "Y", y);
                        }
                    }
                }
            });

        // Setup movement handler to track dragging of connector.
        this.addMouseMotionListener(new MouseMotionAdapter() {
                // Case 3: A click and drag that moves the component!
                public void mouseDragged(MouseEvent evt) {
                    if (SwingUtilities.isLeftMouseButton(evt)) {
                        Point p = new Point(0, 0);
                        JLayeredPane cp = (JLayeredPane) getParent();
                        // Moving the connector to PALETTE_LAYER while it is dragged keeps it
                        // painted above siblings left on DEFAULT_LAYER.
                        cp.setLayer(VSAConnector2.this,
                            PALETTE_LAYER.intValue());

                        p = VSAConnector2.this.getLocation();
                        // The new location is the current location moved by how far the mouse has
                        // travelled from the press point. If the press was at (10, 5) and the drag
                        // event is at (14, 9), the connector moves by (4, 4).
                        p.translate(evt.getX() - offsetX, evt.getY() - offsetY);

                        // JLayeredPane.add with a Point constraint keeps the current layer and
                        // hands the Point to the layout. Index 0 puts the connector at the front
                        // of that layer, above the other connectors being moved.
                        cp.add(VSAConnector2.this, p, 0);
                    }
                }
            });
    }

    /**
     * A connector counts as immutable only through a ComponentType parent. Under any other parent
     * it is always mutable and gets the full menu.
     */
    final boolean isImmutable() {
        Container c = getParent();

        if (c instanceof ComponentType) {
            return ((ComponentType) c).isImmutable();
        }

        return false;
    }

    /* =======================================================================*/
    /* Boolean Guard Related Methods                                          */
    /* =======================================================================*/
    /**
     * Get a text representation of the guard of this connector.
     *
     * @return a textual description of the boolean guard.
     */
    public String getGuard() {
        XArchFlatInterface xArch = menage.getXArch();
        String urlString = menage.getURL();
        ObjRef xArchRef = xArch.getOpenXArch(urlString);
        ObjRef connectorRef = xArch.getByID(xArchRef, connectorId);

        // Get guard.
        ObjRef Ref = (ObjRef) xArch.get(connectorRef, "Optional");

        Ref = (ObjRef) xArch.get(Ref, "Guard");
        Ref = (ObjRef) xArch.get(Ref, "BooleanExp");

        // getGuard requires the connector to have an Optional with a Guard. The constructor only
        // calls it when isOptional is true.
        return convertBooleanExpression(xArch, Ref);
    }

    private String convertBooleanExpression(XArchFlatInterface xArch, ObjRef Ref) {
        ObjRef cRef = null;
        // Kinds are tried in a fixed order, and the first one present wins. And, Or and Not are
        // wrapped in parentheses so nested output stays unambiguous. And(a == 1, Not(b < 2))
        // prints as "(a == 1 && !(b < 2))".
        cRef = (ObjRef) xArch.get(Ref, "And");

        if (cRef != null) {
            ObjRef a1 = (ObjRef) xArch.get(cRef, "BooleanExp1");
            ObjRef a2 = (ObjRef) xArch.get(cRef, "BooleanExp2");

            return "(" + convertBooleanExpression(xArch, a1) + " && " +
            convertBooleanExpression(xArch, a2) + ")";
        }

        cRef = (ObjRef) xArch.get(Ref, "Or");

        if (cRef != null) {
            ObjRef a1 = (ObjRef) xArch.get(cRef, "BooleanExp1");
            ObjRef a2 = (ObjRef) xArch.get(cRef, "BooleanExp2");

            return "(" + convertBooleanExpression(xArch, a1) + " || " +
            convertBooleanExpression(xArch, a2) + ")";
        }

        cRef = (ObjRef) xArch.get(Ref, "Not");

        if (cRef != null) {
            cRef = (ObjRef) xArch.get(cRef, "BooleanExp");

            return "!(" + convertBooleanExpression(xArch, cRef) + ")";
        }

        // Case 4: Its a relational expression!
        cRef = (ObjRef) xArch.get(Ref, "Equals");

        if (cRef != null) {
            return convertRelationalExpression(xArch, cRef, "==");
        }

        cRef = (ObjRef) xArch.get(Ref, "NotEquals");

        if (cRef != null) {
            return convertRelationalExpression(xArch, cRef, "!=");
        }

        cRef = (ObjRef) xArch.get(Ref, "GreaterThan");

        if (cRef != null) {
            return convertRelationalExpression(xArch, cRef, ">");
        }

        cRef = (ObjRef) xArch.get(Ref, "GreaterThanOrEquals");

        if (cRef != null) {
            return convertRelationalExpression(xArch, cRef, ">=");
        }

        cRef = (ObjRef) xArch.get(Ref, "LessThan");

        if (cRef != null) {
            return convertRelationalExpression(xArch, cRef, "<");
        }

        cRef = (ObjRef) xArch.get(Ref, "LessThanOrEquals");

        if (cRef != null) {
            return convertRelationalExpression(xArch, cRef, "<=");
        }

        cRef = (ObjRef) xArch.get(Ref, "InSet");

        // Case 5: Its an in-set boolean guard.
        if (cRef != null) {
            String symbol = (String) xArch.get((ObjRef) xArch.get(cRef, "Symbol"),
                    "Value");
            String booleanExpression = symbol + " @ {";

            ObjRef[] allValues = xArch.getAll(cRef, "Value");

            int i;

            // The loop stops before the last value, so the separator is written only between
            // values and the last value gets the closing brace.
            for (i = 0; i != (allValues.length - 1); i++) {
                String newValue = (String) xArch.get(allValues[i], "Value");
                booleanExpression = booleanExpression + newValue + ", ";
            }

            // Show last one and the bracket.
            String newValue = (String) xArch.get(allValues[i], "Value");
            // At least one Value is required. With none, the loop bound is -1, so the first access
            // to allValues[0] throws. For values 1, 2, 3 on symbol x the result is "x @ {1, 2,
            // 3}".
            booleanExpression = booleanExpression + newValue + "}";

            return booleanExpression;
        }

        cRef = (ObjRef) xArch.get(Ref, "InRange");

        // Case 6: Its an in-range boolean guard.
        if (cRef != null) {
            String symbol = (String) xArch.get((ObjRef) xArch.get(cRef, "Symbol"),
                    "Value");
            String booleanExpression = symbol + " @ [";

            // Only the first two values are read, as the lower and upper bound; fewer than two
            // throws. Bounds 1 and 10 on x give "x @ [1, 10]".
            ObjRef[] allValues = xArch.getAll(cRef, "Value");
            String value1 = (String) xArch.get(allValues[0], "Value");
            String value2 = (String) xArch.get(allValues[1], "Value");

            booleanExpression = booleanExpression + value1 + ", " + value2 +
                "]";

            return booleanExpression;
        }

        // An expression of no recognised kind produces an empty string rather than an error.
        return "";
    }

    private String convertRelationalExpression(XArchFlatInterface xArch, ObjRef cRef,
        String symbol) {
        String symbol1;
        String symbol2;

        symbol1 = (String) xArch.get((ObjRef) xArch.get(cRef, "Symbol"), "Value");

        ObjRef symbol2Ref = (ObjRef) xArch.get(cRef, "Symbol2");

        // A second symbol takes precedence, so a comparison is either symbol against symbol or
        // symbol against literal value. Symbol x with value 5 and ">=" gives "x >= 5".
        if (symbol2Ref != null) {
            symbol2 = (String) xArch.get(symbol2Ref, "Value");
        } else {
            symbol2 = (String) xArch.get((ObjRef) xArch.get(cRef, "Value"),
                    "Value");
        }

        return symbol1 + " " + symbol + " " + symbol2;
    }

    /**
     * For every Interface of target, this finds each attached element that refers to the
     * interface's id and rewrites the guard of the link that owns it. Signature-interface mappings
     * get a combined guard here. Any other link is handed to b.updateLinkGuard, so b collects
     * those links for later processing.
     */
    final void propogateToLinks(ObjRef target, BoolGuardSelector b) {
        /* First, we need to look at all the links attached to this connector.*/
        XArchFlatInterface xArch = menage.getXArch();
        String xArchUrl = menage.getURL();
        ObjRef xArchRef = xArch.getOpenXArch(xArchUrl);
        ObjRef[] interfaces = xArch.getAll(target, "Interface");

        for (int k = 0; k < interfaces.length; k++) {
            ObjRef[] allLinks_t = xArch.getReferences(xArchRef,
                    (String) xArch.get(interfaces[k], "Id"));

            for (int j = 0; j < allLinks_t.length; j++) {
                // References that are not attached are skipped, so only links still in the
                // document are touched.
                if (xArch.isAttached(allLinks_t[j])) {
                    ObjRef link = xArch.getParent(allLinks_t[j]);

                    if (xArch.isInstanceOf(link,
                                "edu.uci.isr.xarch.types.ISignatureInterfaceMapping")) {
                        // When we modify the link, just create new boolean
                        // guards whose text contents is have a complete
                        // list from both this connector and the guard in
                        // question.
                        ObjRef context = xArch.createContext(xArchRef,
                                "boolguard");
                        ObjRef optionsContext = xArch.createContext(xArchRef,
                                "options");

                        // Resolve the boolean guard we're creating...
                        ObjRef d3 = xArch.create(context, "BooleanGuard");

                        // This stays false unless the interface, target or outer signature carries
                        // an Optional. That decides whether the link ends up guarded at all.
                        boolean linkGuard = false;

                        // Link already has an optional field.
                        ObjRef oldOptional = (ObjRef) xArch.get(link, "Optional");
                        boolean hasOptional = (oldOptional != null);

                        // First add all the old guards on top on the old
                        // new guard.
                        ObjRef c2 = (ObjRef) xArch.get(interfaces[k], "Optional");
                        ObjRef c3;

                        // Add interface guard if it's optional.
                        if (c2 != null) {
                            c3 = (ObjRef) xArch.get(c2, "Guard");
                            linkGuard = true;
                            // Guards are ANDed in a fixed order: interface, then target, then
                            // outer signature. With all three present the link's guard reads
                            // And(And(interface, target), signature).
                            d3 = addGuard(d3,
                                    (ObjRef) xArch.get(c3, "BooleanExp"));
                        }

                        // Add component guard if optional.
                        c2 = (ObjRef) xArch.get(target, "Optional");

                        if (c2 != null) {
                            linkGuard = true;
                            d3 = addGuard(d3,
                                    (ObjRef) xArch.get((ObjRef) xArch.get(c2,
                                            "Guard"), "BooleanExp"));
                        }

                        // If signature interface is optional, add it.
                        ObjRef sigRef = (ObjRef) xArch.get(link,
                                "OuterSignature");
                        // The outer signature is stored as an Href and must be resolved before its
                        // Optional can be read.
                        sigRef = xArch.resolveHref(xArchRef,
                                (String) xArch.get(sigRef, "Href"));

                        c2 = (ObjRef) xArch.get(sigRef, "Optional");

                        if (c2 != null) {
                            linkGuard = true;
                            d3 = addGuard(d3,
                                    (ObjRef) xArch.get((ObjRef) xArch.get(c2,
                                            "Guard"), "BooleanExp"));
                        }

                        // So at this point we should have a resolved guard if
                        // we are not empty.
                        if (!linkGuard) {
                            // With no contributing guard, the BooleanGuard created in d3 above is
                            // left unused.
                            if (hasOptional) {
                                xArch.clear(link, "Optional");
                            }
                        } else {
                            // A link without an Optional gets a new one from the options context.
                            // A link that already has one keeps its Optional and only has its
                            // Guard replaced.
                            if (!hasOptional) {
                                // Link does not already have an optional
                                // element, so we can just set it.
                                // Create an optional record which will contain
                                // our boolean guard.
                                ObjRef newOptional = xArch.create(optionsContext,
                                        "Optional");
                                xArch.set(newOptional, "Guard", d3);
                                xArch.set(link, "Optional", newOptional);
                            } else {
                                // Link already has an "optional" set.
                                // First remove the existing boolean guards.
                                xArch.clear(oldOptional, "Guard");
                                xArch.set(oldOptional, "Guard", d3);
                            }
                        }
                    } else {
                        // Not interface.  It is a base intreface of a link.
                        b.updateLinkGuard(xArch.getParent(link));
                    }
                }
            }
        }
    }

    /**
     * Builds a new BooleanGuard from rootGuard's expression and copy, and leaves rootGuard
     * unchanged. If rootGuard has no BooleanExp, the result holds a clone of copy alone. Otherwise
     * the result holds And(old, copy). Chaining three calls on g1, g2, g3 therefore gives
     * And(And(g1, g2), g3).
     */
    final ObjRef addGuard(ObjRef rootGuard, ObjRef copy) {
        XArchFlatInterface xArch = menage.getXArch();
        String urlString = menage.getURL();
        ObjRef xArchRef = xArch.getOpenXArch(urlString);
        ObjRef context = xArch.createContext(xArchRef, "boolguard");

        // Case 3: Copy the "copy" guard.
        ObjRef uBooleanExp = null;

        // Get boolean express.
        uBooleanExp = (ObjRef) xArch.get(rootGuard, "BooleanExp");

        // If null, just set the current guard into the boolean expression
        if (uBooleanExp == null) {
            // The depth is Integer.MAX_VALUE so that no nesting level of the expression is cut off
            // in the copy.
            uBooleanExp = xArch.cloneElement(copy, Integer.MAX_VALUE);
        } else {
            // Create an AND.
            // v1 is our existing guard.
            // v2 is the new guard we're adding.
            // First clone the "v1".
            ObjRef v1 = xArch.cloneElement(uBooleanExp, Integer.MAX_VALUE);

            // Then clone the "v2".
            ObjRef v2 = xArch.cloneElement(copy, Integer.MAX_VALUE);

            // Both sides are clones, so the new guard shares no elements with rootGuard or copy.
            // Later edits to either source therefore do not reach it.
            ObjRef anAnd = xArch.create(context, "And");
            xArch.set(anAnd, "BooleanExp1", v1);
            xArch.set(anAnd, "BooleanExp2", v2);

            // Put back into a guard expression.
            uBooleanExp = xArch.create(context, "BooleanExp");
            xArch.set(uBooleanExp, "And", anAnd);
        }

        // Create the new boolean guard.
        ObjRef node = xArch.create(context, "BooleanGuard");
        // The new node is created in the boolguard context and returned unattached. The caller
        // decides where it is set.
        xArch.set(node, "BooleanExp", uBooleanExp);

        return node;
    }
}
