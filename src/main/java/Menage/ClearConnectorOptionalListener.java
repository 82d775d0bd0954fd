/*
 * Clears the connector's optional element, then calls propogateToLinks with a fresh
 * BoolGuardSelector so the change reaches the connector's links, and redraws the type that owns
 * the connector.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearConnectorOptionalListener
        implements ActionListener
{
    private final ConnectorPopup owner;

    ClearConnectorOptionalListener(ConnectorPopup owner)
    {
        super();
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae)
    {
        XArchFlatInterface xarch = owner.connector.menage.getXArch();
        ObjRef rootObj = xarch.getOpenXArch(owner.connector.menage.getURL());
        ObjRef vsaConnector = xarch.getByID(rootObj, owner.connector.connectorId);
        xarch.clear(vsaConnector, "Optional");
        BoolGuardSelector selector = new BoolGuardSelector(owner.connector.menage);
        owner.connector.propogateToLinks(vsaConnector, selector);
        ObjRef archStructure = xarch.getParent(vsaConnector);
        String archStructureId = (String)xarch.get(archStructure, "Id");
        ObjRef references[] = xarch.getReferences(rootObj, archStructureId);
        // The owning type is the grandparent of the first element that references the structure's
        // Id; an empty reference array throws here.
        ObjRef type = xarch.getParent(xarch.getParent(references[0]));
        String typeId = (String)xarch.get(type, "Id");
        owner.connector.menage.getDrawing().showType(typeId);
    }
}
