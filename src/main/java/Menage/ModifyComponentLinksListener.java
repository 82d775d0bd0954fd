/*
 * Adds and removes links between one connector's two ends and component interfaces, as chosen in a
 * ConnectorLinkSelector dialog. Each added link is an OptionalLink under the connector's parent
 * instance, with an Id, a description and two interface anchor points. It becomes conditional,
 * with an Optional element and a guard from BoolGuardSelector.updateLinkGuard, when the interface,
 * its parent, the connector or that connector end is optional. For each interface marked for
 * removal, the first link joining it to the relevant end is deleted, and the enclosing type is
 * then redrawn.
 */
package Menage;

import c2.util.UIDGenerator;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class ModifyComponentLinksListener implements ActionListener {
	
	private final ConnectorPopup owner;
	
	ModifyComponentLinksListener(ConnectorPopup o)
	{
	   owner=o;
	}
	
	public void actionPerformed(ActionEvent evt) {
		ConnectorLinkSelector rn = new ConnectorLinkSelector(owner.connector.connectorId,owner.connector.menage);
		rn.select();
		XArchFlatInterface xarchadt = owner.connector.menage.getXArch();
		ObjRef top = xarchadt.getOpenXArch(owner.connector.menage.getURL());
		ObjRef conRef=xarchadt.getByID(top,owner.connector.connectorId);
		ObjRef instRef=xarchadt.getParent(conRef);
		xarchadt.createContext(top,"types");
		ObjRef instances=xarchadt.createContext(top,"instance");
		String sourceEndID,targetEndID;
			sourceEndID=rn.getConnectorSourceId();
			targetEndID=rn.getConnectorDestinationId();
		// The end Ids are read from the selector before this check, but a cancelled dialog returns
		// here before any link is added or removed.
		if(!rn.clickedOk()) return;
			// An end's display name is the Value of its Description element, and it is reused in
			// every link description built below.
			String sourceEndName=(String)xarchadt.get((ObjRef)xarchadt.get(xarchadt.getByID(top,sourceEndID),"Description"),"Value");
			String targetEndName=(String)xarchadt.get((ObjRef)xarchadt.get(xarchadt.getByID(top,targetEndID),"Description"),"Value");
		String[] interfaceIDS=rn.getSourceComponentsToAdd();
		for(int i=0;i<interfaceIDS.length;i++)
		{
			// One optional element among the four checked is enough to make the new link
			// conditional. For example, an optional connector makes every link added in this call
			// conditional.
			boolean conditional=false;
			if(xarchadt.get(xarchadt.getByID(top,interfaceIDS[i]),"Optional")!=null)conditional=true;
			if(xarchadt.get(xarchadt.getParent(xarchadt.getByID(top,interfaceIDS[i])),"Optional")!=null)
				conditional=true;
			if(xarchadt.get(conRef,"Optional")!=null)
				conditional=true;
			if(xarchadt.get(xarchadt.getByID(top,sourceEndID),"Optional")!=null)
			conditional=true;
			ObjRef opt=xarchadt.createContext(top,"options");
			// The link is created in the "options" context so that it can carry an Optional
			// element; it is attached to the instance before its Id and content are set.
			ObjRef link=xarchadt.create(opt,"OptionalLink");
				if(conditional)
			{
				xarchadt.set(link,"Optional",xarchadt.create(opt,"Optional"));
				}
			xarchadt.add(instRef,"Link",link);
			// Each link gets a newly generated unique Id, which the removal loops and the drawing
			// can later look it up by.
			xarchadt.set(link,"Id",UIDGenerator.generateUID());
			ObjRef d=xarchadt.create(instances,"Description");
			String tmpa=(String)xarchadt.get((ObjRef)xarchadt.get(xarchadt.getByID(top,interfaceIDS[i]),"Description"),"Value");
			String tmpb=sourceEndName;
			// description names are put in alphabetical order
			if(tmpa.compareTo(tmpb)>0)
			{
				tmpb=tmpa;
				tmpa=sourceEndName;
			}
			xarchadt.set(d,"Value",tmpa+" to "+tmpb);
			xarchadt.set(link,"Description",d);
			// The first Point anchors on the component interface and the second on the connector's
			// source end. Each anchor is a simple XLink whose Href is "#" followed by the element
			// Id.
			ObjRef value=xarchadt.create(instances,"XMLLink");
			xarchadt.set(value,"Href","#"+interfaceIDS[i]);
			xarchadt.set(value,"Type","simple");
			ObjRef point=xarchadt.create(instances,"Point");
			xarchadt.set(point,"AnchorOnInterface",value);
			xarchadt.add(link,"Point",point);
			value=xarchadt.create(instances,"XMLLink");
			xarchadt.set(value,"Href","#"+sourceEndID);
			xarchadt.set(value,"Type","simple");
			point=xarchadt.create(instances,"Point");
			xarchadt.set(point,"AnchorOnInterface",value);
			xarchadt.add(link,"Point",point);
				// The guard is filled in only after both points exist, because updateLinkGuard
				// works on the finished link.
				if(conditional)
				{
					BoolGuardSelector gs=new BoolGuardSelector(owner.connector.menage);
					gs.updateLinkGuard(link);
				}
		}
		// This loop repeats the source-side steps for the destination end, using the target end's
		// name, Id and Optional flag.
		interfaceIDS=rn.getDestinationComponentsToAdd();
		for(int i=0;i<interfaceIDS.length;i++)
		{
			boolean conditional=false;
			if(xarchadt.get(xarchadt.getByID(top,interfaceIDS[i]),"Optional")!=null)conditional=true;
			if(xarchadt.get(xarchadt.getParent(xarchadt.getByID(top,interfaceIDS[i])),"Optional")!=null)
			conditional=true;
			if(xarchadt.get(conRef,"Optional")!=null)
			conditional=true;
			if(xarchadt.get(xarchadt.getByID(top,targetEndID),"Optional")!=null)
				conditional=true;
			ObjRef opt=xarchadt.createContext(top,"options");
			ObjRef link=xarchadt.create(opt,"OptionalLink");
				if(conditional)
			{
				xarchadt.set(link,"Optional",xarchadt.create(opt,"Optional"));
				}
			xarchadt.add(instRef,"Link",link);
			xarchadt.set(link,"Id",UIDGenerator.generateUID());
			ObjRef d=xarchadt.create(instances,"Description");
			String tmpa=targetEndName;
			String tmpb=(String)xarchadt.get((ObjRef)xarchadt.get(xarchadt.getByID(top,interfaceIDS[i]),"Description"),"Value");
			// description names are put in alphabetical order
			if(tmpa.compareTo(tmpb)>0)
			{
				tmpa=tmpb;
				tmpb=targetEndName;
			}
			xarchadt.set(d,"Value",tmpa+" to "+tmpb);
			xarchadt.set(link,"Description",d);
			ObjRef value=xarchadt.create(instances,"XMLLink");
			xarchadt.set(value,"Href","#"+interfaceIDS[i]);
			xarchadt.set(value,"Type","simple");
			ObjRef point=xarchadt.create(instances,"Point");
			xarchadt.set(point,"AnchorOnInterface",value);
			xarchadt.add(link,"Point",point);
			value=xarchadt.create(instances,"XMLLink");
			xarchadt.set(value,"Href","#"+targetEndID);
			xarchadt.set(value,"Type","simple");
			point=xarchadt.create(instances,"Point");
			xarchadt.set(point,"AnchorOnInterface",value);
			xarchadt.add(link,"Point",point);
				if(conditional)
				{
					BoolGuardSelector gs=new BoolGuardSelector(owner.connector.menage);
					gs.updateLinkGuard(link);
				}
		}
		interfaceIDS=rn.getSourceComponentsToRemove();
		// The instance's links are read once, after the additions, and the same array serves both
		// removal loops.
		ObjRef[] links=xarchadt.getAll(instRef,"Link");
		// remove the first link joining the connector end and the given component
		for(int i=0;i<interfaceIDS.length;i++)
		{
			for(int j=0;j<links.length;j++)
			{
				ObjRef[] points=xarchadt.getAll(links[j],"Point");
				// The Hrefs of a link's first two points are resolved to elements and their Ids
				// compared, so a link matches in either point order.
				String am=(String)xarchadt.get(xarchadt.resolveHref(top,(String)xarchadt.get((ObjRef)xarchadt.get(points[0],"AnchorOnInterface"),"Href")),"Id");
				String an=(String)xarchadt.get(xarchadt.resolveHref(top,(String)xarchadt.get((ObjRef)xarchadt.get(points[1],"AnchorOnInterface"),"Href")),"Id");
				if((am.equals(sourceEndID)||an.equals(sourceEndID))&&(am.equals(interfaceIDS[i])||an.equals(interfaceIDS[i])))
				{
					xarchadt.remove(instRef,"Link",links[j]);
					// The break stops after the first matching link, so each listed interface
					// removes at most one link from that end.
					break;
				}
			}
		}
		interfaceIDS=rn.getDestinationComponentsToRemove();
		for(int i=0;i<interfaceIDS.length;i++)
		{
			for(int j=0;j<links.length;j++)
			{
				ObjRef[] points=xarchadt.getAll(links[j],"Point");
				String am=(String)xarchadt.get(xarchadt.resolveHref(top,(String)xarchadt.get((ObjRef)xarchadt.get(points[0],"AnchorOnInterface"),"Href")),"Id");
				String an=(String)xarchadt.get(xarchadt.resolveHref(top,(String)xarchadt.get((ObjRef)xarchadt.get(points[1],"AnchorOnInterface"),"Href")),"Id");
				if((am.equals(targetEndID)||an.equals(targetEndID))&&(am.equals(interfaceIDS[i])||an.equals(interfaceIDS[i])))
				{
					xarchadt.remove(instRef,"Link",links[j]);
					break;
				}
			}
		}
		// The type to redraw is found from the instance's Id: the first element referencing it is
		// taken and its grandparent's Id is passed to showType.
		String instanceId=(String)xarchadt.get(xarchadt.getParent(xarchadt.getParent(xarchadt.getReferences(top,(String)xarchadt.get(instRef,"Id"))[0])),"Id");
		owner.connector.menage.getDrawing().showType(instanceId);
	}
}
