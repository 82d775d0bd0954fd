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
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog for choosing one interface on the given connector (left) and a direction-compatible
 * interface on another connector in the same structure (right). Use clickedOk() and the two id
 * getters after select() returns.
 */
public class ConnectorToConnectorSelector extends JDialog
{
	Menage_2 menage;
	String connectorId;
	private boolean clickedOk;
	/**
	 * Maps an interface description to its id, one map for each list, so a target with the same
	 * description as a source interface leaves that source's id alone.
	 */
	HashMap sourceInterfaces;
	HashMap targetInterfaces;

	JList sourceList;
	private DefaultListModel sourceModel;

	JList targetList;
	DefaultListModel targetModel;

	public ConnectorToConnectorSelector(String connectorId, Menage_2 menage)
	{			
		super(menage.getMainFrame(), "M\u00e9nage Input", true); // Modality

		this.menage = menage;
		clickedOk = false;
	
		sourceInterfaces = new HashMap();
		targetInterfaces = new HashMap();
		this.connectorId = connectorId;
	}

	/**
	 * Builds and shows the dialog, blocking until it is disposed. Call it once, because every call
	 * adds components to the content pane again.
	 */
	public void select()
	{
		// create split pane
		JSplitPane splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setDividerSize(5);

		// create list model and list
		sourceModel = new DefaultListModel();
		sourceList = new JList (sourceModel);
		sourceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
		// create scroll list
		JScrollPane sourcePane;
		sourcePane = new JScrollPane(sourceList);
		sourcePane.setPreferredSize(new Dimension(225,100));
		sourcePane.setMinimumSize(new Dimension(225,100));
		sourcePane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		sourcePane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sourcePane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		JPanel sourcePanel = new JPanel();
		sourcePanel.setLayout(new BorderLayout());
		sourcePanel.add(BorderLayout.NORTH, new JLabel("Select an interface"));
		sourcePanel.add(BorderLayout.CENTER, sourcePane);

		splitPane.setLeftComponent(sourcePanel);
		
		// create list model and list
		targetModel = new DefaultListModel();
		targetList = new JList (targetModel);
		targetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
		// create scroll list
		JScrollPane targetPane;
		targetPane = new JScrollPane(targetList);
		targetPane.setPreferredSize(new Dimension(225,100));
		targetPane.setMinimumSize(new Dimension(225,100));
		targetPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		targetPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		targetPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		JPanel targetPanel = new JPanel();
		targetPanel.setLayout(new BorderLayout());
		targetPanel.add(BorderLayout.NORTH, new JLabel("Select an interface"));
		targetPanel.add(BorderLayout.CENTER, targetPane);

		splitPane.setRightComponent(targetPanel);
		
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
				// Only a target selection is checked, since targets are listed only while a source
				// is selected.
				if (targetList.getSelectedValue() == null)
				{
					JOptionPane.showMessageDialog (ConnectorToConnectorSelector.this, 
							"No destination interface selected", "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				clickedOk = true;
				
				ConnectorToConnectorSelector.this.dispose();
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
				ConnectorToConnectorSelector.this.dispose();
			}
		});
		buttonPanel.add(cancelButton);
		
		// get selected connector's architecture and parent instance
		XArchFlatInterface xArch = menage.getXArch();
		ObjRef archRef = xArch.getOpenXArch(menage.getURL());
		ObjRef connectorRef = xArch.getByID(archRef, connectorId);
		ObjRef archStructRef = xArch.getParent(connectorRef);
		
		// get interfaces
		ObjRef [] interfaces = xArch.getAll(connectorRef, "Interface");
		
		// go through interfaces
		for (int i=0;i!=interfaces.length; ++i)
		{
			// get interface description and id
			ObjRef descRef = (ObjRef)xArch.get(interfaces[i], "Description");
			String description = (String)xArch.get(descRef, "Value");
			String interfaceId = (String)xArch.get(interfaces[i], "Id");
			
			// store in map and add to list
			sourceInterfaces.put(description, interfaceId);
			// Interfaces sharing a description keep only the last id in the map.
			sourceModel.addElement(description);
		}
		
