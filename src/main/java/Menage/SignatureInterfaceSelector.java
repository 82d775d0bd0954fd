/*
 * Shows a modal dialog listing interfaces on the components of a type's inner structure and lets
 * the user pick one. select builds the list from the xArch document opened at the Menage_2 URL. It
 * keeps only interfaces whose direction suits the requested one and maps each shown label back to
 * its interface id. Because the dialog is modal, select returns only after Ok or Cancel disposes
 * it, and the caller then reads clickedOk and getInterfaceId.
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

public class SignatureInterfaceSelector extends JDialog {

    private Menage_2 menage;
    private String interfaceId;
    private boolean clickedOk;
    /**
     * Requested direction, in the same 0 to 3 coding that select gives each interface; 2 and 3 let
     * every interface through.
     */
    private int direction;
    private String typeId;
    private JList interfaceList;
    private DefaultListModel interfaceModel;
    /**
     * Maps each list label to its interface id; getInterfaceId reads it, so it holds only entries
     * added by select.
     */
    private HashMap matchingInterfaces;

    public SignatureInterfaceSelector(String typeId, int direction, Menage_2 m) {
        // The true argument makes the dialog modal, which is what lets select block until a button
        // is pressed.
        super(m.getMainFrame(), "M\u00e9nage Input", true);

        this.menage = m;
        clickedOk = false;

        this.typeId = typeId;
        this.direction = direction;

        matchingInterfaces = new HashMap();
    }

    /**
     * Must be called before getInterfaceId, since the list and its model are first created here.
     */
    public void select() {
        interfaceModel = new DefaultListModel();
        interfaceList = new JList(interfaceModel);
        interfaceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane listScrollPane = new JScrollPane(interfaceList);
        listScrollPane.setPreferredSize(new Dimension(225, 100));
        listScrollPane.setMinimumSize(new Dimension(225, 100));
        listScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        listScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        topPanel.add(new JLabel("Select an interface"));
        topPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        topPanel.add(listScrollPane);
        topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout());
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        JButton okButton = new JButton("Ok");

        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Set before dispose so the flag is already in place when the blocked show call
                // returns to the caller.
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

        XArchFlatInterface xarch = menage.getXArch();
        ObjRef xArchObj = xarch.getOpenXArch(menage.getURL());
        // Walks from the type with id typeId to its SubArchitecture, then to its ArchStructure
        // link, and resolves that link to the structure whose components are listed.
        ObjRef solution = xarch.resolveHref(xArchObj, (String) xarch.get((ObjRef) xarch.get((ObjRef) xarch.get(xarch.getByID(xArchObj, typeId), "SubArchitecture"), "ArchStructure"), "Href"));
        ObjRef[] components = xarch.getAll(solution, "Component");

        for (int i = 0; i != components.length; i++) {
            ObjRef[] interfaces = xarch.getAll(components[i], "Interface");

            for (int j = 0; j != interfaces.length; j++) {
                String sig = (String) xarch.get((ObjRef) xarch.get(interfaces[j], "Direction"), "Value");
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

                // For a requested in (0) or out (1), an interface passes if it matches exactly or
                // is inout or unknown; for example, a request of 1 accepts out, inout and unknown
                // but drops in. A request of 2 or 3 accepts every interface.
                if (direction != 2 && direction != 3) {
                    if (sigType == direction || sigType == 2 || sigType == 3)
                        compareTypes = true;
                } else
                    compareTypes = true;

                if (compareTypes == true) {
                    String compName = (String) xarch.get((ObjRef) xarch.get(components[i], "Description"), "Value");
                    ObjRef intfType = xarch.resolveHref(xArchObj, (String) xarch.get((ObjRef) xarch.get(interfaces[j], "Type"), "Href"));
                    String intfName = (String) xarch.get((ObjRef) xarch.get(intfType, "Description"), "Value");
                    // The version comes from the interface type's VersionGraphNode link, resolved
                    // and read for its VersionID, so a label reads as component name, colon,
                    // interface name, space, version.
                    String version = (String) xarch.get((ObjRef) xarch.get(xarch.resolveHref(xArchObj, (String) xarch.get((ObjRef) xarch.get(intfType, "VersionGraphNode"), "Href")), "VersionID"), "Value");
                    String intfString = compName + ": " + intfName + " " + version;
                    String intfId = (String) xarch.get(interfaces[j], "Id");
                    // Labels are the keys, so two interfaces with the same label share one key and
                    // the later id replaces the earlier one, while both labels still appear in the
                    // list.
                    matchingInterfaces.put(intfString, intfId);
                    interfaceModel.addElement(intfString);
                }
            }
        }

        Container contentPane = getContentPane();
        contentPane.add(topPanel, BorderLayout.CENTER);
        contentPane.add(bottomPanel, BorderLayout.SOUTH);
        setSize(new Dimension(210, 350));
        WindowPlacement.positionWindow(this, WindowPlacement.CENTER);
        // Blocks here until Ok or Cancel disposes the modal dialog.
        show();
    }

    public String getInterfaceId() {
        // With no row selected the value is null, and since every stored key is a non-null label,
        // the method then returns null.
        String val = (String) interfaceList.getSelectedValue();
        return (String) matchingInterfaces.get(val);
    }

    public boolean clickedOk() {
        return clickedOk;
    }
}
