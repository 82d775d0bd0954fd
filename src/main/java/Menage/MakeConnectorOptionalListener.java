/*
 * Makes a connector optional under a Boolean guard the user enters. A BoolGuardSelector dialog
 * collects the guard, and BooleanGuardConverter writes it as XML under a new Optional element in
 * the "options" context. That element is attached to the connector, and the tooltip, linked
 * elements and drawing are then refreshed. Nothing in the document changes if the dialog is
 * cancelled or the guard cannot be converted.
 */
package Menage;

import Menage.Boolguard.BooleanGuardConverter;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

 class MakeConnectorOptionalListener implements ActionListener {
	
	private final ConnectorPopup owner;
	
	MakeConnectorOptionalListener(ConnectorPopup o)
	{
	   owner=o;
	}
	
	public void actionPerformed(ActionEvent evt) {
		BoolGuardSelector cs= new BoolGuardSelector("",owner.connector.menage);
		cs.selectForOptional();
		// Cancelling the dialog leaves the document untouched, because nothing has been created
		// yet.
		if(!cs.clickedOk()) return;
		XArchFlatInterface xarchadt = owner.connector.menage.getXArch();
		ObjRef top = xarchadt.getOpenXArch(owner.connector.menage.getURL());
		ObjRef linkRef=xarchadt.getByID(top,owner.connector.connectorId);
		ObjRef newVocab=xarchadt.createContext(top, "options");
		ObjRef newManager=xarchadt.create(newVocab,"Optional");
		try
		 {
			// The converter throws when the guard text does not parse, and that case shows an
			// error dialog and returns before the connector is modified.
			BooleanGuardConverter.toXML(cs.getNewGuard(),newManager,owner.connector.menage);
		}
		catch(Exception expt)
		{
		    JOptionPane.showMessageDialog(owner.connector,"Sorry, the syntax of the guard is not correct","ERROR",JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The parsed Guard is taken from the first Optional element and set on a second, fresh
		// Optional element. Only that second element is attached to the connector.
		ObjRef newGuardRef =(ObjRef)xarchadt.get(newManager,"Guard");
		newManager=xarchadt.create(newVocab,"Optional");
		xarchadt.set(newManager,"Guard",newGuardRef);
		xarchadt.set(linkRef,"Optional",newManager);
		// The tooltip is refreshed after the Optional element is set, so getGuard can read the new
		// guard from it.
		owner.connector.setToolTipText(owner.connector.getGuard());
		owner.connector.propogateToLinks(linkRef,cs);
		String instanceId=(String)xarchadt.get(xarchadt.getParent(xarchadt.getParent(xarchadt.getReferences(top,(String)xarchadt.get(xarchadt.getParent(linkRef),"Id"))[0])),"Id");
		owner.connector.menage.getDrawing().showType(instanceId);
	}
	
	
}
