/*
 * Tests each item of the Versioning menu through the real window on the example document, checking
 * both the refusal messages and the changes to the xArch document. From the names the tests pick,
 * tree 0 holds component types such as System and Client, tree 1 connector types such as Bus, and
 * tree 2 interface types such as Request. pick selects a version in one of these trees,
 * clickRevision selects one in the history view, and refused runs a menu item and dismisses the
 * message it raises. Later assertions read Immutable flags, Href links and the drawing's
 * components, so each test checks the document and the display together.
 */
package Menage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.uci.ics.xarchutils.ObjRef;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** The Versioning menu, run through the real window on the example document. */
public class VersioningTest extends MenageTestSupport {
    /**
     * Menu paths, passed as varargs to menu and refused.
     */
    static final String[] CHECK_IN = {"Versioning", "Check In", "Check In Type"};
    static final String[] HIGHLIGHT = {"Versioning", "Check In", "Highlight Un-checked In Types"};

    /** Chooses the leaf of this type folder and version in the n-th type tree, as a click would. */
    void pick(int n, String type, String version) throws Exception {
        // The inner loop's condition admits only the folder whose label equals type, and the
        // method returns at the first matching version leaf. When no leaf matches, the
        // AssertionError thrown inside the callable fails the test.
        onEdt(() -> {
            JTree tree = all(menage.getVersionedArchitecture(), JTree.class).get(n);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                DefaultMutableTreeNode folder = (DefaultMutableTreeNode) root.getChildAt(i);
                for (int j = 0; folder.toString().equals(type) && j < folder.getChildCount(); j++) {
                    DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) folder.getChildAt(j);
                    if (leaf.toString().equals(version)) {
                        tree.setSelectionPath(new TreePath(leaf.getPath()));
                        return null;
                    }
                }
            }
            throw new AssertionError("No " + type + " " + version);
        });
        settle();
    }

    /** Clicks the revision with this label in the history view. */
    void clickRevision(String version) throws Exception {
        // Finds the history view's revision component by its version label, then sends it one
        // left-button click at 5,5.
        RevisionId r = onEdt(() -> {
            for (RevisionId id : all(menage.getHistory(), RevisionId.class)) {
                if (id.getVersionNumber().equals(version)) {
                    return id;
                }
            }
            throw new AssertionError("No revision " + version);
        });
        mouse(r, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 1, 5, 5);
        settle();
    }

    /** Runs the menu item and answers the message it shows with OK. */
    void refused(String message, String... path) throws Exception {
        // Expects exactly one message dialog and presses its OK button, so the next menu call
        // starts with no dialog open.
        menu(path);
        press(dialog(message), "OK");
    }

    String immutable(String nodeId) {
        // Yields "true", "false", or null when the attribute is unset;
        // aVersionWithoutImmutableCountsAsMutable relies on the null case.
        return (String) xArch.get(byId(nodeId), "Immutable");
    }

    String selected() throws Exception {
        return onEdt(() -> menage.getHistory().getCurrentVersionTree().getCurrentVersion());
    }

    String currentType() throws Exception {
        return onEdt(() -> menage.getDrawing().getCurrentType());
    }

    String href(ObjRef element, String link) {
        // Reads the Href of the child link element, for example "#n-client-1" for a node's Parent.
        return (String) xArch.get((ObjRef) xArch.get(element, link), "Href");
    }

    @Test
    public void everyItemRefusesWhenNoVersionIsSelected() throws Exception {
        refused("No version selected", CHECK_IN);
        refused("No version selected", "Versioning", "Check In", "Check In Type + Constituents");
        refused("No version selected", "Versioning", "Check Out");
        // Un-Checkout's message is capitalised differently from the others, so the expected texts
        // must keep the case shown.
        refused("No Version Selected", "Versioning", "Un-Checkout");
        refused("No version selected", "Versioning", "Evolve Separately");
        menu(HIGHLIGHT);
        press(dialog("No version selected"), "OK");
    }

    @Test
    public void checkInTypeMarksTheSelectedVersionAndRefusesMutableDependencies() throws Exception {
        // The refusals come in a fixed order of checks. System is refused for its mutable
        // components and Platform for its mutable variants. Server has neither, so its check-in
        // succeeds, after which a second check-in is refused as already immutable.
        pick(0, "System", "1.0");
        refused("one or more components are not immutable", CHECK_IN);
        pick(0, "Platform", "1.0");
        refused("one or more variant components are not immutable", CHECK_IN);
        pick(0, "Server", "1.0");
        menu(CHECK_IN);
        settle();
        assertEquals("true", immutable("n-server-1"));
        // After Server's check-in, exactly one ImmutableTag is drawn.
        assertEquals(1, onEdt(() -> all(menage.getDrawing(), ImmutableTag.class).size()).intValue());
        refused("\"Server\" is already immutable", CHECK_IN);
        // With Server now immutable, System is refused only because of its connectors. The test
        // then marks Request 1.0 mutable so that Bus is refused for its signatures and stays
        // "false".
        pick(0, "System", "1.0");
        refused("one or more connectors are not immutable", CHECK_IN);
        xArch.set(byId("n-request-1"), "Immutable", "false");
        pick(1, "Bus", "1.0");
        refused("one or more of the signatures are not immutable", CHECK_IN);
        assertEquals("false", immutable("n-bus-1"));
    }

    @Test
    public void checkInTypeAndConstituentsMarksEverythingItDependsOn() throws Exception {
        pick(0, "System", "1.0");
        menu("Versioning", "Check In", "Check In Type + Constituents");
        settle();
        // Checking System in with constituents reaches its components, its connector and the
        // interface versions those use. Platform and Request 1.1 (n-request-2) are not reached, so
        // they stay mutable.
        for (String n : new String[] {"n-system-1", "n-server-1", "n-client-1", "n-bus-1", "n-request-1", "n-reply-1"}) {
            assertEquals(n, "true", immutable(n));
        }
        assertEquals("false", immutable("n-platform-1"));
        assertEquals("false", immutable("n-request-2"));
    }

    @Test
    public void checkInAllMarksEveryType() throws Exception {
        pick(2, "Request", "1.1");
        // Check In All marks every listed type whatever is selected; Request 1.1 is only the
        // current selection.
        menu("Versioning", "Check In", "Check In All");
        settle();
        for (String n : new String[] {"n-system-1", "n-server-1", "n-platform-1", "n-bus-1", "n-request-2"}) {
            assertEquals(n, "true", immutable(n));
        }
        assertEquals(1, onEdt(() -> all(menage.getDrawing(), ImmutableTag.class).size()).intValue());
    }

    @Test
    public void highlightPaintsMutableTypesInTheUncheckedInColour() throws Exception {
        pick(0, "System", "1.0");
        int[] before = onEdt(() -> fills());
        menu(HIGHLIGHT);
        settle();
        // The highlight flag is a static on MenuBar. Running the item a second time turns it off
        // again, so later tests do not inherit it.
        assertTrue(MenuBar.getHighlightUncheckedIn());
        int[] after = onEdt(() -> fills());
        int unchecked = menage.getColorScheme().getColorSet("Component").getUncheckedInColor().getRGB();
        // client is immutable, server is not
        assertEquals(before[0], after[0]);
        assertNotEquals(unchecked, before[1]);
        assertEquals(unchecked, after[1]);
        menu(HIGHLIGHT);
        settle();
        assertFalse(MenuBar.getHighlightUncheckedIn());
    }

    /** The fill colour in the middle of each component box of the drawing. */
    int[] fills() {
        // Paints each component box into an offscreen ARGB image of its own size and samples one
        // pixel. The sample is at the horizontal centre and 15 pixels below the vertical centre; a
        // 100x60 box is sampled at (50,45).
        List<VSAComponent> boxes = all(menage.getDrawing(), VSAComponent.class);
        int[] rgb = new int[boxes.size()];
        for (int i = 0; i < rgb.length; i++) {
            VSAComponent c = boxes.get(i);
            BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
            c.paint(img.getGraphics());
            rgb[i] = img.getRGB(c.getWidth() / 2, c.getHeight() / 2 + 15);
        }
        return rgb;
    }

    @Test
    public void checkOutCopiesTheVersionAsAMutableChild() throws Exception {
        pick(0, "Server", "1.0");
        // Check Out needs an immutable version, so mutable Server is refused and Client is used
        // instead.
        refused("version is not immutable", "Versioning", "Check Out");
        pick(0, "Client", "1.0");
        menu("Versioning", "Check Out");
        JDialog ask = dialog("What is the new version number?");
        // An empty number and the existing "1.0" are each refused, and each refusal closes the
        // question. That is why the menu item is run again before "2.0" is accepted.
        type(ask, "");
        press(ask, "OK");
        press(dialog("you must enter a version number"), "OK");
        menu("Versioning", "Check Out");
        ask = dialog("What is the new version number?");
        type(ask, "1.0");
        press(ask, "OK");
        press(dialog("the version number entered already exists"), "OK");
        menu("Versioning", "Check Out");
        ask = dialog("What is the new version number?");
        type(ask, "2.0");
        press(ask, "OK");

        // Check Out makes a new type element with its own id and draws it. Its node holds "2.0",
        // is mutable, has n-client-1 as Parent and becomes the history's current version.
        String copy = currentType();
        assertNotEquals("ct-client", copy);
        ObjRef node = xArch.resolveHref(doc, href(byId(copy), "VersionGraphNode"));
        assertEquals("2.0", value(node, "VersionID"));
        assertEquals("false", xArch.get(node, "Immutable"));
        assertEquals("#n-client-1", href(node, "Parent"));
        assertEquals(xArch.get(node, "Id"), selected());
        List<JTree> trees = onEdt(() -> all(menage.getVersionedArchitecture(), JTree.class));
        // The tree entry for Client now lists both versions, and the history view shows 1.0 as the
        // parent of 2.0.
        assertEquals(List.of("Client [1.0, 2.0]", "Platform [1.0]", "Server [1.0]", "System [1.0]"), StartTest.entries(trees.get(0)));
        RevisionId two = onEdt(() -> all(menage.getHistory(), RevisionId.class).stream()
            .filter(r -> r.getVersionNumber().equals("2.0")).findFirst().get());
        assertEquals("1.0", ((RevisionId) two.getParents().get(0)).getVersionNumber());
    }

    @Test
    public void checkOutRedirectsTheCopiedSubArchitecture() throws Exception {
        // System and its constituents are checked in first, so Check Out of System is allowed.
        pick(0, "System", "1.0");
        menu("Versioning", "Check In", "Check In Type + Constituents");
        settle();
        menu("Versioning", "Check Out");
        JDialog ask = dialog("What is the new version number?");
        type(ask, "1.1");
        press(ask, "OK");

        ObjRef copy = byId(currentType());
        // The copy gets its own ArchStructure with a description naming the new version.
        ObjRef structure = xArch.resolveHref(doc, href((ObjRef) xArch.get(copy, "SubArchitecture"), "ArchStructure"));
        assertNotEquals("as-system", xArch.get(structure, "Id"));
        assertEquals("ArchStructure for Type System Version 1.1", value(structure, "Description"));
        // The copy's signature mapping and link points are redirected to the copy's own signature
        // and interfaces. The indexes [1] and [0] follow the order of the copied structure's
        // elements.
        ObjRef mapping = xArch.getAll((ObjRef) xArch.get(copy, "SubArchitecture"), "SignatureInterfaceMapping")[0];
        assertEquals("#" + xArch.get(xArch.getAll(copy, "Signature")[0], "Id"), href(mapping, "OuterSignature"));
        ObjRef server = xArch.getAll(structure, "Component")[1];
        assertEquals("#" + xArch.get(xArch.getAll(server, "Interface")[0], "Id"), href(mapping, "InnerInterface"));
        ObjRef link = xArch.getAll(structure, "Link")[1];
        ObjRef bus = xArch.getAll(structure, "Connector")[0];
        assertEquals("#" + xArch.get(xArch.getAll(bus, "Interface")[1], "Id"), href(xArch.getAll(link, "Point")[0], "AnchorOnInterface"));
        assertEquals(href(mapping, "InnerInterface"), href(xArch.getAll(link, "Point")[1], "AnchorOnInterface"));
        // the original is untouched
        assertEquals("#i-server-in", href(xArch.getAll(xArch.getAll(byId("as-system"), "Link")[1], "Point")[1], "AnchorOnInterface"));
    }

    @Test
    public void unCheckoutRemovesARevisionOrTheWholeType() throws Exception {
        // Request 1.0's first reference is then the Parent link of 1.1, which is no type.
        typesLast();
        // Request 1.0 is refused because it is immutable, and Server 1.0 because System uses it.
        // Un-Checkout of Request 1.1 removes both its type element and its node, then selects the
        // parent revision and its type.
        pick(2, "Request", "1.0");
        refused("Version is Immutable", "Versioning", "Un-Checkout");
        pick(0, "Server", "1.0");
        refused("Version being used elsewhere", "Versioning", "Un-Checkout");
        pick(2, "Request", "1.1");
        menu("Versioning", "Un-Checkout");
        settle();
        assertNull(byId("it-request-2"));
        assertNull(byId("n-request-2"));
        assertEquals("it-request", currentType());
        assertEquals("n-request-1", selected());
        List<JTree> trees = onEdt(() -> all(menage.getVersionedArchitecture(), JTree.class));
        assertEquals(List.of("Reply [1.0]", "Request [1.0]"), StartTest.entries(trees.get(2)));

        // System 1.0 is its type's only revision, so Un-Checkout removes the whole type together
        // with g-system and as-system. Nothing is left selected, so the next Un-Checkout is
        // refused.
        pick(0, "System", "1.0");
        menu("Versioning", "Un-Checkout");
        settle();
        assertNull(byId("ct-system"));
        assertNull(byId("g-system"));
        assertNull(byId("as-system"));
        assertNull(currentType());
        assertNull(selected());
        assertEquals(List.of("Client [1.0]", "Platform [1.0]", "Server [1.0]"), StartTest.entries(trees.get(0)));
        refused("No Version Selected", "Versioning", "Un-Checkout");
    }

    @Test
    public void evolveSeparatelyStartsANewTypeFromTheSelectedVersion() throws Exception {
        // Evolve Separately needs an immutable version. Cancelling its dialog adds no Parent link
        // and no signature.
        pick(0, "System", "1.0");
        refused("Version is not immutable", "Versioning", "Evolve Separately");
        menu("Versioning", "Check In", "Check In Type + Constituents");
        menu("Versioning", "Evolve Separately");
        press(dialog("New Component Type"), "Cancel");
        assertEquals(0, xArch.getAll(byId("n-system-1"), "Parent").length);
        assertEquals(1, xArch.getAll(byId("ct-system"), "Signature").length);
        menu("Versioning", "Evolve Separately");
        JDialog input = dialog("New Component Type");
        // Cluster 0.1 gets a new node whose Parent is n-system-1. Its sub-architecture is copied
        // and redirected as Check Out does, and the drawing shows 3 elements: two components and
        // the bus.
        type(input, "Cluster", "0.1");
        press(input, "Ok");

        ObjRef type = byId(currentType());
        assertEquals("Cluster", value(type, "Description"));
        ObjRef node = xArch.resolveHref(doc, href(type, "VersionGraphNode"));
        assertEquals("#n-system-1", href(node, "Parent"));
        assertEquals(xArch.get(node, "Id"), selected());
        ObjRef sub = (ObjRef) xArch.get(type, "SubArchitecture");
        ObjRef structure = xArch.resolveHref(doc, href(sub, "ArchStructure"));
        assertEquals("ArchStructure for Type Cluster Version 0.1", value(structure, "Description"));
        ObjRef mapping = xArch.getAll(sub, "SignatureInterfaceMapping")[0];
        assertEquals("#" + xArch.get(xArch.getAll(type, "Signature")[0], "Id"), href(mapping, "OuterSignature"));
        ObjRef server = xArch.getAll(structure, "Component")[1];
        assertEquals("#" + xArch.get(xArch.getAll(server, "Interface")[0], "Id"), href(mapping, "InnerInterface"));
        assertEquals(3, onEdt(() -> all(menage.getDrawing(), VSAComponent.class).size() + all(menage.getDrawing(), VSAConnector2.class).size()).intValue());

        // Platform's check-in succeeds here because the earlier check-in with constituents already
        // made its Client and Server variants immutable. The new Platform2 type keeps one
        // signature and both variants, whose VariantType links still point at the original types.
        pick(0, "Platform", "1.0");
        menu("Versioning", "Check In", "Check In Type");
        menu("Versioning", "Evolve Separately");
        input = dialog("New Component Type");
        type(input, "Platform2", "0.1");
        press(input, "Ok");
        type = byId(currentType());
        assertEquals(1, xArch.getAll(type, "Signature").length);
        assertEquals("#ct-server", href(xArch.getAll(type, "Variant")[1], "VariantType"));
        assertEquals(2, onEdt(() -> all(menage.getDrawing(), VariantComponent.class).size()).intValue());

        // A version with a child whose Parent link comes before the type's own link.
        typesLast();
        pick(2, "Request", "1.0");
        menu("Versioning", "Evolve Separately");
        input = dialog("New Interface Type");
        type(input, "Query", "1.0");
        press(input, "Ok");
        assertEquals("Query", value(byId(currentType()), "Description"));
        assertEquals("#n-request-1", href(xArch.resolveHref(doc, href(byId(currentType()), "VersionGraphNode")), "Parent"));
    }

    @Test
    public void aVersionWithoutImmutableCountsAsMutable() throws Exception {
        // Clearing Immutable makes these versions count as mutable. They are still drawn, System's
        // check-in is refused, and Bus still offers "Add Signature...." at popup index 1.
        xArch.set(byId("n-client-1"), "Immutable", (String) null);
        xArch.set(byId("n-bus-1"), "Immutable", (String) null);
        pick(0, "System", "1.0");
        assertEquals(3, onEdt(() -> all(menage.getDrawing(), VSAComponent.class).size() + all(menage.getDrawing(), VSAConnector2.class).size()).intValue());
        refused("one or more components are not immutable", CHECK_IN);
        pick(0, "Platform", "1.0");
        assertEquals(2, onEdt(() -> all(menage.getDrawing(), VariantComponent.class).size()).intValue());

        pick(1, "Bus", "1.0");
        ConnectorType bus = onEdt(() -> all(menage.getDrawing(), ConnectorType.class).get(0));
        // A right-button press at 300,300 opens the connector's popup. The test reads the item at
        // index 1 and hides the menu so no popup stays open.
        mouse(bus, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1, 300, 300);
        assertEquals("Add Signature....", onEdt(() -> {
            JPopupMenu menu = all(editor.getMainFrame().getLayeredPane(), JPopupMenu.class).get(0);
            menu.setVisible(false);
            return ((JMenuItem) menu.getComponent(1)).getText();
        }));
        refused("Version is not immutable", "Versioning", "Evolve Separately");
        // Bus is refused for Evolve Separately because it is mutable, and for Un-Checkout because
        // System uses it.
        refused("Version being used elsewhere", "Versioning", "Un-Checkout");
    }

    @Test
    public void versioningWorksOnTypesCreatedInTheProgram() throws Exception {
        // A type created in the program goes through the same cycle: check in, then check out 1.1
        // as a new element id. Clicking revision 1.0 switches back to the original type, and
        // Evolve Separately gives Tube a node whose Parent is Pipe's node.
        menu("Elements", "Create new Connector Type");
        JDialog input = dialog("New Connector Type");
        type(input, "Pipe", "1.0");
        press(input, "Ok");
        String pipe = currentType();
        menu(CHECK_IN);
        settle();
        menu("Versioning", "Check Out");
        JDialog ask = dialog("What is the new version number?");
        type(ask, "1.1");
        press(ask, "OK");
        String pipe11 = currentType();
        assertNotEquals(pipe, pipe11);
        List<JTree> trees = onEdt(() -> all(menage.getVersionedArchitecture(), JTree.class));
        assertEquals(List.of("Bus [1.0]", "Pipe [1.0, 1.1]"), StartTest.entries(trees.get(1)));

        clickRevision("1.0");
        assertEquals(pipe, currentType());
        menu("Versioning", "Evolve Separately");
        input = dialog("New Connector Type");
        type(input, "Tube", "1.0");
        press(input, "Ok");
        ObjRef node = xArch.resolveHref(doc, href(byId(currentType()), "VersionGraphNode"));
        assertEquals("#" + xArch.get(xArch.resolveHref(doc, href(byId(pipe), "VersionGraphNode")), "Id"), href(node, "Parent"));
        assertEquals(List.of("Bus [1.0]", "Pipe [1.0, 1.1]", "Tube [1.0]"), StartTest.entries(trees.get(1)));

        pick(1, "Pipe", "1.1");
        // Un-Checkout of Pipe 1.1 removes its type element and returns the drawing to Pipe 1.0.
        menu("Versioning", "Un-Checkout");
        settle();
        assertNull(byId(pipe11));
        assertEquals(pipe, currentType());
    }
}
