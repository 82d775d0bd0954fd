/*
 * Builds a Swing component that draws one version graph of the open xArch document as a tree of
 * RevisionId nodes joined by VersionTreeLink lines. Construction reads every Node of the graph
 * with the given id and creates one RevisionId per distinct version string. It wires parent and
 * child links inside the graph and records parents and children that sit in other graphs.
 * VersionTreeLayout positions the added components starting from the root that addNodes finds.
 * getPreferredSize sizes the area from the tree shape, and highlightRevision marks the revision
 * matching a node as active and clears every other revision reachable from the root.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * Serializable is declared, but the fields include the xArch interface and the owning Menage_2.
 */
public class VersionTree extends JComponent implements Serializable {
   private Menage_2 menage;
   private RevisionId rootRevision;
   private String treeId;
   private XArchFlatInterface xarch;
   private ColorScheme colorScheme;
   private History history;
   private String currentHighlight;
   private HashMap revisions; // maps version numbers to revisions
   
   public VersionTree(String treeId, Menage_2 menage){
      this.treeId = treeId;
      this.menage = menage;
      this.xarch = menage.getXArch();
      this.colorScheme = menage.getColorScheme();
      this.history = menage.getHistory();

      /* Set up the root node */
      this.rootRevision = null;
      
      /* Setup the layout */
      setLayout(new VersionTreeLayout(this));
      // addNodes runs after setLayout, because the layout keeps its own record of the added
      // revisions and links and reads the root through getRoot().
      setOpaque(true);
      
      addNodes(treeId);

      // Stays null until highlightRevision is called, so getCurrentVersion returns null before
      // then.
      currentHighlight = null;
   }
    
   private void addNodes(String treeId){
       // Each call starts a fresh map, so the revisions reflect the document as it is read now.
       this.revisions = new HashMap();
       RevisionId node = null;

       ObjRef root = xarch.getOpenXArch(this.menage.getURL());
       ObjRef versionTree = xarch.getByID(root, treeId);
       ObjRef myNode[] = xarch.getAll(versionTree, "Node");
       
       /* Add nodes */
       for (int k = 0; k != myNode.length; k++){
           ObjRef myVersionIdElem = (ObjRef) xarch.get(myNode[k], "VersionID");
           String myVersion = (String) xarch.get(myVersionIdElem, "Value");
           
           // A revision may already exist because an earlier Node named it as an in-graph parent.
           // Reusing it keeps exactly one RevisionId per version string.
           if (revisions.containsKey(myVersion)) {
               node = (RevisionId)revisions.get(myVersion);
           }
           else {
               node = new RevisionId(myVersion, this.menage);
               revisions.put(myVersion, node);
           }
           
           /* Check to see if it exists */
           String myId = (String) xarch.get(myNode[k], "Id");
           // References come from the whole document, not just this graph. They are used twice:
           // once for existence and once for children in other trees.
           ObjRef myRefs[] = xarch.getReferences(root, myId);
           // Only references whose holder is not an INode count, and the last one decides. With
           // none, the revision stays non-existent. For example, refs held by [attached, detached]
           // non-INode parents give true.
           boolean nonExistent = true;
           for (int i = 0; i<myRefs.length; i++){
               ObjRef myParent = xarch.getParent(myRefs[i]);
               if (!xarch.isInstanceOf(myParent, "edu.uci.isr.xarch.versions.INode")){
                   if (xarch.isAttached(myParent)){
                       nonExistent = false;
                   }
                   else {
                       nonExistent = true;
                   }
               }
           }
           node.setNonExistent(nonExistent);
           
           add(node);
           
           /* Add parents */
           ObjRef myParents[] = xarch.getAll(myNode[k], "Parent");
           for (int i = 0; i != myParents.length; i++){
               
               String parentHref = (String) xarch.get(myParents[i], "Href");
               ObjRef parentRef = xarch.resolveHref(root, parentHref);
               ObjRef grandParent = xarch.getParent(parentRef);
               String grandParentId = (String) xarch.get(grandParent, "Id");
               
               // The parent's enclosing element Id decides the case. The same graph gives a drawn
               // link; any other graph is only recorded on the node.
               if (grandParentId.compareTo(treeId) == 0){
                   ObjRef parentRevId = (ObjRef) xarch.get(parentRef, "VersionID");
                   String parentRevision = (String) xarch.get(parentRevId, "Value");
                   
                   RevisionId parent;
                   if (revisions.containsKey(parentRevision)) {
                       parent = (RevisionId)revisions.get(parentRevision);
                   }
                   else {
                       parent = new RevisionId(parentRevision, this.menage);
                       revisions.put(parentRevision, parent);
                   }
                   
                   /* Add the parent and a line to the node */   
                   node.addParent(parent);
                   parent.addChild(node);
                   // The child node is passed as the constraint; VersionTreeLayout stores it so it
                   // can find both ends of the link.
                   add(new VersionTreeLink(node, parent, this.menage), node);
               }
               else {
                   node.setMemberInOtherTree(grandParentId);
                   ObjRef parentRevId = (ObjRef) xarch.get(parentRef, "VersionID");
                   node.addParentsInOtherTree(parentRef, (String) xarch.get(parentRevId, "Value"));
               }
           }

           /* Look for children that are in other trees */
           // Attached references held by an INode in a different graph mark this revision as
           // having children there.
           for (int i = 0; i<myRefs.length; i++){
               if (xarch.isAttached(myRefs[i])){
                   ObjRef myParent = xarch.getParent(myRefs[i]);
                   if (xarch.isInstanceOf(myParent, "edu.uci.isr.xarch.versions.INode")){
                       ObjRef grandParent = xarch.getParent(myParent);
                       
                       ObjRef childIntfVersionId = (ObjRef) xarch.get(myParent, "VersionID");
                       String childVersionId = (String) xarch.get(childIntfVersionId, "Value");
                       String grandParentId = (String) xarch.get(grandParent, "Id");
                       // Children in this same graph are skipped here because they are wired when
                       // the child's own Parent entries are read.
                       if (grandParentId.compareTo(treeId) != 0){
                           node.setMemberInOtherTree(grandParentId);
                           node.addChildrenInOtherTree(myParent, childVersionId);
                       }
                   }
               }
           }
       }
      
       // The root is found from whichever node came last. A graph without Nodes has no root.
       this.rootRevision = node == null ? null : node.getRootRevision();
    }
    
