package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal editor of a guard's text, and the keeper of link guards: a link's guard is the AND of the
 * guards of its two end interfaces and of the elements that own them.
 */
public class BoolGuardSelector extends JDialog {
    private Menage_2 menage;
    private String guard;
    private String newGuard;
    private boolean clickedOk;

    public BoolGuardSelector(Menage_2 menage) {
        this("", menage);
    }

    public BoolGuardSelector(String guard, Menage_2 menage) {
        super(menage.getMainFrame(), "M\u00e9nage Input", true);
        this.menage = menage;
        this.guard = guard;
    }

    /**
     * Edits the current guard.
     */
    public void select() {
        edit("Edit the boolean guard:");
    }

    /**
     * Asks for the guard of an element that becomes optional.
     */
    public void selectForOptional() {
        edit("Enter the boolean guard of the optional element:");
    }

    /**
     * newGuard is set only by Ok; Cancel leaves it as it was, so it stays null until Ok has been
     * clicked once.
     */
    private void edit(String label) {
        final JTextField guardField = new JTextField(guard, 40);
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(label), BorderLayout.NORTH);
        panel.add(guardField, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newGuard = guardField.getText();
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

        Container contentPane = getContentPane();
        contentPane.add(panel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setSize(new Dimension(450, 140));
        WindowPlacement.positionWindow(this, WindowPlacement.CENTER);
        // show() blocks on this modal dialog until Ok or Cancel disposes it, so callers read
        // clickedOk() and getNewGuard() after select() returns.
        show();
    }

    public boolean clickedOk() {
        return clickedOk;
    }

    public String getNewGuard() {
        return newGuard;
    }

    /**
     * Rebuilds the link's guard from its ends: the guards of the first end's interface and owner,
     * then of the second's, joined by AND. A link with no guarded end loses its Optional.
     */
    public void updateLinkGuard(ObjRef link) {
        XArchFlatInterface xArch = menage.getXArch();
        ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
        // Starts as a BooleanGuard with no expression, so the first guard found is copied in alone
        // and each later one is ANDed after it.
        ObjRef linkGuard = xArch.create(xArch.createContext(xArchRef, "boolguard"), "BooleanGuard");
        boolean guarded = false;
        ObjRef[] points = xArch.getAll(link, "Point");
        for (int i = 0; i < points.length; i++) {
            ObjRef iface = xArch.resolveHref(xArchRef, (String) xArch.get((ObjRef) xArch.get(points[i], "AnchorOnInterface"), "Href"));
            // The interface's guard is taken before its owner's, and the first point before the
            // second. With guards a, b, c, d found in that order the result is ((a AND b) AND c)
            // AND d.
            ObjRef[] ends = {iface, xArch.getParent(iface)};
            for (int j = 0; j < ends.length; j++) {
                ObjRef optional = (ObjRef) xArch.get(ends[j], "Optional");
                if (optional != null) {
                    // addGuard returns a new guard each time; the one passed in is not reused.
                    linkGuard = addGuard(menage, linkGuard, (ObjRef) xArch.get((ObjRef) xArch.get(optional, "Guard"), "BooleanExp"));
                    guarded = true;
                }
            }
        }
        ObjRef optional = (ObjRef) xArch.get(link, "Optional");
        if (!guarded) {
            xArch.clear(link, "Optional");
        } else if (optional != null) {
            // An existing Optional keeps its place and only its Guard is replaced.
            xArch.set(optional, "Guard", linkGuard);
        } else {
            optional = xArch.create(xArch.createContext(xArchRef, "options"), "Optional");
            xArch.set(optional, "Guard", linkGuard);
            xArch.set(link, "Optional", optional);
        }
    }

    /**
     * Returns a new BooleanGuard holding a copy of boolExp, ANDed after a copy of guard's
     * expression when it has one. guard itself is left unchanged.
     */
    static ObjRef addGuard(Menage_2 menage, ObjRef guard, ObjRef boolExp) {
        XArchFlatInterface xArch = menage.getXArch();
        ObjRef context = xArch.createContext(xArch.getOpenXArch(menage.getURL()), "boolguard");
        ObjRef exp = (ObjRef) xArch.get(guard, "BooleanExp");
        // For example, a guard holding x and a boolExp y give And(x, y); an empty guard and y give
        // y alone.
        if (exp == null) {
            exp = xArch.cloneElement(boolExp, Integer.MAX_VALUE);
        } else {
            ObjRef and = xArch.create(context, "And");
            xArch.set(and, "BooleanExp1", xArch.cloneElement(exp, Integer.MAX_VALUE));
            xArch.set(and, "BooleanExp2", xArch.cloneElement(boolExp, Integer.MAX_VALUE));
            exp = xArch.create(context, "BooleanExp");
            xArch.set(exp, "And", and);
        }
        ObjRef result = xArch.create(context, "BooleanGuard");
        xArch.set(result, "BooleanExp", exp);
        return result;
    }
}
