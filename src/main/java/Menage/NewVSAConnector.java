package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import c2.util.UIDGenerator;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/** 
 * <p/> 
 * Display for VersionedStructuralArchitectural Connectors.  
 */ 

public class NewVSAConnector extends JLayeredPane implements Serializable 
{

	/** For holding the mainframe. **/
	Menage_2 menage;
	
	/** The Id of this connector. **/
	String connectorId;
	
	/** The name of this connector. **/
	private String name;
	
	/**
	 * Drawn dashed when true, both the outline and every connecting line.
	 */
	private boolean isOptional;
	
	/** A set of all the interfaces attached to this connector. **/
	private HashSet connectingInterfaces;
	

	/** 
	 * Create new NewVSAConnector
	 */ 
	public NewVSAConnector(String id, Menage_2 m) 
	{
		connectorId = id;
		menage = m;
	
		
		connectingInterfaces = new HashSet();
		
		XArchFlatInterface xarch = menage.getXArch();

		//get the connector reference
		ObjRef ref = xarch.getOpenXArch(menage.getURL());
		ObjRef connectorRef = xarch.getByID(ref,connectorId);
		
		ObjRef descriptionRef = (ObjRef)xarch.get(connectorRef,"Description");
		name = (String)xarch.get(descriptionRef,"Value");
		
		ObjRef variantsRef = xarch.createContext(ref,"variants");
		ObjRef versionsRef = xarch.createContext(ref,"versions");
		ObjRef implementationRef = xarch.createContext(ref,"implementation");
		

		//check to see if element is optional
		ObjRef optionalRef = (ObjRef)xarch.get(connectorRef, "Optional");
		// The mere presence of an Optional element marks the connector optional; its content is
		// not read.
		if(optionalRef == null)
		{
			isOptional = false;
		}
		else
		{
			isOptional = true;
		}
		
		setLayout(new ConnectorLayout());
		
		ObjRef typeRef = (ObjRef)xarch.get(connectorRef,"Type");
		String typeHref = (String)xarch.get(typeRef,"Href");
		
		ObjRef typeDefinitionRef = xarch.resolveHref(ref,typeHref);
		
		ObjRef typeDescriptionRef = (ObjRef)xarch.get(typeDefinitionRef,"Description");
		String typeName = (String)xarch.get(typeDescriptionRef,"Value");
		
		TypeTag tag = new TypeTag(typeName, menage);
		setLayer(tag,JLayeredPane.DEFAULT_LAYER.intValue());
		add(tag);

		setupMouseResponses();
		
	}
	
	/** 
	 * Return name of connector.
	 */
	public String getName() 
	{
		return name;
	}
	
	/**
	 * Return Id of connector
	 */
	public String getId()
	{
		return connectorId;
	}

	public String getname() 
	{
		return name;
	}
	
	public Dimension getMinimumSize() 
	{
		return new Dimension(165,75);
	}
	
	/** 
	 * Return all interfaces references to this connector.
	 */
	public Set getInterfaces()
	{
		//Retrieve the interfaces only if they've never been retrieved before.
		if(connectingInterfaces.size() == 0) //'ve never been created
		{
			// The set doubles as a cache: once it holds anything it is returned as is, and while
			// it stays empty the whole query runs again on each call.
			XArchFlatInterface xarch = menage.getXArch();
			HashSet componentSet = new HashSet();
			LayoutManager3 layout = (LayoutManager3)getParent().getLayout();
					
			//get the XArch reference
			ObjRef ref = xarch.getOpenXArch(menage.getURL());
			
			//get the ObjRef for this connector
			ObjRef connectorRef = xarch.getByID(ref,connectorId);
			
			//retrieve all the interfaces attached to the connector
			ObjRef[] interfaceRefs = xarch.getAll(connectorRef,"Interface");
	
			//For each interface get the interfaces linked to it
			for(int i=0; i!= interfaceRefs.length;i++)
			{
				//get the id of this interface
				String innerInterfaceId = (String)xarch.get(interfaceRefs[i], "Id");
				
				//get the references to the interface 
				ObjRef[] linkRef = xarch.getReferences(ref, innerInterfaceId);
				
				// Each reference to the interface Id is an AnchorOnInterface href; its parent is a
				// Point and that point's parent is the Link.
				for(int j = 0; j!= linkRef.length; j++)
				{
					//get the interfacePoint to which the linkRef is directly attached
					ObjRef interfacePoint = xarch.getParent(linkRef[j]);
					//get the parent of the interfacePoint the linkRef is directly attached to
					ObjRef link = xarch.getParent(interfacePoint);
				
					//only follow links that are still attached
					if(xarch.isAttached(link)){
						String linkId = (String)xarch.get(link,"Id");
					
						ObjRef[] interfacePoints = xarch.getAll(link,"Point");
						
						//the interfacePoint must be the 0th or 1st element of the interfacePoints
						ObjRef theOtherInterfacePoint = null;

						// A link has exactly the two points indexed here, and the point found
						// through this interface is one of them, so the far end is whichever point
						// is not equivalent to it.
						if(xarch.isEquivalent(interfacePoint,interfacePoints[0])) //check to see if the interfacePoint is equivalent to the 0th element in interfacePoints
						{
							theOtherInterfacePoint = interfacePoints[1];
						}
						else //not need to check. .. it is the 1st element
						{
							theOtherInterfacePoint = interfacePoints[0]; 
						}

						//now get the href of the anchor on interface
						String href = (String)xarch.get((ObjRef)xarch.get(theOtherInterfacePoint, "AnchorOnInterface"),"Href");
						ObjRef componentInterfaceRef = xarch.resolveHref(ref,href);
					
						// Only far ends whose owning element is an IComponent are kept; every
						// other link found here is passed over.
						if(xarch.isInstanceOf(xarch.getParent(componentInterfaceRef),"edu.uci.isr.xarch.types.IComponent"))
						{
							//retrieve the interface display and add it to the set
							Component compInterface = layout.getInterface((String)xarch.get(componentInterfaceRef, "Id"));
							// The HashSet keeps one entry per display even when several links
							// reach the same interface.
							connectingInterfaces.add(compInterface);
						}
					}
				}
			}
			
			
			return connectingInterfaces;
		}
		else
		{
			return connectingInterfaces;
		}
	}
	
