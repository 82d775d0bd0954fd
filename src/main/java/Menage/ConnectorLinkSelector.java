/*
 * Builds and shows a modal dialog that relinks an existing connector. It collects the Ids of the
 * connector's own interfaces, and the Ids of every interface on the components that share the
 * connector's parent. It shows their descriptions in two combo boxes and four lists, and on Ok
 * turns the selected rows back into Ids. Each list is filled from an ArrayList in the same order,
 * so row i always names entry i of that list. The two unlink lists are rebuilt by linked whenever
 * either combo changes. Callers call select, which blocks until the dialog closes, then check
 * clickedOk before reading the getters.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog editing the links between a connector and the components of its sub-architecture:
 * for the interface chosen as source and the one chosen as destination, the component interfaces
 * to link to it and those to unlink from it.
 */
public class ConnectorLinkSelector extends JDialog {
    private Menage_2 menage;
    private String connectorId;
    private boolean clickedOk;
    private String sourceId;
    private String destinationId;
    /**
     * The four arrays start empty so their getters never return null, even after Cancel or the
     * early return for a connector without interfaces; sourceId and destinationId stay null in
     * those cases.
     */
    private String[] sourceToAdd = new String[0];
    private String[] destinationToAdd = new String[0];
    private String[] sourceToRemove = new String[0];
    private String[] destinationToRemove = new String[0];

    /**
     * Only stores its arguments and makes the dialog modal over the main frame; nothing is read
     * from the document until select.
     */
    public ConnectorLinkSelector(String connectorId, Menage_2 menage) {
        super(menage.getMainFrame(), "M\u00e9nage Input", true);
        this.menage = menage;
        this.connectorId = connectorId;
    }

