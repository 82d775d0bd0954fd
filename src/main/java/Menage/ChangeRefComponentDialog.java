/*
 * Retypes an element in one modal flow run from the constructor: a first dialog picks the type
 * revision, then the model is rewritten and a second dialog offers the old connector links for the
 * new interfaces. Cancelling the first dialog returns before any change; cancelling the second
 * keeps the new interfaces but adds no links. Both dialogs go through ask, which reads the shared
 * clickedOk flag after the modal show returns.
 */
package Menage;

import c2.util.UIDGenerator;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog that gives a component of a sub-architecture another type. The component gets one
 * interface per signature of the chosen type revision in place of its old ones; the links it had
 * to connectors are then offered again, by interface type and direction, and the type is redrawn.
 */
public class ChangeRefComponentDialog extends JDialog {
    /**
     * Set by each Ok button and read back by ask once the modal dialog is disposed; closing a
     * window any other way leaves it false.
     */
    private boolean clickedOk;

    public ChangeRefComponentDialog(Menage_2 menage, String elementId, String kind, ComponentType parent) {
        super(menage.getMainFrame(), "M\u00e9nage Input", true);

        final TypeVersionSelector typePane = new TypeVersionSelector(kind + "Type", menage);
        // A one-slot array, because the listener below can capture only final locals yet must hand
        // the chosen id back to the constructor.
        final String[] typeId = new String[1];
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ok is refused until a particular version is chosen; only then is the id kept and
                // the flag set.
                if (typePane.getTypeVersionId() == null) {
                    JOptionPane.showMessageDialog(ChangeRefComponentDialog.this, "Sorry, you need to choose a particular version.", "ERROR", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                typeId[0] = typePane.getTypeId();
                clickedOk = true;
                dispose();
            }
        });
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Select the new " + kind + " Type"));
        panel.add(typePane, BorderLayout.CENTER);
        // Returning here leaves the model untouched; every change comes after this point.
        if (!ask(this, panel, okButton)) {
            return;
        }

        XArchFlatInterface xArch = menage.getXArch();
        ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
        ObjRef element = xArch.getByID(xArchRef, elementId);
        String name = (String) xArch.get((ObjRef) xArch.get(element, "Description"), "Value");

        // Drop the old interfaces with their links and mappings, noting each link to a connector
        // as "interface type - direction - connector interface" so it can be offered again.
        ArrayList oldLinks = new ArrayList();
        ObjRef[] interfaces = xArch.getAll(element, "Interface");
        for (int i = 0; i < interfaces.length; i++) {
            ObjRef[] refs = xArch.getReferences(xArchRef, (String) xArch.get(interfaces[i], "Id"));
            for (int j = 0; j < refs.length; j++) {
                // A reference held by a signature mapping is simply dropped; any other is taken as
                // a link end, and that whole link is removed.
                ObjRef holder = xArch.getParent(refs[j]);
                if (xArch.isInstanceOf(holder, "edu.uci.isr.xarch.types.ISignatureInterfaceMapping")) {
                    xArch.remove(xArch.getParent(holder), "SignatureInterfaceMapping", holder);
                    continue;
                }
                ObjRef link = xArch.getParent(holder);
                ObjRef[] points = xArch.getAll(link, "Point");
                for (int k = 0; k < points.length; k++) {
                    ObjRef end = xArch.resolveHref(xArchRef, (String) xArch.get((ObjRef) xArch.get(points[k], "AnchorOnInterface"), "Href"));
                    // Only points whose interface belongs to a connector are recorded; links with
                    // no such end are removed without being offered again.
                    if (xArch.isInstanceOf(xArch.getParent(end), "edu.uci.isr.xarch.types.IConnector")) {
                        ObjRef ifaceType = xArch.resolveHref(xArchRef, (String) xArch.get((ObjRef) xArch.get(interfaces[i], "Type"), "Href"));
                        oldLinks.add(description(xArch, ifaceType) + " - " + xArch.get((ObjRef) xArch.get(interfaces[i], "Direction"), "Value")
                                     + " - " + description(xArch, end));
                    }
                }
                // Removed only after its points are read, since the record needs the far end's
                // interface.
                xArch.remove(xArch.getParent(link), "Link", link);
            }
            // Interfaces go only after their references, so no link or mapping is left pointing at
            // a deleted id.
            xArch.remove(element, "Interface", interfaces[i]);
        }

