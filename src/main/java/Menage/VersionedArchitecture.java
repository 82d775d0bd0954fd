package Menage;

import c2.util.UIDGenerator;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.GridLayout;
import java.util.HashSet;

import javax.swing.JPanel;

//////////////////////////////////////////////////////////////////////////
//The class managers the list of components
//removing them , adding them etc

public class VersionedArchitecture extends JPanel {
    private String url;
    private Menage_2 menage;
    private SortedDynamicTree componentTree;
    private SortedDynamicTree connectorTree;
    private SortedDynamicTree interfaceTree;
    private HashSet componentNames;
    private HashSet connectorNames;
    private HashSet interfaceNames;

    public VersionedArchitecture(String url, Menage_2 menage) {
        this.url = url;
        this.menage = menage;
        // Three rows filled in the order the trees are added below: components on top, then
        // connectors, then interfaces.
        setLayout(new GridLayout(3, 1));
        componentTree = new SortedDynamicTree("COMPONENT TYPES", menage, this);
        connectorTree = new SortedDynamicTree("CONNECTOR TYPES", menage, this);
        interfaceTree = new SortedDynamicTree("INTERFACE TYPES", menage, this);
        componentNames = new HashSet();
        connectorNames = new HashSet();
        interfaceNames = new HashSet();
        add(componentTree);
        add(connectorTree);
        add(interfaceTree);
    }


    /**
     * Fills the three trees from the open document. The trees are not cleared here.
     */
    public void loadAllTypes() {
        loadTypes("ComponentType", componentTree);
        loadTypes("ConnectorType", connectorTree);
        loadTypes("InterfaceType", interfaceTree);
    }


    //The method takes in the a string representing the instance
    //class that we are going to load and the the TREE
    //onto which we are loading them.
    private void loadTypes(String typeTag, SortedDynamicTree tree) {
  
        XArchFlatInterface xArch = menage.getXArch();
        
        //Get the ObjRef for the xADL file
        ObjRef xArchRef = xArch.getOpenXArch(url);

        //Create a context out of archtypes
        ObjRef typesContext = xArch.createContext(xArchRef,"types");
        
        ObjRef types = xArch.getElement(typesContext,"ArchTypes",xArchRef);
        
        //If there are no archtypes defined return.
        if(types == null) {
            // A document without ArchTypes leaves the trees and name sets untouched.
            return;
        }
        
        
        
        //Get the list of types we've defined for this.
        ObjRef [] archTypes = xArch.getAll(types,typeTag);
        
        
        
        //Loop through all the types
        for(int i = 0;i != archTypes.length;i++) {
            ObjRef description = (ObjRef) xArch.get(archTypes[i],"Description");
            String name = (String) xArch.get(description,"Value");
            
            //save the instance id we want to reference back to the xadl file
            String id = (String) xArch.get(archTypes[i],"Id");
            
            //capture the name
            if(typeTag.equals("ComponentType")) {
                // Every loaded name joins the set later handed to TypeInput. Because it is a set,
                // loading the same name twice keeps one entry.
                componentNames.add(name);
            }
            if(typeTag.equals("ConnectorType")) {
                connectorNames.add(name);
            }
            if(typeTag.equals("InterfaceType")) {
                interfaceNames.add(name);
            }
            
            //link the version graph to the type
            ObjRef vGraphNode = (ObjRef) xArch.get(archTypes[i],"VersionGraphNode");
            // The Href is "#" followed by a node Id, as the add methods write it.
            String vGraphNodeHref = (String)xArch.get(vGraphNode,"Href");
            ObjRef node = xArch.resolveHref(xArchRef,vGraphNodeHref);
            //now see if this node has a Parent if it does it is a
            //revision of one of the nodes already loaded otherwise
            //it is not a revision of a node that has already been loaded
            ObjRef [] node_parent = xArch.getAll(node,"Parent");
            ObjRef []vGraph = xArch.getAll(xArch.getParent(node),"Node");
            // A node counts as a top-level type when it has no Parent or is the only Node in its
            // version graph. Anything else is added to the tree as a revision.
            if(node_parent == null || node_parent.length == 0 || vGraph.length == 1) {
                tree.addType(id);
            }
            else {
                tree.addRevision(id);
            }
        }
    }
    
    
    