    public void select() {
        final XArchFlatInterface xArch = menage.getXArch();
        final ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
        // connectorId must name an element of the open document, since its interfaces and its
        // parent are read from the result.
        ObjRef connector = xArch.getByID(xArchRef, connectorId);

        final ArrayList endIds = new ArrayList();
        ObjRef[] ends = xArch.getAll(connector, "Interface");
        for (int i = 0; i < ends.length; i++) {
            endIds.add(xArch.get(ends[i], "Id"));
        }
        final ArrayList interfaceIds = new ArrayList();
        // The candidate components are the connector's siblings, the Component children of its
        // parent.
        ObjRef[] components = xArch.getAll(xArch.getParent(connector), "Component");
        for (int i = 0; i < components.length; i++) {
            ObjRef[] interfaces = xArch.getAll(components[i], "Interface");
            for (int j = 0; j < interfaces.length; j++) {
                interfaceIds.add(xArch.get(interfaces[j], "Id"));
            }
        }

        // Each combo gets its own array and so its own model, which keeps the source and
        // destination selections independent.
        final JComboBox sourceBox = new JComboBox(descriptions(xArch, xArchRef, endIds).toArray());
        final JComboBox destinationBox = new JComboBox(descriptions(xArch, xArchRef, endIds).toArray());
        // Rows of both add lists line up with interfaceIds by index, which is what
        // ConnectorSelector.chosen relies on when Ok is pressed.
        final JList sourceAdd = new JList(descriptions(xArch, xArchRef, interfaceIds));
        final JList destinationAdd = new JList(descriptions(xArch, xArchRef, interfaceIds));
        final JList sourceRemove = new JList(new DefaultListModel());
        final JList destinationRemove = new JList(new DefaultListModel());
        // Refilled in place by linked, so the Ok handler always reads the Ids that match the rows
        // currently shown in sourceRemove; destinationLinked does the same for destinationRemove.
        final ArrayList sourceLinked = new ArrayList();
        final ArrayList destinationLinked = new ArrayList();
        // Refreshes both unlink lists whichever combo fired, so the event argument is never read
        // and null may be passed.
        ActionListener endChosen = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                linked(xArch, xArchRef, (String) endIds.get(sourceBox.getSelectedIndex()), sourceLinked, sourceRemove);
                linked(xArch, xArchRef, (String) endIds.get(destinationBox.getSelectedIndex()), destinationLinked, destinationRemove);
            }
        };
        sourceBox.addActionListener(endChosen);
        destinationBox.addActionListener(endChosen);
        // With no ends the combos have no selection, and endIds.get(-1) would throw. The dialog is
        // then never shown, and clickedOk stays false.
        if (endIds.isEmpty()) {
            JOptionPane.showMessageDialog(getOwner(), "Sorry, this connector has no interfaces.", "ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Fills the unlink lists for the initial choices; a combo built from a non-empty array
        // starts with its first item selected.
        endChosen.actionPerformed(null);

        JPanel ends2 = new JPanel(new GridLayout(2, 2, 10, 5));
        ends2.add(new JLabel("Source interface:"));
        ends2.add(sourceBox);
        ends2.add(new JLabel("Destination interface:"));
        ends2.add(destinationBox);
        JPanel lists = new JPanel(new GridLayout(2, 2, 10, 5));
        lists.add(ConnectorSelector.titled("Link to the source", sourceAdd));
        lists.add(ConnectorSelector.titled("Link to the destination", destinationAdd));
        lists.add(ConnectorSelector.titled("Unlink from the source", sourceRemove));
        lists.add(ConnectorSelector.titled("Unlink from the destination", destinationRemove));

        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The combos hold endIds in order, so a selected index maps straight to an
                // interface Id.
                sourceId = (String) endIds.get(sourceBox.getSelectedIndex());
                destinationId = (String) endIds.get(destinationBox.getSelectedIndex());
                sourceToAdd = ConnectorSelector.chosen(sourceAdd, interfaceIds);
                destinationToAdd = ConnectorSelector.chosen(destinationAdd, interfaceIds);
                // Unlink choices are resolved against sourceLinked and destinationLinked, not
                // interfaceIds, because the remove lists show only the currently linked
                // interfaces.
                sourceToRemove = ConnectorSelector.chosen(sourceRemove, sourceLinked);
                destinationToRemove = ConnectorSelector.chosen(destinationRemove, destinationLinked);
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

        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(ends2, BorderLayout.NORTH);
        panel.add(lists, BorderLayout.CENTER);
        Container contentPane = getContentPane();
        contentPane.add(panel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setSize(new Dimension(510, 450));
        WindowPlacement.positionWindow(this, WindowPlacement.CENTER);
        // For this modal dialog, show blocks until one of the two buttons calls dispose.
        show();
    }

    /**
     * Looks up each Id in turn and adds the Value of its Description, giving one row per Id in the
     * same order. Duplicate Ids give duplicate rows; for example, ids [a, b, a] give rows
     * [desc(a), desc(b), desc(a)].
     */
    private static DefaultListModel descriptions(XArchFlatInterface xArch, ObjRef xArchRef, ArrayList ids) {
        DefaultListModel names = new DefaultListModel();
        for (int i = 0; i < ids.size(); i++) {
            ObjRef element = xArch.getByID(xArchRef, (String) ids.get(i));
            names.addElement(xArch.get((ObjRef) xArch.get(element, "Description"), "Value"));
        }
        return names;
    }

    /**
     * Fills ids and the list with the interfaces that a link joins to the connector interface end.
     */
    private static void linked(XArchFlatInterface xArch, ObjRef xArchRef, String end, ArrayList ids, JList list) {
        // Cleared first so that repeated calls, one per combo change, do not pile up Ids from
        // earlier choices.
        ids.clear();
        ObjRef[] refs = xArch.getReferences(xArchRef, end);
        for (int i = 0; i < refs.length; i++) {
            // Climbs two parents from each element that refers to end, and reads that element's
            // Point children; each point anchors one end of the link.
            ObjRef[] points = xArch.getAll(xArch.getParent(xArch.getParent(refs[i])), "Point");
            for (int j = 0; j < points.length; j++) {
                // The anchor Href is a local reference, and dropping its first character leaves
                // the Id; for example, "#iface7" gives "iface7". Points anchored on end itself are
                // skipped, so only the far ends are kept. An interface joined to end by two links
                // is listed twice.
                String other = ((String) xArch.get((ObjRef) xArch.get(points[j], "AnchorOnInterface"), "Href")).substring(1);
                if (!other.equals(end)) {
                    ids.add(other);
                }
            }
        }
        // Swapping in a new model also clears any selection the user had made in that list.
        list.setModel(descriptions(xArch, xArchRef, ids));
    }

    public boolean clickedOk() {
        return clickedOk;
    }

    /**
     * Null unless Ok was pressed.
     */
    public String getConnectorSourceId() {
        return sourceId;
    }

    public String getConnectorDestinationId() {
        return destinationId;
    }

    /**
     * Ids of component interfaces, in the order their rows appear in the list; an empty array when
     * none were selected.
     */
    public String[] getSourceComponentsToAdd() {
        return sourceToAdd;
    }

    public String[] getDestinationComponentsToAdd() {
        return destinationToAdd;
    }

    public String[] getSourceComponentsToRemove() {
        return sourceToRemove;
    }

    public String[] getDestinationComponentsToRemove() {
        return destinationToRemove;
    }
}
