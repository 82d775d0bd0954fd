/*
 * Opens a guard editor on the connector's current guard and converts the edited text into xArch.
 * On success it replaces the guard inside the connector's existing Optional element, updates the
 * tooltip and propagates the new guard to the connector's links.
 */
package Menage;

import Menage.Boolguard.BooleanGuardConverter;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class EditConnectorGuardListener
        implements ActionListener
{
    private final ConnectorPopup owner;

    EditConnectorGuardListener(ConnectorPopup owner)
    {
        super();
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent ae)
    {
        XArchFlatInterface xarch = owner.connector.menage.getXArch();
        ObjRef rootObj = xarch.getOpenXArch(owner.connector.menage.getURL());
        ObjRef vsaConnector = xarch.getByID(rootObj, owner.connector.connectorId);
        BoolGuardSelector selector = new BoolGuardSelector(owner.connector.getGuard(), owner.connector.menage);
        selector.select();
        if(selector.clickedOk() == false)
            return;
        // The converter writes into a temporary Optional element; only its Guard child is moved
        // into the connector afterwards.
        ObjRef types = xarch.createContext(rootObj, "options");
        ObjRef guard = xarch.create(types, "Optional");
        try
        {
            BooleanGuardConverter.toXML(selector.getNewGuard(), guard, owner.connector.menage);
        }
        catch(Exception e)
        {
            // Any exception from the conversion is reported as a syntax error, and the return
            // leaves the connector unchanged.
            JOptionPane.showMessageDialog(owner.connector, "Sorry, the syntax of the guard is not correct", "ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        }
        ObjRef nguard = (ObjRef)xarch.get(guard, "Guard");
        // The connector's own Optional element is kept; its old Guard is cleared before the new
        // one is set.
        ObjRef optional = (ObjRef)xarch.get(vsaConnector, "Optional");
        xarch.clear(optional, "Guard");
        xarch.set(optional, "Guard", nguard);
        owner.connector.setToolTipText(owner.connector.getGuard());
        owner.connector.propogateToLinks(vsaConnector, selector);
    }
}