    /**
     * Asks for a name and version, then writes an interface type, a new version graph with one
     * node, and the versioned implementation form linked to that node. There is no variant step
     * here, and the tree takes the id directly instead of being reloaded.
     */
    public void addInterfaceType() {
        XArchFlatInterface xArch = menage.getXArch();

        TypeInput input = new TypeInput("Interface Type",menage);
        input.setCurrentNames(interfaceNames);
        
        input.getInput();
        
        // A cancelled input writes nothing and leaves the name set unchanged.
        if(input.inputEntered()) {
            String name = input.getTypeName();
            String versionID = input.getTypeVersion();

            interfaceNames.add(name);
            
            ObjRef xArchRef = xArch.getOpenXArch(url);
            ObjRef typesContext = xArch.createContext(xArchRef,"types");
            ObjRef types = xArch.getElement(typesContext,"ArchTypes",xArchRef);
        
            // The first type written to a document creates ArchTypes; the same holds for
            // ArchVersions below.
            if(types == null) {
                types=xArch.create(typesContext,"ArchTypes");
                xArch.add(xArchRef,"Object",types);
            }
        
            ObjRef versionsContext = xArch.createContext(xArchRef,"versions");

            ObjRef versions = xArch.getElement(versionsContext,"ArchVersions",xArchRef);
            if(versions == null) {
                versions = xArch.create(versionsContext,"ArchVersions");
                xArch.add(xArchRef,"Object",versions);
            }
        
            ObjRef interfaceType = xArch.create(typesContext,"InterfaceType");
            
            //provide a description of this element
            ObjRef instanceContext = xArch.createContext(xArchRef,"instance");
            ObjRef description = xArch.create(instanceContext,"Description");
            xArch.set(description,"Value",name);
            xArch.set(interfaceType,"Description",description);

            //Provide an instance id so we can refer back to it from the main
            //architecture
            String id = UIDGenerator.generateUID();
            xArch.set(interfaceType,"Id",id);
        
            //save the instance into the file
            xArch.add(types,"InterfaceType",interfaceType);

            ObjRef interfaceTypeVGraph = xArch.create(versionsContext,"InterfaceTypeVersionGraph");
            
            ObjRef vgraphDescription = xArch.create(instanceContext,"Description");
            xArch.set(vgraphDescription,"Value",name+"VersionGraph");
            xArch.set(interfaceTypeVGraph,"Description",vgraphDescription);
            String vID = UIDGenerator.generateUID();
            xArch.set(interfaceTypeVGraph,"Id",vID);
            
            xArch.add(versions,"InterfaceTypeVersionGraph",interfaceTypeVGraph);
            
            //Create the first node of the graph and add it to the graph
            //A version ID for this node
            ObjRef versionIDRef = xArch.create(versionsContext,"VersionID");
            xArch.set(versionIDRef,"Value",versionID);
        
            //id for the node
            String nID=UIDGenerator.generateUID();
            //information for the node
            ObjRef versionNode = xArch.create(versionsContext,"Node");
            xArch.set(versionNode,"versionID",versionIDRef);
            xArch.set(versionNode,"Id",nID);
            // The first node of a new graph is stored as mutable.
            xArch.set(versionNode,"Immutable","false");
            //add the node to the version graph
            xArch.add(interfaceTypeVGraph,"Node",versionNode);
        
            //Link the new component to the graph node so it knows what versions
            //it is associated with
            ObjRef xvRef=xArch.create(instanceContext,"XMLLink");
            // A fragment href to the node Id. loadTypes and removeType resolve it back to this
            // node.
            xArch.set(xvRef,"Href","#"+nID);
            xArch.set(xvRef,"Type","simple");

            //Create the default implementation
            ObjRef implementations = xArch.createContext(xArchRef,"implementation");
            String name2 = "InterfaceTypeImpl";
            // Each promoteTo takes the previous result. VersionGraphNode is set on the last,
            // versioned form, which is where loadTypes and removeType read it.
            ObjRef type2 = xArch.promoteTo(implementations,name2,interfaceType);
            ObjRef c2Vers = xArch.promoteTo(versionsContext,name2+"Vers",type2);
            xArch.set(c2Vers,"VersionGraphNode",xvRef);

            interfaceTree.addType(id);
            highlightRevision(id);
            
            // showTree must run before getCurrentVersionTree so that the highlight lands in the
            // new type's graph.
            History history = menage.getHistory();
            
            //show the type in the history tab
            history.showTree(vID);
            //Show the type and the version
            history.getCurrentVersionTree().highlightRevision(nID);
            
            Drawing drawing = menage.getDrawing();
            drawing.showType(id);
        }
    }
    
    
    
    
    
    
    
    
    
