/*
 * Builds the application's Swing menu bar with four menus: element creation, versioning, canvas
 * sizing and help. Most of the logic is in the versioning handlers, which edit the open xArch
 * document through XArchFlatInterface. Each one reads the version selected in the History's
 * current version tree and uses getType to find the type whose VersionGraphNode points at that
 * version node. From there a handler marks version nodes immutable (check in), clones the type
 * into a new mutable version (check out), removes a mutable type, or copies a checked-in type into
 * a new, separate history. Afterwards it refreshes the Drawing and, for new versions, the history
 * view. A static highlight flag, set by a checkbox, is exposed through getHighlightUncheckedIn.
 */
package Menage;

import c2.util.UIDGenerator;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

/**
 * Menu bar bound to one Menage_2 instance. Every handler fetches the xArch interface, document
 * URL, drawing, history and versioned architecture from it at click time rather than caching them.
 */
public class MenuBar extends JMenuBar
{
	/**
	 * Source of every shared object the handlers use; set once in the constructor.
	 */
	private Menage_2 menage;
	/**
	 * Assigned only by the Un-Checkout handler; the other handlers use local variables of the same
	 * name.
	 */
	private VersionedArchitecture verArch;
	/**
	 * Static, so it is shared by every MenuBar instance, and constructing a new bar resets it to
	 * false.
	 */
	private static boolean highlightUncheckedIn; 
	
	/**
	 * The order of the add calls sets the left-to-right menu order: Elements, Versioning, Drawing,
	 * Help.
	 */
	public MenuBar(Menage_2 menage)
	{
		this.menage = menage;
		highlightUncheckedIn = false;
		add(elementMenu());
		add(versionMenu());
		add(drawingMenu());
		add(helpMenu());
	}
	
	/**
	 * Builds the Versioning menu: a Check In submenu with three actions and a highlight checkbox,
	 * then Check Out, Un-Checkout and Evolve Separately. Each action works on the version
	 * currently selected in the history's version tree; most report a missing selection in an
	 * error dialog.
	 */
	public JMenu versionMenu() 
	{
	    JMenu menu = new JMenu("Versioning");
	    menu.setMnemonic(KeyEvent.VK_V);
	    JMenuItem mi2, mi3;
	    JMenuItem mi4;
	    menu.add(new JSeparator());
	    JMenu menu2 = new JMenu("Check In");
	    menu2.setMnemonic(KeyEvent.VK_I);
	    JMenuItem mi12 = new JMenuItem("Check In Type", KeyEvent.VK_I);
	    mi12.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent evt)
	    	{
	    		// Check In Type marks only the selected version node immutable, and only when its
	    		// constituents are already immutable. A null ID means no version is selected.
	    		String currID = menage.getHistory().getCurrentVersionTree().getCurrentVersion();
				if (currID == null)
				{
					JOptionPane.showMessageDialog(menage.getMainFrame(),"No version selected","Immutable",JOptionPane.ERROR_MESSAGE);
					return;
				}
				
	    		XArchFlatInterface xArch = menage.getXArch();
				// The document is looked up from the URL on every click, so the handler always
				// works on the currently open document.
				ObjRef docRef = xArch.getOpenXArch(menage.getURL());
	    		// currentRoot is the version node element itself, not the type.
	    		ObjRef currentRoot = xArch.getByID(docRef,currID);
				
				ObjRef type = getType(currentRoot);
				xArch.getType(type);
				ObjRef[] subTypes;
				ObjRef ownRef;
				String ownHrefString;
				
				// Only component and connector types have constituents to verify; an interface
				// type goes straight to the immutability check below. Any failing constituent
				// makes the handler return with nothing changed.
				if (xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IComponentType") || xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IConnectorType"))
				{
					// can only contain either subtypes of variant types or archstructure id
					subTypes = xArch.getAll(type,"Variant");
					// Variants and a sub-architecture are treated as alternatives. When variants
					// exist, only their types are checked, and the SubArchitecture branch is
					// skipped.
					if (subTypes.length != 0)
					{
						for (int i = 0; i < subTypes.length; i++)
						{
							// VariantType is a link element; its Href is resolved against the
							// document to reach the actual variant type.
							ownRef = (ObjRef) xArch.get(subTypes[i],"VariantType");
							ownHrefString = (String) xArch.get(ownRef, "Href");
							ownRef = xArch.resolveHref(docRef, ownHrefString);
							if (!typeIsImmutable(ownRef,xArch))
							{
								JOptionPane.showMessageDialog(menage.getMainFrame(), "Sorry, one or more variant components are not immutable", "ERROR",JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
					}
					else
					{
						// Without variants, a type that has no SubArchitecture has only its
						// signatures checked.
						ownRef = (ObjRef) xArch.get(type,"SubArchitecture");
						if (ownRef != null)
						{
							// ArchStructure here is a link to a top-level structure element, so it
							// must be resolved before its components can be listed.
							ownRef = (ObjRef) xArch.get(ownRef,"ArchStructure");
							ownHrefString = (String) xArch.get(ownRef, "Href");
							ownRef = xArch.resolveHref(docRef, ownHrefString);
							
							// Each component instance's type must already be checked in.
							subTypes = xArch.getAll(ownRef,"Component");
							for (int i = 0; i < subTypes.length; i++)
							{
								ObjRef subTypesType = (ObjRef) xArch.get(subTypes[i],"Type");
								ownHrefString = (String) xArch.get(subTypesType,"Href");
								subTypesType = xArch.resolveHref(docRef,ownHrefString);
								if (!typeIsImmutable(subTypesType,xArch))
								{
									JOptionPane.showMessageDialog(menage.getMainFrame(), "Sorry, one or more components are not immutable", "ERROR",JOptionPane.ERROR_MESSAGE);
									return;
								}										
							}
							
							// Connector instances get the same check as components, with their own
							// error message.
							subTypes = xArch.getAll(ownRef,"Connector");
							for (int i = 0; i < subTypes.length; i++)
							{
								ObjRef subTypesType = (ObjRef) xArch.get(subTypes[i],"Type");
								ownHrefString = (String) xArch.get(subTypesType,"Href");
								subTypesType = xArch.resolveHref(docRef,ownHrefString);
								if (!typeIsImmutable(subTypesType,xArch))
								{
									JOptionPane.showMessageDialog(menage.getMainFrame(), "Sorry, one or more connectors are not immutable", "ERROR",JOptionPane.ERROR_MESSAGE);
									return;
								}										
							}
						}
					}
					
					// Signature types are checked in both the variant case and the architecture
					// case, because this loop runs after either branch.
					subTypes = xArch.getAll(type,"Signature");
					for (int i = 0; i < subTypes.length; i++)
					{
						if (!signatureIsImmutable(subTypes[i],xArch))
						{
							JOptionPane.showMessageDialog(menage.getMainFrame(), "Sorry, one or more of the signatures are not immutable", "ERROR",JOptionPane.ERROR_MESSAGE);
							return;
						}
					}	
				}
				
				// A null or "false" value counts as mutable. Any other value, not just "true", is
				// reported as already immutable.
				String oldImmutable = (String) xArch.get(currentRoot, "Immutable");
				if (oldImmutable == null || oldImmutable.compareTo("false") == 0)
				{
					// Only this version node changes; constituents stay as they are, unlike the
					// Constituents variant below.
					xArch.set(currentRoot, "Immutable", "true");
					
					String archTypeID =  (String) xArch.get(type,"Id");
					Drawing drawing = menage.getDrawing();
					// Redrawing the type shows its new checked-in state, including any highlight
					// of unchecked-in types.
					drawing.showType(archTypeID);
				}
				else
				{
					// The type's Description is a child element, and its Value is the text shown
					// in the dialog.
					String archTypeDescription =  (String) xArch.get((ObjRef) xArch.get(type,"Description"),"Value");
					JOptionPane.showMessageDialog(menage.getMainFrame(), "\"" + archTypeDescription + "\" is already immutable", "Immutable",JOptionPane.ERROR_MESSAGE);					
				}
	    	}
	    });
	    menu2.add(mi12);
	    
