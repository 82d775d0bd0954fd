package Menage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.uci.ics.xarchutils.ObjRef;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Drives the running application through the inherited helpers and checks the drawing, the three
 * type trees, the history pane and the document.
 */
public class DisplayTest extends MenageTestSupport {
    /**
     * Index 0 is the component tree, 1 the connector tree and 2 the interface tree, as
     * createsATypeOfEachKind confirms by creating one type of each kind in that order.
     */
    private JTree tree(int n) throws Exception {
        return onEdt(() -> all(menage.getVersionedArchitecture(), JTree.class).get(n));
    }

    /**
     * The drawing keeps the displayed type as its first child, and it is replaced whenever another
     * type or canvas size is shown.
     */
    private Component shown() throws Exception {
        return onEdt(() -> menage.getDrawing().getComponent(0));
    }

    /** The version labels of the history's revisions, then the selected version's node. */
    private List<String> history() throws Exception {
        return onEdt(() -> {
            List<String> labels = new ArrayList<>();
            for (RevisionId r : all(menage.getHistory(), RevisionId.class)) {
                labels.add(r.getVersionNumber());
            }
            // The current version id goes last. For Request 1.1 the list is 1.0, 1.1, n-request-2.
            labels.add(menage.getHistory().getCurrentVersionTree().getCurrentVersion());
            return labels;
        });
    }