    /**
     * Same steps as addInterfaceType, with a variant step before the implementation and a reload
     * of the component tree afterwards.
     */
    public void addComponentType() {
        XArchFlatInterface xArch = menage.getXArch();

        TypeInput input = new TypeInput("Component Type",menage);
        input.setCurrentNames(componentNames);
        
        input.getInput();
        
        if(input.inputEntered()) {
            String name = input.getTypeName();
            String versionID = input.getTypeVersion();

            componentNames.add(name);

            ObjRef xArchRef = xArch.getOpenXArch(url);
            ObjRef typesContext = xArch.createContext(xArchRef,"types");
            ObjRef types = xArch.getElement(typesContext,"ArchTypes",xArchRef);
        
            if(types == null) {
                types=xArch.create(typesContext,"ArchTypes");
                xArch.add(xArchRef,"Object",types);
            }
        
            ObjRef versionsContext = xArch.createContext(xArchRef,"versions");

            ObjRef versions = xArch.getElement(versionsContext,"ArchVersions",xArchRef);
            if(versions == null) {
                versions = xArch.create(versionsContext,"ArchVersions");
                xArch.add(xArchRef,"Object",versions);
            }
        
            ObjRef component = xArch.create(typesContext,"ComponentType");
            
            //provide a description of this element
            ObjRef instanceContext = xArch.createContext(xArchRef,"instance");
            ObjRef description = xArch.create(instanceContext,"Description");
            xArch.set(description,"Value",name);
            xArch.set(component,"Description",description);

            //Provide an instance id so we can refer back to it from the main
            //architecture
            String id = UIDGenerator.generateUID();
            xArch.set(component,"Id",id);
        
            //save the instance into the file
            xArch.add(types,"ComponentType",component);

            ObjRef componentTypeVGraph = xArch.create(versionsContext,"ComponentTypeVersionGraph");
            
            ObjRef vgraphDescription = xArch.create(instanceContext,"Description");
            xArch.set(vgraphDescription,"Value",name+"VersionGraph");
            xArch.set(componentTypeVGraph,"Description",vgraphDescription);
            String vID = UIDGenerator.generateUID();
            xArch.set(componentTypeVGraph,"Id",vID);
            
            xArch.add(versions,"ComponentTypeVersionGraph",componentTypeVGraph);
            
            //Create the first node of the graph and add it to the graph
            //A version ID for this node
            ObjRef versionIDRef = xArch.create(versionsContext,"VersionID");
            xArch.set(versionIDRef,"Value",versionID);
        
            //id for the node
            String nID=UIDGenerator.generateUID();
            //information for the node
            ObjRef versionNode = xArch.create(versionsContext,"Node");
            xArch.set(versionNode,"versionID",versionIDRef);
            xArch.set(versionNode,"Id",nID);
            xArch.set(versionNode,"Immutable","false");
            //add the node to the version graph
            xArch.add(componentTypeVGraph,"Node",versionNode);
        
            //Link the new component to the graph node so it knows what versions
            //it is associated with
            ObjRef xvRef=xArch.create(instanceContext,"XMLLink");
            xArch.set(xvRef,"Href","#"+nID);
            xArch.set(xvRef,"Type","simple");

            //Create the default implementation
            ObjRef implementations = xArch.createContext(xArchRef,"implementation");

            //Create the default variant
            ObjRef variants = xArch.createContext(xArchRef,"variants");
            String name2 = "VariantComponentType";
            // Components go through a variant step first: ComponentType, then
            // VariantComponentType, then VariantComponentTypeImpl, then
            // VariantComponentTypeImplVers.
            ObjRef type2 = xArch.promoteTo(variants,name2,component);
        
            //Create the default implementation
            String name3 = name2 + "Impl";
            ObjRef type3 = xArch.promoteTo(implementations,name3,type2);
            ObjRef c2Vers = xArch.promoteTo(versionsContext,name3+"Vers",type3);
            xArch.set(c2Vers,"VersionGraphNode",xvRef);
                    
            History history = menage.getHistory();
            history.showTree(vID);
            history.getCurrentVersionTree().highlightRevision(nID);
                
            Drawing drawing = menage.getDrawing();
            drawing.showType(id);
            
            // Rebuilds the tree from the file so the new type is placed by the same rule as on
            // load. The highlight must follow the rebuild. Reloading also re-adds every name,
            // which the set absorbs.
            componentTree.removeAll();
            loadTypes("ComponentType",componentTree);
            highlightRevision(id);
        }
    }
    
    
    
    
    
    
    
