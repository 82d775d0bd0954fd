/*
 * Drives the editor's type views through their real popups and dialogs, then checks both the boxes
 * on screen and the xArch document behind them. Each test first picks a type revision in one of
 * the type trees with show, which selects the tree path and waits for the drawing to follow. It
 * then opens a popup item with popup, fills the dialog with answer or press, and reads the result
 * back through interfaces, mappings and linkGuard. These helpers read the document through xArch
 * rather than through widgets, so the assertions check what the editor stored, not only what it
 * draws.
 */
package Menage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.uci.ics.xarchutils.ObjRef;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** The connector type's popup, the signature popup and dragging a signature. */
public class SignatureTest extends MenageTestSupport {
    /** Chooses the revision in the n-th type tree, as a click on it does. */
    void show(int n, String type, String revision) throws Exception {
        // Runs on the event thread because it reads and selects in a JTree; in the example, tree 0
        // lists Client, Platform, Server and System, and tree 1 lists Bus.
        onEdt(() -> {
            JTree tree = all(menage.getVersionedArchitecture(), JTree.class).get(n);
            TreeModel model = tree.getModel();
            // Walks two levels, folders under the root and revisions under each folder. Only a
            // leaf whose folder label and own label both match is selected; if nothing matches,
            // the selection is left as it was and no error is raised here, so the test fails later
            // in find.
            for (int i = 0; i < model.getChildCount(model.getRoot()); i++) {
                Object folder = model.getChild(model.getRoot(), i);
                for (int j = 0; j < model.getChildCount(folder); j++) {
                    Object leaf = model.getChild(folder, j);
                    if (folder.toString().equals(type) && leaf.toString().equals(revision)) {
                        // The path must start at the root for the tree to accept it; selecting it
                        // notifies the tree's selection listeners as a click would.
                        tree.setSelectionPath(new TreePath(new Object[] {model.getRoot(), folder, leaf}));
                    }
                }
            }
            return null;
        });
        // Lets the events caused by the selection run before the test looks for the boxes of the
        // chosen type.
        settle();
    }

    Signature signature(String id) throws Exception {
        // Looks in the main window's content pane and fails with an AssertionError when no
        // signature box has this Id.
        return find(Signature.class, s -> s.getId().equals(id));
    }

    ConnectorType type() throws Exception {
        // The predicate accepts any box, so this returns the first ConnectorType found in tree
        // order.
        return find(ConnectorType.class, t -> true);
    }

    /** Fills the signature dialog: direction, interface type and revision, then presses Ok. */
    static void answer(JDialog dialog, String direction, String type, String revision) throws Exception {
        onEdt(() -> {
            // The direction is the dialog's first combo box; setSelectedItem leaves the selection
            // unchanged if the text is not among its items.
            all(dialog, JComboBox.class).get(0).setSelectedItem(direction);
            return null;
        });
        // List 0 holds the interface types and list 1 their revisions. choose settles after each
        // selection, so the revision list is read only after the type choice has been handled, and
        // it fails if a text is absent.
        choose(dialog, 0, type);
        choose(dialog, 1, revision);
        press(dialog, "Ok");
    }

    /**
     * One line per Interface of the owner, in document order: description, direction, type Href
     * and " optional" when an Optional child exists, such as "bus: in in #it-request".
     */
    List<String> interfaces(String owner) {
        List<String> found = new ArrayList<>();
        for (ObjRef i : xArch.getAll(byId(owner), "Interface")) {
            found.add(value(i, "Description") + " " + value(i, "Direction") + " "
                + xArch.get((ObjRef) xArch.get(i, "Type"), "Href") + (xArch.get(i, "Optional") == null ? "" : " optional"));
        }
        return found;
    }

    /** The mappings of the type's sub-architecture, as "signature > interface [guard]". */
    List<String> mappings(String typeId) {
        List<String> found = new ArrayList<>();
        ObjRef subArch = (ObjRef) xArch.get(byId(typeId), "SubArchitecture");
        for (ObjRef m : xArch.getAll(subArch, "SignatureInterfaceMapping")) {
            ObjRef optional = (ObjRef) xArch.get(m, "Optional");
            // The mapping's outer and inner Hrefs are joined by " > ", and the guard text follows
            // after a space when Optional is set, such as "#s-system-in > #i-bus-in".
            found.add(xArch.get((ObjRef) xArch.get(m, "OuterSignature"), "Href") + " > "
                + xArch.get((ObjRef) xArch.get(m, "InnerInterface"), "Href") + (optional == null ? ""
                : " " + VariantInterface.convertBooleanExpression(xArch, (ObjRef) xArch.get((ObjRef) xArch.get(optional, "Guard"), "BooleanExp"))));
        }
        return found;
    }

