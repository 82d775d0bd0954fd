/*
 * Shows a modal dialog that lists the revisions of the version graph holding the node referenced
 * by a given element, and records which revision the user picked. The constructor only stores the
 * id and owner. select() builds the list, fills it from the open xArch document, and blocks in
 * show() until Ok or Cancel disposes the dialog. After that, clickedOk() tells which button closed
 * it, and getVersionNodeId() maps the selected version string back to its Node Id through
 * versionNodes.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BorderLayout;
import java.awt.Component;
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

public class VersionSelector extends JDialog { 
   private Menage_2 menage;
   private boolean clickedOk;
   private String id;
   private JList versionList;
   private DefaultListModel versionModel;
   /**
    * Maps each version string shown in the list to the Id of its Node; if a version string
    * repeats, only the Id of the last such node is kept.
    */
   private HashMap versionNodes;

   public VersionSelector(String id, Menage_2 menage) {
      // The dialog is modal and owned by the main frame, so show() in select() does not return
      // until a button disposes the dialog.
      super(menage.getMainFrame(), "Ménage Input", true);
      
      this.menage = menage;
      this.clickedOk = false;
      this.id = id;
      this.versionNodes = new HashMap();
   }
   
   /**
    * Must run before getVersionNodeId, because versionList is only created here.
    */
   public void select(){
      /* Build version list */
      versionModel = new DefaultListModel();
      versionList = new JList(versionModel);
      versionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      JScrollPane scrollPane = new JScrollPane(versionList);
      scrollPane.setPreferredSize(new Dimension(225, 100));
      scrollPane.setMinimumSize(new Dimension(225, 100));
      scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(new JLabel("Select a revision"));
      panel.add(Box.createRigidArea(new Dimension(0, 5)));
      panel.add(scrollPane);
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      /* Create ok and cancel buttons */
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout());
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

      JButton okButton = new JButton("Ok");
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Set before dispose so that a caller checking clickedOk() after select() returns sees
            // the choice.
            clickedOk = true;
            dispose();
         }
      });
      buttonPanel.add(okButton);

      JButton cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            clickedOk = false;
            dispose();
         }
      });
      buttonPanel.add(cancelButton);
      
      /* Fill in the data */
      XArchFlatInterface xArch = menage.getXArch();
      ObjRef root = xArch.getOpenXArch(menage.getURL());
      ObjRef treeElem = xArch.getByID(root, this.id);
      // The element's VersionGraphNode reference is resolved to a node, and that node's parent
      // graph supplies every sibling Node. The list therefore covers the whole graph, not just the
      // referenced revision.
      ObjRef treeRef = (ObjRef)xArch.get(treeElem, "VersionGraphNode");
      ObjRef treeIntf = xArch.resolveHref(root, (String)xArch.get(treeRef, "Href"));
      ObjRef myNode[] = xArch.getAll(xArch.getParent(treeIntf), "Node");
      for (int k = 0; k != myNode.length; k++){
         ObjRef myVersionIdElem = (ObjRef) xArch.get(myNode[k], "VersionID");
         String version = (String) xArch.get(myVersionIdElem, "Value");
         // Duplicate version strings appear twice in the list but share one map entry.
         this.versionModel.addElement(version);
          String nodeId = (String) xArch.get(myNode[k], "Id");
          this.versionNodes.put(version, nodeId);
      }

      /* Set up the dialog and display it */
        Container contentPane = this.getContentPane();
      contentPane.add(panel, BorderLayout.CENTER);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);
      setSize(new Dimension(210, 350));        
      WindowPlacement.positionWindow(this, WindowPlacement.CENTER);
      // For this modal dialog, show() blocks the calling thread until dispose is called.
      show();
   }
   
   public String getVersionNodeId() {
      // With no selection, getSelectedValue returns null, HashMap.get(null) finds nothing, and the
      // method returns null.
      String selected = (String)versionList.getSelectedValue();
      return (String)this.versionNodes.get(selected);
   }

   public boolean clickedOk() {
      return clickedOk;
   }
}
