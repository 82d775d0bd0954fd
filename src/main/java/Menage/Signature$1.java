package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Mouse handling of a Signature: a left press keeps the grab point for dragging, a left release
 * stores the position the layout holds, and a right press on a mutable type opens the popup.
 */
class Signature$1 extends MouseAdapter {
    final Signature this$0;

    Signature$1(Signature signature) {
        this$0 = signature;
    }

    public void mousePressed(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (e.getClickCount() == 1) {
                this$0.offsetX = e.getX();
                this$0.offsetY = e.getY();
            }
        } else if (SwingUtilities.isRightMouseButton(e) && !isImmutable()) {
            JPopupMenu menu = new JPopupMenu();
            JMenuItem mappings = new JMenuItem("Edit Interface Mappings...");
            mappings.addActionListener(new Signature$7(this));
            menu.add(mappings);
            JMenuItem changeType = new JMenuItem("Change Signature Type...");
            changeType.addActionListener(new Signature$8(this));
            menu.add(changeType);
            menu.show(this$0, e.getX(), e.getY());
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            Point p = ((LayoutManager3) this$0.getParent().getLayout()).getLocation(this$0);
            XArchFlatInterface xArch = this$0.menage.getXArch();
            ObjRef sig = xArch.getByID(xArch.getOpenXArch(this$0.menage.getURL()), this$0.signatureId);
            ObjRef position = (ObjRef) xArch.get(sig, "Position");
            xArch.set(position, "X", Integer.toString(p.x));
            xArch.set(position, "Y", Integer.toString(p.y));
        }
    }

    /**
     * True when the version of the type that owns the signature is checked in.
     */
    private boolean isImmutable() {
        XArchFlatInterface xArch = this$0.menage.getXArch();
        ObjRef xArchRef = xArch.getOpenXArch(this$0.menage.getURL());
        ObjRef type = xArch.getByID(xArchRef, this$0.typeId);
        ObjRef node = xArch.resolveHref(xArchRef, (String) xArch.get((ObjRef) xArch.get(type, "VersionGraphNode"), "Href"));
        return "true".equals(xArch.get(node, "Immutable"));
    }
}