    @Test
    public void addSignatureAddsTheBoxWhereClickedAndAnInterfaceToEachConnector() throws Exception {
        show(1, "Bus", "1.0");
        // The right-press point becomes the new signature's Position, stored as X 400 and Y 3.
        popup(type(), 400, 3, "Add Signature....");
        JDialog dialog = dialog("Name:");
        type(dialog, "ctl");
        answer(dialog, "inout", "Request", "1.1");

        ObjRef[] signatures = xArch.getAll(byId("ct-bus"), "Signature");
        // The example's Bus type has two signatures, so the new one is the third in document
        // order.
        assertEquals(3, signatures.length);
        ObjRef added = signatures[2];
        assertEquals("ctl", value(added, "Description"));
        assertEquals("inout", value(added, "Direction"));
        // In the example, revision 1.1 of Request is the interface type with Id it-request-2.
        assertEquals("#it-request-2", xArch.get((ObjRef) xArch.get(added, "Type"), "Href"));
        ObjRef position = (ObjRef) xArch.get(added, "Position");
        assertEquals("400 3", xArch.get(position, "X") + " " + xArch.get(position, "Y"));
        Signature box = signature((String) xArch.get(added, "Id"));
        // The stored Y is 3, but the box is drawn at y 0, on the type's top edge.
        assertEquals(new Point(400, 0), onEdt(box::getLocation));
        // The instance cn-bus of Bus gets a matching interface named after the connector and the
        // signature.
        assertEquals(Arrays.asList("bus: in in #it-request", "bus: out out #it-request", "bus: ctl inout #it-request-2"),
            interfaces("cn-bus"));
        // The interface carries the signature's name, so changing the signature's type finds it.
        popup(box, 5, 5, "Change Signature Type...");
        // Retyping asks for the direction, type and revision first, then asks for confirmation of
        // the links to be removed.
        answer(dialog("Direction:"), "in", "Reply", "1.0");
        press(dialog("Links to be removed"), "Ok");
        assertEquals("bus: ctl in #it-reply", interfaces("cn-bus").get(2));

        // A Variant refers to its type as well, but is no instance: it gets no interface.
        show(0, "Server", "1.0");
        popup(type(), 300, 300, "Add Signature....");
        dialog = dialog("Name:");
        type(dialog, "admin");
        answer(dialog, "in", "Request", "1.0");
        // The component c-server, an instance of Server, gets the third interface.
        assertEquals("server: admin in #it-request", interfaces("c-server").get(2));
        for (ObjRef variant : xArch.getAll(byId("ct-platform"), "Variant")) {
            assertEquals(0, xArch.getAll(variant, "Interface").length);
        }
    }

    @Test
    public void addOptionalSignatureKeepsItsGuardAndRefusesAMalformedOne() throws Exception {
        show(1, "Bus", "1.0");
        popup(type(), 3, 300, "Add Optional Signature....");
        JDialog dialog = dialog("Guard Expression:");
        // The guard uses ==, &&, ! and <, all of which the parser must accept.
        type(dialog, "opt", "os == linux && !(mem < 512)");
        answer(dialog, "out", "Reply", "1.0");

        ObjRef added = xArch.getAll(byId("ct-bus"), "Signature")[2];
        // The tooltip is HTML, so & and < come back escaped, and the whole guard is shown in
        // parentheses.
        assertTrue(onEdt(signature((String) xArch.get(added, "Id"))::getToolTipText).contains("<p>Guard: (os == linux &amp;&amp; !(mem &lt; 512))"));
        // The interface made on cn-bus carries the Optional marker as well.
        assertEquals("bus: opt out #it-reply optional", interfaces("cn-bus").get(2));

        popup(type(), 3, 300, "Add Optional Signature....");
        dialog = dialog("Guard Expression:");
        // "os == " lacks its right-hand side and is refused.
        type(dialog, "bad", "os == ");
        answer(dialog, "out", "Reply", "1.0");
        // The error dialog's button reads "OK", unlike the editor's own "Ok" buttons.
        press(dialog("Sorry, the syntax of the guard"), "OK");
        // After the refusal, the document, the instance's interfaces and the drawn boxes all stay
        // at three signatures.
        assertEquals(3, xArch.getAll(byId("ct-bus"), "Signature").length);
        assertEquals(3, interfaces("cn-bus").size());
        ConnectorType shown = type();
        assertEquals(3, onEdt(() -> all(shown, Signature.class).size()).intValue());
    }