    /* Computes the width and height of the tree in terms of number of revisions */
    private void getWidthHeight(RevisionId node, int currWidth, Dimension tmpD){
        
        // Width is the deepest level reached. Height gains one row for every child after the first
        // of each revision. For example, a root with children A and B, where A has a child C,
        // gives width 3 and height 2.
        if (currWidth > tmpD.width){
            tmpD.width = currWidth;
        }

        boolean first = true;
        Iterator i = node.getChildren().iterator();
        while (i.hasNext()){
            if (first == true){
                getWidthHeight((RevisionId)i.next(), 
                               currWidth+1, 
                               tmpD);
                first = false;
            }
            else {
                tmpD.height++;
                getWidthHeight((RevisionId)i.next(), 
                               currWidth+1, 
                               tmpD);
            }   
        }
    }
    
    public Dimension getPreferredSize(){
        // Starts at one cell, so an empty tree or a lone revision still gets a 1 by 1 area.
        Dimension tmpD = new Dimension(1, 1);
        if (this.rootRevision != null) {
            this.getWidthHeight(this.rootRevision, 1, tmpD);
        }
        
        /* Fudge factor */
        tmpD.width = (tmpD.width * 100) + 1;
        // Uses 100 pixels per column and 40 per row, matching the spacing in
        // VersionTreeLayout.layoutNode. For example, width 3 and height 2 become 301 by 81.
        tmpD.height = (tmpD.height * 40) + 1;
        
        return tmpD;
    }
    
    public RevisionId getRoot() {
        return this.rootRevision;
    }

    /**
     * Visits every revision reachable from the root through children. One reached by two paths is
     * set twice with the same result.
     */
    private void recursiveHighlightRevision(RevisionId revision, String version){
      if (revision.getVersionNumber().equals(version)){
         revision.setActive(true);
      }
      else {
         revision.setActive(false);
      }
   
      ArrayList children = revision.getChildren();
      for (int i=0; i < children.size(); i++){
         this.recursiveHighlightRevision((RevisionId) children.get(i), version);  
      }
   }
    
   /**
    * Matches by version string, so the node's VersionID decides which revision lights up.
    * rootRevision must be non-null.
    */
   public void highlightRevision(String nodeId){
      ObjRef root = xarch.getOpenXArch(this.menage.getURL());
      ObjRef nodeRef = xarch.getByID(root, nodeId);
      ObjRef myVersionID = (ObjRef) xarch.get(nodeRef, "VersionID");
      String myVersion = (String) xarch.get(myVersionID, "Value");
      recursiveHighlightRevision(this.rootRevision, myVersion);
      // Stores the node Id, not the version string, so getCurrentVersion returns an Id.
      currentHighlight = nodeId;
   }
      
   public String getCurrentVersion(){
      return currentHighlight;
   }
   
   public boolean existingVersionNumber(String version) {
       // True for any version read as a Node or met as an in-graph parent.
       return this.revisions.containsKey(version);
    }
}
