/*
 * Builds a modal dialog for adding a connector to the sub-architecture of a component type. A
 * ConnectorTypeVersionSelector at the top is given this object as its InterfaceConnectorSelector,
 * and select(String) refills the two signature lists from the chosen connector type revision.
 * Below them, two lists offer every interface of every component in that sub-architecture. Ok
 * refuses to close until a revision and both signatures are chosen, then stores the chosen
 * signatures and interface Ids. Callers construct the dialog, call select() (which blocks until it
 * closes), then check clickedOk before using the getters.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog choosing a connector type revision, the two of its signatures that become the
 * connector's source and destination, and the component interfaces of the sub-architecture to
 * link to each of them.
 */
public class ConnectorSelector extends JDialog implements InterfaceConnectorSelector {
    private Menage_2 menage;
    private String componentTypeId;
    private boolean clickedOk;
    private String connectorTypeId;
    /**
     * Row i of both signature lists names signatures[i]; select(String) keeps the two in step.
     */
    private ObjRef[] signatures = new ObjRef[0];
    private ObjRef sourceSignature;
    private ObjRef destinationSignature;
    private String[] sourceInterfaces = new String[0];
    private String[] destinationInterfaces = new String[0];

    /**
     * Kept as fields rather than locals so select(String) can refill them after select() has
     * placed them in the dialog.
     */
    private JList sourceSignatureList = new JList(new DefaultListModel());
    private JList destinationSignatureList = new JList(new DefaultListModel());

    /**
     * @param componentTypeId the type whose sub-architecture holds the connector
     * @param optional not used: the connector keeps its own guard
     */
    public ConnectorSelector(String componentTypeId, boolean optional, Menage_2 menage) {
        // The optional flag is not stored or read.
        super(menage.getMainFrame(), "M\u00e9nage Input", true);
        this.menage = menage;
        this.componentTypeId = componentTypeId;
    }

    /**
     * The connector keeps its name, so no name is asked for.
     */
    public void setDisplayNameField(boolean display) {
    }

    /**
     * Lists the signatures of the chosen connector type revision.
     */
    public void select(String typeId) {
        XArchFlatInterface xArch = menage.getXArch();
        ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
        // Stored whenever a revision is reported, so it can be non-null after Cancel; only
        // clickedOk tells whether the choice was confirmed.
        connectorTypeId = typeId;
        // Replaces the whole array, so indices taken from the lists before this call no longer
        // apply.
        signatures = xArch.getAll(xArch.getByID(xArchRef, typeId), "Signature");
        DefaultListModel sources = (DefaultListModel) sourceSignatureList.getModel();
        DefaultListModel destinations = (DefaultListModel) destinationSignatureList.getModel();
        // Both lists are emptied before the refill, so switching revisions never leaves signatures
        // from the previous one.
        sources.clear();
        destinations.clear();
        for (int i = 0; i < signatures.length; i++) {
            String name = (String) xArch.get((ObjRef) xArch.get(signatures[i], "Description"), "Value");
            sources.addElement(name);
            destinations.addElement(name);
        }
    }

    public void select() {
        XArchFlatInterface xArch = menage.getXArch();
        ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
        final ConnectorTypeVersionSelector typePane = new ConnectorTypeVersionSelector(this, menage);

        // Every interface of every component in the sub-architecture can be linked.
        final ArrayList interfaceIds = new ArrayList();
        DefaultListModel interfaceNames = new DefaultListModel();
        // The component type's SubArchitecture points to its structure through an Href, which is
        // resolved here to reach the components.
        ObjRef subArch = (ObjRef) xArch.get(xArch.getByID(xArchRef, componentTypeId), "SubArchitecture");
        ObjRef structure = xArch.resolveHref(xArchRef, (String) xArch.get((ObjRef) xArch.get(subArch, "ArchStructure"), "Href"));
        ObjRef[] components = xArch.getAll(structure, "Component");
        for (int i = 0; i < components.length; i++) {
            ObjRef[] interfaces = xArch.getAll(components[i], "Interface");
            for (int j = 0; j < interfaces.length; j++) {
                interfaceIds.add(xArch.get(interfaces[j], "Id"));
                interfaceNames.addElement(xArch.get((ObjRef) xArch.get(interfaces[j], "Description"), "Value"));
            }
        }
        // Both lists share one model, which is fine because its rows never change; selection is
        // kept per JList, so choosing a row in one list does not select it in the other.
        final JList sourceLinks = new JList(interfaceNames);
        final JList destinationLinks = new JList(interfaceNames);

        JPanel lists = new JPanel(new GridLayout(2, 2, 10, 5));
        lists.add(titled("Source signature", sourceSignatureList));
        lists.add(titled("Destination signature", destinationSignatureList));
        lists.add(titled("Link to the source", sourceLinks));
        lists.add(titled("Link to the destination", destinationLinks));

        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int source = sourceSignatureList.getSelectedIndex();
                int destination = destinationSignatureList.getSelectedIndex();
                // On any refusal the dialog stays open and keeps its choices, so the user can
                // correct them and press Ok again.
                if (typePane.getTypeVersionId() == null || connectorTypeId == null) {
                    JOptionPane.showMessageDialog(ConnectorSelector.this, "Sorry, you need to choose a particular version.", "ERROR", JOptionPane.ERROR_MESSAGE);
                } else if (source < 0 || destination < 0) {
                    JOptionPane.showMessageDialog(ConnectorSelector.this, "Sorry, you need to choose a source and a destination signature.", "ERROR", JOptionPane.ERROR_MESSAGE);
                } else {
                    sourceSignature = signatures[source];
                    destinationSignature = signatures[destination];
                    // Both link lists share the row order of interfaceIds, so the same mapping
                    // serves both.
                    sourceInterfaces = chosen(sourceLinks, interfaceIds);
                    destinationInterfaces = chosen(destinationLinks, interfaceIds);
                    clickedOk = true;
                    dispose();
                }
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

        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(typePane, BorderLayout.NORTH);
        panel.add(lists, BorderLayout.CENTER);
        Container contentPane = getContentPane();
        contentPane.add(panel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setSize(new Dimension(510, 500));
        WindowPlacement.positionWindow(this, WindowPlacement.CENTER);
        show();
    }

    /**
     * Puts the label above the list and wraps the list in a scroll pane; ConnectorLinkSelector
     * uses it as well.
     */
    static JPanel titled(String title, JList list) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(title), BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        return panel;
    }

    /**
     * The ids of the entries selected in the list.
     */
    static String[] chosen(JList list, ArrayList ids) {
        // Selected indices come back in ascending order, so the result follows row order rather
        // than click order. For example, rows 0 and 2 selected, with ids [a, b, c], give [a, c];
        // no selection gives an empty array. The list's rows must be in the same order as ids.
        int[] selected = list.getSelectedIndices();
        String[] result = new String[selected.length];
        for (int i = 0; i < selected.length; i++) {
            result[i] = (String) ids.get(selected[i]);
        }
        return result;
    }

    public boolean clickedOk() {
        return clickedOk;
    }

    public String getConnectorTypeId() {
        return connectorTypeId;
    }

    /**
     * Null unless Ok was pressed; this is an element of signatures, not an Id.
     */
    public ObjRef getConnectorSourceSignature() {
        return sourceSignature;
    }

    public ObjRef getConnectorDestinationSignature() {
        return destinationSignature;
    }

    /**
     * Empty until Ok, and also empty when Ok is pressed with no interface selected.
     */
    public String[] getComponentSourceInterfaces() {
        return sourceInterfaces;
    }

    public String[] getComponentDestinationInterfaces() {
        return destinationInterfaces;
    }
}
