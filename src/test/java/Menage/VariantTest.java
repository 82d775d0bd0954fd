/*
 * Tests that the Platform component type's variant boxes and the Variant elements in the xArch
 * document stay in step while the user edits them. Before each test, the first version of the
 * "Platform" folder in the first type tree is selected, so every test starts with ct-platform
 * drawn. Helpers read the drawing as "guard | tooltip" strings, find one box by its guard, and
 * render the document's variants as "href: symbol == value" strings. Each test acts through a
 * box's popup menu or a dialog, then asserts on the drawing, the document or both.
 */
package Menage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.uci.ics.xarchutils.ObjRef;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

/**
 * The Platform component type (ct-platform) has two variants: Client (os == linux) and Server
 * (os == mac).
 */
public class VariantTest extends MenageTestSupport {

    /** Chooses Platform 1.0 in the COMPONENT TYPES tree, as a user's click does. */
    @Before
    public void choosePlatform() throws Exception {
        // Scans the root's folders for the one labelled "Platform" and selects its first child. If
        // no folder matches, nothing is selected and the tests' later assertions fail instead of
        // this method.
        onEdt(() -> {
            JTree tree = all(menage.getVersionedArchitecture(), JTree.class).get(0);
            TreeModel model = tree.getModel();
            Object root = model.getRoot();
            for (int i = 0; i < model.getChildCount(root); i++) {
                Object folder = model.getChild(root, i);
                if (folder.toString().equals("Platform")) {
                    // getPath gives the node chain from the root, which TreePath needs. Setting
                    // the selection fires the tree's listeners the way a mouse click would.
                    tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) model.getChild(folder, 0)).getPath()));
                }
            }
            return null;
        });
        settle();
    }

    /** The boxes shown, as "guard | tooltip". */
    private List<String> boxes() throws Exception {
        // The list keeps the order in which all returns the boxes. The tests index into it with
        // get(0) for Client and get(1) for Server, so they depend on that order.
        return onEdt(() -> {
            List<String> shown = new ArrayList<>();
            for (VariantComponent v : all(menage.getDrawing(), VariantComponent.class)) {
                shown.add(v.guard + " | " + v.getToolTipText());
            }
            return shown;
        });
    }

    private VariantComponent box(String guard) throws Exception {
        return onEdt(() -> {
            for (VariantComponent v : all(menage.getDrawing(), VariantComponent.class)) {
                if (v.guard.equals(guard)) {
                    return v;
                }
            }
            // Thrown inside the callable, this fails the calling test and names the guard that was
            // missing.
            throw new AssertionError("No variant box " + guard);
        });
    }

    /** The platform's variants in the document, as "type href: guard symbol == value or symbol". */
    private List<String> variants() {
        List<String> found = new ArrayList<>();
        // Follows Variant, then Guard, then BooleanExp, then Equals, so it assumes each guard is a
        // single equality. The right side is Symbol2 when present, otherwise Value. For example,
        // Client yields "#ct-client: os == linux".
        for (ObjRef variant : xArch.getAll(byId("ct-platform"), "Variant")) {
            ObjRef exp = (ObjRef) xArch.get((ObjRef) xArch.get(variant, "Guard"), "BooleanExp");
            ObjRef equals = (ObjRef) xArch.get(exp, "Equals");
            found.add(xArch.get((ObjRef) xArch.get(variant, "VariantType"), "Href") + ": "
                + value(equals, "Symbol") + " == " + (xArch.get(equals, "Symbol2") != null ? value(equals, "Symbol2") : value(equals, "Value")));
        }
        return found;
    }

    @Test
    public void showsEachVariantWithItsGuardAsNameAndTooltip() throws Exception {
        assertEquals("ct-platform", menage.getDrawing().getCurrentType());
        assertEquals(List.of(
            "os == linux | <html>Type: Client<p>Version: 1.0<p>Guard: (os == linux)</html>",
            "os == mac | <html>Type: Server<p>Version: 1.0<p>Guard: (os == mac)</html>"), boxes());
    }

    @Test
    public void editBooleanGuardStoresTheNewGuardAndRefusesAMalformedOne() throws Exception {
        // Right-clicks at offset 20,40 inside the box to open its popup.
        popup(box("os == linux"), 20, 40, "Edit Boolean Guard...");
        JDialog editor = dialog("Edit the boolean guard:");
        type(editor, "os == windows");
        press(editor, "Ok");
        assertEquals(List.of("#ct-client: os == windows", "#ct-server: os == mac"), variants());
        // The guard also becomes the box's name, so the first box's text before " | " must follow
        // the edit.
        assertEquals("os == windows", boxes().get(0).split(" \\| ")[0]);

        popup(box("os == windows"), 20, 40, "Edit Boolean Guard...");
        editor = dialog("Edit the boolean guard:");
        // "os ==" lacks a right-hand side, so the editor refuses it and the document keeps "os ==
        // windows".
        type(editor, "os ==");
        press(editor, "Ok");
        press(dialog("Sorry, the syntax of the guard was not correct"), "OK");
        assertEquals(List.of("#ct-client: os == windows", "#ct-server: os == mac"), variants());
    }

    @Test
    public void removeTakesTheVariantOutOfTheType() throws Exception {
        popup(box("os == mac"), 20, 40, "Remove....");
        assertEquals(List.of("#ct-client: os == linux"), variants());
        assertEquals(1, boxes().size());
        assertTrue(boxes().get(0).startsWith("os == linux"));
    }

    @Test
    public void changeVariantTypeMakesTheChosenRevisionTheVariantsType() throws Exception {
        popup(box("os == mac"), 20, 40, "Change Variant Type...");
        JDialog selector = dialog("Select A Component");
        choose(selector, 0, "System");
        choose(selector, 1, "1.0");
        press(selector, "Ok");
        assertEquals(List.of("#ct-client: os == linux", "#ct-system: os == mac"), variants());
        assertTrue(boxes().get(1).contains("Type: System"));
    }

    @Test
    public void changeVariantTypeRefusesWhenNoRevisionIsChosen() throws Exception {
        popup(box("os == mac"), 20, 40, "Change Variant Type...");
        JDialog selector = dialog("Select A Component");
        choose(selector, 0, "System");
        press(selector, "Ok");
        press(dialog("Sorry, you need to choose a particular version."), "OK");
        // After the refusal the selector stays open so another revision can be chosen. Cancel then
        // leaves both variants unchanged.
        assertTrue(selector.isShowing());
        press(selector, "Cancel");
        assertEquals(List.of("#ct-client: os == linux", "#ct-server: os == mac"), variants());
    }

    @Test
    public void doubleClickShowsTheVariantsTypeAndItsHistory() throws Exception {
        doubleClick(box("os == linux"));
        assertEquals("ct-client", menage.getDrawing().getCurrentType());
        // A double-click switches both the drawing and the history view to the variant's type,
        // with Client's first revision current.
        assertEquals("n-client-1", menage.getHistory().getCurrentVersionTree().getCurrentVersion());
        assertEquals("1.0", onEdt(() -> menage.getHistory().getCurrentVersionTree().getRoot().getVersionNumber()));
    }

    @Test
    public void checkInRefusesWhileAVariantTypeIsMutable() throws Exception {
        // Check-in of Platform is refused because its variant types Client and Server are still
        // mutable. Immutable stays "false" and the message dialog is closed afterwards.
        assertEquals("n-platform-1", menage.getHistory().getCurrentVersionTree().getCurrentVersion());
        menu("Versioning", "Check In", "Check In Type");
        press(dialog("Sorry, one or more variant components are not immutable"), "OK");
        assertEquals("false", xArch.get(byId("n-platform-1"), "Immutable"));
        assertFalse(showing("not immutable"));
    }
}
