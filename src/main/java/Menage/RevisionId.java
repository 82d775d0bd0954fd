package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Displays the version Id for a revision.
 */


public class RevisionId
	extends JComponent
	implements Serializable
{
    Menage_2 menage;
	/** The local version number.  This number is distinct only within this tree **/
	String versionNumber;
	
	/** Is this version distinct elsewhere in the VersionedArchitecture **/
	private boolean hasMemberInOtherTree;

	/** the versionId of some member in the other tree **/
	private String otherTreeId;
	
	/** Other RevisionId instances that this Revision evolved from. **/
	private ArrayList parents;
	
	/** Other RevisionId instances that this Revision evolved into. **/
	private ArrayList children;

	/** The colorScheme **/
	private ColorScheme colorScheme;
	
	/** The history object **/
	private History history;
	
	/**
	 * Entries are tooltip strings as they stood when added, not RevisionId objects.
	 */
	private ArrayList parentsInOtherTree;
	
	private ArrayList childrenInOtherTree;
	
	/**
	 * Starts as "<html>"; addParentsInOtherTree and addChildrenInOtherTree append a "<p>" entry
	 * for each referencing type.
	 */
	private String tooltip = "<html>";
	
	boolean nonexistent;
	/**
	 * True if the version is active, false otherwise.
	 */
	private boolean active;
	
	
	 

	
	public RevisionId(String versionNumber, boolean hasMemberInOtherTree, Menage_2 m)
	{
		menage = m;
		this.versionNumber = versionNumber;
		this.hasMemberInOtherTree = hasMemberInOtherTree;
		parents = new ArrayList();
		children = new ArrayList();
		this.colorScheme = menage.getColorScheme();
		active = false;
		history = menage.getHistory();
		parentsInOtherTree = new ArrayList();
		childrenInOtherTree = new ArrayList();
		nonexistent = false;
		
		setupMouseResponses();
	}

	public RevisionId(String versionNumber, Menage_2 m)
	{
		menage = m;
		this.versionNumber = versionNumber;
		hasMemberInOtherTree = false;
		parents = new ArrayList();
		children = new ArrayList();
		this.colorScheme = menage.getColorScheme();
		active = false;
		history = menage.getHistory();
		parentsInOtherTree = new ArrayList();
		childrenInOtherTree = new ArrayList();
		nonexistent = false;
		setupMouseResponses();
	}
	
	
	
	public String getVersionNumber()
	{
		return versionNumber;
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(51, 17);
	}

	public boolean hasOtherTreeMembers()
	{
		return hasMemberInOtherTree;
	}
	
	private void setupMouseResponses()
	{
		addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent evt)
				{
					int clicks = evt.getClickCount();
					
					// Any click count of one or more selects the version.
					if (clicks > 0)
					{
						// version selection
					    XArchFlatInterface xarchFlat = menage.getXArch();
					    ObjRef ref = xarchFlat.getOpenXArch(menage.getURL());
					    
					    // A nonexistent version only shows an error and changes nothing.
					    if (nonexistent)
					    {
					    	//display a dialog box	    	
			            	 JOptionPane.showMessageDialog(getParent(), "Sorry, this version does "+
			            	 							   "not exist","ERROR", 
			            	           					JOptionPane.ERROR_MESSAGE);
			            	 return;
					    }
					    
					    //get the currently selected type in the drawing board.
					    Drawing drawing = menage.getDrawing();
					    String currentComponentTypeId = drawing.getCurrentType();
					    
			
					    //which corresponds to a versionGraphNode object
					    ObjRef componentTypeRef = xarchFlat.getByID(ref,currentComponentTypeId);
			
					    
					    // The type's VersionGraphNode href resolves to a node; that node's parent
					    // is the graph whose Node children are searched.
					    ObjRef versionGraphNodeLink = (ObjRef)xarchFlat.get(componentTypeRef,"VersionGraphNode");
					    ObjRef versionNodeRef = xarchFlat.resolveHref(ref,
					    	(String)xarchFlat.get(versionGraphNodeLink,"Href"));						
					    
						/** now we know the versionNodeRef, whose parent is the Versions:VersionGraph object **/
						
						//get the specified node reference
						ObjRef revisionNodeRef[] = xarchFlat.getAll(xarchFlat.getParent(versionNodeRef),"Node");
						
						
						int nodeNum = 0;
						boolean foundIt = false;
						// Linear search on the VersionID value; versionNumber must match some
						// node, or nodeNum reaches the array length and the index below throws.
						while (!foundIt && nodeNum != revisionNodeRef.length)
						{
							ObjRef versionIdRef = (ObjRef)xarchFlat.get(revisionNodeRef[nodeNum],"VersionID");
							String versionNumberValue = (String)xarchFlat.get(versionIdRef,"Value");
							foundIt = versionNumberValue.equals(versionNumber); 
							if (!foundIt) {
								nodeNum++;
							}
						}
		
						String nodeId = (String)xarchFlat.get(revisionNodeRef[nodeNum],"Id");
						
						//now that we have the Id, lets get the reference to this node.
					    ObjRef refs[] = xarchFlat.getReferences(ref, nodeId);
		
					    //this Id will uniquely identify the component type; version nodes that
					    //have this one as parent refer to it too, and are passed over.
					    int r = 0;
					    while (xarchFlat.isInstanceOf(xarchFlat.getParent(refs[r]),"edu.uci.isr.xarch.versions.INode")) r++;
					    String componentTypeId = (String)xarchFlat.get(xarchFlat.getParent(refs[r]),"Id");
		
						//display the component type. 
						drawing.showType(componentTypeId);
						
						//highlight this version within the version tree.
						menage.getHistory().getCurrentVersionTree().highlightRevision(nodeId);
						menage.getVersionedArchitecture().highlightRevision(componentTypeId);
	
						}
									
				}
			});
	}

	public void setActive(boolean active)
	{
		this.active = active;

		invalidate();
		repaint();
	}
	
	/**
	 * Same effect as setActive(false).
	 */
	public void setNonActive()
	{
		this.active = false;
		invalidate();
		repaint();
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		ColorSet set = colorScheme.getColorSet("RevisionId");
		Dimension d = getPreferredSize();

		if (active) {
			g.setColor(set.getHighlightColor());
		} else {
			g.setColor(set.getFillColor());
		}
		
		g.fillRect(0, 0, d.width - 1, d.height - 1);
	

		g.setColor(set.getLineColor());
		g.drawRect(0, 0, d.width - 1, d.height - 1);

		if (hasMemberInOtherTree)
		{
			g.setColor(set.getLineColor());
			// Short corner slash; at 51 by 17 it runs from (50,0) to (34,16).
			g.drawLine(d.width - 1, 0, d.width - d.height, d.height - 1);
			
			setToolTipText(tooltip + "</html>");
		}
		
		if (nonexistent)
		{
			// A nonexistent version is crossed out with both diagonals.
			g.drawLine(d.width - 1, 0, 0, d.height - 1);
			g.drawLine(0, 0, d.width - 1, d.height - 1);
		}

		g.setColor(set.getTextColor());
		
		Font font = g.getFont();
		// Two points smaller than the inherited font so the number fits the 51 by 17 box.
		g.setFont(new Font(font.getName(), font.getStyle(), font.getSize() - 2));
		
		FontMetrics fm = g.getFontMetrics();
		int stringWidth = fm.stringWidth(versionNumber);
		int stringHeight = fm.getHeight();

		g.drawString(versionNumber, (d.width / 2) - (stringWidth / 2), (d.height / 2) + (stringHeight / 4));
	}
	
	
	
	
	/** This method adds a child node to the revision. **/
	public void addChild(RevisionId childRev)
	{
		children.add(childRev);
	}

	/** This method adds a parent node to the revision. **/
	public void addParent(RevisionId parentRev)
	{
		parents.add(parentRev);
	}

	/** This method returns all children nodes of this revision. **/
	public final ArrayList getChildren()
	{
		return children;
	}

	/** This method returns all parent nodes of this revision. **/
	public final ArrayList getParents()
	{
		return parents;
	}

	/**
	 * Only the first parent is followed, so the chain of first parents must end; a cycle would
	 * recurse without end.
	 */
	public RevisionId getRootRevision()
	{
		if (parents.isEmpty())
		{
			return this;
		}
		else
		{
			RevisionId newRevision = (RevisionId)parents.get(0);
			return newRevision.getRootRevision();
		}
	}
	
	
	/** This method indicates that this revision is also defined in another tree.
	 * identified by the otherTreeId.
	 */
	public void setMemberInOtherTree(String otherTreeId)
	{
		hasMemberInOtherTree = true;
		this.otherTreeId = otherTreeId;
	}
	
	/** This method adds another parent-revision of this revision in another tree**/
	public void addParentsInOtherTree(ObjRef versionGraphNodeRef, String versionId)
	{
	    XArchFlatInterface xarchFlat = menage.getXArch();
	    ObjRef ref = xarchFlat.getOpenXArch(menage.getURL());
		
	    ObjRef refs[] = xarchFlat.getReferences(ref,(String)xarchFlat.get(versionGraphNodeRef,"Id"));
		
	    for(int i = 0; i < refs.length; i++)
	    {
	    	// Detached references are skipped, as are those held by version Nodes; only the
	    	// elements that carry a Description contribute a name.
	    	if(xarchFlat.isAttached(refs[i]))
	    	{
	    		ObjRef parent = xarchFlat.getParent(refs[i]);
			
	    		if(!xarchFlat.isInstanceOf(parent,"edu.uci.isr.xarch.versions.INode"))
	    		{
	    			//we need to get the name of the component type for which this
	    			//versionGraphNode is defined
	    			ObjRef descRef = (ObjRef)xarchFlat.get(parent,"Description");
	    			String componentTypeName = (String)xarchFlat.get(descRef,"Value");
	    			tooltip = tooltip+"<p>Evolved From: "+componentTypeName+" version "+versionId;
	    			parentsInOtherTree.add(tooltip); //never going to get used, but for good measures.
	    		}
	    	}
	    }		
	}

	
	/** This method adds another child-revision of this revision in another tree**/
	public void addChildrenInOtherTree(ObjRef versionGraphNodeRef, String versionId)
	{
		XArchFlatInterface xarchFlat = menage.getXArch();
	    ObjRef ref = xarchFlat.getOpenXArch(menage.getURL());
		
	    //get the other objects that reference this node
	    ObjRef refs[] = xarchFlat.getReferences(ref,(String)xarchFlat.get(versionGraphNodeRef,"Id"));
	
	    for(int i = 0; i < refs.length; i++)
	    {
	    
	    	if(xarchFlat.isAttached(refs[i]))
	    	{
				ObjRef parent = xarchFlat.getParent(refs[i]);
		
				
				if(!xarchFlat.isInstanceOf(parent,"edu.uci.isr.xarch.versions.INode"))
				{
					ObjRef descRef = (ObjRef)xarchFlat.get(parent,"Description");
				
					//we need to get the name of the component type for which this
					//versionGraphNode is defined
					String componentTypeName = (String)xarchFlat.get(descRef,"Value");
					tooltip = tooltip+"<p>Evolved To: "+componentTypeName+" version "+versionId;
					childrenInOtherTree.add(tooltip); //never going to get used, but for good measures.	
				}
	    	}
	    }
	}
	
	public void setNonExistent(boolean b)
	{
		nonexistent = b;
	}
}