    /** Chooses the leaf with this label under the folder with this name, as a click would. */
    private void choose(JTree tree, String folder, String leaf) throws Exception {
        onEdt(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                DefaultMutableTreeNode f = (DefaultMutableTreeNode) root.getChildAt(i);
                // The folder test sits in the loop condition, so the children of non-matching
                // folders are never scanned.
                for (int j = 0; f.toString().equals(folder) && j < f.getChildCount(); j++) {
                    if (f.getChildAt(j).toString().equals(leaf)) {
                        tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) f.getChildAt(j)).getPath()));
                        // Returning ends the search at the first match; reaching the throw below
                        // means that no such leaf exists.
                        return null;
                    }
                }
            }
            throw new AssertionError("No entry " + folder + " " + leaf);
        });
        // Selecting the path starts the tree's follow-on updates, and settle lets them finish
        // before the caller asserts.
        settle();
    }

    /** The legend of the showing help window. */
    private static Legend legend() {
        // The legend sits in its own help window, so every window is searched and the first
        // showing window that holds a Legend is used.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && !all(w, Legend.class).isEmpty()) {
                return all(w, Legend.class).get(0);
            }
        }
        throw new AssertionError("No legend showing");
    }

    private String selectedLeaf(JTree tree) throws Exception {
        return onEdt(() -> {
            TreePath path = tree.getSelectionPath();
            // Formatted as "folder leaf", for example "Request 1.1", or null when nothing is
            // selected.
            return path == null ? null : path.getParentPath().getLastPathComponent() + " " + path.getLastPathComponent();
        });
    }

    @Test
    public void createsATypeOfEachKind() throws Exception {
        String[] items = {"Create new Component Type", "Create new Connector Type", "Create new Interface Type"};
        Class<?>[] displays = {ComponentType.class, ConnectorType.class, InterfaceType.class};
        // k indexes the menu item, the expected display class and the tree all at once.
        for (int k = 0; k < 3; k++) {
            menu("Elements", items[k]);
            type(dialog("Name:"), "Cache" + k, "0.1");
            press(dialog("Name:"), "Ok");
            assertEquals(displays[k], shown().getClass());
            assertEquals("Cache" + k + " 0.1", selectedLeaf(tree(k)));
            assertTrue(StartTest.entries(tree(k)).contains("Cache" + k + " [0.1]"));
            // A new type has one revision plus its current-version entry, so the history has two
            // entries and the first is the version entered.
            assertEquals("0.1", history().get(0));
            assertEquals(2, history().size());
            assertNotNull(history().get(1));
            ObjRef type = byId(menage.getDrawing().getCurrentType());
            // The entered name is stored in the type's Description, not in an id.
            assertEquals("Cache" + k, value(type, "Description"));
        }
    }

    @Test
    public void refusesAnEmptyOrTakenNameAndCancelWritesNothing() throws Exception {
        // The component types are counted first so that the last check can show that neither
        // refusal nor Cancel added one.
        int types = xArch.getAll(xArch.getElement(null, "ArchTypes", doc), "ComponentType").length;
        menu("Elements", "Create new Component Type");
        type(dialog("Name:"), "", "1.0");
        press(dialog("Name:"), "Ok");
        // Each refusal leaves the Name dialog open, so the same dialog takes the next attempt.
        // "Client" already exists in the fixture.
        press(dialog("must enter a name"), "OK");
        type(dialog("Name:"), "Client", "2.0");
        press(dialog("Name:"), "Ok");
        press(dialog("of this name already exists"), "OK");
        press(dialog("Name:"), "Cancel");
        assertFalse(showing("Name:"));
        assertEquals(types, xArch.getAll(xArch.getElement(null, "ArchTypes", doc), "ComponentType").length);
        assertNull(menage.getDrawing().getCurrentType());
    }

    @Test
    public void choosingATreeEntryShowsTheTypeAndItsHistory() throws Exception {
        choose(tree(2), "Request", "1.1");
        assertEquals("it-request-2", menage.getDrawing().getCurrentType());
        assertEquals(List.of("1.0", "1.1", "n-request-2"), history());
        // A shorter tree leaves none of the longer one's revisions painted behind it.
        choose(tree(2), "Reply", "1.0");
        assertEquals(List.of("1.0", "n-reply-1"), history());
        // The history viewport is painted into a 300x40 image and one pixel is sampled; that pixel
        // must be the viewport's background colour.
        assertEquals(menage.getHistory().getViewport().getBackground().getRGB(), onEdt(() -> {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            menage.getHistory().getViewport().paint(g);
            g.dispose();
            return image.getRGB(125, 8);
        }).intValue());
    }

    @Test
    public void clickingARevisionInTheHistoryShowsThatVersion() throws Exception {
        choose(tree(2), "Request", "1.1");
        RevisionId first = find(RevisionId.class, r -> r.getVersionNumber().equals("1.0"));
        // A single left click at (5, 5) inside the revision labelled 1.0.
        mouse(first, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 1, 5, 5);
        settle();
        // The earlier revision is its own type, it-request, and the interface tree's selection
        // follows it back to Request 1.0.
        assertEquals("it-request", menage.getDrawing().getCurrentType());
        assertEquals("n-request-1", menage.getHistory().getCurrentVersionTree().getCurrentVersion());
        assertEquals("Request 1.0", selectedLeaf(tree(2)));

        // The child version's Parent link, found first, does not stand for the type.
        typesLast();
        choose(tree(2), "Request", "1.1");
        mouse(find(RevisionId.class, r -> r.getVersionNumber().equals("1.0")), MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 1, 5, 5);
        settle();
        assertEquals("it-request", menage.getDrawing().getCurrentType());
    }

    @Test
    public void showsEachKindOfTypeWithItsParts() throws Exception {
        String[] ids = {"it-reply", "ct-bus", "ct-platform", "ct-system"};
        Class<?>[] displays = {InterfaceType.class, ConnectorType.class, VariantComponentType.class, ComponentType.class};
        for (int k = 0; k < ids.length; k++) {
            String id = ids[k];
            // For each id the display class depends on the type's kind. ct-platform has variants
            // and so gets a VariantComponentType.
            onEdt(() -> { menage.getDrawing().showType(id); return null; });
            assertEquals(displays[k], shown().getClass());
        }
        // The loop ends on ct-system, so this is its display whose parts are counted below.
        ComponentType system = (ComponentType) shown();
        assertEquals(1, onEdt(() -> all(system, Signature.class).size()).intValue());
        assertEquals(2, onEdt(() -> all(system, VSAComponent.class).size()).intValue());
        assertEquals(1, onEdt(() -> all(system, VSAConnector2.class).size()).intValue());
        SignatureInterfaceConnector mapping = onEdt(() -> all(system, SignatureInterfaceConnector.class).get(0));
        assertEquals("s-system-in i-server-in", mapping.getSignatureId() + " " + mapping.getInterfaceId());
        assertTrue(onEdt(() -> mapping.getWidth() > 0 && mapping.getHeight() > 0));
        // The optional component shows its guard, printed as text, as its tooltip.
        VSAComponent server = find(VSAComponent.class, c -> c.getId().equals("c-server"));
        assertTrue(server.isOptional());
        assertEquals("os == linux", server.getToolTipText());
    }

    @Test
    public void doubleClickingABoxShowsItsType() throws Exception {
        onEdt(() -> { menage.getDrawing().showType("ct-system"); return null; });
        // Double-clicking a box switches the drawing to that box's type and selects its revision
        // in the matching tree.
        doubleClick(find(VSAConnector2.class, c -> c.getId().equals("cn-bus")));
        assertEquals("ct-bus", menage.getDrawing().getCurrentType());
        assertEquals("n-bus-1", menage.getHistory().getCurrentVersionTree().getCurrentVersion());
        assertEquals("Bus 1.0", selectedLeaf(tree(1)));
        // The first double click replaced the drawing, so ct-system is shown again before the
        // component box is tried.
        onEdt(() -> { menage.getDrawing().showType("ct-system"); return null; });
        doubleClick(find(VSAComponent.class, c -> c.getId().equals("c-client")));
        assertEquals("ct-client", menage.getDrawing().getCurrentType());
        assertEquals("Client 1.0", selectedLeaf(tree(0)));
    }

    @Test
    public void resizesTheCanvasAndRedraws() throws Exception {
        onEdt(() -> { menage.getDrawing().showType("ct-bus"); return null; });
        String[] items = {"Increase Canvas Size....", "Double Canvas Size....", "Half Canvas Size....", "Decrease Canvas Size...."};
        // The expected sizes fit steps of 50 in each dimension and a factor of 2: 800x600 becomes
        // 850x650, then 1700x1300, then 850x650, then 800x600.
        int[][] sizes = {{850, 650}, {1700, 1300}, {850, 650}, {800, 600}};
        for (int k = 0; k < items.length; k++) {
            Component before = shown();
            menu("Drawing", items[k]);
            settle();
            assertEquals(sizes[k][0], menage.getDrawing().getCanvasWidth());
            assertEquals(sizes[k][1], menage.getDrawing().getCanvasHeight());
            // Every resize builds a new display rather than resizing the old one.
            assertTrue(before != shown());
            // The display is 20 pixels narrower than the canvas, for example 830 on an 850-wide
            // canvas.
            assertEquals(sizes[k][0] - 20, shown().getWidth());
        }
    }

    @Test
    public void helpItemsOpenTheirWindows() throws Exception {
        String[] items = {"Legend...", "Roadmap...", "Using Guards..."};
        String[] titles = {"Help Legend", "M\u00e9nage Roadmap", "How to use Guards"};
        for (int k = 0; k < items.length; k++) {
            menu("Help", items[k]);
            settle();
            String title = titles[k];
            assertTrue(title, onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Frame && w.isShowing() && ((Frame) w).getTitle().equals(title)) {
                        return w.getWidth() > 100;
                    }
                }
                return false;
            }));
        }
        menu("Help", "About....");
        press(dialog("Version: 2.1"), "OK");

        // The dashed sample lines leave no dashed stroke behind: the mandatory component's border
        // is one solid line.
        int line = menage.getColorScheme().getColorSet("Component").getLineColor().getRGB();
        // The legend is painted into an offscreen image, and a row of 100 pixels is read starting
        // at half the marker's width and half its height. Every pixel must equal the component
        // line colour.
        int[] border = onEdt(() -> {
            Legend legend = legend();
            BufferedImage image = new BufferedImage(500, 600, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            legend.paint(g);
            g.dispose();
            return image.getRGB(VSAInterface.SIZE.width / 2, VSAInterface.SIZE.height / 2, 100, 1, null, 0, 100);
        });
        for (int rgb : border) {
            assertEquals(line, rgb);
        }
    }

    @Test
    public void sizeQueriesOfAParentLayoutGetThePreferredSize() throws Exception {
        choose(tree(0), "System", "1.0");
        menu("Help", "Legend...");
        settle();
        // A type display, a component box, a version tree and the legend are checked, and the
        // interface display is added once it is shown.
        List<Component> asked = onEdt(() -> new ArrayList<>(List.of(menage.getDrawing().getComponent(0),
            all(menage.getDrawing(), VSAComponent.class).get(0), all(menage.getHistory(), VersionTree.class).get(0), legend())));
        onEdt(() -> { menage.getDrawing().showType("it-reply"); return null; });
        asked.add(shown());
        for (Component c : asked) {
            // Minimum and maximum must both equal the preferred size, so a layout that asks for
            // any of them gets the same answer.
            assertEquals(c.getPreferredSize(), onEdt(c::getMinimumSize));
            assertEquals(c.getPreferredSize(), onEdt(c::getMaximumSize));
        }
    }

    @Test
    public void removingARevisionKeepsTheTypeAndRemovingTheOnlyOneDropsIt() throws Exception {
        choose(tree(2), "Request", "1.1");
        // Removing the newer Request revision falls back to it-request 1.0 and deletes the version
        // node n-request-2.
        onEdt(() -> { menage.getVersionedArchitecture().removeType("it-request-2"); return null; });
        assertEquals(List.of("Reply [1.0]", "Request [1.0]"), StartTest.entries(tree(2)));
        assertEquals("it-request", menage.getDrawing().getCurrentType());
        assertEquals(List.of("1.0", "n-request-1"), history());
        assertNull(byId("n-request-2"));

        choose(tree(0), "Platform", "1.0");
        // Removing Platform's only revision drops the type from its tree, deletes its g-platform
        // element and clears the drawing. Other types such as ct-client stay.
        onEdt(() -> { menage.getVersionedArchitecture().removeType("ct-platform"); return null; });
        assertFalse(StartTest.entries(tree(0)).contains("Platform [1.0]"));
        assertNull(byId("g-platform"));
        assertNull(menage.getDrawing().getCurrentType());
        // With no type shown, the history holds no revisions, so the list is just the current
        // version, which is null.
        assertEquals(java.util.Arrays.asList((String) null), history());
        assertNotNull(byId("ct-client"));
    }
}