    /** The popup menus showing in the main window. */
    List<JPopupMenu> popups() throws Exception {
        // Only lightweight popups, which Swing places in the layered pane, are found here; a popup
        // shown in its own heavyweight window would not be.
        return onEdt(() -> {
            List<JPopupMenu> showing = new ArrayList<>();
            for (JPopupMenu p : all(editor.getMainFrame().getLayeredPane(), JPopupMenu.class)) {
                if (p.isShowing()) {
                    showing.add(p);
                }
            }
            return showing;
        });
    }

    @Test
    public void typePopupOpensAgainAfterOneIsDismissed() throws Exception {
        show(1, "Bus", "1.0");
        // A right-press inside the connector type opens its popup.
        mouse(type(), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1, 300, 300);
        JPopupMenu menu = popups().get(0);
        onEdt(() -> {
            // Hiding the popup stands in for its dismissal.
            menu.setVisible(false);
            return null;
        });
        // The click that dismisses the popup reaches the type too, and opens nothing.
        mouse(type(), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 1, 200, 200);
        // The left-press that follows must not open a second popup.
        assertEquals(0, popups().size());
        mouse(type(), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1, 300, 300);
        // A later right-press must still open exactly one popup, so the dismissal left no state
        // that blocks the next one.
        assertEquals(1, popups().size());
    }

    @Test
    public void openInHandsTheConnectorTypeToTheHost() throws Exception {
        show(1, "Bus", "1.0");
        popup(type(), 300, 300, "Open in ArchEdit....");
        // focused is filled by the callback that the base class hands to the editor, so exactly
        // one call with the ct-bus element is expected.
        assertEquals(Arrays.asList(byId("ct-bus")), focused);
    }

    @Test
    public void mappingsItemMapsTheChosenInterfacesWithTheCombinedGuard() throws Exception {
        show(0, "System", "1.0");
        SignatureInterfaceConnector level = find(SignatureInterfaceConnector.class, c -> c.getInterfaceId().equals("i-server-in"));
        // Before the change, the drawn line from s-system-in to i-server-in is one pixel high.
        assertEquals(1, onEdt(level::getHeight).intValue());
        popup(signature("s-system-in"), 5, 5, "Edit Interface Mappings...");
        JDialog dialog = dialog("Select Mappings");
        // The dialog opens with the current target, the first entry, already selected.
        assertArrayEquals(new int[] {0}, onEdt(() -> all(dialog, JList.class).get(0).getSelectedIndices()));
        // choose replaces the selection, so only "bus: in" is chosen when Ok is pressed.
        choose(dialog, 0, "bus: in");
        press(dialog, "Ok");
        // The old mapping is replaced, not kept beside the new one.
        assertEquals(Arrays.asList("#s-system-in > #i-bus-in"), mappings("ct-system"));
        // find throws unless a mapping line is drawn to the new interface.
        find(SignatureInterfaceConnector.class, c -> c.getInterfaceId().equals("i-bus-in"));

        // An optional signature mapped to the optional server's interface gets both guards.
        popup(type(), 3, 400, "Add Optional Signature....");
        JDialog add = dialog("Guard Expression:");
        type(add, "opt", "mode == 1");
        answer(add, "in", "Request", "1.0");
        // The new signature is the second of ct-system, after s-system-in.
        String id = (String) xArch.get(xArch.getAll(byId("ct-system"), "Signature")[1], "Id");
        popup(signature(id), 5, 5, "Edit Interface Mappings...");
        JDialog again = dialog("Select Mappings");
        choose(again, 0, "server: in");
        press(again, "Ok");
        // The mapping's guard joins the server's "os == linux" with the signature's "mode == 1",
        // the server's part first.
        assertEquals(Arrays.asList("#s-system-in > #i-bus-in", "#" + id + " > #i-server-in (os == linux && mode == 1)"), mappings("ct-system"));
        find(SignatureInterfaceConnector.class, c -> c.getSignatureId().equals(id));
    }