    /**
     * Mirrors addComponentType for connectors, using VariantConnectorType and the connector tree.
     */
    public void addConnectorType() {
        XArchFlatInterface xArch = menage.getXArch();

        TypeInput input = new TypeInput("Connector Type",menage);
        input.setCurrentNames(connectorNames);
        
        input.getInput();
        
        if(input.inputEntered()) {
            String name = input.getTypeName();
            String versionID = input.getTypeVersion();

            connectorNames.add(name);
            
            ObjRef xArchRef = xArch.getOpenXArch(url);
            ObjRef typesContext = xArch.createContext(xArchRef,"types");
            ObjRef types = xArch.getElement(typesContext,"ArchTypes",xArchRef);
        
            if(types == null) {
                types=xArch.create(typesContext,"ArchTypes");
                xArch.add(xArchRef,"Object",types);
            }
        
            ObjRef versionsContext = xArch.createContext(xArchRef,"versions");

            ObjRef versions = xArch.getElement(versionsContext,"ArchVersions",xArchRef);
            if(versions == null) {
                versions = xArch.create(versionsContext,"ArchVersions");
                xArch.add(xArchRef,"Object",versions);
            }
        
            ObjRef connector = xArch.create(typesContext,"ConnectorType");
            
            //provide a description of this element
            ObjRef instanceContext = xArch.createContext(xArchRef,"instance");
            ObjRef description = xArch.create(instanceContext,"Description");
            xArch.set(description,"Value",name);
            xArch.set(connector,"Description",description);

            //Provide an instance id so we can refer back to it from the main
            //architecture
            String id = UIDGenerator.generateUID();
            xArch.set(connector,"Id",id);
        
            //save the instance into the file
            xArch.add(types,"ConnectorType",connector);

            ObjRef connectorTypeVGraph = xArch.create(versionsContext,"ConnectorTypeVersionGraph");
            
            ObjRef vgraphDescription = xArch.create(instanceContext,"Description");
            xArch.set(vgraphDescription,"Value",name+"VersionGraph");
            xArch.set(connectorTypeVGraph,"Description",vgraphDescription);
            String vID = UIDGenerator.generateUID();
            xArch.set(connectorTypeVGraph,"Id",vID);
            
            xArch.add(versions,"ConnectorTypeVersionGraph",connectorTypeVGraph);
            
            //Create the first node of the graph and add it to the graph
            //A version ID for this node
            ObjRef versionIDRef = xArch.create(versionsContext,"VersionID");
            xArch.set(versionIDRef,"Value",versionID);
        
            //id for the node
            String nID=UIDGenerator.generateUID();
            //information for the node
            ObjRef versionNode = xArch.create(versionsContext,"Node");
            xArch.set(versionNode,"versionID",versionIDRef);
            xArch.set(versionNode,"Id",nID);
            xArch.set(versionNode,"Immutable","false");
            //add the node to the version graph
            xArch.add(connectorTypeVGraph,"Node",versionNode);
        
            //Link the new component to the graph node so it knows what versions
            //it is associated with
            ObjRef xvRef=xArch.create(instanceContext,"XMLLink");
            xArch.set(xvRef,"Href","#"+nID);
            xArch.set(xvRef,"Type","simple");

            //Create the default implementation
            ObjRef implementations = xArch.createContext(xArchRef,"implementation");
            
            //Create the default variant
            ObjRef variants = xArch.createContext(xArchRef,"variants");
            String name2 = "VariantConnectorType";
            ObjRef type2 = xArch.promoteTo(variants,name2,connector);

            //Create the default implementation
            String name3 = name2 + "Impl";
            ObjRef type3 = xArch.promoteTo(implementations,name3,type2);
            ObjRef c2Vers = xArch.promoteTo(versionsContext,name3+"Vers",type3);
            xArch.set(c2Vers,"VersionGraphNode",xvRef);
          
            History history = menage.getHistory();
            history.showTree(vID);
            history.getCurrentVersionTree().highlightRevision(nID);
            
            Drawing drawing = menage.getDrawing();
            drawing.showType(id);
            
            // Same rebuild as for components: the tree is refilled from the file, then the new
            // type is highlighted.
            connectorTree.removeAll();
            loadTypes("ConnectorType",connectorTree);
            
            highlightRevision(id);
        }
    }
    
    
    