	    // Check In Type + Constituents does not refuse when parts are mutable. It recursively
	    // marks every reachable constituent type immutable, then the type itself.
	    JMenuItem mi13 = new JMenuItem("Check In Type + Constituents", KeyEvent.VK_C);
	    mi13.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent evt)
	    	{
	    		String currID = menage.getHistory().getCurrentVersionTree().getCurrentVersion();
				if (currID == null)
				{
					JOptionPane.showMessageDialog(menage.getMainFrame(),"No version selected","Immutable",JOptionPane.ERROR_MESSAGE);
					return;
				}
				
	    		XArchFlatInterface xArch = menage.getXArch();
				ObjRef docRef = xArch.getOpenXArch(menage.getURL());
	    		ObjRef currentRoot = xArch.getByID(docRef,currID);
				
				ObjRef type = getType(currentRoot);
				
				// Recurses through variants, structure component and connector types, and
				// signature types before marking this type's node.
				checkInTypeAndKids(type,xArch);
										
				String typeID =  (String) xArch.get(type,"Id");
				Drawing drawing = menage.getDrawing();
				drawing.showType(typeID);
	    	}
	    });
	    menu2.add(mi13);
	    
	    // Check In All marks the version node of every component, connector and interface type in
	    // ArchTypes immutable. The selection only decides whether the drawing is refreshed at the
	    // end.
	    JMenuItem mi17 = new JMenuItem("Check In All", KeyEvent.VK_A);
	    mi17.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent evt)
	    	{
	    		// Cleared when nothing is selected; the marking below still runs, and only the
	    		// redraw is skipped.
	    		boolean foundOne = true;	    		
	    		String currID = menage.getHistory().getCurrentVersionTree().getCurrentVersion();
				
				if (currID == null)
				{
					foundOne = false;
				}				
				
	    		XArchFlatInterface xArch = menage.getXArch();
				ObjRef docRef = xArch.getOpenXArch(menage.getURL());
				ObjRef[] versionNodes;
				
				// ArchTypes is the container of all type definitions in the types context.
				ObjRef versTypes = xArch.getElement(xArch.createContext(docRef,"types"),"ArchTypes",docRef);
				
				// Each type's VersionGraphNode Href is resolved to its version node, which is then
				// set to "true" whatever its previous value.
				versionNodes = xArch.getAll(versTypes,"ComponentType");
				for (int i = 0; i < versionNodes.length; i++)	
				{
					ObjRef versionNode = (ObjRef) xArch.get(versionNodes[i],"VersionGraphNode");
					String href = (String) xArch.get(versionNode,"Href");
					
					ObjRef archTypeObjRef = xArch.resolveHref(docRef,href);
					xArch.set(archTypeObjRef,"Immutable","true");
				}	    
				
				versionNodes = xArch.getAll(versTypes,"ConnectorType");
				for (int i = 0; i < versionNodes.length; i++)
				{
					ObjRef versionNode = (ObjRef) xArch.get(versionNodes[i],"VersionGraphNode");
					String href = (String) xArch.get(versionNode,"Href");
					
					ObjRef archTypeObjRef = xArch.resolveHref(docRef,href);
					xArch.set(archTypeObjRef,"Immutable","true");
				}	    
				
				versionNodes = xArch.getAll(versTypes,"InterfaceType");
				for (int i = 0; i < versionNodes.length; i++)
				{
					ObjRef versionNode = (ObjRef) xArch.get(versionNodes[i],"VersionGraphNode");
					String href = (String) xArch.get(versionNode,"Href");
					
					ObjRef archTypeObjRef = xArch.resolveHref(docRef,href);
					xArch.set(archTypeObjRef,"Immutable","true");
				}	    
				
				// With no selection there is no type to redraw, so the handler stops after
				// marking.
				if (!foundOne)
				{
					return;
				}
				
				ObjRef currentRootVersionNode = xArch.getByID(docRef,currID);
				ObjRef type = getType(currentRootVersionNode);
				String archTypeID =  (String) xArch.get(type,"Id");
				Drawing drawing = menage.getDrawing();
				drawing.showType(archTypeID);
	    	}
	    });
	    menu2.add(mi17);
	    // Toggles the static highlight flag and redraws the selected type so the change becomes
	    // visible.
	    JCheckBoxMenuItem checkBoxHighlight = new JCheckBoxMenuItem("Highlight Un-checked In Types");
	    checkBoxHighlight.setSelected(false);
	    checkBoxHighlight.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                // The flag is stored before the selection check, so with no version selected the
                // flag still changes, though nothing is redrawn.
                MenuBar.highlightUncheckedIn = checkBoxHighlight.getState();
                // Regardless the Type of Node, highlight or not highlight.
                String currID = menage.getHistory().getCurrentVersionTree().getCurrentVersion();
				if (currID == null)
				{
					JOptionPane.showMessageDialog(menage.getMainFrame(),"No version selected","Immutable",JOptionPane.ERROR_MESSAGE);
					return ;
				}
				
	    		XArchFlatInterface xArch = menage.getXArch();
				ObjRef docRef = xArch.getOpenXArch(menage.getURL());
	    		ObjRef currentRoot = xArch.getByID(docRef,currID);
				
				ObjRef type = getType(currentRoot);
				String archTypeID =  (String) xArch.get(type,"Id");
				Drawing drawing = menage.getDrawing();
				drawing.showType(archTypeID);
            }

        });
        menu2.add(checkBoxHighlight);
	    menu.add(menu2);
	    // Check Out starts from an immutable version. It creates a new mutable version node whose
	    // Parent is the selected one, deep-clones the type under a fresh ID linked to that node,
	    // redirects internal references to the cloned parts, and registers the clone.
	    mi4 = new JMenuItem("Check Out", KeyEvent.VK_O);
	    mi4.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        History history = menage.getHistory();
                        VersionTree tree = history.getCurrentVersionTree();
                        String currentVersion = tree.getCurrentVersion();
                        if (currentVersion == null) {
                            JOptionPane.showMessageDialog(menage.getMainFrame(), "No version selected", "Immutable", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        XArchFlatInterface xArch = menage.getXArch();
                      	ObjRef docRef = xArch.getOpenXArch(menage.getURL());
                        ObjRef version = xArch.getByID(docRef, currentVersion);
                        String immutableString = (String) xArch.get(version, "Immutable");
                        // Only checked-in versions can be checked out; a missing Immutable
                        // attribute counts as mutable here.
                        if (immutableString == null || immutableString.compareTo("false") == 0) {
                            JOptionPane.showMessageDialog(menage.getMainFrame(), "version is not immutable", "Immutable", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // The version history is the node's parent; its Id is used at the end to
                        // show the same tree again.
                        ObjRef versionHistory = xArch.getParent(version);
                        String versionHistoryString = (String) xArch.get(versionHistory, "Id");

                        // Handles to Contexts
                        ObjRef VerCtxt = xArch.createContext(docRef, "versions");
                        ObjRef InstanceCtxt = xArch.createContext(docRef, "instance");
						xArch.createContext(docRef, "implementation");

                        // Context for Versions and Types
                        ObjRef type;
                        ObjRef TypesCtxt = xArch.createContext(docRef, "types");
                        ObjRef typeElement = xArch.getElement(TypesCtxt, "ArchTypes", docRef);

                        // First get New Node ID and Set as attribute of Node
                        String nodeID;
                        // The new node gets a fresh UID now, but it is only added to the version
                        // history after the label passes the checks below.
                        ObjRef newNode = xArch.create(VerCtxt, "Node");
                        nodeID = UIDGenerator.generateUID();
                        xArch.set(newNode, "Id", nodeID);

                        // Next the VersionID
                        ObjRef versionID = xArch.create(VerCtxt, "VersionID");
                        // showInputDialog returns null when the user cancels, which ends the
                        // handler silently.
                        String newVersionLabel = JOptionPane.showInputDialog("What is the new version number?");
						
						if (newVersionLabel == null)
						{
							return;
						}
						
						if (newVersionLabel.equals(""))
						{
							JOptionPane.showMessageDialog(menage.getMainFrame(), "Sorry, you must enter a version number", "ERROR",JOptionPane.ERROR_MESSAGE);
							return;
						}

                        // Version labels must be unique within the tree; a duplicate stops the
                        // checkout before the node is attached.
                        if (tree.existingVersionNumber(newVersionLabel)) {
                            JOptionPane.showMessageDialog(menage.getMainFrame(), "Sorry, the version number entered already exists", "ERROR", JOptionPane.ERROR_MESSAGE);
							return;
                        } else {
                            xArch.set(versionID, "Value", newVersionLabel);
                            xArch.set(newNode, "VersionID", versionID);
                            xArch.set(newNode, "Immutable", "false");
                        }

                        // Hand the Parent of the original, as parent of new one
                        xArch.add(versionHistory, "Node", newNode);

                        // Set the Parent (by Reference) to the current version
                        ObjRef refFromNewNodeToParent = xArch.create(InstanceCtxt, "XMLLink");
                        // Hrefs use fragment form, e.g. a selected version with ID v1 gives "#v1".
                        xArch.set(refFromNewNodeToParent, "Href", "#" + currentVersion);
                        xArch.set(refFromNewNodeToParent, "Type", "simple");
                        xArch.add(newNode, "Parent", refFromNewNodeToParent);
                        
                        // Get the Type
                        type = getType(version);  
						
						String oldArchTypeID = (String) xArch.get(type, "Id");	
                                       
                        // Integer.MAX_VALUE is passed as the clone depth so the copy reaches all
                        // nested elements of the type.
                        ObjRef clonedType = xArch.cloneElement(type, Integer.MAX_VALUE);                        
                        String clonedTypeID = UIDGenerator.generateUID();
                        // The clone needs its own ID, because both types stay in the same
                        // document.
                        xArch.set(clonedType, "Id", clonedTypeID);
                        
                        // Set Node for cloned Type
                        ObjRef refFromTypeToNode = xArch.create(InstanceCtxt, "XMLLink");
                        xArch.set(refFromTypeToNode, "Href", "#" + nodeID);
                        xArch.set(refFromTypeToNode, "Type", "simple");
                        // Pointing the clone's VersionGraphNode at the new node lets getType find
                        // the clone from that node later.
                        xArch.set(clonedType, "VersionGraphNode", refFromTypeToNode);

                        // Maps "#oldId" to "#newId" for signatures and interfaces, so that hrefs
                        // inside the copied structure can be redirected. Originals and clones are
                        // paired by position, which relies on getAll listing both in the same
                        // order.
                        HashMap idMap = new HashMap();
                        // Interface types have no signatures or sub-architecture to remap.
                        if (xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IInterfaceType") == false) {
                            ObjRef[] sigList = xArch.getAll(type, "Signature");
                            ObjRef[] clonedSigList = xArch.getAll(clonedType, "Signature");
                            for (int x = 0; x != sigList.length; x++) {
                                String origID = (String) xArch.get(sigList[x], "Id");
                                String newID = (String) xArch.get(clonedSigList[x], "Id");
                                idMap.put("#" + origID, "#" + newID);
                            }
                        }

                        if (xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IInterfaceType") == false) {
                            ObjRef archStructure = (ObjRef) xArch.get(type, "SubArchitecture");
                            if (archStructure != null) {
                                archStructure = (ObjRef) xArch.get(archStructure, "ArchStructure");
                                if (archStructure != null) {
                                	// The ArchStructure is a separate top-level object, so cloning
                                	// the type did not copy it; it is cloned here on its own.
                                	ObjRef ArchStructure = xArch.resolveHref(docRef, (String) xArch.get(archStructure, "Href"));
                                	String origID = (String) xArch.get(ArchStructure, "Id");
                                	ObjRef clonedArchStructure = xArch.cloneElement(ArchStructure, Integer.MAX_VALUE);
                                	String id = UIDGenerator.generateUID();
                                	xArch.set(clonedArchStructure, "Id", id);
                                	// For example, type description "Filter" and label "2.0" give
                                	// "ArchStructure for Type Filter Version 2.0".
                                	String description = (String) xArch.get((ObjRef) xArch.get(type, "Description"), "Value");
                                	ObjRef typeDescription = xArch.create(InstanceCtxt, "Description");
                                	xArch.set(typeDescription, "Value", "ArchStructure for Type " + description + " Version " + newVersionLabel);
                                	xArch.set(clonedArchStructure, "Description", typeDescription);
                                	// The cloned structure becomes a top-level Object of the
                                	// document so that the "#id" link below resolves.
                                	xArch.add(docRef, "Object", clonedArchStructure);
                                	ObjRef refToClonedArchStructure = xArch.create(InstanceCtxt, "XMLLink");
                                	xArch.set(refToClonedArchStructure, "Href", "#" + id);
                                	xArch.set(refToClonedArchStructure, "Type", "simple");
                                	// Redirecting the link leaves the original version's structure
                                	// untouched by later edits to the checkout.
                                	xArch.set((ObjRef) xArch.get(clonedType, "SubArchitecture"), "ArchStructure", refToClonedArchStructure);
                                	ObjRef[] comList = xArch.getAll(ArchStructure, "Component");
                                	ObjRef[] clonedComList = xArch.getAll(clonedArchStructure, "Component");
                                	// Interfaces of each component are paired by index with the
                                	// cloned component's interfaces; for example, "#i1" maps to
                                	// "#i9".
                                	for (int x = 0; x != comList.length; x++) {
		                                ObjRef[] interfList = xArch.getAll(comList[x], "Interface");
		                            	ObjRef[] clonedInterfList = xArch.getAll(clonedComList[x], "Interface");
		                            	for (int y = 0; y != interfList.length; y++) {
		                               		String origID1 = (String) xArch.get(interfList[y], "Id");
		                               		String newID1 = (String) xArch.get(clonedInterfList[y], "Id");
		                               		idMap.put("#" + origID1, "#" + newID1);
                            			}
                                	}
		                        	ObjRef[] connList = xArch.getAll(ArchStructure, "Connector");
		                        	ObjRef[] clonedConnList = xArch.getAll(clonedArchStructure, "Connector");
                                	// Connector interfaces are mapped the same way, so link points
                                	// on connectors can be remapped too.
                                	for (int x = 0; x != connList.length; x++) {
                                		ObjRef[] interfList = xArch.getAll(connList[x], "Interface");
		                            	ObjRef[] clonedInterfList = xArch.getAll(clonedConnList[x], "Interface");
		                            	for (int y = 0; y != interfList.length; y++) {
		                            		String origID2 = (String) xArch.get(interfList[y], "Id");
		                            		String newID2 = (String) xArch.get(clonedInterfList[y], "Id");
		                            		idMap.put("#" + origID2, "#" + newID2);
		                            	}
		                            }
                            		// Only the cloned structure's link points are rewritten; an
                            		// anchor whose href is not in the map keeps its old target.
                            		ObjRef[] linkList = xArch.getAll(clonedArchStructure, "Link");
									for (int x = 0; x != linkList.length; x++) {
										ObjRef[] pointList = xArch.getAll(linkList[x], "Point");
										for (int y = 0; y != pointList.length; y++) {
											ObjRef anchorToInterface = (ObjRef) xArch.get(pointList[y], "AnchorOnInterface");
											String replacement = (String) idMap.get((String) xArch.get(anchorToInterface, "Href"));
											if (replacement != null) {
												xArch.set(anchorToInterface, "Href", replacement);
											}
										}
									}
                                }
                                // Outer signatures and inner interfaces of each mapping are
                                // remapped. This also runs when there is no ArchStructure, in
                                // which case only the signature IDs are in the map.
                                ObjRef[] SignatureInterfaceMappingList = xArch.getAll((ObjRef) xArch.get(clonedType, "SubArchitecture"), "SignatureInterfaceMapping");
                                for (int s = 0; s != SignatureInterfaceMappingList.length; s++) {
                                	ObjRef sihref = (ObjRef) xArch.get(SignatureInterfaceMappingList[s], "OuterSignature");
                                	String replacement = (String) idMap.get((String) xArch.get(sihref, "Href"));
									if (replacement != null) {
											xArch.set(sihref, "Href", replacement);
									}
									sihref = (ObjRef) xArch.get(SignatureInterfaceMappingList[s], "InnerInterface");
									replacement = (String) idMap.get((String) xArch.get(sihref, "Href"));
									if (replacement != null) {
											xArch.set(sihref, "Href", replacement);
									}
                                }
                            } 
                        }

                        VersionedArchitecture verArch = menage.getVersionedArchitecture();
                        // The clone goes into the ArchTypes list and version tree matching its
                        // kind; anything that is neither an interface nor a component type is
                        // filed as a connector.
                        if (xArch.isInstanceOf(clonedType, "edu.uci.isr.xarch.types.IInterfaceType") == true) 
                        {
                            xArch.add(typeElement, "InterfaceType", clonedType);
                            verArch.addToInterfaceTree(clonedTypeID);
                            verArch.highlightRevision(clonedTypeID);
                        }
                        else if (xArch.isInstanceOf(clonedType, "edu.uci.isr.xarch.types.IComponentType") == true) 
                        {
                            xArch.add(typeElement, "ComponentType", clonedType);
                            verArch.addToComponentTree(clonedTypeID);
                            verArch.highlightRevision(clonedTypeID);
                        }
                        else
                        {
                            xArch.add(typeElement, "ConnectorType", clonedType);
                            verArch.addToConnectorTree(clonedTypeID);
                            verArch.highlightRevision(clonedTypeID);
                        }                      
                        
                        Drawing drawing = menage.getDrawing();              
                        // Shows the new type, redisplays its history and highlights the new node
                        // so the user sees where the checkout landed.
                        drawing.showType(clonedTypeID);
                        history.showTree(versionHistoryString);
                        history.getCurrentVersionTree().highlightRevision(nodeID);
                    }
                });
		menu.add(mi4);
		// Un-Checkout removes the type of a mutable version, provided no attached element
		// references that type.
		mi2 = new JMenuItem("Un-Checkout", KeyEvent.VK_U);
		mi2.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ObjRef version;
                        String currentVersion = menage.getHistory().getCurrentVersionTree().getCurrentVersion();
                        if (currentVersion == null) {
                            JOptionPane.showMessageDialog(menage.getMainFrame(), "No Version Selected", "Immutable", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        XArchFlatInterface xArch = menage.getXArch();
	                	ObjRef docRef = xArch.getOpenXArch(menage.getURL());
                        version = xArch.getByID(docRef, currentVersion);
                        String immutable = (String) xArch.get(version, "Immutable");
                       
                        // Only an explicit "true" blocks removal; a missing attribute counts as
                        // mutable, matching the check in Check Out.
                        if (immutable != null && immutable.compareTo("true") == 0)
                        {
                        	JOptionPane.showMessageDialog(menage.getMainFrame(), "Version is Immutable", "Immutable", JOptionPane.ERROR_MESSAGE);
                        	return;
                        }
                        // The type that owns the current version; its Id is what removeType
                        // receives.
                        version = getType(version);
                        String typeID = (String) xArch.get(version, "Id");
                        
                        // Only attached referencing elements count, so a reference that is no
                        // longer attached to the document does not block removal.
                        ObjRef[] temp1 = xArch.getReferences(docRef, typeID); // check for reference
                        boolean check = false;
                        for(int i = 0;i<temp1.length;i++){
                        	if(xArch.isAttached(temp1[i])) check = true;
                        }
                        if(temp1.length != 0 && check){
                        	JOptionPane.showMessageDialog(menage.getMainFrame(), "Version being used elsewhere", "Cannot UnCheckout", JOptionPane.ERROR_MESSAGE);
                        	return;
                        }
                        verArch = menage.getVersionedArchitecture();
                        // VersionedArchitecture does the removal by type ID; this handler only
                        // decides whether it may happen.
                        verArch.removeType(typeID);
                    }
                });
		menu.add(mi2);
		// evolve separately
		mi3 = new JMenuItem("Evolve Separately", KeyEvent.VK_E);
		menu.add(mi3);
		// Evolve Separately starts from an immutable version. It creates a brand-new type through
		// the usual creation dialog, makes its version node a child of the selected version, and
		// copies the selected type's signatures and either its sub-architecture or its variants
		// into it.
		mi3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				VersionedArchitecture verArch = menage.getVersionedArchitecture();
				History history = menage.getHistory();
				String currentVersion = history.getCurrentVersionTree().getCurrentVersion();
				if (currentVersion == null) {
					JOptionPane.showMessageDialog(menage.getMainFrame(), "No version selected", "Immutable", JOptionPane.ERROR_MESSAGE);
					return;
				}
				XArchFlatInterface xArch = menage.getXArch();
              	ObjRef docRef = xArch.getOpenXArch(menage.getURL());
				ObjRef version = xArch.getByID(docRef, currentVersion);
				ObjRef versHisto = xArch.getParent(version);
				String versHistoID = (String) xArch.get(versHisto, "Id");
				
				String immutable = (String) xArch.get(version, "Immutable");  
				// Same rule as Check Out: only checked-in versions can be evolved.
				if (immutable == null || immutable.equals("false")) {
					JOptionPane.showMessageDialog(menage.getMainFrame(), "Version is not immutable", "Immutable", JOptionPane.ERROR_MESSAGE);
					return; 
				}
  
				// The type that owns the current version, not a version node that has it as parent.
				ObjRef type = getType(version);

                
				Drawing d = menage.getDrawing();
				// Recording the shown type first is how the handler detects whether the creation
				// below actually produced a new type.
				String shownBefore = d.getCurrentType();
				// A type of none of the three kinds creates nothing, and the equality check below
				// then returns early.
				if(xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IComponentType")){
                	verArch.addComponentType();
                } else if(xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IConnectorType")){
                	verArch.addConnectorType();
                } else if(xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IInterfaceType")){
                	verArch.addInterfaceType();
                }
				
				// the newly created type is the drawing's current type; a cancelled input leaves the
				// drawing as it was and changes nothing. The new type's version node starts a
				// separate history whose parent is the selected version.
				String currentType = d.getCurrentType();
				// Objects.equals also covers a null current type before or after creation.
				if (java.util.Objects.equals(currentType, shownBefore)) {
					return;
				}
				ObjRef typeRef = xArch.getByID(docRef, currentType);
				// The new type's VersionGraphNode link is resolved to its own version node, which
				// the add call created.
				ObjRef VersionNodeRef = (ObjRef) xArch.get(typeRef,"VersionGraphNode");
				String VersionNodeHref = (String) xArch.get(VersionNodeRef, "Href");
				ObjRef newNode = xArch.resolveHref(docRef, VersionNodeHref);
				String newNodeID = (String) xArch.get(newNode, "Id");
				ObjRef newNodeParent = xArch.getParent(newNode);
				// The parent of the new node is its version history, whose tree is shown at the
				// end.
				String newNodeParentID = (String) xArch.get(newNodeParent, "Id");
				
				ObjRef newType = xArch.getByID(docRef, currentType);
				String archTypeDescription =  (String) xArch.get((ObjRef) xArch.get(newType,"Description"),"Value");
				// The new node's version label is used in the cloned structure's description.
				String versionLabel = (String) xArch.get((ObjRef) xArch.get(newNode,"VersionID"),"Value");
	    		ObjRef InstanceCtxt = xArch.createContext(docRef, "instance");
                ObjRef refFromNewNodeToParent = xArch.create(InstanceCtxt, "XMLLink");
                xArch.set(refFromNewNodeToParent, "Href", "#" + currentVersion);
                xArch.set(refFromNewNodeToParent, "Type", "simple");
                xArch.add(newNode, "Parent", refFromNewNodeToParent);
                
  				// Interface types get nothing copied beyond the new node's parent link.
  				if (xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IInterfaceType") == false) {
  					HashMap idMap = new HashMap();
  					ObjRef[] sigList = xArch.getAll(type, "Signature");
                    for (int x = 0; x < sigList.length; x++) {
                    	// Each signature is cloned and added to the new type. Old and new IDs are
                    	// read from the same pair, so no positional pairing is needed here.
                    	ObjRef clonedSig = xArch.cloneElement(sigList[x], Integer.MAX_VALUE);
                    	String origID = (String) xArch.get(sigList[x], "Id");
                    	String newID = (String) xArch.get(clonedSig, "Id");
                    	idMap.put("#" + origID, "#" + newID);
                        // add cloned signature to the new type
                        xArch.add(newType, "Signature", clonedSig);
                    }
					ObjRef archStructure = (ObjRef) xArch.get(type, "SubArchitecture");
					if (archStructure != null) {
						xArch.set(newType, "SubArchitecture", xArch.cloneElement(archStructure, Integer.MAX_VALUE));
						archStructure = (ObjRef) xArch.get(archStructure, "ArchStructure"); 
						if (archStructure != null) {
							// Resolves the original structure so it can be cloned as a new
							// top-level object.
							archStructure = xArch.resolveHref(docRef, (String) xArch.get(archStructure, "Href"));
							String origID = (String) xArch.get(archStructure, "Id");
                    		ObjRef clonedArchStructure = xArch.cloneElement(archStructure, Integer.MAX_VALUE);
                    		String id = UIDGenerator.generateUID();
                    		xArch.set(clonedArchStructure, "Id", id);
                    		ObjRef typeDescription = xArch.create(InstanceCtxt, "Description");
                			xArch.set(typeDescription, "Value", "ArchStructure for Type " + archTypeDescription + " Version " + versionLabel);
                    		xArch.set(clonedArchStructure, "Description", typeDescription);
                    		xArch.add(docRef, "Object", clonedArchStructure);
                    		ObjRef refToClonedArchStructure = xArch.create(InstanceCtxt, "XMLLink");
                    		xArch.set(refToClonedArchStructure, "Href", "#" + id);
                    		xArch.set(refToClonedArchStructure, "Type", "simple");
                    		// The new type now links to its own structure copy, keeping the
                    		// selected version's structure unchanged.
                    		xArch.set((ObjRef) xArch.get(newType, "SubArchitecture"), "ArchStructure", refToClonedArchStructure);
                    		ObjRef[] comList = xArch.getAll(archStructure, "Component");
                    		ObjRef[] clonedComList = xArch.getAll(clonedArchStructure, "Component");
                    		// Component and connector interfaces are paired by position between
                    		// the original and cloned structures, as in Check Out.
                    		for (int x = 0; x < comList.length; x++) {
		                        ObjRef[] interfList = xArch.getAll(comList[x], "Interface");
		                        ObjRef[] clonedInterfList = xArch.getAll(clonedComList[x], "Interface");
		                        for (int y = 0; y < interfList.length; y++) {
		                             String origID1 = (String) xArch.get(interfList[y], "Id");
		                             String newID1 = (String) xArch.get(clonedInterfList[y], "Id");
		                             idMap.put("#" + origID1, "#" + newID1);
		                        }
                    		}
                    		ObjRef[] connList = xArch.getAll(archStructure, "Connector");
                    		ObjRef[] clonedConnList = xArch.getAll(clonedArchStructure, "Connector");
                    		for (int x = 0; x < connList.length; x++) {
                                ObjRef[] interfList = xArch.getAll(connList[x], "Interface");
                            	ObjRef[] clonedInterfList = xArch.getAll(clonedConnList[x], "Interface");
                            	for (int y = 0; y < interfList.length; y++) {
                                    String origID2 = (String) xArch.get(interfList[y], "Id");
                                    String newID2 = (String) xArch.get(clonedInterfList[y], "Id");
                                    idMap.put("#" + origID2, "#" + newID2);
                            	}
                            }
                    		// Link points in the cloned structure are redirected to the cloned
                    		// interfaces where a mapping exists.
                    		ObjRef[] linkList = xArch.getAll(clonedArchStructure, "Link");
							for (int x = 0; x < linkList.length; x++) {
								ObjRef[] pointList = xArch.getAll(linkList[x], "Point");
								for (int y = 0; y < pointList.length; y++) {
									ObjRef anchorToInterface = (ObjRef) xArch.get(pointList[y], "AnchorOnInterface");
									String replacement = (String) idMap.get((String) xArch.get(anchorToInterface, "Href"));
									if (replacement != null) {
										xArch.set(anchorToInterface, "Href", replacement);
									}
								}
							}
						}
						// The signature-interface mappings in the new type's SubArchitecture are
						// remapped to the cloned signatures and interfaces.
						ObjRef[] SignatureInterfaceMappingList = xArch.getAll((ObjRef) xArch.get(newType, "SubArchitecture"), "SignatureInterfaceMapping");
                        for (int s = 0; s < SignatureInterfaceMappingList.length; s++) {
                            ObjRef sihref = (ObjRef) xArch.get(SignatureInterfaceMappingList[s], "OuterSignature");
                            String replacement = (String) idMap.get((String) xArch.get(sihref, "Href"));
							if (replacement != null) {
									xArch.set(sihref, "Href", replacement);
							}
							sihref = (ObjRef) xArch.get(SignatureInterfaceMappingList[s], "InnerInterface");
							replacement = (String) idMap.get((String) xArch.get(sihref, "Href"));
							if (replacement != null) {
									xArch.set(sihref, "Href", replacement);
							}
                        }
					} else {
						// if not have architecture, enumerate variant subtype
						ObjRef[] variantList = xArch.getAll(type, "Variant");
						// The Variant elements are cloned, but their VariantType links keep
						// pointing at the same variant types, so both types share them.
						for (int v = 0; v < variantList.length; v++) {
							xArch.add(newType, "Variant", xArch.cloneElement(variantList[v], Integer.MAX_VALUE));
						}
					}
				}
                // Redraws the new type, then shows its history with the new node highlighted.
                d.showType(d.getCurrentType()); 
				history.showTree(newNodeParentID);
				history.getCurrentVersionTree().highlightRevision(newNodeID);                    	
			}
		});
		return (menu);
	}
	
	/**
	 * Finds the type that owns a version node. Every element referencing the node's Id is
	 * examined, and the parent of each reference is the referencing element. Version nodes also
	 * reference their parents through Parent links, so those are skipped. The first non-node match
	 * is returned, or null if none exists.
	 */
	private ObjRef getType(ObjRef currentRoot)
	{
		XArchFlatInterface xArch = menage.getXArch();
		ObjRef docRef = xArch.getOpenXArch(menage.getURL());
		
		String currentRootID = (String) xArch.get(currentRoot,"Id");
		ObjRef[] nodeRef = xArch.getReferences(docRef, currentRootID);
		ObjRef typeRef;
		ObjRef type = null;
		for (int i = 0; i != nodeRef.length; i++){
			typeRef = xArch.getParent(nodeRef[i]);
			if (xArch.isInstanceOf(typeRef, "edu.uci.isr.xarch.versions.INode") == false)
			{
				type = typeRef;
				break;
			}
		}
		
		return type;
	}
	
	
	/**
	 * Builds the Drawing menu. Each item computes a new canvas size from the current one, applies
	 * it, then redraws.
	 */
	public JMenu drawingMenu()
	{
		JMenu menu = new JMenu("Drawing");
		menu.setMnemonic(KeyEvent.VK_D);
		menu.add(new JSeparator());
		JMenuItem mi5 = new JMenuItem("Increase Canvas Size....");
		mi5.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Drawing drawing = menage.getDrawing();
				// Grows both sides by 50, e.g. 400x300 becomes 450x350.
				int cWidth = drawing.getCanvasWidth() + 50;
				int cHeight = drawing.getCanvasHeight() + 50;
				drawing.setCanvasSize(cWidth,cHeight);
				drawing.redraw();
			}
		});
		menu.add(mi5);
		JMenuItem mi6 = new JMenuItem("Decrease Canvas Size....");
		mi6.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Drawing drawing = menage.getDrawing();
				// Shrinks both sides by 50, with no lower bound applied here; e.g. 40x30 gives
				// -10x-20.
				int cWidth = drawing.getCanvasWidth() - 50;
				int cHeight = drawing.getCanvasHeight() - 50;
				drawing.setCanvasSize(cWidth,cHeight);
				drawing.redraw();
			}
		});
		menu.add(mi6);
		JMenuItem mi7 = new JMenuItem("Double Canvas Size....");
		mi7.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Drawing drawing = menage.getDrawing();
				// Doubles both sides, e.g. 400x300 becomes 800x600.
				int cWidth = drawing.getCanvasWidth() * 2;
				int cHeight = drawing.getCanvasHeight() * 2;
				drawing.setCanvasSize(cWidth,cHeight);
				drawing.redraw();
			}
		});
		menu.add(mi7);
		JMenuItem mi8 = new JMenuItem("Half Canvas Size....");
		mi8.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				Drawing drawing = menage.getDrawing();
				// Integer division truncates, e.g. 801x301 becomes 400x150.
				int cWidth = drawing.getCanvasWidth() / 2;
				int cHeight = drawing.getCanvasHeight() / 2;
				drawing.setCanvasSize(cWidth,cHeight);
				drawing.redraw();
			}
		});
		menu.add(mi8);

		return (menu);
	}
	
	/**
	 * Builds the Help menu. Each of the first three items opens a new non-resizable frame on every
	 * click; About shows a message dialog on the main frame.
	 */
	public JMenu helpMenu()
	{
		JMenu mi;
		JMenuItem mi1, mi2, mi3, mi5;

		mi = new JMenu("Help");
		mi.setMnemonic(KeyEvent.VK_H);
		mi.add(new JSeparator());
		mi1 = new JMenuItem("Legend...");
		mi1.setMnemonic(KeyEvent.VK_L);
		mi1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFrame frmLegend = new JFrame("Help Legend");

				// The legend panel gets the Menage_2 instance; the roadmap and guard help panels
				// take no arguments.
				Legend leg = new Legend(menage);
				frmLegend.getContentPane().add(leg);
				frmLegend.setResizable(false);
				frmLegend.pack();
				frmLegend.setVisible(true);
			}
		});
		mi.add(mi1);
		mi2 = new JMenuItem("Roadmap...");
		mi2.setMnemonic(KeyEvent.VK_R);
		mi2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFrame frmRoadmap = new JFrame("Ménage Roadmap");

				Roadmap road = new Roadmap();
				frmRoadmap.getContentPane().add(road);
				frmRoadmap.setResizable(false);
				frmRoadmap.pack();
				frmRoadmap.setVisible(true);
			}
		});
		mi.add(mi2);
		mi3 = new JMenuItem("Using Guards...");
		mi3.setMnemonic(KeyEvent.VK_U);
		mi3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFrame frmGuardHelp = new JFrame("How to use Guards");

				GuardHelp gh = new GuardHelp();
				frmGuardHelp.getContentPane().add(gh);
				frmGuardHelp.setResizable(false);
				frmGuardHelp.pack();
				frmGuardHelp.setVisible(true);
			}
		});
		mi.add(mi3);
		mi5 = new JMenuItem("About....");
		mi5.setMnemonic(KeyEvent.VK_A);
		mi5.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JOptionPane.showMessageDialog(menage.getMainFrame(), "Ménage Version: 2.1 Build 1005\nSupervision: Jane Doe (jdoe@mail.example)\nInitial Implementation: John Roe\nCurrent Implementation: Alex Smith (asmith@mail.example)", "Ménage 2.0", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		mi.add(mi5);
		return (mi);
	}
		
	/**
	 * Builds the Elements menu. Each item delegates type creation to the VersionedArchitecture
	 * fetched at click time.
	 */
	public JMenu elementMenu()
	{
		JMenu mi;
		JMenuItem mi1, mi2, mi3;
		
		
		mi = new JMenu("Elements");
		mi.setMnemonic(KeyEvent.VK_E);
		mi.add(new JSeparator());
		mi1 = new JMenuItem("Create new Component Type", KeyEvent.VK_C);
		mi1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				VersionedArchitecture verArch = menage.getVersionedArchitecture();
				verArch.addComponentType();
			}
		});
		mi.add(mi1);
		mi2 = new JMenuItem("Create new Connector Type", KeyEvent.VK_O);
		mi2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				VersionedArchitecture verArch = menage.getVersionedArchitecture();
				verArch.addConnectorType();
			}
		});
		mi.add(mi2);
		mi3 = new JMenuItem("Create new Interface Type", KeyEvent.VK_I);
		mi3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				VersionedArchitecture verArch = menage.getVersionedArchitecture();
				verArch.addInterfaceType();
			}
		});
		mi.add(mi3);
		
		return (mi);
	}
	
	/**
	 * True only when the type's version node has Immutable equal to "true". This works for any
	 * type with a VersionGraphNode; a missing attribute counts as mutable.
	 */
	private boolean typeIsImmutable(ObjRef archType,XArchFlatInterface xArch)
	{
		boolean result = false;
		String href;
		ObjRef hrefRef;
		
		ObjRef docRef = xArch.getOpenXArch(menage.getURL());

		hrefRef = (ObjRef) xArch.get(archType,"VersionGraphNode");
		href = (String) xArch.get(hrefRef,"Href");
		ObjRef node = xArch.resolveHref(docRef,href);
		result = "true".equals(xArch.get(node,"Immutable"));
		
		return result;
	}

	/**
	 * Follows two links: the signature's Type href to its type, then that type's VersionGraphNode
	 * href to the node. It is true only when that node's Immutable is exactly "true".
	 */
	private boolean signatureIsImmutable(ObjRef sigRef,XArchFlatInterface xArch)
	{
		boolean result = false;
		String href;
		ObjRef hrefRef;
		
		ObjRef docRef = xArch.getOpenXArch(menage.getURL());
		
		ObjRef typeRef = (ObjRef) xArch.get(sigRef,"Type");
		href = (String) xArch.get(typeRef,"Href");
		typeRef = xArch.resolveHref(docRef, href);
		hrefRef = (ObjRef) xArch.get(typeRef,"VersionGraphNode");
		href = (String) xArch.get(hrefRef,"Href");
		ObjRef node = xArch.resolveHref(docRef,href);
		result = "true".equals(xArch.get(node,"Immutable"));
		
		return result;
	}

	/**
	 * Recursively marks a type and its constituents immutable, marking the type's own node last. A
	 * component or connector type that is already immutable returns at once without descending, so
	 * its constituents are not revisited. Interface types skip the constituent walk and are always
	 * marked.
	 */
	private void checkInTypeAndKids(ObjRef type,XArchFlatInterface xArch)
	{
		ObjRef[] subTypes;
		ObjRef ownRef;
		String ownHrefString;
		
		ObjRef docRef = xArch.getOpenXArch(menage.getURL());
		
		if (xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IComponentType") || xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IConnectorType"))
		{
			// This early return also stops repeated work when several instances share a type.
			if (typeIsImmutable(type,xArch))
			{
				return;
			}
			
			// can only contain either subtypes of variant types or archstructure id
			subTypes = xArch.getAll(type,"Variant");
			if (subTypes.length != 0)
			{
				for (int i = 0; i < subTypes.length; i++)
				{
					ownRef = (ObjRef) xArch.get(subTypes[i],"VariantType");
					ownHrefString = (String) xArch.get(ownRef, "Href");
					ownRef = xArch.resolveHref(docRef, ownHrefString);
					
					// Each variant type is checked in recursively, including its own variants or
					// structure.
					checkInTypeAndKids(ownRef,xArch);										
				}
			}
			else
			{
				ownRef = (ObjRef) xArch.get(type,"SubArchitecture");
				if (ownRef != null)
				{
					ownRef = (ObjRef) xArch.get(ownRef,"ArchStructure");
					ownHrefString = (String) xArch.get(ownRef, "Href");
					ownRef = xArch.resolveHref(docRef, ownHrefString);
					
					// Without variants, the resolved structure's component and connector types are
					// checked in.
					checkInArchStructure(ownRef,xArch);
				}
			}
			
			// Signature types are checked in after the variant or structure branch, for component
			// and connector types alike.
			subTypes = xArch.getAll(type,"Signature");
			for (int i = 0; i < subTypes.length; i++)
			{
				ObjRef subTypesType = (ObjRef) xArch.get(subTypes[i],"Type");
				ownHrefString = (String) xArch.get(subTypesType,"Href");
				subTypesType = xArch.resolveHref(docRef,ownHrefString);
				
				checkInTypeAndKids(subTypesType,xArch);										
			}	
		}

		if (xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IInterfaceType"))
		{
		}
		
		// Reached for every interface type and for each component or connector type that was still
		// mutable.
		ObjRef vgn = (ObjRef) xArch.get(type,"VersionGraphNode");
		String href = (String) xArch.get(vgn,"Href");
		ObjRef archTypeObjRef = xArch.resolveHref(docRef,href);
		xArch.set(archTypeObjRef,"Immutable","true");
	}
	
	/**
	 * Checks in the type of every component and connector instance in a resolved ArchStructure by
	 * recursing through checkInTypeAndKids.
	 */
	private void checkInArchStructure(ObjRef archStructure,XArchFlatInterface xArch)
	{
		ObjRef[] subTypes;
		String ownHrefString;
		
		ObjRef docRef = xArch.getOpenXArch(menage.getURL());
		
		subTypes = xArch.getAll(archStructure,"Component");
		for (int i = 0; i < subTypes.length; i++)
		{
			ObjRef subTypesType = (ObjRef) xArch.get(subTypes[i],"Type");
			ownHrefString = (String) xArch.get(subTypesType,"Href");
			subTypesType = xArch.resolveHref(docRef,ownHrefString);
			
			checkInTypeAndKids(subTypesType,xArch);										
		}		
		
		subTypes = xArch.getAll(archStructure,"Connector");
		for (int i = 0; i < subTypes.length; i++)
		{
			ObjRef subTypesType = (ObjRef) xArch.get(subTypes[i],"Type");
			ownHrefString = (String) xArch.get(subTypesType,"Href");
			subTypesType = xArch.resolveHref(docRef,ownHrefString);
			
			checkInTypeAndKids(subTypesType,xArch);										
		}		
	}
	
	/**
	 * Exposes the checkbox state to other classes without needing a MenuBar reference.
	 */
	public static boolean getHighlightUncheckedIn()
	{
		return highlightUncheckedIn;
	}
}
