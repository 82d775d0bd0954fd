/*
 * Renames a connector once its parent ComponentType accepts the new name. It then rewrites the
 * connector's description, the name prefix of each interface description, and the description of
 * every link that references one of those interfaces, so that each link description still lists
 * its end names in alphabetical order. Finally it repaints the connector.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class RenameConnectorListener
        implements ActionListener
{
    private final ConnectorPopup owner;

    RenameConnectorListener(ConnectorPopup owner)
    {
        super();
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae)
    {
        String newName = JOptionPane.showInputDialog("Enter new name for Connector");
        // A null result means the input dialog was cancelled.
        if(newName == null)
            return;
        if(newName.equals(""))
        {
            JOptionPane.showMessageDialog(owner.connector, "Sorry, you must enter a name", "ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try
        {
            // A false result means the name is taken, and the rename stops there. Any exception
            // thrown by the cast or by changeName is ignored, and the rename goes ahead.
            if(((ComponentType)owner.connector.getParent()).changeName(owner.connector.connectorId, newName, "Connector") == false)
            {
                JOptionPane.showMessageDialog(owner.connector, "Sorry, a component/connector of this name already exists", "ERROR", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        catch(Exception exception) { }
        XArchFlatInterface xarch = owner.connector.menage.getXArch();
        ObjRef rootObj = xarch.getOpenXArch(owner.connector.menage.getURL());
        ObjRef vsaConnector = xarch.getByID(rootObj, owner.connector.connectorId);
        ObjRef typeSig = (ObjRef)xarch.get(vsaConnector, "Description");
        xarch.set(typeSig, "Value", newName);
        owner.connector.name = newName;
        ObjRef interfaces[] = xarch.getAll(vsaConnector, "Interface");
        for(int i = 0; i < interfaces.length; i++)
        {
            // interface descriptions are prefixed with the connector name
            typeSig = (ObjRef)xarch.get(interfaces[i], "Description");
            String interfaceName = (String)xarch.get(typeSig, "Value");
            // Keeps the text after the first ": "; "Old: in" gives index 3, so substring(5) is
            // "in", which becomes "New: in". Without ": ", indexOf gives -1 and only the first
            // character is dropped.
            interfaceName = interfaceName.substring(interfaceName.indexOf(": ") + 2, interfaceName.length());
            xarch.set(typeSig, "Value", owner.connector.name + ": " + interfaceName);
            String interfaceId = (String)xarch.get(interfaces[i], "Id");
            ObjRef[] references = xarch.getReferences(rootObj, interfaceId);
            for(int j = 0; j < references.length; j++)
            {
                // Only attached references are processed. Those whose parent is a
                // signature-interface mapping are not link ends and are skipped.
                if(!xarch.isAttached(references[j]))
                    continue;
                ObjRef linkI = xarch.getParent(references[j]);
                if(xarch.isInstanceOf(linkI, "edu.uci.isr.xarch.types.ISignatureInterfaceMapping"))
                    continue;
                ObjRef link = xarch.getParent(linkI);
                // The link's first two points are read, and their hrefs are resolved to the
                // anchored interfaces, whose current descriptions already include the new prefix.
                ObjRef points[] = xarch.getAll(link, "Point");
                ObjRef point1 = (ObjRef)xarch.get(points[0], "AnchorOnInterface");
                ObjRef point2 = (ObjRef)xarch.get(points[1], "AnchorOnInterface");
                String addr1 = (String)xarch.get(point1, "Href");
                String addr2 = (String)xarch.get(point2, "Href");
                ObjRef anchor1 = xarch.resolveHref(rootObj, addr1);
                ObjRef anchor2 = xarch.resolveHref(rootObj, addr2);
                typeSig = (ObjRef)xarch.get(anchor1, "Description");
                String a1 = (String)xarch.get(typeSig, "Value");
                typeSig = (ObjRef)xarch.get(anchor2, "Description");
                String a2 = (String)xarch.get(typeSig, "Value");
                typeSig = (ObjRef)xarch.get(link, "Description");
                // Descriptions are ordered alphabetically; "Pump: out" and "Mill: in" give "Mill:
                // in to Pump: out".
                if(a1.compareTo(a2) > 0)
                {
                    String tmp = a2;
                    a2 = a1;
                    a1 = tmp;
                }
                xarch.set(typeSig, "Value", a1 + " to " + a2);
            }

        }

        // Repaints so the new name shows on the connector.
        owner.connector.repaint();
    }
}