    /**
     * These add the id only as a revision, never as a top-level type.
     */
    public void addToInterfaceTree(String id) {
        interfaceTree.addRevision(id);
    }
        
    public void addToComponentTree(String id) {
        componentTree.addRevision(id);
    }
        
    public void addToConnectorTree(String id) {
        connectorTree.addRevision(id);
    }
  
  
    
    /**
     * Looks the id up in the document at menage.getURL(), highlights it in the tree for its kind
     * and clears the other two. An id of none of the three kinds changes no tree.
     */
    public void highlightRevision(String id) {
        XArchFlatInterface xArch = menage.getXArch();
        ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
        ObjRef instance = xArch.getByID(xArchRef,id);
        if(xArch.isInstanceOf(instance,"edu.uci.isr.xarch.types.IInterfaceType")) {
            interfaceTree.highlight(id);
            componentTree.noHighlight();
            connectorTree.noHighlight();
        }
        else if(xArch.isInstanceOf(instance,"edu.uci.isr.xarch.types.IComponentType")) {
            componentTree.highlight(id);
            interfaceTree.noHighlight();
            connectorTree.noHighlight();
        }
        else if(xArch.isInstanceOf(instance,"edu.uci.isr.xarch.types.IConnectorType")) {
            connectorTree.highlight(id);
            interfaceTree.noHighlight();
            componentTree.noHighlight();
        }
    }
 
    
    /**
     * Clears every tree except the one passed, so the caller keeps its own highlight. Passing null
     * clears all three.
     */
    public void noHighlight(SortedDynamicTree tree) {
        if(componentTree != tree) {
            componentTree.noHighlight();
        }
        if(connectorTree != tree) {
            connectorTree.noHighlight();
        }
        if(interfaceTree != tree) {
            interfaceTree.noHighlight();
        }
    }
    
    
   
    
    