    @Test
    public void mappingsItemTellsApartInterfacesOfTheSameName() throws Exception {
        // Gives i-bus-in the same description as i-server-in, so the list shows two entries with
        // the same text.
        xArch.set((ObjRef) xArch.get(byId("i-bus-in"), "Description"), "Value", "server: in");
        show(0, "System", "1.0");
        popup(signature("s-system-in"), 5, 5, "Edit Interface Mappings...");
        JDialog dialog = dialog("Select Mappings");
        // The server's interface is listed first and mapped; the bus's is chosen in its place.
        onEdt(() -> {
            // choose would find two entries for the one text and fail its count check, so the
            // index is set directly.
            all(dialog, JList.class).get(0).setSelectedIndex(1);
            return null;
        });
        press(dialog, "Ok");
        // The mapping goes to i-bus-in, so the dialog tells its entries apart by position, not by
        // their text.
        assertEquals(Arrays.asList("#s-system-in > #i-bus-in"), mappings("ct-system"));
    }

    @Test
    public void typeItemRetypesTheSignatureAndItsInterfacesAfterTheConfirmation() throws Exception {
        show(0, "Server", "1.0");
        List<String> before = interfaces("c-server");
        // The same retype runs twice: first cancelled at the confirmation, then confirmed.
        for (String answer : new String[] {"Cancel", "Ok"}) {
            popup(signature("s-server-in"), 5, 5, "Change Signature Type...");
            answer(dialog("Direction:"), "out", "Reply", "1.0");
            JDialog confirm = dialog("Links to be removed");
            // The confirmation shows two lists, the link l-bus-server by its description and the
            // System mapping onto server: in.
            assertEquals(Arrays.asList(Arrays.asList("bus: out to server: in"), Arrays.asList("requests to server: in")), onEdt(() -> {
                List<List<Object>> lists = new ArrayList<>();
                for (JList list : all(confirm, JList.class)) {
                    List<Object> items = new ArrayList<>();
                    for (int i = 0; i < list.getModel().getSize(); i++) {
                        items.add(list.getModel().getElementAt(i));
                    }
                    lists.add(items);
                }
                return lists;
            }));
            press(confirm, answer);
            if (answer.equals("Cancel")) {
                // A Cancel must leave the interfaces, the direction, both links of as-system and
                // the one mapping untouched.
                assertEquals(before, interfaces("c-server"));
                assertEquals("in", value(byId("s-server-in"), "Direction"));
                assertEquals(2, xArch.getAll(byId("as-system"), "Link").length);
                assertEquals(1, mappings("ct-system").size());
            }
        }
        assertEquals("out", value(byId("s-server-in"), "Direction"));
        assertEquals("#it-reply", xArch.get((ObjRef) xArch.get(byId("s-server-in"), "Type"), "Href"));
        // The retyped interface keeps its name "server: in" but takes the new direction and type.
        assertEquals(Arrays.asList("server: in out #it-reply", "server: reply out #it-reply"), interfaces("c-server"));
        // Confirming removes the link and the mapping that the dialog listed.
        assertNull(byId("l-bus-server"));
        assertEquals(0, mappings("ct-system").size());
        // The tooltip is rebuilt from the new type.
        assertTrue(onEdt(signature("s-server-in")::getToolTipText).startsWith("<html>Type: Reply"));
    }

