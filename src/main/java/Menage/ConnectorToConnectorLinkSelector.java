package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Modal dialog that lists every link joining the given connector to another connector, keyed by a
 * readable label, and returns the chosen link's id. Build with the constructor, call select() to
 * show it, then read clickedOk() and getLinkId().
 */
public class ConnectorToConnectorLinkSelector extends JDialog {
	private Menage_2 menage;
	private String connectorId;
	private boolean clickedOk;
	private JList linkList;
	private DefaultListModel linkModel;
	private HashMap ctcLinks;

	public ConnectorToConnectorLinkSelector(String connectorId, Menage_2 menage)
	{			
		// Modal, so show() in select() blocks the caller until Ok or Cancel disposes the dialog.
		super(menage.getMainFrame(), "M\u00e9nage Input", true); // Modality

		this.menage = menage;
		clickedOk = false;
	
		this.connectorId = connectorId;

		ctcLinks = new HashMap();
	}

	/**
	 * Builds the dialog, fills the list from the open architecture and shows it. Call it once per
	 * instance, because each call adds the panels to the content pane again.
	 */
	public void select()
	{
		// create list model and list
		linkModel = new DefaultListModel();
		linkList = new JList (linkModel);
		linkList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
		// create scroll list
		JScrollPane linkPane;
		linkPane = new JScrollPane(linkList);
		linkPane.setPreferredSize(new Dimension(225,100));
		linkPane.setMinimumSize(new Dimension(225,100));
		linkPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		linkPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		linkPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		// list panel
		JPanel panel;
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		panel.add(new JLabel("Select a link"));
		panel.add(Box.createRigidArea(new Dimension(0,5)));
		panel.add(linkPane);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// button on bottom
		JPanel buttonPanel;
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		
		// ok button
		JButton okButton = new JButton("Ok");
		okButton.addActionListener (new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{	
				// Ok is accepted even with nothing selected, so getLinkId() may still return null
				// after clickedOk() is true.
				clickedOk = true;
				
				ConnectorToConnectorLinkSelector.this.dispose();
			}
		});
		buttonPanel.add(okButton);
		
		// cancel button
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener (new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{	
				clickedOk = false;
				ConnectorToConnectorLinkSelector.this.dispose();
			}
		});
		buttonPanel.add(cancelButton);
		
		// get selected connector info
		XArchFlatInterface xArch = menage.getXArch();
		ObjRef archRef = xArch.getOpenXArch(menage.getURL());
		ObjRef connectorRef = xArch.getByID(archRef, connectorId);
		ObjRef [] connInterfaces = xArch.getAll(connectorRef, "Interface");
		
		// go through interfaces
		for (int i = 0; i != connInterfaces.length; ++i)
		{
			// get interface id and reference
			String interfaceId = (String)xArch.get(connInterfaces[i], "Id");
			ObjRef [] references = xArch.getReferences(archRef, interfaceId);
			
			// go through references
			for (int j = 0; j != references.length; ++j)
			{
				// if is attached to point
				if (xArch.isAttached(references[j]) == true)
				{
					// get link
					ObjRef pointRef = xArch.getParent(references[j]);
					// The reference's parent is a link point and the point's parent is the link
					// itself; this relies on the link having exactly that nesting.
					ObjRef linkRef = xArch.getParent(pointRef);
					ObjRef [] linkPoints = xArch.getAll(linkRef, "Point");
					
					// take the link's other end point
					ObjRef otherPoint = null;
					// Assumes a link holds at least two points, and the first that is not this one
					// is taken as the far end. A link with fewer points throws here.
					if (xArch.isEquivalent(pointRef, linkPoints[0]))
						otherPoint = linkPoints[1];
					else
						otherPoint = linkPoints[0];
					
					// get other interface
					ObjRef otherPtIntRef = (ObjRef)xArch.get(otherPoint, "AnchorOnInterface");
					String otherIntHref = (String)xArch.get(otherPtIntRef, "Href");
					ObjRef otherIntRef = xArch.resolveHref(archRef, otherIntHref);
					
					// get other interfaces connector
					ObjRef otherConnRef = xArch.getParent(otherIntRef);
					
					// if other end is a connector
					if (xArch.isInstanceOf(otherConnRef, "edu.uci.isr.xarch.types.IConnector") == true)
					{
						// get connector description
						String conn1Desc = (String)xArch.get((ObjRef)xArch.get(connectorRef, "Description"), "Value");
						
						// get interface type
						String int1Type = (String)xArch.get((ObjRef)xArch.get(connInterfaces[i], "Type"), "Href");
						// The type href is swapped for the description of the type it resolves to,
						// so the label shows the type's description rather than its href.
						int1Type = (String)xArch.get((ObjRef)xArch.get(xArch.resolveHref(archRef, int1Type), "Description"), "Value");
						
						// get other connectors description
						String conn2Desc = (String)xArch.get((ObjRef)xArch.get(otherConnRef, "Description"), "Value");
						
						// get other interface type
						String int2Type = (String)xArch.get((ObjRef)xArch.get(otherIntRef, "Type"), "Href");
						int2Type = (String)xArch.get((ObjRef)xArch.get(xArch.resolveHref(archRef, int2Type), "Description"), "Value");
						
						// build list entry
						String item = conn1Desc + ": " + int1Type + " to " + conn2Desc + ": " + int2Type;
						// Two links with the same label appear twice in the list; the map below
						// is keyed by row, so each entry keeps its own link id.
						linkModel.addElement(item);
						
						// get link id
						String linkId = (String)xArch.get(linkRef, "Id");
						
						// put in hash map
						ctcLinks.put(new Integer(linkModel.getSize() - 1), linkId);
					}
				}				
			}
		}
		
		// add to window
		Container container = getContentPane();
		container.add(panel, BorderLayout.CENTER);
		container.add(buttonPanel, BorderLayout.SOUTH);
		
		// position window
		setSize(new Dimension(225, 350));
		WindowPlacement.positionWindow(this, WindowPlacement.CENTER);
		show();
	}

	// getLinkId
	public String getLinkId()
	{
		// With no selection this looks up row -1, and HashMap returns null for it.
		return (String)ctcLinks.get(new Integer(linkList.getSelectedIndex()));
	}

	// clickedOk
	public boolean clickedOk()
	{
		return clickedOk;
	}
}
