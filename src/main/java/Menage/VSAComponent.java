/*
 * Shows one component of an xArch architecture document as a Swing box and keeps the document in
 * step with edits made on that box. The constructor reads the component's name, type, optionality,
 * variants, subarchitecture and revision from the open document. It adds a tag child for each of
 * these facts, plus one VSAInterface child per interface. Each mouse handler looks the component
 * up again by id in the document opened at menage's URL, then writes its change back: position on
 * drag and release, name on rename, and the Optional object on guard edits. getGuard renders the
 * guard expression tree as text for the tooltip. propogateToLinks rebuilds the guards of the links
 * and mappings attached to the component's interfaces after its optionality changes.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BasicStroke;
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
import java.util.HashMap;

import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * VSAComponent is a "box" in an architecture.  It contains a collection of
 * VSAInterfaces.  It has a name and may be optional, in which case it
 * carries a boolean guard.  A VSAComponent also shows tags for its type,
 * its revision, and whether its type has variants or a subarchitecture.
 */
public class VSAComponent extends JLayeredPane implements Serializable {
    // the Menage object
    Menage_2 menage;

    // the xArch ID of the VSAComponent
    String id;

    // the name of the VSAComponent
    String name;

    // whether the component is optional or not
    boolean isOptional;

    private boolean popupActive;

    // whether the version of the component is immutable
    private boolean immutableType;

    // collection of interfaces
    private HashMap interfaces;

    // position of the last mouse press, used when dragging
    int offsetX;
    int offsetY;


    /**
     * Expects id to name a component in the document open at menage.getURL(), with a Description,
     * a resolvable Type href and a VersionGraphNode on that type. Each interface needs a Position
     * whose x and y parse as integers. Children are added only after the layout is set, and the
     * mouse listeners are installed last.
     */
    public VSAComponent(String id, Menage_2 menage) {
        XArchFlatInterface xArch = menage.getXArch();
        this.id = id;
        this.menage = menage;

        // initialize interfaces
        interfaces = new HashMap();

        // read the name of the component
        ObjRef xArchRoot       = xArch.getOpenXArch(menage.getURL());
        ObjRef xArchComponent  = xArch.getByID(xArchRoot, id);
        ObjRef description     = (ObjRef)xArch.get(xArchComponent, "Description");
        this.name              = (String)xArch.get(description, "Value");

        // layout
        setLayout(new ComponentLayout(getPreferredSize()));

        // read type information from xArch
        ObjRef typeRef  = (ObjRef)xArch.get(xArchComponent, "Type");
        String typeId   = (String)xArch.get(typeRef, "Href");

        // create the contexts used to read the type information
        xArch.createContext(xArchRoot, "variants");
        xArch.createContext(xArchRoot, "versions");
        xArch.createContext(xArchRoot, "implementation");

        // The type is a separate element reached through its href, so its description,
        // subarchitecture, variants and version node are all read from it rather than from the
        // component.
        ObjRef xArchType    = xArch.resolveHref(xArchRoot, typeId);
        description  = (ObjRef)xArch.get(xArchType, "Description");
        String type  = (String)xArch.get(description, "Value");

        // create the type tag
        TypeTag typeTag = new TypeTag(type, menage);
        // Tags go on DEFAULT_LAYER while interfaces go on PALETTE_LAYER, so JLayeredPane paints
        // the interfaces above any tag they overlap.
        setLayer(typeTag, DEFAULT_LAYER.intValue());
        add(typeTag);

        // determine whether this component has a subarchitecture.  If "yes",
        // create a tag to indicate this fact.
        if((ObjRef)xArch.get(xArchType, "SubArchitecture") != null) {
            SubArchTag subArchTag = new SubArchTag(menage);
            setLayer(subArchTag, DEFAULT_LAYER.intValue());
            add(subArchTag);
        }

        // determine whether this component is optional (by determing whether
        // the xArch "Optional" object exists.)
        ObjRef optRef = (ObjRef)xArch.get(xArchComponent, "Optional");
        isOptional = ( optRef != null );
        // getGuard reads Optional/Guard/BooleanExp from the document, so the tooltip is set only
        // once the Optional object is known to exist.
        if(isOptional) setToolTipText(getGuard());

        // determine if this type has variants.  If "yes", create a tag to
        // indicate this fact.
        ObjRef[] variantRefs = xArch.getAll(xArchType, "Variant");
        // Both a null result and an empty array mean the type has no variants, and then no tag is
        // added.
        if(variantRefs != null && variantRefs.length != 0) {
            VariantTag variantTag = new VariantTag(menage);
            setLayer(variantTag, DEFAULT_LAYER.intValue());
            add(variantTag);
        }

        // read the version graph node of the type: whether it is immutable
        // and its version id
        ObjRef vGraphRef    = (ObjRef)xArch.get(xArchType, "VersionGraphNode");
        String vGraphId     = (String)xArch.get(vGraphRef, "Href");
        ObjRef vGraphNode   = xArch.resolveHref(xArchRoot, vGraphId);
        String immutable    = (String)xArch.get(vGraphNode, "Immutable");
        // Only the exact string "true" marks the type immutable; a missing value counts as mutable.
        immutableType = "true".equals(immutable);

        // The revision tag shows the Value of the version node's VersionID, not the node's own Id,
        // which the double-click handler uses instead.
        ObjRef vIdRef    = (ObjRef)xArch.get(vGraphNode, "VersionID");
        String vId       = (String)xArch.get(vIdRef, "Value");

        // create a tag indicating the revision of this component
        RevisionTag revisionTag = new RevisionTag(vId, menage);
        setLayer(revisionTag, DEFAULT_LAYER.intValue());
        add(revisionTag);

        // create VSAInterface objects and store them in a HashMap.
        ObjRef[] xArchInterfaces = xArch.getAll(xArchComponent, "Interface");
        // Each xArch Interface element becomes one VSAInterface child, placed at its stored
        // Position.
        for(int i=0; i != xArchInterfaces.length; i++) {
            Object ifcId = xArch.get(xArchInterfaces[i], "Id");
            String direction = (String)xArch.get(
                        (ObjRef)xArch.get(xArchInterfaces[i], "Direction"),
                        "Value");
            VSAInterface vsai = new VSAInterface((String)ifcId,
                                                 direction, menage);
            // Interfaces are keyed by their id, so getInterface(id) finds them later. A second
            // interface with the same id replaces the first in the map, but both are still added
            // to the pane.
            interfaces.put(vsai.getId(), vsai);
            setLayer(vsai, PALETTE_LAYER.intValue());
            ObjRef loc = (ObjRef)xArch.get(xArchInterfaces[i], "Position");
            // Integer.parseInt throws NumberFormatException when a stored coordinate is missing or
            // not a decimal integer, and the constructor then fails.
            int x = Integer.parseInt((String)xArch.get(loc, "x"));
            int y = Integer.parseInt((String)xArch.get(loc, "y"));
            add(vsai, new Point(x,y));
        }
        // The listeners are installed after all children exist, so no handler runs against a
        // half-built component.
        setupMouseResponses();
    }


