package Menage;

import Menage.Boolguard.BooleanGuardConverter;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Replaces the connector's guard with one edited by the user, then pushes it to the links.
 */
class VSAConnector$5
        implements ActionListener
{
    private final VSAConnector$1 outer;

    VSAConnector$5(VSAConnector$1 outer)
    {
        super();
        this.outer = outer;
    }

    public void actionPerformed(ActionEvent ae)
    {
        XArchFlatInterface xarch = outer.connector.menage.getXArch();
        ObjRef rootObj = xarch.getOpenXArch(outer.connector.menage.getURL());
        ObjRef vsaConnector = xarch.getByID(rootObj, outer.connector.connectorId);
        BoolGuardSelector selector = new BoolGuardSelector(outer.connector.getGuard(), outer.connector.menage);
        selector.select();
        if(selector.clickedOk() == false)
            return;
        // The guard is parsed into a separate Optional first, so a syntax error leaves the
        // connector unchanged.
        ObjRef types = xarch.createContext(rootObj, "options");
        ObjRef guard = xarch.create(types, "Optional");
        try
        {
            BooleanGuardConverter.toXML(selector.getNewGuard(), guard, outer.connector.menage);
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(outer.connector, "Sorry, the syntax of the guard is not correct", "ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        }
        ObjRef nguard = (ObjRef)xarch.get(guard, "Guard");
        // The connector is expected to already have an Optional; only its Guard is replaced.
        ObjRef optional = (ObjRef)xarch.get(vsaConnector, "Optional");
        xarch.clear(optional, "Guard");
        xarch.set(optional, "Guard", nguard);
        outer.connector.setToolTipText(outer.connector.getGuard());
        outer.connector.propogateToLinks(vsaConnector, selector);
    }
}
