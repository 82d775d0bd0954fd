/*
 * Reacts to a popup action by letting the user pick a new type for a connector in the open xArch
 * document, then rebuilding the connector around that type. It points the connector's type href at
 * the chosen type and removes each existing interface together with the attached links that
 * reference it. It then creates one fresh interface per signature of the new type. Next it links
 * each selected component source interface to the interface made for the chosen source signature,
 * and each selected destination interface to the one made for the destination signature. Each new
 * link carries the combined guards of its ends. Finally it redraws the type that owns the
 * connector.
 */
package Menage;

import c2.util.UIDGenerator;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Everything the listener reads comes through owner.connector: the xArch interface, the document
 * URL, the connector id and its name.
 */
class ChangeConnectorTypeListener
        implements ActionListener
{
    private final ConnectorPopup owner;

    ChangeConnectorTypeListener(ConnectorPopup owner)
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
        // Finds the type owning the connector's structure: it takes the first element that
        // references the structure's Id, and that element's grandparent is the type. Only element
        // 0 is used, so an empty reference array throws here.
        String typeId = (String)xarch.get(xarch.getParent(xarch.getParent(xarch.getReferences(rootObj, (String)xarch.get(archStructure, "Id"))[0])), "Id");
        // These contexts act as factories for the elements created below; the string picks the
        // schema context each new element belongs to.
        ObjRef update1 = xarch.createContext(rootObj, "menage");
        ObjRef instance1 = xarch.createContext(rootObj, "instance");
        ObjRef archStructTypes = xarch.createContext(rootObj, "Boolguard");
        ObjRef optional = xarch.createContext(rootObj, "options");
        // The dialog supplies the new connector type id, the chosen source and destination
        // signatures, and the component interfaces to link to.
        ConnectorSelector selector = new ConnectorSelector(typeId, false, owner.connector.menage);
        selector.setDisplayNameField(false);
        selector.select();
        // Cancelling returns before any write, so the document is left as it was.
        if(!selector.clickedOk())
            return;
        ObjRef connDes = (ObjRef)xarch.get(vsaConnector, "Type");
        String connTypeId = selector.getConnectorTypeId();
        // Hrefs are local fragment references; a type id "abc" is stored as "#abc".
        xarch.set(connDes, "Href", "#" + connTypeId);
        // drop the old interfaces together with the links attached to them
        ObjRef interfaces[] = xarch.getAll(vsaConnector, "Interface");
        for(int i = 0; i < interfaces.length; i++)
        {
            String iid = (String)xarch.get(interfaces[i], "Id");
            ObjRef references[] = xarch.getReferences(rootObj, iid);
            for(int j = 0; j < references.length; j++)
            {
                // Detached references are skipped. For an attached one, its parent is the link end
                // and that end's parent is the link, which is removed from the structure.
                if(!xarch.isAttached(references[j]))
                    continue;
                ObjRef linkI = xarch.getParent(references[j]);
                ObjRef link = xarch.getParent(linkI);
                xarch.remove(archStructure, "Link", link);
            }

            // The interface is removed only after the links that point at it have gone.
            xarch.remove(vsaConnector, "Interface", interfaces[i]);
        }

        // interfaceId1 and interfaceId2 stay null unless some signature of the new type has the
        // selected source or destination signature id; the lookups after the loop depend on that
        // match. millJoinSig is reused for the destination signature.
        String interfaceId1 = null;
        ObjRef millJoinSig = selector.getConnectorSourceSignature();
        String millJoinSigId = (String)xarch.get(millJoinSig, "Id");
        String interfaceId2 = null;
        millJoinSig = selector.getConnectorDestinationSignature();
        String millSplitSigId = (String)xarch.get(millJoinSig, "Id");
        ObjRef connTypeI = xarch.getByID(rootObj, connTypeId);
        ObjRef signatures[] = xarch.getAll(connTypeI, "Signature");
        // create one interface per signature of the new connector type
        for(int i = 0; i != signatures.length; i++)
        {
            ObjRef oInterface = xarch.create(update1, "OptionalInterfacePosition");
            String interfaceId = UIDGenerator.generateUID();
            xarch.set(oInterface, "Id", interfaceId);
            xarch.add(vsaConnector, "Interface", oInterface);
            String signatureId = (String)xarch.get(signatures[i], "Id");
            // A signature matching both selected ids sets both interface ids to the same
            // interface.
            if(signatureId.equals(millJoinSigId))
                interfaceId1 = interfaceId;
            if(signatureId.equals(millSplitSigId))
                interfaceId2 = interfaceId;
            ObjRef optional1 = (ObjRef)xarch.get(signatures[i], "Optional");
            // A signature with an Optional element makes its new interface optional too, through a
            // cloned copy of that element.
            if(optional1 != null)
            {
                ObjRef clonedOptional = xarch.cloneElement(optional1, Integer.MAX_VALUE);
                xarch.set(oInterface, "Optional", clonedOptional);
            }
            ObjRef typeSig = (ObjRef)xarch.get(signatures[i], "Direction");
            String dirValue = (String)xarch.get(typeSig, "Value");
            ObjRef instSig = xarch.create(instance1, "Direction");
            xarch.set(instSig, "Value", dirValue);
            xarch.set(oInterface, "Direction", instSig);
            typeSig = (ObjRef)xarch.get(signatures[i], "Type");
            String href = (String)xarch.get(typeSig, "Href");
            instSig = xarch.create(instance1, "XMLLink");
            xarch.set(instSig, "Href", href);
            xarch.set(instSig, "Type", "simple");
            xarch.set(oInterface, "Type", instSig);
            typeSig = (ObjRef)xarch.get(signatures[i], "Description");
            dirValue = (String)xarch.get(typeSig, "Value");
            instSig = xarch.create(instance1, "Description");
            // Interface descriptions take the form "<connector name>: <signature description>",
            // for example "Mill: in". RenameConnectorListener relies on the ": " separator when it
            // renames the connector.
            xarch.set(instSig, "Value", owner.connector.name + ": " + dirValue);
            xarch.set(oInterface, "Description", instSig);
            ObjRef pos = (ObjRef)xarch.get(signatures[i], "Position");
            String x = (String)xarch.get(pos, "X");
            String y = (String)xarch.get(pos, "Y");
            // X and Y are copied as strings from the signature's position into a new Position
            // element.
            ObjRef ipos = xarch.create(update1, "Position");
            xarch.set(ipos, "X", x);
            xarch.set(ipos, "Y", y);
            xarch.set(oInterface, "Position", ipos);
        }

        // The descriptions of the two chosen connector interfaces become one side of every link
        // description built below.
        ObjRef typeSig = (ObjRef)xarch.get(xarch.getByID(rootObj, interfaceId1), "Description");
        String mjText = (String)xarch.get(typeSig, "Value");
        typeSig = (ObjRef)xarch.get(xarch.getByID(rootObj, interfaceId2), "Description");
        String msText = (String)xarch.get(typeSig, "Value");
        // For each selected source interface, one link is made to the connector interface for the
        // source signature. Each Optional found on the component interface, on its parent, on that
        // connector interface, or on the connector itself adds its BooleanExp to the guard through
        // addGuard.
        String si[] = selector.getComponentSourceInterfaces();
        for(int i = 0; i != si.length; i++)
        {
            // add records whether any end was optional; only then does the link get an Optional
            // wrapper holding the combined guard.
            boolean add = false;
            ObjRef sinterface = xarch.getByID(rootObj, si[i]);
            ObjRef optional1 = (ObjRef)xarch.get(sinterface, "Optional");
            ObjRef optional2 = (ObjRef)xarch.get(xarch.getParent(sinterface), "Optional");
            ObjRef optional3 = (ObjRef)xarch.get(xarch.getByID(rootObj, interfaceId1), "Optional");
            ObjRef optional4 = (ObjRef)xarch.get(vsaConnector, "Optional");
            ObjRef oLink = xarch.create(optional, "OptionalLink");
            ObjRef guard = xarch.create(archStructTypes, "BooleanGuard");
            if(optional1 != null)
            {
                ObjRef boolExp1 = (ObjRef)xarch.get(optional1, "Guard");
                ObjRef boolExp2 = (ObjRef)xarch.get(boolExp1, "BooleanExp");
                guard = owner.connector.addGuard(guard, boolExp2);
                add = true;
            }
            if(optional2 != null)
            {
                ObjRef boolExp1 = (ObjRef)xarch.get(optional2, "Guard");
                ObjRef boolExp2 = (ObjRef)xarch.get(boolExp1, "BooleanExp");
                guard = owner.connector.addGuard(guard, boolExp2);
                add = true;
            }
            if(optional3 != null)
            {
                ObjRef boolExp1 = (ObjRef)xarch.get(optional3, "Guard");
                ObjRef boolExp2 = (ObjRef)xarch.get(boolExp1, "BooleanExp");
                guard = owner.connector.addGuard(guard, boolExp2);
                add = true;
            }
            if(optional4 != null)
            {
                ObjRef boolExp1 = (ObjRef)xarch.get(optional4, "Guard");
                ObjRef boolExp2 = (ObjRef)xarch.get(boolExp1, "BooleanExp");
                guard = owner.connector.addGuard(guard, boolExp2);
                add = true;
            }
            if(add)
            {
                ObjRef oGuard = xarch.create(optional, "Optional");
                xarch.set(oGuard, "Guard", guard);
                xarch.set(oLink, "Optional", oGuard);
            }
            // The first point of the link is anchored on the component interface and the second on
            // the connector's source interface.
            xarch.add(archStructure, "Link", oLink);
            String linkId = UIDGenerator.generateUID();
            xarch.set(oLink, "Id", linkId);
            ObjRef lPoint = xarch.create(instance1, "Point");
            ObjRef tt = xarch.create(instance1, "XMLLink");
            xarch.set(tt, "Href", "#" + si[i]);
            xarch.set(tt, "Type", "simple");
            xarch.set(lPoint, "AnchorOnInterface", tt);
            xarch.add(oLink, "Point", lPoint);
            lPoint = xarch.create(instance1, "Point");
            tt = xarch.create(instance1, "XMLLink");
            xarch.set(tt, "Href", "#" + interfaceId1);
            xarch.set(tt, "Type", "simple");
            xarch.set(lPoint, "AnchorOnInterface", tt);
            xarch.add(oLink, "Point", lPoint);
            ObjRef linkDes = xarch.create(instance1, "Description");
            ObjRef typeSig1 = (ObjRef)xarch.get(xarch.getByID(rootObj, si[i]), "Description");
            String des1 = (String)xarch.get(typeSig1, "Value");
            // link description names both ends in alphabetical order
            String des2 = mjText;
            // Example: des1 "Pump: out" and mjText "Mill: in" are swapped, which gives "Mill: in
            // to Pump: out".
            if(des1.compareTo(des2) > 0)
            {
                String tmp = des1;
                des1 = des2;
                des2 = tmp;
            }
            xarch.set(linkDes, "Value", des1 + " to " + des2);
            xarch.set(oLink, "Description", linkDes);
        }

        // Destination links mirror the source loop, but their second point is anchored on the
        // interface made for the destination signature.
        si = selector.getComponentDestinationInterfaces();
        for(int i = 0; i != si.length; i++)
        {
            boolean add = false;
            ObjRef sinterface = xarch.getByID(rootObj, si[i]);
            ObjRef optional1 = (ObjRef)xarch.get(sinterface, "Optional");
            ObjRef optional2 = (ObjRef)xarch.get(xarch.getParent(sinterface), "Optional");
            ObjRef optional3 = (ObjRef)xarch.get(xarch.getByID(rootObj, interfaceId2), "Optional");
            ObjRef optional4 = (ObjRef)xarch.get(vsaConnector, "Optional");
            ObjRef oLink = xarch.create(optional, "OptionalLink");
            ObjRef guard = xarch.create(archStructTypes, "BooleanGuard");
            if(optional1 != null)
            {
                ObjRef boolExp1 = (ObjRef)xarch.get(optional1, "Guard");
                ObjRef boolExp2 = (ObjRef)xarch.get(boolExp1, "BooleanExp");
                guard = owner.connector.addGuard(guard, boolExp2);
                add = true;
            }
            if(optional2 != null)
            {
                ObjRef boolExp1 = (ObjRef)xarch.get(optional2, "Guard");
                ObjRef boolExp2 = (ObjRef)xarch.get(boolExp1, "BooleanExp");
                guard = owner.connector.addGuard(guard, boolExp2);
                add = true;
            }
            if(optional3 != null)
            {
                ObjRef boolExp1 = (ObjRef)xarch.get(optional3, "Guard");
                ObjRef boolExp2 = (ObjRef)xarch.get(boolExp1, "BooleanExp");
                guard = owner.connector.addGuard(guard, boolExp2);
                add = true;
            }
            if(optional4 != null)
            {
                ObjRef boolExp1 = (ObjRef)xarch.get(optional4, "Guard");
                ObjRef boolExp2 = (ObjRef)xarch.get(boolExp1, "BooleanExp");
                guard = owner.connector.addGuard(guard, boolExp2);
                add = true;
            }
            if(add)
            {
                ObjRef oGuard = xarch.create(optional, "Optional");
                xarch.set(oGuard, "Guard", guard);
                xarch.set(oLink, "Optional", oGuard);
            }
            xarch.add(archStructure, "Link", oLink);
            String linkId = UIDGenerator.generateUID();
            xarch.set(oLink, "Id", linkId);
            ObjRef lPoint = xarch.create(instance1, "Point");
            ObjRef tt = xarch.create(instance1, "XMLLink");
            xarch.set(tt, "Href", "#" + si[i]);
            xarch.set(tt, "Type", "simple");
            xarch.set(lPoint, "AnchorOnInterface", tt);
            xarch.add(oLink, "Point", lPoint);
            lPoint = xarch.create(instance1, "Point");
            tt = xarch.create(instance1, "XMLLink");
            xarch.set(tt, "Href", "#" + interfaceId2);
            xarch.set(tt, "Type", "simple");
            xarch.set(lPoint, "AnchorOnInterface", tt);
            xarch.add(oLink, "Point", lPoint);
            ObjRef linkDes = xarch.create(instance1, "Description");
            ObjRef typeSig1 = (ObjRef)xarch.get(xarch.getByID(rootObj, si[i]), "Description");
            String des1 = (String)xarch.get(typeSig1, "Value");
            String des2 = msText;
            // The swap and the reversed concatenation still put the smaller string first. For
            // example, msText "Mill: out" and des1 "Cutter: in" give "Cutter: in to Mill: out".
            if(des2.compareTo(des1) > 0)
            {
                String tmp = des1;
                des1 = des2;
                des2 = tmp;
            }
            xarch.set(linkDes, "Value", des2 + " to " + des1);
            xarch.set(oLink, "Description", linkDes);
        }

        // Redraws the owning type so the new interfaces and links appear.
        owner.connector.menage.getDrawing().showType(typeId);
    }
}
