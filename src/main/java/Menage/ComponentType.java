/*
 * Shows a component type as a connector type plus its sub-architecture: the constructor adds a box
 * per component and connector at its stored position and one line per signature-to-interface
 * mapping, and paintComponent draws the links, re-reading them from the model on each paint. Model
 * edits go through changeName and removeComponent; removal redraws the type through the drawing
 * rather than updating boxes in place. The layout must be a ComponentTypeLayout, which places
 * these boxes and answers the interface lookups painting needs.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.Serializable;

import javax.swing.JLayeredPane;

/**
 * A component type is displayed as a connector type is, with its sub-architecture inside: one box
 * per component and connector, the links between their interfaces, and the mappings of the
 * type's signatures to inner interfaces.
 */
public class ComponentType extends ConnectorType implements Serializable {

    public ComponentType(String componentTypeId, Menage_2 m) {
        super(componentTypeId, m);

        XArchFlatInterface a = m.getXArch();
        ObjRef xArch = a.getOpenXArch(m.getURL());
        ObjRef subArch = (ObjRef) a.get(a.getByID(xArch, componentTypeId), "SubArchitecture");
        // With no sub-architecture the type shows only what ConnectorType draws.
        if(subArch == null) {
            return;
        }
        ObjRef structure = getStructure(a, xArch, subArch);

        ObjRef[] components = a.getAll(structure, "Component");
        for(int i = 0; i != components.length; ++i) {
            VSAComponent component = new VSAComponent((String) a.get(components[i], "Id"), m);
            setLayer(component, JLayeredPane.DEFAULT_LAYER.intValue());
            // The Point constraint is required: the layout places each box at it.
            add(component, getPosition(a, components[i]));
        }
        ObjRef[] connectors = a.getAll(structure, "Connector");
        for(int i = 0; i != connectors.length; ++i) {
            VSAConnector2 connector = new VSAConnector2((String) a.get(connectors[i], "Id"), m);
            setLayer(connector, JLayeredPane.DEFAULT_LAYER.intValue());
            add(connector, getPosition(a, connectors[i]));
        }
        ObjRef[] mappings = a.getAll(subArch, "SignatureInterfaceMapping");
        for(int i = 0; i != mappings.length; ++i) {
            // Hrefs are local references like "#id", hence the substring(1) below to get the bare
            // ids.
            String outer = (String) a.get((ObjRef) a.get(mappings[i], "OuterSignature"), "Href");
            String inner = (String) a.get((ObjRef) a.get(mappings[i], "InnerInterface"), "Href");
            // Removing or retyping a connector leaves its mappings behind; they have nothing to join.
            if(a.resolveHref(xArch, inner) == null) {
                continue;
            }
            SignatureInterfaceConnector mapping = new SignatureInterfaceConnector(outer.substring(1), inner.substring(1), m);
            setLayer(mapping, JLayeredPane.DEFAULT_LAYER.intValue());
            add(mapping);
        }
    }

    private static ObjRef getStructure(XArchFlatInterface a, ObjRef xArch, ObjRef subArch) {
        return a.resolveHref(xArch, (String) a.get((ObjRef) a.get(subArch, "ArchStructure"), "Href"));
    }

    private static Point getPosition(XArchFlatInterface a, ObjRef element) {
        ObjRef position = (ObjRef) a.get(element, "Position");
        // X and Y are stored as strings; a value that is not an integer makes parseInt throw
        // NumberFormatException.
        return new Point(Integer.parseInt((String) a.get(position, "X")), Integer.parseInt((String) a.get(position, "Y")));
    }

