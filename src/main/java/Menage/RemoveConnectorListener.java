/*
 * Deletes the connector and every attached link that references any of its interfaces, then
 * redraws the type that owned the connector's structure.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveConnectorListener
        implements ActionListener
{
    private final ConnectorPopup owner;

    RemoveConnectorListener(ConnectorPopup owner)
    {
        super();
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae)
    {
        XArchFlatInterface xarch = owner.connector.menage.getXArch();
        ObjRef rootObj = xarch.getOpenXArch(owner.connector.menage.getURL());
        ObjRef vsaConnector = xarch.getByID(rootObj, owner.connector.connectorId);
        ObjRef interfaces[] = xarch.getAll(vsaConnector, "Interface");
        for(int i = 0; i != interfaces.length; i++)
        {
            String iid = (String)xarch.get(interfaces[i], "Id");
            ObjRef references[] = xarch.getReferences(rootObj, iid);
            for(int j = 0; j != references.length; j++)
            {
                // Each reference sits inside a link end whose parent is the link; the link is
                // removed from whatever element holds it.
                ObjRef linkI = xarch.getParent(references[j]);
                ObjRef link = xarch.getParent(linkI);
                // A link already removed while handling an earlier reference is skipped, for
                // example one that joins two interfaces of this connector.
                if(!xarch.isAttached(link))
                    continue;
                xarch.remove(xarch.getParent(link), "Link", link);
            }

        }

        ObjRef archStructure = xarch.getParent(vsaConnector);
        String archStructureId = (String)xarch.get(archStructure, "Id");
        ObjRef references[] = xarch.getReferences(rootObj, archStructureId);
        // Anything other than exactly one reference only prints a message. The first reference is
        // still used, so zero references throws on the next line.
        if(references.length != 1)
            System.out.println("More than 1 type point to this archStructure");
        // The structure and the type are looked up before the connector is removed from its
        // structure on the following line.
        ObjRef type = xarch.getParent(xarch.getParent(references[0]));
        String typeId = (String)xarch.get(type, "Id");
        xarch.remove(archStructure, "Connector", vsaConnector);
        owner.connector.menage.getDrawing().showType(typeId);
    }
}
