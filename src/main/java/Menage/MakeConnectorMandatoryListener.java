/*
 * Makes a connector mandatory when its popup command fires. It clears the connector's Optional
 * element in the open xArch document and has propogateToLinks carry the change to the connector's
 * links, then redraws the type that holds the connector.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class MakeConnectorMandatoryListener implements ActionListener {
	
	private final ConnectorPopup owner;
	
	MakeConnectorMandatoryListener(ConnectorPopup o)
	{
	   owner=o;
	}
	
	public void actionPerformed(ActionEvent evt) {
		XArchFlatInterface xarchadt = owner.connector.menage.getXArch();
		ObjRef top = xarchadt.getOpenXArch(owner.connector.menage.getURL());
		ObjRef linkRef=xarchadt.getByID(top,owner.connector.connectorId);
		xarchadt.clear(linkRef, "Optional");
		owner.connector.propogateToLinks(linkRef,new BoolGuardSelector(owner.connector.menage));
		// Takes the first element that references the connector's parent by Id, climbs two parents
		// from it and reads that ancestor's Id, which showType then redraws.
		String instanceId=(String)xarchadt.get(xarchadt.getParent(xarchadt.getParent(xarchadt.getReferences(top,(String)xarchadt.get(xarchadt.getParent(linkRef),"Id"))[0])),"Id");
		owner.connector.menage.getDrawing().showType(instanceId);
	}
     }