		// source interface has been selected
		sourceList.addListSelectionListener (new ListSelectionListener()
		{
			// Rebuilds the target list on every change of the source selection, by mouse or by
			// keyboard.
			public void valueChanged(ListSelectionEvent e)
			{
				// clear target list
				targetModel.clear();
				// Clearing the selection here stops an Ok against a target left over from a
				// different source.
				targetList.getSelectionModel().clearSelection();
				
				// get selected interface	
				String interfaceDescription = (String)sourceList.getSelectedValue();
				if (interfaceDescription == null)
					return;
				
				// get selected connector's architecture and parent instance
				XArchFlatInterface xArch = menage.getXArch();
				ObjRef archRef = xArch.getOpenXArch(menage.getURL());
				ObjRef connectorRef = xArch.getByID(archRef, connectorId);
				ObjRef archStructRef = xArch.getParent(connectorRef);
			
				// get selected source interface's direction
				ObjRef sourceInterRef = xArch.getByID(archRef, (String)sourceInterfaces.get(interfaceDescription));
				ObjRef sourceDirectRef = (ObjRef)xArch.get(sourceInterRef, "Direction" );
				String sourceDirection = (String)xArch.get(sourceDirectRef, "Value");
				
				// get other connectors
				ObjRef [] connectors = xArch.getAll(archStructRef, "Connector");
				
				// go through each connector
				for (int i=0; i!=connectors.length;++i)
				{
					// skip if current connector
					String connId = (String)xArch.get(connectors[i], "Id");
					// Only the chosen connector itself is skipped, so candidates are all other
					// connectors directly under the same parent structure.
					if (connId.equals(connectorId) == true)
						continue;
					
					// get interfaces
					ObjRef [] uInterfaces = xArch.getAll(connectors[i], "Interface");
					
					// go through each interface
					for (int j=0; j!=uInterfaces.length; ++j)
					{
						// if direction is right
						ObjRef directRef = (ObjRef)xArch.get(uInterfaces[j], "Direction");
						String direction = (String)xArch.get(directRef, "Value");
						
						// Compatible when one side can send and the other can receive. "inout" and
						// "unknown" count as both, so for example in to out, out to in and unknown
						// to anything all match, while in to in and out to out do not. Any other
						// direction value never matches.
						boolean match = false;
						
						if (sourceDirection.equals("in") || sourceDirection.equals("inout") || sourceDirection.equals("unknown"))
						{
							if (direction.equals("out") || direction.equals("inout") || direction.equals("unknown"))
								match = true;
						}

						if (sourceDirection.equals("out") || sourceDirection.equals("inout") || sourceDirection.equals("unknown"))
						{
							if (direction.equals("in") || direction.equals("inout") || direction.equals("unknown"))
								match = true;
						}
						
						if (match == true)
						{
							ObjRef descRef = (ObjRef)xArch.get(uInterfaces[j], "Description");
							String description = (String)xArch.get(descRef, "Value");
							String interfaceId = (String)xArch.get(uInterfaces[j], "Id");
							// Targets are never removed from their map when the list is cleared.
							// Stale target descriptions stay mapped, and any duplicate description
							// resolves to the most recently seen id.
							targetInterfaces.put(description, interfaceId);
							
							// add to list
							targetModel.addElement(description);
						}
					}
				}
			}
		});
		
		// add to window
		Container container = getContentPane();
		container.add(splitPane, BorderLayout.CENTER);
		container.add(buttonPanel, BorderLayout.SOUTH);
		
		// position window
		setSize(new Dimension(475, 210));
		WindowPlacement.positionWindow(this, WindowPlacement.CENTER);
		show();
	}

	// getSourceInterfaceId
	public String getSourceInterfaceId()
	{
		String item = (String)sourceList.getSelectedValue();
		return (String)sourceInterfaces.get(item);
	}
	
	// getTargetInterfaceId
	public String getTargetInterfaceId()
	{
		// Returns null when no target is selected; after Ok it is non-null because of the check in
		// the Ok handler.
		String item = (String)targetList.getSelectedValue();
		return (String)targetInterfaces.get(item);
	}

	// clickedOk
	public boolean clickedOk()
	{
		return clickedOk;
	}
}
