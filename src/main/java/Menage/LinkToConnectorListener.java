/*
 * Adds a new link to the connector's structure between a source and a target interface chosen in a
 * ConnectorToConnectorSelector. The link is marked optional when either interface, this connector,
 * or the target interface's parent is optional. It is named after the two interface descriptions
 * and anchored by two points. When it is optional, BoolGuardSelector fills in its guard. The
 * owning type is then redrawn.
 */
package Menage;

import c2.util.UIDGenerator;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LinkToConnectorListener
        implements ActionListener
{
    private final ConnectorPopup owner;

    LinkToConnectorListener(ConnectorPopup owner)
    {
        super();
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae)
    {
        XArchFlatInterface xarch = owner.connector.menage.getXArch();
        ObjRef rootObj = xarch.getOpenXArch(owner.connector.menage.getURL());
        ObjRef vsaConnector = xarch.getByID(rootObj, owner.connector.connectorId);
        ObjRef archStructure = xarch.getParent(vsaConnector);
        // The first element that references the structure's Id has the owning type as its
        // grandparent; if there is no such element, this line throws.
        ObjRef typeArch = xarch.getReferences(rootObj, (String)xarch.get(archStructure, "Id"))[0];
        String typeId = (String)xarch.get(xarch.getParent(xarch.getParent(typeArch)), "Id");
        ConnectorToConnectorSelector selector = new ConnectorToConnectorSelector(owner.connector.connectorId, owner.connector.menage);
        selector.select();
        if(!selector.clickedOk())
            return;
        String sinterface = selector.getSourceInterfaceId();
        String tinterface = selector.getTargetInterfaceId();
        ObjRef sI = xarch.getByID(rootObj, sinterface);
        ObjRef tI = xarch.getByID(rootObj, tinterface);
        // The target interface's parent is the element that owns it; its Optional also makes the
        // link optional.
        ObjRef to = xarch.getParent(tI);
        // the link is optional if any of its ends is optional
        boolean add = false;
        ObjRef optional = (ObjRef)xarch.get(sI, "Optional");
        if(optional != null)
            add = true;
        optional = (ObjRef)xarch.get(tI, "Optional");
        if(optional != null)
            add = true;
        optional = (ObjRef)xarch.get(vsaConnector, "Optional");
        if(optional != null)
            add = true;
        optional = (ObjRef)xarch.get(to, "Optional");
        if(optional != null)
            add = true;
        xarch.createContext(rootObj, "types");
        ObjRef instance = xarch.createContext(rootObj, "instance");
        ObjRef options = xarch.createContext(rootObj, "options");
        ObjRef oLink = xarch.create(options, "OptionalLink");
        // The Optional is created empty here; updateLinkGuard fills its guard after both points
        // exist.
        if(add)
        {
            ObjRef oGuard = xarch.create(options, "Optional");
            xarch.set(oLink, "Optional", oGuard);
        }
        xarch.add(archStructure, "Link", oLink);
        String linkId = UIDGenerator.generateUID();
        xarch.set(oLink, "Id", linkId);
        ObjRef description = (ObjRef)xarch.get(sI, "Description");
        String s = (String)xarch.get(description, "Value");
        description = (ObjRef)xarch.get(tI, "Description");
        String t = (String)xarch.get(description, "Value");
        description = xarch.create(instance, "Description");
        // Descriptions are ordered alphabetically; "Pump: out" and "Mill: in" become "Mill: in to
        // Pump: out".
        if(s.compareTo(t) > 0)
        {
            String tmp = s;
            s = t;
            t = tmp;
        }
        xarch.set(description, "Value", s + " to " + t);
        xarch.set(oLink, "Description", description);
        // The first point is anchored on the source interface and the second on the target, as "#"
        // plus the interface id.
        ObjRef anchor = xarch.create(instance, "XMLLink");
        xarch.set(anchor, "Href", "#" + sinterface);
        xarch.set(anchor, "Type", "simple");
        ObjRef point = xarch.create(instance, "Point");
        xarch.set(point, "AnchorOnInterface", anchor);
        xarch.add(oLink, "Point", point);
        anchor = xarch.create(instance, "XMLLink");
        xarch.set(anchor, "Href", "#" + tinterface);
        xarch.set(anchor, "Type", "simple");
        point = xarch.create(instance, "Point");
        xarch.set(point, "AnchorOnInterface", anchor);
        xarch.add(oLink, "Point", point);
        if(add)
        {
            // The guard is derived only after the link is fully built, since its anchors identify
            // the ends whose guards apply.
            BoolGuardSelector bselector = new BoolGuardSelector(owner.connector.menage);
            bselector.updateLinkGuard(oLink);
        }
        owner.connector.menage.getDrawing().showType(typeId);
    }
}
