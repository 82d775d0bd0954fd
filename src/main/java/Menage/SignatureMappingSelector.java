/*
 * Shows a modal dialog listing the interfaces in a signature's inner structure that could be
 * mapped to that signature, with those already mapped preselected. select finds the signature by
 * id and resolves the structure of its parent's SubArchitecture. It then calls determineMappings
 * on components and then connectors to fill the list, the row-to-id map and the preselected rows,
 * and snapshots which rows start selected. After the blocking show returns, getMappingsToAdd and
 * getMappingsToRemove compare the current selection with that snapshot to report which interface
 * ids gained or lost a mapping.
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
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SignatureMappingSelector extends JDialog {

    private Menage_2 menage;
    private String signatureId;
    private boolean clickedOk;

    private JList mappingList;
    private DefaultListModel mappingModel;
    private HashMap mappings; // row index to interface id

    /**
     * Required interface direction, coded as in determineMappings; only exact matches are listed.
     */
    private int direction;
    /**
     * Rows preselected when the dialog opened, padded with -1 up to the row count; Reset reapplies
     * it.
     */
    private int[] selectedIndices;
    /**
     * One entry per row: 1 if the row was selected at open, 0 if not; both getters compare the
     * current selection against it.
     */
    private int[] selectedOrig;

    public SignatureMappingSelector(String signatureId, int direction, Menage_2 m) {
        // Modal, so the show call in select blocks until a button disposes the dialog.
        super(m.getMainFrame(), "M\u00e9nage Input", true);

        this.menage = m;
        clickedOk = false;

        this.signatureId = signatureId;
        this.direction = direction;

        mappings = new HashMap();

    }

    public void select() {
        mappingModel = new DefaultListModel();
        mappingList = new JList(mappingModel);
        JScrollPane listScrollPane = new JScrollPane(mappingList);
        listScrollPane.setPreferredSize(new Dimension(225, 100));
        listScrollPane.setMinimumSize(new Dimension(225, 100));
        listScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        listScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        topPanel.add(new JLabel("Select Mappings"));
        topPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        topPanel.add(listScrollPane);
        topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout());
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        JButton okButton = new JButton("Ok");

        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                clickedOk = true;
                dispose();
            }
        });

        bottomPanel.add(okButton);
        JButton cancelButton = new JButton("Cancel");

        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                clickedOk = false;
                dispose();
            }
        });

        bottomPanel.add(cancelButton);

        bottomPanel.add(cancelButton);
        JButton resetButton = new JButton("Reset");
        resetButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Clearing first makes Reset restore exactly the opening selection instead of
                // adding to the user's picks; clickedOk is also reset, while the dialog stays
                // open.
                mappingList.clearSelection();
                mappingList.setSelectedIndices(selectedIndices);
                clickedOk = false;
            }
        });

        bottomPanel.add(resetButton);

        XArchFlatInterface xarch = menage.getXArch();
        ObjRef xArchObj = xarch.getOpenXArch(menage.getURL());
        ObjRef sigObj = xarch.getByID(xArchObj, signatureId);
        // The candidates live in the inner structure of the object that holds the signature,
        // reached through that parent's SubArchitecture.
        ObjRef context = xarch.getParent(sigObj);
        ObjRef subArch = (ObjRef) xarch.get(context, "SubArchitecture");

        // With no SubArchitecture there is nothing to map, and the dialog is never shown, so
        // clickedOk stays false.
        if (subArch == null)
            return;

        ObjRef solution = xarch.resolveHref(xArchObj, (String) xarch.get((ObjRef) xarch.get(subArch, "ArchStructure"), "Href"));
        // Type links are compared as raw Href strings, so an interface qualifies only when its
        // Type Href is textually equal to this one.
        String signatureType = (String) xarch.get((ObjRef) xarch.get(sigObj, "Type"), "Href");
        ObjRef[] components = xarch.getAll(solution, "Component");
        ObjRef[] connectors = xarch.getAll(solution, "Connector");
        ArrayList selectedIndicesList = new ArrayList();
        // Components are scanned before connectors, so their interfaces take the lower row
        // numbers; both calls append to the same model and index list.
        determineMappings(xarch, components, selectedIndicesList, signatureType);
        determineMappings(xarch, connectors, selectedIndicesList, signatureType);

        if (mappingModel.getSize() == 0) {
            JOptionPane.showMessageDialog(this, "No possible mappings are available.", "Sorry...", JOptionPane.INFORMATION_MESSAGE);
            // The message box appears and select returns without showing the selector, leaving
            // clickedOk false.
            return;
        }

        selectedIndices = new int[mappingModel.getSize()];

        for (int i = 0; i < selectedIndices.length; i++)
            selectedIndices[i] = -1;

        // Preselected rows fill the front of the array in the order found; for rows 0 to 4 with
        // rows 1 and 3 already mapped, it becomes 1, 3, -1, -1, -1.
        for (int i = 0; i < selectedIndicesList.size(); i++)
            selectedIndices[i] = ((Integer) selectedIndicesList.get(i)).intValue();

        mappingList.setSelectedIndices(selectedIndices);
        selectedOrig = new int[mappingModel.getSize()];

        // Reads the list back rather than the array, so the snapshot reflects the selection the
        // JList actually holds.
        for (int i = 0; i < selectedOrig.length; i++)
            if (mappingList.isSelectedIndex(i))
                selectedOrig[i] = 1;
            else
                selectedOrig[i] = 0;

        Container contentPane = getContentPane();
        contentPane.add(topPanel, BorderLayout.CENTER);
        contentPane.add(bottomPanel, BorderLayout.SOUTH);
        setSize(new Dimension(500, 350));
        WindowPlacement.positionWindow(this, WindowPlacement.CENTER);
        show();
    }

    /**
     * Returns ids of rows selected now but not at open; with row 1 selected at open and rows 1 and
     * 2 selected now, only row 2's id is returned.
     */
    public String[] getMappingsToAdd() {
        int selected[] = mappingList.getSelectedIndices();
        java.util.List to_add = new ArrayList();

        for (int i = 0; i < selected.length; i++)
            if (selectedOrig[selected[i]] == 0) {
                to_add.add((String) mappings.get(new Integer(selected[i])));
            }

        return (String[]) to_add.toArray(new String[to_add.size()]);
    }

    /**
     * Returns ids of rows that were selected at open but are unselected now; rows unselected both
     * times are skipped.
     */
    public ArrayList getMappingsToRemove() {
        ArrayList to_remove = new ArrayList();

        for (int i = 0; i < mappingModel.getSize(); i++)
            if (mappingList.isSelectedIndex(i) == false)
                if (selectedOrig[i] == 0)
                    continue;
                else if (selectedOrig[i] == 1) {
                    to_remove.add((String) mappings.get(new Integer(i)));
                }

        return to_remove;
    }

    public boolean clickedOk() {
        return clickedOk;
    }

    /**
     * Appends one row per interface whose direction equals the requested one and whose Type Href
     * equals signature. It records the interface id under the new row index and adds that index to
     * selIndices when a mapping to this signature already refers to it.
     */
    private void determineMappings(XArchFlatInterface xafi, ObjRef objList[], ArrayList selIndices, String signature) {

        ObjRef xArchObj = xafi.getOpenXArch(menage.getURL());

        for (int i = 0; i < objList.length; i++) {
            ObjRef interfaceList[] = xafi.getAll(objList[i], "Interface");

            for (int j = 0; j < interfaceList.length; j++) {
                String interfaceSignature = (String) xafi.get((ObjRef) xafi.get(interfaceList[j], "Type"), "Href");
                String sig = (String) xafi.get((ObjRef) xafi.get(interfaceList[j], "Direction"), "Value");
                int sigType;

                // 0 = in, 1 = out, 2 = inout, 3 = unknown
                if (sig.equals("in"))
                    sigType = 0;
                else if (sig.equals("out"))
                    sigType = 1;
                else if (sig.equals("inout"))
                    sigType = 2;
                else
                    sigType = 3;

                boolean compareTypes = false;

                if (sigType == direction)
                    compareTypes = true;

                if (compareTypes == true)
                    if (interfaceSignature.equals(signature)) {
                        String intfString = (String) xafi.get((ObjRef) xafi.get(interfaceList[j], "Description"), "Value");
                        String intfId = (String) xafi.get(interfaceList[j], "Id");
                        // The key is read before addElement, so it is the index of the row about
                        // to be added, for example 0 for an empty model.
                        mappings.put(new Integer(mappingModel.size()), intfId);
                        mappingModel.addElement(intfString);
                        // Every object referring to this interface id is checked; only attached
                        // ones count, and the parent of such a reference is taken as a possible
                        // mapping.
                        ObjRef matchingMappings[] = xafi.getReferences(xArchObj, intfId);

                        for (int k = 0; k < matchingMappings.length; k++) {

                            if (xafi.isAttached(matchingMappings[k])) {
                                ObjRef mapping = xafi.getParent(matchingMappings[k]);

                                if (xafi.isInstanceOf(mapping, "edu.uci.isr.xarch.types.ISignatureInterfaceMapping")) {
                                    String outerSignature = (String) xafi.get((ObjRef) xafi.get(mapping, "OuterSignature"), "Href");

                                    // A mapping links here when its OuterSignature Href is this
                                    // signature's id with a leading #; size minus one is the row
                                    // just added.
                                    if (outerSignature.equals("#" + signatureId))
                                        selIndices.add(new Integer(mappingModel.size() - 1));

                                }
                            }
                        }

                    }
            }
        }
    }
}