        xArch.set((ObjRef) xArch.get(element, "Type"), "Href", "#" + typeId[0]);
        ObjRef menageContext = xArch.createContext(xArchRef, "menage");
        ObjRef instanceContext = xArch.createContext(xArchRef, "instance");
        // Each signature of the new revision yields exactly one interface, so a type with no
        // signatures leaves the element with none.
        ObjRef[] signatures = xArch.getAll(xArch.getByID(xArchRef, typeId[0]), "Signature");
        for (int i = 0; i < signatures.length; i++) {
            ObjRef iface = xArch.create(menageContext, "OptionalInterfacePosition");
            // A fresh UID, as each new interface must be a distinct reference target.
            xArch.set(iface, "Id", UIDGenerator.generateUID());
            ObjRef optional = (ObjRef) xArch.get(signatures[i], "Optional");
            if (optional != null) {
                // Deep copy (unbounded depth) so the interface's guard can change without touching
                // the signature's.
                xArch.set(iface, "Optional", xArch.cloneElement(optional, Integer.MAX_VALUE));
            }
            ObjRef direction = xArch.create(instanceContext, "Direction");
            xArch.set(direction, "Value", (String) xArch.get((ObjRef) xArch.get(signatures[i], "Direction"), "Value"));
            xArch.set(iface, "Direction", direction);
            ObjRef type = xArch.create(instanceContext, "XMLLink");
            xArch.set(type, "Href", (String) xArch.get((ObjRef) xArch.get(signatures[i], "Type"), "Href"));
            xArch.set(type, "Type", "simple");
            xArch.set(iface, "Type", type);
            ObjRef description = xArch.create(instanceContext, "Description");
            // For an element "Pump" and a signature described as "out", this gives "Pump: out".
            xArch.set(description, "Value", name + ": " + description(xArch, signatures[i]));
            xArch.set(iface, "Description", description);
            xArch.set(iface, "Position", xArch.cloneElement((ObjRef) xArch.get(signatures[i], "Position"), Integer.MAX_VALUE));
            xArch.add(element, "Interface", iface);
        }

        ComponentLinkSelector links = new ComponentLinkSelector(elementId, menage, oldLinks);
        links.select();
        links.setBorder(BorderFactory.createTitledBorder("Links of " + name));
        final JDialog linkDialog = new JDialog(menage.getMainFrame(), "M\u00e9nage Input", true);
        JButton linkButton = new JButton("Ok");
        linkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clickedOk = true;
                linkDialog.dispose();
            }
        });
        if (ask(linkDialog, links, linkButton)) {
            links.addLinks();
        }
        // Runs whether or not links were added, so the display shows the new interfaces either
        // way.
        menage.getDrawing().showType(parent.connectorId);
    }

    private static String description(XArchFlatInterface xArch, ObjRef element) {
        return (String) xArch.get((ObjRef) xArch.get(element, "Description"), "Value");
    }

    /**
     * Shows the panel in the modal dialog with the given Ok button, which sets clickedOk, and a
     * Cancel button; tells whether it was closed by Ok.
     */
    private boolean ask(final JDialog dialog, JPanel panel, final JButton okButton) {
        // Reset first so an Ok from the previous dialog cannot count for this one.
        clickedOk = false;
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clickedOk = false;
                dialog.dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        Container contentPane = dialog.getContentPane();
        contentPane.add(panel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        dialog.setSize(new Dimension(510, 350));
        WindowPlacement.positionWindow(dialog, WindowPlacement.CENTER);
        // Both dialogs are modal, so show() blocks until a button disposes the window.
        dialog.show();
        return clickedOk;
    }
}