    @Test
    public void typeItemOnATypeWithASubArchitectureMapsTheSignatureAgain() throws Exception {
        show(0, "System", "1.0");
        popup(signature("s-system-in"), 5, 5, "Change Signature Type...");
        answer(dialog("Direction:"), "out", "Request", "1.0");
        press(dialog("Links to be removed"), "Ok");
        // System has a sub-architecture, so after the confirmation the editor asks for a new
        // mapping of the retyped signature.
        JDialog remap = dialog("Select Mappings");
        choose(remap, 0, "bus: out");
        press(remap, "Ok");
        // The retyped "out" signature is mapped to the bus's "out" interface.
        assertEquals(Arrays.asList("#s-system-in > #i-bus-out"), mappings("ct-system"));
        find(SignatureInterfaceConnector.class, c -> c.getInterfaceId().equals("i-bus-out"));

        // With nothing left to map to, the old mapping is gone from the drawing too.
        popup(signature("s-system-in"), 5, 5, "Change Signature Type...");
        answer(dialog("Direction:"), "in", "Reply", "1.0");
        press(dialog("Links to be removed"), "Ok");
        // With no interface in the sub-architecture matching "in Reply", a message shows instead
        // of the mapping dialog.
        press(dialog("No possible mappings"), "OK");
        assertEquals(0, mappings("ct-system").size());
        // The stale mapping line is removed from the drawing as well.
        assertEquals(0, onEdt(() -> all(menage.getDrawing(), SignatureInterfaceConnector.class).size()).intValue());
    }

    @Test
    public void draggingASignatureSlidesItAlongTheBorderAndKeepsIt() throws Exception {
        show(1, "Bus", "1.0");
        Signature box = signature("s-bus-in");
        mouse(box, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 1, 5, 5);
        // The drag coordinates are relative to the box; the drop point lies below and to the right
        // of the press point.
        mouse(box, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 1, 35, 55);
        mouse(box, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 1, 35, 55);
        settle();
        // The box stays on the type's left edge, x 0, and moves only along it.
        assertEquals(new Point(0, 250), onEdt(box::getLocation));
        onEdt(() -> {
            // Redrawing rebuilds the boxes from the document.
            menage.getDrawing().redraw();
            return null;
        });
        // The old box is no longer showing after the redraw, so the location read next comes from
        // a newly built box and proves the position was saved.
        assertFalse(onEdt(box::isShowing));
        assertEquals(new Point(0, 250), onEdt(signature("s-bus-in")::getLocation));
    }

    String linkGuard(String link) {
        // Returns null when the link has no Optional, otherwise the guard as text.
        ObjRef optional = (ObjRef) xArch.get(byId(link), "Optional");
        return optional == null ? null
            : VariantInterface.convertBooleanExpression(xArch, (ObjRef) xArch.get((ObjRef) xArch.get(optional, "Guard"), "BooleanExp"));
    }

    @Test
    public void guardSelectorGivesEachLinkTheGuardsOfItsEnds() throws Exception {
        show(0, "System", "1.0");
        // The System sub-architecture draws one connector, cn-bus, so the first VSAConnector2 is
        // that bus.
        popup(find(VSAConnector2.class, c -> true), 100, 40, "Make Optional...");
        JDialog dialog = dialog("Enter the boolean guard");
        type(dialog, "fast == 1");
        press(dialog, "Ok");
        assertEquals("fast == 1", linkGuard("l-client-bus"));
        // l-bus-server also reaches the optional server, so its guard joins the connector's guard,
        // first, with the server's.
        assertEquals("(fast == 1 && os == linux)", linkGuard("l-bus-server"));

        popup(find(VSAConnector2.class, c -> true), 100, 40, "Edit Boolean Guard...");
        JDialog edit = dialog("Edit the boolean guard");
        // The edit dialog opens with the current guard in its text field.
        assertEquals("fast == 1", onEdt(() -> all(edit, javax.swing.JTextField.class).get(0).getText()));
        press(edit, "Cancel");
        popup(find(VSAConnector2.class, c -> true), 100, 40, "Make Mandatory...");
        assertNull(linkGuard("l-client-bus"));
        // Making the connector mandatory removes only its own part of each guard; the server's
        // part stays.
        assertEquals("os == linux", linkGuard("l-bus-server"));
    }

    @Test
    public void signaturePopupIsOfferedOnlyOnAMutableType() throws Exception {
        show(0, "Client", "1.0");
        // The test expects no popup here, as the signature popup is offered only on a mutable
        // type.
        mouse(signature("s-client-out"), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1, 5, 5);
        settle();
        // This counts every popup in the layered pane, showing or not, so no popup may even have
        // been created.
        assertEquals(0, onEdt(() -> all(editor.getMainFrame().getLayeredPane(), javax.swing.JPopupMenu.class).size()).intValue());
    }
}