    /**
     * Fixed size used both for layout and for painting. paintComponent takes one interface size
     * off each dimension to leave a margin in which the interfaces overlap the box edge.
     */
    public Dimension getPreferredSize() {
        return(new Dimension(170,95));
    }



    public String getId() {
        return(id);
    }

    public String getName() {
        return(name);
    }

    public boolean isOptional() {
        return(isOptional);
    }

    /**
     * HashMap.get gives null for an id that was never read from the document.
     */
    public Component getInterface(String id) {
        return((Component)interfaces.get(id));
    }




    /**
     * The box is inset by half an interface on every side. For example, with a 10 by 10 interface
     * size, d becomes 160 by 85, and the fill starts at (5,5) and covers 159 by 84 pixels.
     */
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        ColorSet colors = menage.getColorScheme().getColorSet("Component");

        // size of the component without the interface margins
        Dimension d = getPreferredSize();
        // getPreferredSize returns a new Dimension on each call, so shrinking d here changes
        // nothing shared.
        d.width -= VSAInterface.SIZE.width;
        d.height -= VSAInterface.SIZE.height;

        // fill the interior of the component
        graphics.setColor(colors.getFillColor());
        // The unchecked-in colour replaces the fill only when the global menu option is on and
        // this component's own type is not immutable.
        if(MenuBar.getHighlightUncheckedIn()
           && !this.immutableType) {
            graphics.setColor(colors.getUncheckedInColor());
        }
        graphics.fillRect(0 + VSAInterface.SIZE.width/2,
                          0 + VSAInterface.SIZE.height/2,
                          d.width-1,
                          d.height-1);

        // fill the boundaries of the component
        graphics.setColor(colors.getBoundaryColor());
        // Four 5-pixel bands are drawn 1 pixel inside the outline: top, bottom, left, then right.
        graphics.fillRect(1 + VSAInterface.SIZE.width/2,
                          1 + VSAInterface.SIZE.height/2,
                          d.width-2,
                          5);
        // The bottom band starts at d.height-6, so its five rows end at d.height-2, just inside
        // the outline drawn at d.height-1. The right band at d.width-6 works the same way.
        graphics.fillRect(1 + VSAInterface.SIZE.width/2,
                          (d.height-6) + VSAInterface.SIZE.height/2,
                          d.width-2,
                          5);
        graphics.fillRect(1+ VSAInterface.SIZE.width/2,
                          1 + VSAInterface.SIZE.height/2,
                          5,
                          d.height-2);
        graphics.fillRect((d.width-6) + VSAInterface.SIZE.width/2,
                          1 + VSAInterface.SIZE.height/2,
                          5,
                          d.height-2);