    /**
     * Removes the type with this id. A revision loses only its version node, and the drawing,
     * trees and history move to its parent revision. Otherwise removeParentType drops the type
     * with its graph.
     */
    public void removeType(String id) {
        XArchFlatInterface xArch = menage.getXArch();

        ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
        
        ObjRef type = xArch.getByID(xArchRef,id);
        
        //Remove the type from the tree
        if(xArch.isInstanceOf(type,"edu.uci.isr.xarch.types.IComponentType")) {
            // When the tree reports false, the type is dropped together with its whole version
            // graph and nothing below runs.
            if(componentTree.removeRevision(id) == false) {
                removeParentType(id,"ComponentType");
                return;
            }
        }
        else if(xArch.isInstanceOf(type,"edu.uci.isr.xarch.types.IConnectorType")) {
            if(connectorTree.removeRevision(id) == false) {
                removeParentType(id,"ConnectorType");
                return;
            }
        }
        else if(xArch.isInstanceOf(type,"edu.uci.isr.xarch.types.IInterfaceType")) {
            if(interfaceTree.removeRevision(id) == false) {
                removeParentType(id,"InterfaceType");
                return;
            }
        }
        
        //Get the version graph node for the arch type
         ObjRef vref = (ObjRef) xArch.get(type,"VersionGraphNode");
         //Get the version graph node href for the arch type
         String href = (String)xArch.get(vref,"Href");
        //Get the graph node
        ObjRef vnode = xArch.resolveHref(xArchRef,href);
        
        //get the parent of the node
        ObjRef [] pnodes_ref = xArch.getAll(vnode,"Parent");
        // Assumes the node has at least one Parent; the first one is the revision the view falls
        // back to. Its Href is read here, before the node is taken out of the graph further down.
        String pnode_href = (String) xArch.get(pnodes_ref[0],"Href");
        String pnode_id = (String) xArch.get(xArch.resolveHref(xArchRef,pnode_href),"Id");
        
        //get the type that refers to the parent node
        ObjRef[] gVrefs = xArch.getReferences(xArchRef,pnode_id);
        // Types link to their node through a VersionGraphNode XMLLink, so the parent of the first
        // reference not held by a version node (whose Parent links refer to it too) is the type
        // bound to that revision. Its Id becomes cid, the type shown once this one is gone.
        int r = 0;
        while(xArch.isInstanceOf(xArch.getParent(gVrefs[r]),"edu.uci.isr.xarch.versions.INode")) r++;
        ObjRef pVnode = xArch.getParent(gVrefs[r]);
        
        //If it is a component or connector remove the reference to
        //the subarchitecture
        if(xArch.isInstanceOf(type,"edu.uci.isr.xarch.types.IInterfaceType") == false) {
            ObjRef subArch = (ObjRef)xArch.get(type,"SubArchitecture");
            if(subArch != null) {
                ObjRef archStructure = (ObjRef)xArch.get(subArch,"ArchStructure");
                if(archStructure != null) {
                    String archStructurehref = (String)xArch.get(archStructure,"Href");
                    ObjRef destroyArchStructure = xArch.resolveHref(xArchRef,archStructurehref);
                    xArch.remove(xArchRef,"Object",destroyArchStructure);
                    xArch.clear(type,"SubArchitecture");
                }
            }
        }
    
    
        //Get the version graph node for the arch type
         vref = (ObjRef) xArch.get(type,"VersionGraphNode");
         //Get the version graph node href for the arch type
         href = (String)xArch.get(vref,"Href");
        //Get the graph node
        vnode = xArch.resolveHref(xArchRef,href);
        //remove the node from the versiongraph
        ObjRef parent = xArch.getParent(vnode);
        // Only this node leaves the graph; the graph stays because the parent revision is still in
        // it.
        xArch.remove(parent,"Node",vnode);
        
        //remove the component itself
        ObjRef types = xArch.getElement(xArch.createContext(xArchRef,"types"),"ArchTypes",xArchRef);
        if(xArch.isInstanceOf(type,"edu.uci.isr.xarch.types.IComponentType")) {
            xArch.remove(types,"ComponentType",type);
        }
        else if(xArch.isInstanceOf(type,"edu.uci.isr.xarch.types.IConnectorType")) {
            xArch.remove(types,"ConnectorType",type);
        }
        else if(xArch.isInstanceOf(type,"edu.uci.isr.xarch.types.IInterfaceType")) {
            xArch.remove(types,"InterfaceType",type);
        }

        String cid = (String)xArch.get(pVnode,"Id");
        Drawing drawing = menage.getDrawing();
        drawing.removeType();
        drawing.showType(cid);
        
        highlightRevision(cid);
        // parent is the version graph that held the removed node. The history view switches to it
        // and marks the parent revision, matching the type highlighted above.
        String vid = (String) xArch.get(parent,"Id");
        History history = menage.getHistory();
        history.showTree(vid);
        history.getCurrentVersionTree().highlightRevision(pnode_id);
    }  
    
    
    
    
    private void removeParentType(String id, String typeTag) {
        XArchFlatInterface xArch = menage.getXArch();

        ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
        ObjRef type = xArch.getByID(xArchRef,id);
        
        //Get the version graph node for the arch type
        ObjRef vref = (ObjRef) xArch.get(type,"VersionGraphNode");
        //Get the version graph node href for the arch type
        String href = (String)xArch.get(vref,"Href");
        //Get the graph node
        ObjRef vnode = xArch.resolveHref(xArchRef,href);
        //get the parent of the node
        ObjRef parent1 = xArch.getParent(vnode);
        // parent1 is the version graph holding the node and parent2 the element holding that
        // graph. Removing parent1 from parent2 drops every node of the type's history at once.
        ObjRef parent2 = xArch.getParent(parent1);
        if(typeTag.equals("ComponentType")) {
            xArch.remove(parent2,"ComponentTypeVersionGraph",parent1);
        }
        else if(typeTag.equals("ConnectorType")) {
            xArch.remove(parent2,"ConnectorTypeVersionGraph",parent1);
        }
        else if(typeTag.equals("InterfaceType")) {
            xArch.remove(parent2,"InterfaceTypeVersionGraph",parent1);
        }
        else {
            // An unrecognised tag only prints a message and returns, before the type or any
            // sub-architecture is touched.
            System.out.println("Invalid use of remove parent type method");
            return;
        }
        
        //If it is a component or connector remove the reference to
        //the subarchitecture
        if(typeTag.equals("InterfaceType") == false) {
            // The SubArchitecture link is not cleared here because the type itself is removed just
            // below.
            ObjRef subArch = (ObjRef)xArch.get(type,"SubArchitecture");
            if(subArch != null) {
                ObjRef archStructure = (ObjRef)xArch.get(subArch,"ArchStructure");
                if(archStructure != null) {
                    String archStructurehref = (String)xArch.get(archStructure,"Href");
                    ObjRef destroyArchStructure = xArch.resolveHref(xArchRef,archStructurehref);
                    xArch.remove(xArchRef,"Object",destroyArchStructure);
                }
            }
        }
        
        // The type's own parent is the ArchTypes element it was added to. Its last revision
        // goes, so its name is free again.
        ObjRef types = xArch.getParent(type);
        String name = (String)xArch.get((ObjRef)xArch.get(type,"Description"),"Value");
        if(typeTag.equals("ComponentType")) {
            xArch.remove(types,"ComponentType",type);
            componentNames.remove(name);
        }
        else if(typeTag.equals("ConnectorType")) {
            xArch.remove(types,"ConnectorType",type);
            connectorNames.remove(name);
        }
        else if(typeTag.equals("InterfaceType")) {
            xArch.remove(types,"InterfaceType",type);
            interfaceNames.remove(name);
        }
        else {
            System.out.println("Invalid use of remove parent type method");
            return;
        }

        Drawing drawing = menage.getDrawing();
        drawing.removeType();
        History history = menage.getHistory();
        // No version graph is left for this type, so the history view is cleared rather than
        // pointed at another graph.
        history.clear();
    }   
}
