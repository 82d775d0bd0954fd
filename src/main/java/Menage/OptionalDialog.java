package Menage;

import Menage.Boolguard.BooleanGuardConverter;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import javax.swing.JOptionPane;

/**
 * Asks for the guard of an element of a sub-architecture, in a modal dialog, and applies it: a
 * mandatory element becomes optional with that guard, an optional one gets it in place of its
 * old guard. The links and mappings on the element's interfaces follow, and the type is redrawn.
 */
public class OptionalDialog {
    /** The element is a component, given by its Id. */
    public static final int COMPONENT = 0;

    /**
     * Everything runs inside the constructor. Nothing in the model changes when the selector is
     * cancelled or the guard fails to parse.
     */
    public OptionalDialog(Menage_2 menage, int kind, String elementId, ObjRef elementRef, ComponentType parent) {
        XArchFlatInterface xArch = menage.getXArch();
        ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
        ObjRef element = xArch.getByID(xArchRef, elementId);
        VSAComponent box = (VSAComponent) ((ComponentTypeLayout) parent.getLayout()).getVSAComponent(elementId);
        ObjRef optional = (ObjRef) xArch.get(element, "Optional");

        BoolGuardSelector selector;
        // With no Optional the element is mandatory, so the selector starts empty. Otherwise it
        // starts from the current guard.
        if (optional == null) {
            selector = new BoolGuardSelector(menage);
            selector.selectForOptional();
        } else {
            selector = new BoolGuardSelector(box.getGuard(), menage);
            selector.select();
        }
        if (!selector.clickedOk()) {
            return;
        }
        // The guard is parsed into a separate Optional first, so a syntax error leaves the
        // element unchanged.
        ObjRef newOptional = xArch.create(xArch.createContext(xArchRef, "options"), "Optional");
        try {
            BooleanGuardConverter.toXML(selector.getNewGuard(), newOptional, menage);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(box, "Sorry, the syntax of the guard is not correct", "ERROR", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (optional == null) {
            xArch.set(element, "Optional", newOptional);
        } else {
            // Only the new Guard is moved into the existing Optional, so the element keeps its
            // Optional and newOptional stays unattached.
            xArch.set(optional, "Guard", (ObjRef) xArch.get(newOptional, "Guard"));
        }
        box.propogateToLinks(element, selector);
        // Redrawn after all model changes, so the new guard shows.
        menage.getDrawing().showType(parent.connectorId);
    }
}