        // draw the name in bold
        graphics.setColor(colors.getTextColor());
        Font fnt = graphics.getFont();
        // Builds a bold copy of the current font with the same name and size.
        graphics.setFont(new Font(fnt.getName(), Font.BOLD, fnt.getSize()));
        FontMetrics fm = graphics.getFontMetrics();
        int width = fm.stringWidth(name);
        int height = fm.getHeight();
        // The name is centred horizontally by subtracting half its width from the box centre. For
        // example, with d.width 160 and a 40-pixel name, x is 80-20=60 plus the margin. The
        // baseline sits a quarter line height below the centre, which puts the glyphs roughly in
        // the middle vertically.
        graphics.drawString(name, (d.width/2)-(width/2) + VSAInterface.SIZE.width/2,
                            (d.height/2)+(height/4) + VSAInterface.SIZE.height/2);


        Graphics2D g2 = (Graphics2D)graphics;

        // make the border dashed if component is optional
        boolean containsOptional = this.isOptional;
        // An optional component gets a 5-on, 5-off dashed outline.
        if(containsOptional) {
            float[] dash = {5f,5f};
            g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
        }

        // draw a border around the component
        g2.setColor(colors.getLineColor());
        g2.drawRect(0 + VSAInterface.SIZE.width/2,
                    0 + VSAInterface.SIZE.height/2,
                    d.width-1,
                    d.height-1);
        // Restores the default solid stroke so that nothing painted later with this Graphics
        // inherits the dash pattern.
        g2.setStroke(new BasicStroke());
    }

    /**
     * Press and drag work together: a single left press stores the grab point, and each drag moves
     * the box by the distance from that point. A right press builds a context menu whose items all
     * act on the document through this component's id.
     */
    private void setupMouseResponses() {
        // the mouse listener
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if(SwingUtilities.isLeftMouseButton(e)) {
                    // The offset is recorded only on the first click of a sequence, so the second
                    // press of a double click does not move the grab point.
                    if(e.getClickCount() == 1) {
                        // record offset such that dragging component works
                        offsetX = e.getX();
                        offsetY = e.getY();
                    }
                } else if(SwingUtilities.isRightMouseButton(e)) {
                    // right mouse button opens a menu

                    JPopupMenu menu = new JPopupMenu();
                    // Every editing item is added only when the parent ComponentType is not
                    // immutable.
                    if(!isImmutable()) {
                        JMenuItem rename = new JMenuItem("Rename...");
                        menu.add(rename);
                        rename.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                String name =
                                    JOptionPane.showInputDialog("Enter new " +
                                                                "name for " +
                                                                "Component");
                                // A null result means the dialog was cancelled. An empty name is
                                // rejected before anything in the document changes.
                                if(name == null) {
                                    // user pressed Cancel
                                    return;
                                } else if(name.equals("")) {
                                    JOptionPane.showMessageDialog(VSAComponent.this,
                                                                  "Sorry, you"
                                                                  + " must enter a name", "ERROR", JOptionPane.ERROR_MESSAGE);
                                    return;
                                } else {
                                    // update xArch.
                                    try {
                                        // changeName returns false when another component or
                                        // connector already has the name, and the rename stops
                                        // there. Any exception from the cast or the check is
                                        // caught and ignored, and the rename then goes on.
                                        ComponentType parent =
                                            (ComponentType)getParent();
                                        boolean status =
                                            parent.changeName(id, name, "Component");
                                        if(!status) {
                                            JOptionPane.showMessageDialog(VSAComponent.this,
                                                                          "Sorry, a "
                                                                          + "component/connector of this name already exists", "ERROR", JOptionPane.ERROR_MESSAGE);
                                            return;
                                        }
                                    } catch(Exception ex) {
                                    }

                                    XArchFlatInterface xArch =
                                        menage.getXArch();
                                    ObjRef xArchRoot =
                                        xArch.getOpenXArch(menage.getURL());
                                    ObjRef component = xArch.getByID(xArchRoot, id);

                                    // xarch component
                                    ObjRef description =
                                        (ObjRef)xArch.get(component, "Description");
                                    xArch.set(description, "Value", name);

                                    // update component
                                    VSAComponent.this.name = name;

                                    // update "to" and "from" information in VSAInterfaces
                                    ObjRef[] ifcRefs = xArch.getAll(component, "Interface");
                                    for(int i=0; i<ifcRefs.length; i++) {
                                        ObjRef ifcDesc = (ObjRef)xArch.get(ifcRefs[i], "Description");
                                        String fromTo = (String)xArch.get(ifcDesc, "Value");
                                        // Interface descriptions have the form "<component name>:
                                        // <rest>", so only the part before ": " is replaced. For
                                        // example, "Server: in" renamed to Proxy becomes "Proxy:
                                        // in". Without ": ", indexOf gives -1 and only the first
                                        // character is dropped.
                                        fromTo = fromTo.substring(fromTo.indexOf(": ") + 2, fromTo.length());
                                        xArch.set(ifcDesc, "Value", VSAComponent.this.name + ": " + fromTo);

                                        // Finds every element that refers to this interface's id
                                        // so that the link descriptions built from interface names
                                        // can be rewritten too.
                                        ObjRef[] refs = xArch.getReferences(xArchRoot, (String)xArch.get(ifcRefs[i], "Id"));
                                        for(int j=0; j<refs.length; j++) {
                                            if(!xArch.isAttached(refs[j])) {
                                                continue;
                                            }

                                            // References that are signature interface mappings are
                                            // skipped. For the others, the parent of the
                                            // reference's parent is taken as the link, and its
                                            // first two Points give the two ends.
                                            ObjRef mapping = xArch.getParent(refs[j]);
                                            if(xArch.isInstanceOf(mapping, "edu.uci.isr.xarch.types.ISignatureInterfaceMapping")) continue;
                                            ObjRef link = xArch.getParent(mapping);

                                            ObjRef[] points = xArch.getAll(link, "Point");
                                            ObjRef point1 = (ObjRef)xArch.get(points[0], "AnchorOnInterface");
                                            ObjRef point2 = (ObjRef)xArch.get(points[1], "AnchorOnInterface");
                                            String href1 = (String)xArch.get(point1, "Href");
                                            String href2 = (String)xArch.get(point2, "Href");

                                            ObjRef iface1 = xArch.resolveHref(xArchRoot, href1);
                                            ObjRef iface2 = xArch.resolveHref(xArchRoot, href2);
                                            ObjRef desc1 = (ObjRef)xArch.get(iface1, "Description");
                                            ObjRef desc2 = (ObjRef)xArch.get(iface2, "Description");
                                            String from = (String)xArch.get(desc1, "Value");
                                            String to = (String)xArch.get(desc2, "Value");
                                            ObjRef linkDesc = (ObjRef)xArch.get(link, "Description");
                                            // The two ends are ordered by String.compareTo, so the
                                            // description does not depend on which Point came
                                            // first. For example, "Proxy: out" and "Client: in"
                                            // become "Client: in to Proxy: out". The comparison is
                                            // case-sensitive.
                                            if(from.compareTo(to) > 0) {
                                                // swap
                                                String temp = to; to = from; from = temp;
                                            }
                                            xArch.set(linkDesc, "Value", from + " to " + to);
                                        }
                                    }
                                    // Only the box is repainted; the link descriptions live in the
                                    // document.
                                    repaint();
                                }
                            }
                        });

                        // Exactly one of the two optional branches adds items, chosen by the
                        // isOptional flag at the time the menu is built.
                        if(isOptional) {
                            JMenuItem editGuard = new JMenuItem("Edit " +
                                                                "Boolean" +
                                                                " Guard...");
                            menu.add(editGuard);
                            editGuard.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    new OptionalDialog(menage,
                                                       OptionalDialog.COMPONENT,
                                                       id, ObjRef.NULL,
                                                       (ComponentType)getParent());
                                    repaint();
                                }
                            });

                            JMenuItem makeMand = new JMenuItem("Make Mandatory...");
                            menu.add(makeMand);
                            makeMand.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    // remove the "Optional" object of the component
                                    XArchFlatInterface xArch =
                                        menage.getXArch();
                                    ObjRef xArchRoot =
                                        xArch.getOpenXArch(menage.getURL());
                                    ObjRef component = xArch.getByID(xArchRoot, id);
                                    // Removing the Optional object is what makes the component
                                    // mandatory. The links and mappings on its interfaces follow,
                                    // and the flag and tooltip are reset to match, so painting
                                    // drops the dashed border.
                                    xArch.clear(component, "Optional");
                                    // The clear has to come first: propogateToLinks reads the
                                    // component's Optional object, so calling it earlier would
                                    // merge the old guard back into the mapping guards.
                                    propogateToLinks(component, new BoolGuardSelector(menage));
                                    isOptional = false;
                                    setToolTipText(null);
                                    getParent().repaint();
                                }
                            });
                        }

                        // A mandatory component offers only Make Optional, which opens the same
                        // OptionalDialog used for editing a guard.
                        if(!isOptional) {
                            JMenuItem makeOpt = new JMenuItem("Make Optional...");
                            menu.add(makeOpt);
                            makeOpt.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    new OptionalDialog(menage,
                                                       OptionalDialog.COMPONENT,
                                                       id, ObjRef.NULL,
                                                       (ComponentType)getParent());
                                    repaint();
                                }
                            });
                        }
                        // Removal is left to the parent ComponentType, keyed by this component's
                        // id.
                        JMenuItem remove = new JMenuItem("Remove....");
                        menu.add(remove);
                        remove.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                ((ComponentType)getParent()).removeComponent(id);
                            }
                        });

                        JMenuItem changeType = new JMenuItem("Change Component Type....");
                        menu.add(changeType);
                        changeType.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                new ChangeRefComponentDialog(menage,
                                                             VSAComponent.this.id,
                                                             "Component",
                                                             (ComponentType)VSAComponent.this.getParent());
                            }
                        });

                        // The menu opens at the press point, in this component's coordinates.
                        menu.show(VSAComponent.this, e.getX(), e.getY());
                    }
                }
            }

            // A double click navigates to the type and its revision. Any other left release stores
            // the position the parent layout reports for this component.
            public void mouseReleased(MouseEvent e) {
                if(SwingUtilities.isLeftMouseButton(e)) {
                    if(e.getClickCount() == 2) {
                        // double click shows the type and its history
                        XArchFlatInterface xArch =
                            menage.getXArch();
                        ObjRef xArchRoot =
                            xArch.getOpenXArch(menage.getURL());

                        ObjRef eltInArch = xArch.getByID(xArchRoot, id);
                        ObjRef type = (ObjRef)xArch.get(eltInArch, "Type");
                        String typeHref = (String)xArch.get(type, "Href");
                        ObjRef typeInArch = xArch.resolveHref(xArchRoot, typeHref);
                        String typeId = (String)xArch.get(typeInArch, "Id");

                        ObjRef vGraphRef =
                            (ObjRef)xArch.get(typeInArch, "VersionGraphNode");
                        String vGraphId =
                            (String)xArch.get(vGraphRef, "Href");
                        ObjRef vGraphNode =
                            xArch.resolveHref(xArchRoot, vGraphId);
                        // revId is the version node's own Id, used to highlight it in the history
                        // tree. The node's parent element is taken as the history whose Id selects
                        // the tree to show.
                        String revId =
                            (String)xArch.get(vGraphNode, "Id");
                        ObjRef historyRef = xArch.getParent(vGraphNode);
                        String historyId = (String)xArch.get(historyRef, "Id");

                        menage.getDrawing().showType(typeId);

                        History history =
                            menage.getHistory();
                        history.showTree(historyId);
                        history.getCurrentVersionTree().highlightRevision(revId);
                        menage.getVersionedArchitecture().highlightRevision(typeId);

                    } else {

                        // The position comes from the parent's ComponentTypeLayout rather than
                        // getLocation, so the parent must use that layout or the cast fails.
                        ComponentTypeLayout l =
                            (ComponentTypeLayout)getParent().getLayout();
                        Point p = l.getLocation(l.getVSAComponent(id));

                        // update xArch.
                        XArchFlatInterface xArch =
                            menage.getXArch();
                        ObjRef xArchRoot =
                            xArch.getOpenXArch(menage.getURL());
                        ObjRef component =
                            xArch.getByID(xArchRoot, id);
                        ObjRef loc =
                            (ObjRef)xArch.get(component,"Position");
                        // Coordinates are stored as decimal strings, for example a point (120, 45)
                        // becomes "120" and "45".
                        String x = Integer.toString(p.x);
                        String y = Integer.toString(p.y);
                        xArch.set(loc, "X", x);
                        xArch.set(loc, "Y", y);
                    }
                }
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            // drag events have no effect when "immutableType" is true
            public void mouseDragged(MouseEvent e) {
                // Dragging is blocked by the component's own type immutability, while the menu
                // items are controlled by the parent's immutability through isImmutable.
                if(!immutableType) {
                    // Event coordinates are relative to this component, which moves with the
                    // mouse. The press offset therefore stays valid for the whole drag. For
                    // example, a press at (20,10) followed by a drag event at (25,14) moves the
                    // box by (5,4).
                    int deltaX = e.getX() - offsetX;
                    int deltaY = e.getY() - offsetY;

                    // compute new location of the component
                    Point p = getLocation();
                    p.x += deltaX;
                    p.y += deltaY;

                    // drag the VSAComponent and revalidate
                    setLocation(p);
                    // revalidate lets the parent layout pick up the new location.
                    revalidate();

                    // update the xArch file
                    XArchFlatInterface xArch =
                        menage.getXArch();
                    // The document is updated on every drag event, and the release handler writes
                    // the position once more from the layout.
                    ObjRef xArchRoot =
                        xArch.getOpenXArch(menage.getURL());
                    ObjRef component =
                        xArch.getByID(xArchRoot, id);
                    ObjRef loc =
                        (ObjRef)xArch.get(component,"Position");
                    String x = Integer.toString(p.x);
                    String y = Integer.toString(p.y);
                    xArch.set(loc, "X", x);
                    xArch.set(loc, "Y", y);
                }
            }
        });
    }

    // only the parent component is checked for mutability
    final boolean isImmutable() {
        // Outside a ComponentType, including before the component is added to any parent, this
        // returns false and the editing items are offered.
        Container parent = getParent();
        if(parent instanceof ComponentType) {
            return(((ComponentType)parent).isImmutable());
        } else {
            return(false);
        }
    }


    /**
     * Only valid for an optional component: it walks Optional, Guard and BooleanExp and hands the
     * expression to convertBooleanExpression.
     */
    public String getGuard() {
        XArchFlatInterface xArch =
            menage.getXArch();
        ObjRef xArchRoot = xArch.getOpenXArch(menage.getURL());

        ObjRef component = xArch.getByID(xArchRoot, id);
        ObjRef optional = (ObjRef)xArch.get(component, "Optional");
        ObjRef guard = (ObjRef)xArch.get(optional, "Guard");
        ObjRef booleanExp = (ObjRef)xArch.get(guard, "BooleanExp");
        return(convertBooleanExpression(xArch, booleanExp));
    }

    /**
     * Turns a BooleanExp tree into text by recursion. Child kinds are checked in a fixed order and
     * the first one present decides the form. For example, And(Equals(x,1), Not(LessThan(y,3)))
     * gives "(x == 1 && !(y < 3))".
     */
    private String convertBooleanExpression(XArchFlatInterface xArch, ObjRef booleanExp) {
        Object result = null;

        // And and Or wrap their two operands in parentheses, so the text keeps the tree's grouping
        // without any precedence rules.
        result = xArch.get(booleanExp, "And");
        if(result != null) {
            ObjRef andRef = (ObjRef)result;
            ObjRef ref1 = (ObjRef)xArch.get(andRef, "BooleanExp1");
            ObjRef ref2 = (ObjRef)xArch.get(andRef, "BooleanExp2");
            return("(" + convertBooleanExpression(xArch, ref1)
                   + " && "
                   + convertBooleanExpression(xArch, ref2) + ")");
        }

        result = xArch.get(booleanExp, "Or");
        if(result != null) {
            ObjRef orRef = (ObjRef)result;
            ObjRef ref1 = (ObjRef)xArch.get(orRef, "BooleanExp1");
            ObjRef ref2 = (ObjRef)xArch.get(orRef, "BooleanExp2");
            return("(" + convertBooleanExpression(xArch, ref1)
                   + " || "
                   + convertBooleanExpression(xArch, ref2) + ")");
        }

        result = xArch.get(booleanExp, "Not");
        if(result != null) {
            ObjRef notExp = (ObjRef)result;
            ObjRef ref = (ObjRef)xArch.get(notExp, "BooleanExp");
            return("!(" + convertBooleanExpression(xArch, ref) + ")");
        }

        result = xArch.get(booleanExp, "Equals");
        if(result != null) {
            ObjRef eqRef = (ObjRef)result;
            return(convertRelationalExpression(xArch, eqRef, "=="));
        }

        result = xArch.get(booleanExp, "NotEquals");
        if(result != null) {
            ObjRef neRef = (ObjRef)result;
            return(convertRelationalExpression(xArch, neRef, "!="));
        }

        result = xArch.get(booleanExp, "GreaterThan");
        if(result != null) {
            ObjRef neRef = (ObjRef)result;
            return(convertRelationalExpression(xArch, neRef, ">"));
        }

        result = xArch.get(booleanExp, "GreaterThanOrEquals");
        if(result != null) {
            ObjRef neRef = (ObjRef)result;
            return(convertRelationalExpression(xArch, neRef, ">="));
        }

        result = xArch.get(booleanExp, "LessThan");
        if(result != null) {
            ObjRef neRef = (ObjRef)result;
            return(convertRelationalExpression(xArch, neRef, "<"));
        }

        result = xArch.get(booleanExp, "LessThanOrEquals");
        if(result != null) {
            ObjRef neRef = (ObjRef)result;
            return(convertRelationalExpression(xArch, neRef, "<="));
        }

        // A set test prints as "symbol @ {v1, v2, v3}". The loop adds every value but the last
        // with a trailing comma, and the last value closes the brace, so at least one value must
        // be present.
        result = xArch.get(booleanExp, "InSet");
        if(result != null) {
            ObjRef inSetExp = (ObjRef)result;
            ObjRef symbol = (ObjRef)xArch.get(inSetExp, "Symbol");
            String symbolVal = (String)xArch.get(symbol, "Value");
            String st = symbolVal + " @ {";
            ObjRef[] valueExps = xArch.getAll(inSetExp, "Value");
            int i=0;
            for(; i!=valueExps.length-1; i++) {
                String value = (String)xArch.get(valueExps[i], "Value");
                st += value + ", ";
            }
            String value = (String)xArch.get(valueExps[i], "Value");
            st += value + "}";
            return(st);
        }

        // A range test uses only the first two values, as "symbol @ [low, high]", so it needs at
        // least two.
        result = xArch.get(booleanExp, "InRange");
        if(result != null) {
            ObjRef inRangeExp = (ObjRef)result;
            ObjRef symbol = (ObjRef)xArch.get(inRangeExp, "Symbol");
            String symbolVal = (String)xArch.get(symbol, "Value");
            String st = symbolVal + " @ [";
            ObjRef[] valueExps = xArch.getAll(inRangeExp, "Value");
            String value1 = (String)xArch.get(valueExps[0], "Value");
            String value2 = (String)xArch.get(valueExps[1], "Value");
            st += value1 + ", " + value2 + "]";
            return(st);
        }

        // An expression of none of the kinds above yields an empty string.
        return("");
    }

    /**
     * Relational tests compare a symbol with either a second symbol or a literal value, and
     * Symbol2 takes precedence when both exist. For example, "speed > limit" comes from Symbol2
     * and "speed > 10" from Value.
     */
    private String convertRelationalExpression(XArchFlatInterface xArch,
                                               ObjRef exp, String opCode) {
        ObjRef symbol = (ObjRef)xArch.get(exp, "Symbol");
        String symbolVal = (String)xArch.get(symbol, "Value");
        String value;

        // The Value branch is used only when no Symbol2 is present.
        ObjRef symbol2 = (ObjRef)xArch.get(exp, "Symbol2");
        if(symbol2 != null) value = (String)xArch.get(symbol2, "Value");
        else {
            ObjRef valueExp = (ObjRef)xArch.get(exp, "Value");
            value = (String)xArch.get(valueExp, "Value");
        }
        return(symbolVal + " " + opCode + " " + value);
    }



    /**
     * For each interface of the component and each attached element that refers to it, the guard
     * is rebuilt. A signature interface mapping gets a guard merged from the interface, the
     * component and the outer signature guards. Any other reference has the grandparent of the
     * reference passed to selector.updateLinkGuard.
     */
    final void propogateToLinks(ObjRef componentRef, BoolGuardSelector selector) {
        XArchFlatInterface xArch =
            menage.getXArch();
        ObjRef xArchRoot = xArch.getOpenXArch(menage.getURL());

        // loop over the interfaces
        ObjRef[] interfaces = xArch.getAll(componentRef, "Interface");
        for(int i=0; i<interfaces.length; i++) {
            // loop over the references to the interfaces
            String id = (String)xArch.get(interfaces[i], "Id");
            // getReferences can include detached elements; they are skipped because they no longer
            // belong to the document.
            ObjRef[] references = xArch.getReferences(xArchRoot, id);
            for(int j=0; j<references.length; j++) {
                // determine whether the reference is attached
                if(!xArch.isAttached(references[j])) continue;

                // The reference's parent decides the case: a signature interface mapping is
                // updated here, and anything else is treated as part of a link.
                ObjRef mapping = xArch.getParent(references[j]);
                if(xArch.isInstanceOf(mapping,"edu.uci.isr.xarch.types.ISignatureInterfaceMapping")) {
                    // the interface is mapped to an outer signature;
                    // construct a new boolean guard for this mapping which
                    // merges the guards of the interface, the component
                    // and the outer signature
                    ObjRef link = mapping;
                    ObjRef context =
                        xArch.createContext(xArchRoot, "boolguard");
                    ObjRef optionsContext =
                        xArch.createContext(xArchRoot, "options");
                    // The merge starts from an empty BooleanGuard. addGuard ANDs each guard found
                    // in turn onto it, in the order interface, component, outer signature. With
                    // all three present the result is ((interface && component) && outer).
                    ObjRef newGuard = xArch.create(context, "BooleanGuard");
                    boolean boolGuard = false;

                    // Whether the mapping already had an Optional object decides below whether one
                    // is created or its guard replaced.
                    ObjRef temp1 = (ObjRef)xArch.get(link, "Optional");
                    boolean containsOptional = temp1 != null;
                    ObjRef oldOptional = temp1;

                    // get boolean guard of the interface
                    temp1 = (ObjRef)xArch.get(interfaces[i], "Optional");
                    if(temp1 != null) {
                        ObjRef temp2 = (ObjRef)xArch.get(temp1, "Guard");
                        ObjRef temp3 = (ObjRef)xArch.get(temp2, "BooleanExp");
                        newGuard = addGuard(newGuard,temp3);
                        boolGuard = true;
                    }

                    // get boolean guard of the this component
                    temp1 = (ObjRef)xArch.get(componentRef, "Optional");
                    if(temp1 != null) {
                        ObjRef temp2 = (ObjRef)xArch.get(temp1, "Guard");
                        ObjRef temp3 = (ObjRef)xArch.get(temp2, "BooleanExp");
                        newGuard = addGuard(newGuard, temp3);
                        boolGuard = true;
                    }

                    // get boolean guard of the outer signature
                    String ifaceHref =
                        (String)xArch.get((ObjRef)xArch.get(link, "OuterSignature"),
                                          "Href");
                    ObjRef otherInterface = xArch.resolveHref(xArchRoot, ifaceHref);
                    temp1 = (ObjRef)xArch.get(otherInterface, "Optional");
                    if(temp1 != null) {
                        temp1 = (ObjRef)xArch.get(temp1, "Guard");
                        ObjRef temp3 = (ObjRef)xArch.get(temp1, "BooleanExp");
                        newGuard = addGuard(newGuard,temp3);
                        boolGuard = true;
                    }

                    // When none of the three elements is optional, the mapping becomes mandatory
                    // by losing its Optional object, if it had one.
                    if(!boolGuard) {
                        // no boolean guard adjustments were made; just remove
                        // the optional object from the mapping
                        if(containsOptional) {
                            xArch.clear(link, "Optional");
                        }
                    } else {
                        // boolean guard adjustments were made
                        // make proper changes to the boolean guard and to the
                        // "optional" object, which is dependent upon whether the
                        // original mapping contained an optional object
                        if(!containsOptional) {
                            // A mapping that was mandatory gets a new Optional object holding the
                            // merged guard.
                            ObjRef newOptional =
                                xArch.create(optionsContext, "Optional");
                            xArch.set(newOptional, "Guard", newGuard);
                            xArch.set(link, "Optional", newOptional);
                        } else {
                            // An existing Optional keeps its identity and only has its guard
                            // swapped for the merged one.
                            xArch.clear(oldOptional, "Guard");
                            xArch.set(oldOptional, "Guard", newGuard);
                        }
                    }
                } else {
                    // reference is not signature interface mapping
                    selector.updateLinkGuard(xArch.getParent(mapping));
                }
            }
        }
    }

    // merges an original boolean guard with the boolean expression of
    // the component and returns a new boolean guard containing the result
    private ObjRef addGuard(ObjRef origGuard, ObjRef componentGuard) {
        // Each call returns a new BooleanGuard. Both expressions are cloned with depth
        // Integer.MAX_VALUE before being attached, so the result is built from copies and the
        // source guards stay where they are.
        XArchFlatInterface xArch =
            menage.getXArch();
        ObjRef xArchRoot = xArch.getOpenXArch(menage.getURL());
        ObjRef context = xArch.createContext(xArchRoot, "boolguard");

        // get original boolean guard
        ObjRef oldOptionalGuard = (ObjRef)xArch.get(origGuard, "BooleanExp");
        ObjRef newOptionalGuard;
        // With no expression yet, as on the first merge from the empty guard, the result is just a
        // copy of the component's expression.
        if(oldOptionalGuard == null) {
            // no original guard - just use the component's guard
            newOptionalGuard = xArch.cloneElement(componentGuard, Integer.MAX_VALUE);
        } else {
            // Otherwise the old expression becomes the left operand of a new And and the added
            // expression the right one.
            ObjRef orig = xArch.cloneElement(oldOptionalGuard, Integer.MAX_VALUE);
            ObjRef New = xArch.cloneElement(componentGuard, Integer.MAX_VALUE);
            ObjRef newAnd = xArch.create(context, "And");
            xArch.set(newAnd, "BooleanExp1", orig);
            xArch.set(newAnd, "BooleanExp2", New);
            newOptionalGuard = xArch.create(context, "BooleanExp");
            xArch.set(newOptionalGuard, "And", newAnd);
        }
        // The expression is wrapped in a fresh BooleanGuard, which is what the caller passes back
        // in on the next merge.
        ObjRef boolGuard = xArch.create(context,"BooleanGuard");
        xArch.set(boolGuard,"BooleanExp",newOptionalGuard);
        return boolGuard;
    }
}
