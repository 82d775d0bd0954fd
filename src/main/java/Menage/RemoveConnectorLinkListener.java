/*
 * Deletes one link chosen in a ConnectorToConnectorLinkSelector dialog for this connector. The
 * link is removed from its parent instance in the open xArch document and the enclosing type is
 * redrawn. Cancelling the dialog changes nothing.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class RemoveConnectorLinkListener implements ActionListener {
	
	private final ConnectorPopup owner;
	
	RemoveConnectorLinkListener(ConnectorPopup o)
	{
	   owner=o;
	}
	
	public void actionPerformed(ActionEvent evt) {
		ConnectorToConnectorLinkSelector rn = new ConnectorToConnectorLinkSelector(owner.connector.connectorId,owner.connector.menage);
	
		rn.select();
		if(!rn.clickedOk()) return;
			XArchFlatInterface xarchadt = owner.connector.menage.getXArch();
			ObjRef top = xarchadt.getOpenXArch(owner.connector.menage.getURL());
			ObjRef linkRef=xarchadt.getByID(top,rn.getLinkId());
			ObjRef instRef=xarchadt.getParent(linkRef);
			xarchadt.remove(instRef,"Link",linkRef);
		// The instance's Id is still readable after the link is removed, because only the link was
		// deleted and instRef remains.
		String instanceId=(String)xarchadt.get(xarchadt.getParent(xarchadt.getParent(xarchadt.getReferences(top,(String)xarchadt.get(instRef,"Id"))[0])),"Id");
		owner.connector.menage.getDrawing().showType(instanceId);
	}
}