    /**
     * Draws each link of the sub-architecture between the centres of its two interfaces, dashed
     * when the link is optional.
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        XArchFlatInterface a = menage.getXArch();
        ObjRef xArch = a.getOpenXArch(menage.getURL());
        // connectorId holds this type's id, the same one the constructor looked up.
        ObjRef subArch = (ObjRef) a.get(a.getByID(xArch, connectorId), "SubArchitecture");
        if(subArch == null) {
            return;
        }
        ComponentTypeLayout layout = (ComponentTypeLayout) getLayout();
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.black);
        ObjRef[] links = a.getAll(getStructure(a, xArch, subArch), "Link");
        for(int i = 0; i != links.length; ++i) {
            ObjRef[] points = a.getAll(links[i], "Point");
            Point[] ends = new Point[2];
            // Only the first two points are used, as a link joins two interfaces; their hrefs are
            // stripped of "#" as in the constructor.
            for(int j = 0; j != 2; ++j) {
                String href = (String) a.get((ObjRef) a.get(points[j], "AnchorOnInterface"), "Href");
                // getLocation gives an interface's top-left corner within the type: its box's
                // place plus its place in the box.
                ends[j] = layout.getLocation(layout.getInterface(href.substring(1)));
            }
            if(a.get(links[i], "Optional") != null) {
                float[] dash = {5.0f, 5.0f};
                g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
            }
            // Adding half of SIZE moves from corner to centre: an interface at (40, 60) is joined
            // at (40 + SIZE.width/2, 60 + SIZE.height/2).
            g2.drawLine(ends[0].x + VSAInterface.SIZE.width / 2, ends[0].y + VSAInterface.SIZE.height / 2,
                    ends[1].x + VSAInterface.SIZE.width / 2, ends[1].y + VSAInterface.SIZE.height / 2);
            // The stroke is reset after every link so a dashed optional link does not make the
            // next one dashed too.
            g2.setStroke(new BasicStroke());
        }
    }

    /**
     * False when another component or connector of the sub-architecture already has newName.
     */
    boolean changeName(String id, String newName, String kind) {
        XArchFlatInterface a = menage.getXArch();
        // The element's parent is its structure, so only names within the same sub-architecture
        // are compared.
        ObjRef structure = a.getParent(a.getByID(a.getOpenXArch(menage.getURL()), id));
        String[] kinds = {"Component", "Connector"};
        for(int k = 0; k != kinds.length; ++k) {
            ObjRef[] elements = a.getAll(structure, kinds[k]);
            for(int i = 0; i != elements.length; ++i) {
                String name = (String) a.get((ObjRef) a.get(elements[i], "Description"), "Value");
                // The element itself is skipped by id, so keeping its current name is allowed;
                // names compare exactly, case included.
                if(!id.equals(a.get(elements[i], "Id")) && newName.equals(name)) {
                    return false;
                }
            }
        }
        // Only checks; the name itself is not changed here.
        return true;
    }

    /**
     * Removes the component together with the links and signature mappings on its interfaces,
     * then redraws the type.
     */
    void removeComponent(String id) {
        XArchFlatInterface a = menage.getXArch();
        ObjRef xArch = a.getOpenXArch(menage.getURL());
        ObjRef component = a.getByID(xArch, id);
        ObjRef[] interfaces = a.getAll(component, "Interface");
        for(int i = 0; i != interfaces.length; ++i) {
            // Each reference to an interface is treated as either a signature mapping or a link
            // end, and both go before the component, so none is left pointing at a removed
            // interface.
            ObjRef[] refs = a.getReferences(xArch, (String) a.get(interfaces[i], "Id"));
            for(int j = 0; j != refs.length; ++j) {
                ObjRef parent = a.getParent(refs[j]);
                if(a.isInstanceOf(parent, "edu.uci.isr.xarch.types.ISignatureInterfaceMapping")) {
                    a.remove(a.getParent(parent), "SignatureInterfaceMapping", parent);
                } else {
                    ObjRef link = a.getParent(parent);
                    a.remove(a.getParent(link), "Link", link);
                }
            }
        }
        a.remove(a.getParent(component), "Component", component);
        // The type is rebuilt from the model rather than the box removed, so the removed links and
        // mappings also vanish from the display.
        menage.getDrawing().showType(connectorId);
    }
}
