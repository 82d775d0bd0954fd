/*
 * Lets the user pick a type of one kind and then one of its revisions, and hands the matching
 * type's Id to an InterfaceConnectorSelector. The left list is filled once, at construction, with
 * the distinct descriptions of that kind under ArchTypes. Pressing a name fills the right list
 * from the type's version graph and records each revision's node Id. Pressing a revision resolves
 * that node back to the type that refers to it and passes the type's Id to selector.select.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

public class ConnectorTypeVersionSelector extends JSplitPane {

    private final Menage_2 menage;

    /**
     * Holds type descriptions, one per distinct name; the text shown is also the key into visited.
     */
    JList typeList;
    private DefaultListModel typeModel;
    
    /**
     * Holds VersionID values for the type last pressed; emptied on each press in typeList.
     */
    JList versionList;
    DefaultListModel versionModel;
    
    /**
     * Maps a type name to the Id of the first ConnectorType with that description. revisionNodes
     * maps "name-revision" to the Id of that revision's version node; kept apart, no type name
     * can take such a key.
     */
    HashMap visited;
    HashMap revisionNodes;
    
    /**
     * Receives the chosen type Id each time a revision is pressed.
     */
    InterfaceConnectorSelector selector;

    public ConnectorTypeVersionSelector(final InterfaceConnectorSelector selector, Menage_2 menage) {
        // With no kind given, the lists show connector types.
        this("ConnectorType", selector, menage);
    }

    /**
     * Lists the types of the given kind (ComponentType, ConnectorType or InterfaceType).
     */
    ConnectorTypeVersionSelector(String kind, final InterfaceConnectorSelector selector, Menage_2 menage) {
    	this.selector = selector;
	    this.menage = menage;

        setOrientation(HORIZONTAL_SPLIT);
        setDividerSize(5);

		typeModel = new DefaultListModel();
		typeList = new JList(typeModel);
		typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	JScrollPane scrollPane = new JScrollPane(typeList);
    	scrollPane.setPreferredSize(new Dimension(225, 100));
    	scrollPane.setMinimumSize(new Dimension(225, 100));
    	scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    	scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    	JPanel cp = new JPanel();
    	cp.setLayout(new BorderLayout());
    	JLabel scopeLabel = new JLabel(kind);
    	cp.add("North", scopeLabel);
    	cp.add("Center", scrollPane);
    	
    	setLeftComponent(cp);

		versionModel = new DefaultListModel();
		versionList = new JList(versionModel);
		versionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	JScrollPane scrollPane2 = new JScrollPane(versionList);
    	scrollPane2.setPreferredSize(new Dimension(225, 100));
    	scrollPane2.setMinimumSize(new Dimension(225, 100));
    	scrollPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    	scrollPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    	cp = new JPanel();
    	cp.setLayout(new BorderLayout());
    	scopeLabel = new JLabel("Revision");
    	cp.add("North", scopeLabel);
    	cp.add("Center", scrollPane2);
    	
    	setRightComponent(cp);
    	
    	// Fill the list
    	final XArchFlatInterface xArch = menage.getXArch();
       	final ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
       	// The types context is needed to reach the ArchTypes element whose children are read by
       	// the given kind.
       	ObjRef typesContext = xArch.createContext(xArchRef, "types");
       	ObjRef archTypes = xArch.getElement(typesContext, "ArchTypes", xArchRef);
    	ObjRef[] types = xArch.getAll(archTypes, kind);
    	
    	visited = new HashMap();
    	revisionNodes = new HashMap();

    	// Types sharing a description collapse into one entry. For example, two ConnectorTypes
    	// both described "Pipe", with Ids A and B, show "Pipe" once, and visited maps it to A.
    	for(int i=0; i != types.length; ++i) {
    		ObjRef description = (ObjRef) xArch.get(types[i], "Description");
    		String typename = (String) xArch.get(description, "Value");
    		String id = (String) xArch.get(types[i], "Id");
    		if(!visited.containsKey(typename)) {
    			typeModel.addElement(typename);
    			visited.put(typename, id);
    		}
    	}
    	
    	typeList.addMouseListener(new MouseAdapter() {
    		public void mousePressed(MouseEvent e) {
    	    	// Empty the list
    	    	versionModel.clear();
    	    	versionList.getSelectionModel().clearSelection();
    	    		
    			// Get selected typename
    			String typename = (String) typeList.getSelectedValue();
    			
    			// Get structural type
    			if(typename != null) {
	    			String id = (String) visited.get(typename);
	    			ObjRef type = xArch.getByID(xArchRef, id);
	    			ObjRef vgn = (ObjRef) xArch.get(type, "VersionGraphNode");
	    			if(vgn != null) {
						String href = (String) xArch.get(vgn, "Href");
						ObjRef targetElem = xArch.resolveHref(xArchRef, href);
						// The resolved node's parent holds every Node of the graph, so all
						// revisions in that graph are listed, not just the one the type points at.
						ObjRef parent = xArch.getParent(targetElem);
						// Iterate through the revisions and add them to the list
						ObjRef[] revisions = xArch.getAll(parent, "Node");
						for(int i=0; i != revisions.length; ++i) {
			    			id = (String) xArch.get(revisions[i], "Id");
			    			ObjRef revision = (ObjRef) xArch.get(revisions[i], "VersionID");
							String revisionStr = (String) xArch.get(revision, "Value");
							versionModel.addElement(revisionStr);
							// Only the first node Id seen for a name and revision is kept; later
							// presses and repeated VersionIDs do not overwrite it.
							if(!revisionNodes.containsKey(typename + "-" + revisionStr)) {
								revisionNodes.put(typename + "-" + revisionStr, id);
							}
						}
	    			}
    			}
    		}
    	});
    	
    	versionList.addMouseListener(new MouseAdapter() {
    		public void mousePressed(MouseEvent e) {
        		// Get selected type id
        		String typeId = getTypeId();
    			selector.select(typeId);
    		}
    	});
    }
    
    public String getTypeId() {
    	XArchFlatInterface xArch = menage.getXArch();
		String typename = (String) typeList.getSelectedValue();
		String revisionStr = (String) versionList.getSelectedValue();
		String id = (String) revisionNodes.get(typename + "-" + revisionStr);
       	ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
       	xArch.getByID(xArchRef, id);
		
		// Get the parent ID of the version ID
		ObjRef[] refs = xArch.getReferences(xArchRef, id);
		for(int i=0; i != refs.length; ++i) {
			ObjRef parent = xArch.getParent(refs[i]);
			if(!xArch.isInstanceOf(parent, "edu.uci.isr.xarch.versions.INode")) {
				id = (String) xArch.get(parent, "Id");
				return id;
			}
		}
		
		// Reached when only version nodes refer to the selected revision.
		return null;
    }

	/**
	 * Gives the version node's own Id rather than the type's, or null when that name and revision
	 * pair was never recorded.
	 */
	public String getTypeVersionId() {
		String typename = (String) typeList.getSelectedValue();
		String revisionStr = (String) versionList.getSelectedValue();
		String id = (String) revisionNodes.get(typename + "-" + revisionStr);
		return id;
	}
}
