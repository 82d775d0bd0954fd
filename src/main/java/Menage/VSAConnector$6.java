package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Makes the connector unconditional by clearing its Optional. It then updates the links using a
 * selector that carries no guard.
 */
class VSAConnector$6
        implements ActionListener
{
    private final VSAConnector$1 outer;

    VSAConnector$6(VSAConnector$1 outer)
    {
        super();
        this.outer = outer;
    }

    public void actionPerformed(ActionEvent ae)
    {
        XArchFlatInterface xarch = outer.connector.menage.getXArch();
        ObjRef rootObj = xarch.getOpenXArch(outer.connector.menage.getURL());
        ObjRef vsaConnector = xarch.getByID(rootObj, outer.connector.connectorId);
        xarch.clear(vsaConnector, "Optional");
        BoolGuardSelector selector = new BoolGuardSelector(outer.connector.menage);
        outer.connector.propogateToLinks(vsaConnector, selector);
        ObjRef archStructure = xarch.getParent(vsaConnector);
        String archStructureId = (String)xarch.get(archStructure, "Id");
        ObjRef references[] = xarch.getReferences(rootObj, archStructureId);
        // The first reference to the archStructure Id has the owning type as its grandparent.
        ObjRef type = xarch.getParent(xarch.getParent(references[0]));
        String typeId = (String)xarch.get(type, "Id");
        outer.connector.menage.getDrawing().showType(typeId);
    }
}