	public Dimension getPreferredSize() 
	{
		LayoutManager3 layout = (LayoutManager3)getParent().getLayout();
		Dimension d = new Dimension(167,77);

		// Minimums start at Integer.MAX_VALUE and maximums at 0, so a negative coordinate never
		// raises a maximum above 0.
		int minY = Integer.MAX_VALUE;
		int minX = Integer.MAX_VALUE;
		int maxY = 0;
		int maxX = 0;

		int width = 0;
		int height = 0;

		//got through the set of interfaces attached to this connector 
		//and determine the panel size.
		Iterator iterator = connectingInterfaces.iterator();
		while(iterator.hasNext())
		{
			Component iface = (Component)iterator.next();
			Point point = layout.getLocation(iface);

			if(point.x < minX)
			{
				minX = point.x;
			}
			if(point.x > maxX)
			{
				maxX = point.x;
			}
			if(point.y < minY)
			{
				minY = point.y;
			}
			if(point.y > maxY)
			{
				maxY = point.y;
			}
			
			// The floor of 167 by 77 is applied only inside the loop, so an empty set yields 0 by
			// 0. For points (10,20) and (300,40) the spread is 290 by 20, which becomes 290 by 77.
			width = maxX - minX;
			height = maxY - minY;

			if(width < d.width)//let's make stuff a little bigger
			{
				width = d.width;//making it appear better.
			}
	
			if(height < d.height)//let's make stuff a little bigger
			{
				height = d.height;
			}
		}
		
		return new Dimension(width,height);
	}
	public void paintComponent(Graphics g) 
	{
		super.paintComponent(g);
		ColorScheme scheme = menage.getColorScheme();
		ColorSet set = scheme.getColorSet("Connector");

		// Drawing is centred on the preferred size rather than the actual bounds, so it stays in
		// step with what getPreferredSize reports.
		Dimension d = getPreferredSize();
		//draw the connecting lines.
		LayoutManager3 layout = (LayoutManager3)getParent().getLayout();
		
		//draw in the connection lines.
		g.setColor(set.getLineColor());

		//got through the set of interfaces attached to this connector 
		//and draw lines from the center of the interface to the center of the
		//connector
		Iterator iterator = connectingInterfaces.iterator();
		while(iterator.hasNext())
		{
			Component c = (Component)iterator.next();
			// Interface locations are in parent coordinates; subtracting this panel's location
			// makes them local, and adding half of VSAInterface.SIZE aims the line at the
			// interface's centre.
			Point cLocation = layout.getLocation(c);
			Point thisLocation = getLocation();
		
			// Every interface in the set must sit inside a VSAComponent and be a VSAInterface, or
			// these casts throw.
			VSAComponent component = (VSAComponent)c.getParent();
			
			boolean componentIsOptional = component.isOptional();
			
			boolean interfaceIsOptional = ((VSAInterface)c).isOptional();
			
			Graphics2D g2D = (Graphics2D)g;
		
			// The stroke is reset on each pass so a dashed stroke from the previous interface does
			// not carry over.
			g2D.setStroke(new BasicStroke());
			
			// A line is dashed, 5 on and 5 off, when the connector, the owning component or the
			// interface is optional.
			if(isOptional || componentIsOptional || interfaceIsOptional)
			{
				float f[] = new float[2];
				f[0] = 5.0f;
				f[1] = 5.0f;
				g2D.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10.0f,f,0.0f));
			}
			g2D.setColor(set.getLineColor());
			g2D.drawLine(cLocation.x-thisLocation.x+VSAInterface.SIZE.width/2,cLocation.y-thisLocation.y+VSAInterface.SIZE.height/2,d.width/2,d.height/2);
			g2D.setStroke(new BasicStroke());

		}
		//draw a gray box for the connector shadow
		g.setColor(set.getFillColor());
		// The box runs from 82 left of centre across 165, and from 37 above centre down 75,
		// matching getMinimumSize.
		g.fillRect(d.width/2 - 82,d.height/2 - 37,165,75);
		
		g.setColor(set.getBoundaryColor());
		//draw top of connector box
		g.fillRect(d.width/2 - 82,d.height/2 - 37 ,165,5);
		//draw bottom of connector
		g.fillRect(d.width/2 - 82,d.height/2 + 37 - 5,165,5);
		//draw left side of connector
		g.fillRect(d.width/2 - 82, d.height/2 - 37 , 5, 77);
		//draw right side of connector 
		g.fillRect(d.width/2 + 82 - 5, d.height/2 - 37 ,5, 75);
		
		//draw the connector outline
		Graphics2D g2D = (Graphics2D)g;
		
		if(isOptional)
		{
			float f[] = new float[2];
			f[0] = 5.0f;
			f[1] = 5.0f;
			g2D.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10.0f,f,0.0f));
		}
		
		g2D.setColor(set.getLineColor());
		g2D.drawRect(d.width/2 - 82,d.height/2 - 37 ,165,75);
		
		//draw the name in the bubble
		g.setColor(set.getTextColor());

		Font font = g.getFont();
		g.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
		FontMetrics fm = g.getFontMetrics();
		int stringWidth = fm.stringWidth(name);
		int stringHeight = fm.getHeight();

		// Setting the baseline a quarter line height below centre roughly centres the text
		// vertically.
		g.drawString(name,d.width/2 - (stringWidth/2), d.height/2 + stringHeight/4);		
		
		
	}
	
	private void setupMouseResponses()
	{
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent evt)
			{
				if(SwingUtilities.isRightMouseButton(evt))
				{
					JPopupMenu popup = new JPopupMenu();
					// All three items need a mutable parent, and the popup is shown only inside
					// this branch, so an immutable parent gets no menu at all.
					if(!isImmutable())
					{
						JMenuItem removeItem = new JMenuItem("Remove....");
						popup.add(removeItem);
						removeItem.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent e)
								{
									//get the xArch reference
									XArchFlatInterface xarch = menage.getXArch();
									ObjRef ref = xarch.getOpenXArch(menage.getURL());

									//get the connector reference
									ObjRef connectorRef = xarch.getByID(ref,connectorId);
									
									//get interfaces associated with this connector
									ObjRef interfaces[] = xarch.getAll(connectorRef,"Interface");

									// Every attached link touching this connector's interfaces is
									// removed before the connector itself, so no link keeps an
									// href to an interface that is gone.
									for(int i = 0; i!= interfaces.length; i++)
									{
										String ifaceId = (String)xarch.get(interfaces[i],"Id");
										ObjRef[] ifaceRef = xarch.getReferences(ref, ifaceId);
										
										for(int j = 0; j!= ifaceRef.length; j++)
										{
											ObjRef point = xarch.getParent(ifaceRef[j]);
											ObjRef link = xarch.getParent(point);
											if(xarch.isAttached(link))
											{

												ObjRef linkParent = xarch.getParent(link);
												xarch.remove(linkParent,"Link",link);
											}
										}
									}
									//get the structure that this connector is defined in
									ObjRef type = xarch.getParent(connectorRef);
									
									//find the type that refers to this structure
									ObjRef[] typeRefs = xarch.getReferences(ref, (String)xarch.get(type,"Id"));
									// This only prints a message; execution carries on and needs
									// at least one reference at index 0.
									if(typeRefs.length != 1)
									{
										System.out.println("More than 1 type point to this archStructure");
									}
									
									//get the type id
									String typeId = (String)xarch.get(xarch.getParent(xarch.getParent(typeRefs[0])),"Id");
									
									//remove the connector
									xarch.remove(type,"Connector",connectorRef);
									
									menage.getDrawing().showType(typeId);
								}
							});
							
						//This item lets the user link this connector to another connector
						JMenuItem connectToConItem = new JMenuItem("Link to Connector....");
						popup.add(connectToConItem);
						connectToConItem.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent e)
								{
									String linkId1;				//The Id of the first interface to connect.
									String linkId2;				//The Id of the second interface to connect.
									XArchFlatInterface xarch = menage.getXArch();
									ObjRef ref = xarch.getOpenXArch(menage.getURL());
									
									//get the structure in which this connector is defined
									ObjRef connRef = xarch.getByID(ref,connectorId);
									// From here on connRef is the enclosing structure, and the new
									// link is added there.
									connRef = xarch.getParent(connRef);
									
									//NOW WE NEED TO FIND OUT THE ID OF THE TYPE FOR WHICH THIS CONNECTOR IS DECLARED
	
									//get the references back to the structure
									ObjRef[] referenceBack = xarch.getReferences(ref, (String)xarch.get(connRef,"Id"));
									
									// The first reference back to the structure is taken; its
									// grandparent is the type to redisplay.
									ObjRef typeRef = xarch.getParent(referenceBack[0]);
									typeRef = xarch.getParent(typeRef);
			
									String typeId = (String)xarch.get(typeRef,"Id");
									
									//now we will use the connector selector to return a list of interfaces
									ConnectorToConnectorSelector selector = new ConnectorToConnectorSelector(connectorId,menage);
									selector.select();
									// Cancelling returns before anything is created, so the
									// document is left unchanged.
									if(selector.clickedOk() == false)
									{
										return;
									}
									else
									{
										linkId1 = selector.getSourceInterfaceId();
										linkId2 = selector.getTargetInterfaceId();
									}
																	
										
									//now that we have the interfaces we need, we can construct the
									//links from this side to the other.
						
									//create the archEditTypes context
									ObjRef archTypesRef = xarch.createContext(ref,"types");
									//create the archEditInstances context
									ObjRef archInstanceRef = xarch.createContext(ref,"instance");
									
									//create a new Link
									ObjRef linkRef = xarch.create(archTypesRef,"Link");
									xarch.add(connRef,"Link",linkRef);
									//set Id on link
									xarch.set(linkRef, "Id", UIDGenerator.generateUID());
									
									//link description
									ObjRef lDescriptionRef = xarch.create(archInstanceRef,"Description");
									xarch.set(lDescriptionRef, "Value", "I have no description");
									xarch.set(linkRef, "Description", lDescriptionRef);
									
									//create the Xmlink
									ObjRef linkDefined1Ref = xarch.create(archInstanceRef, "XMLLink");
									// Hrefs are "#" plus the Id, the same form resolveHref
									// receives elsewhere; the source point is added first and the
									// target second.
									xarch.set(linkDefined1Ref, "Href", "#"+linkId1);
									xarch.set(linkDefined1Ref, "Type", "simple");
									
									//create the point
									ObjRef pointRef1 = xarch.create(archInstanceRef,"Point");
									xarch.set(pointRef1,"AnchorOnInterface",linkDefined1Ref);
									xarch.add(linkRef,"Point",pointRef1);
						
						
									//create the Xmlink
									ObjRef linkDefined2Ref = xarch.create(archInstanceRef, "XMLLink");
									xarch.set(linkDefined2Ref, "Href", "#"+linkId2);
									xarch.set(linkDefined2Ref, "Type", "simple");
									
									//create the point
									ObjRef pointRef2 = xarch.create(archInstanceRef,"Point");
									xarch.set(pointRef2,"AnchorOnInterface",linkDefined2Ref);
									xarch.add(linkRef,"Point",pointRef2);
									
									//reshow selected type
									menage.getDrawing().showType(typeId);
								}
							});		
						
						
						JMenuItem removeLinkItem = new JMenuItem("Remove Connector Link....");
						popup.add(removeLinkItem);
						removeLinkItem.addActionListener(new ActionListener()
							{
								public void actionPerformed(ActionEvent e)
								{
									ConnectorToConnectorLinkSelector sel = new ConnectorToConnectorLinkSelector(connectorId, menage);
									sel.select();
									
									if(sel.clickedOk() == false)
									{
										return;
									}

									//get the linkId
									String linkId = sel.getLinkId();
									
									//now we want to remove the link
									XArchFlatInterface xarch = menage.getXArch();
									ObjRef ref = xarch.getOpenXArch(menage.getURL());
									ObjRef link = xarch.getByID(ref,linkId);
									ObjRef parent = xarch.getParent(link);
									xarch.remove(parent,"Link",link);
									
									// A full redraw is used here rather than redisplaying a single
									// type.
									menage.getDrawing().redraw();
									
								}
							});

						popup.show(NewVSAConnector.this,evt.getX(),evt.getY());
					}
				}
			}
		});
		
	}
	
	/**
	 * Only a ComponentType parent can make this connector immutable; any other parent gives false.
	 */
	final boolean isImmutable()
	{
		Container parent = NewVSAConnector.this.getParent();
		if(parent instanceof ComponentType)
		{
			ComponentType componentType = (ComponentType)parent;
			return componentType.isImmutable();
		}
		else
		{
			return false;
		}
	}


}
