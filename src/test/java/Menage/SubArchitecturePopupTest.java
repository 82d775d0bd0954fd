/*
 * Exercises the popups on the component and connector boxes of the System sub-architecture and
 * checks what each change leaves in the document. Each test draws System directly with showSystem,
 * opens a popup item on a box, answers its dialogs, then reads guards, links and mappings back
 * through xArch. A rename, guard change, removal or retype is followed through to the connected
 * elements: interface and link descriptions, link guards and the signature mappings. Some tests
 * first edit the document through xArch, such as adding a second bus or a cloned mapping, before
 * the drawing is built, so that the editor starts from that state.
 */
package Menage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.uci.ics.xarchutils.ObjRef;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPopupMenu;

import org.junit.Test;

/**
 * The popups of the component and connector boxes in the sub-architecture of the example's System
 * type: components c-client and c-server (optional, os == linux), connector cn-bus, links
 * l-client-bus and l-bus-server, and the mapping of s-system-in to i-server-in.
 */
public class SubArchitecturePopupTest extends MenageTestSupport {

    private void showSystem() throws Exception {
        // Draws the type straight from its Id, without going through the type trees.
        onEdt(() -> {
            menage.getDrawing().showType("ct-system");
            return null;
        });
        settle();
    }

    private VSAComponent component(String id) throws Exception {
        // Fails with an AssertionError when no component box with this Id is drawn in the main
        // window.
        return find(VSAComponent.class, c -> c.getId().equals(id));
    }

    private VSAConnector2 connector(String id) throws Exception {
        return find(VSAConnector2.class, c -> c.getId().equals(id));
    }

    /** Waits for the dialog showing this text, types the texts into its fields and presses the button. */
    private static void answer(String text, String button, String... typed) throws Exception {
        // dialog waits up to 200 polls of 50 ms; the texts fill the text fields in order, and
        // press settles after clicking.
        JDialog d = dialog(text);
        type(d, typed);
        press(d, button);
    }

    /** The guard of the element as text, with And and Equals only; null when it is not optional. */
    private String guard(ObjRef element) {
        ObjRef optional = (ObjRef) xArch.get(element, "Optional");
        // Returns null when there is no Optional, otherwise the Guard's BooleanExp in the form
        // that text gives it.
        return optional == null ? null : text((ObjRef) xArch.get((ObjRef) xArch.get(optional, "Guard"), "BooleanExp"));
    }

    private String text(ObjRef exp) {
        // An And becomes both sides in parentheses joined by " && ", built by recursion.
        ObjRef and = (ObjRef) xArch.get(exp, "And");
        if (and != null) {
            return "(" + text((ObjRef) xArch.get(and, "BooleanExp1")) + " && " + text((ObjRef) xArch.get(and, "BooleanExp2")) + ")";
        }
        ObjRef equals = (ObjRef) xArch.get(exp, "Equals");
        // The right-hand side of an Equals is Symbol2 when present, else Value; either way its own
        // Value is printed, as in "os == linux".
        ObjRef right = (ObjRef) xArch.get(equals, xArch.get(equals, "Symbol2") != null ? "Symbol2" : "Value");
        return value(equals, "Symbol") + " == " + xArch.get(right, "Value");
    }

    private ObjRef[] links() {
        // The links of the sub-architecture as-system, in document order.
        return xArch.getAll(byId("as-system"), "Link");
    }

    /** The link joining the two interfaces, or null. */
    private ObjRef link(String a, String b) {
        for (ObjRef link : links()) {
            ObjRef[] points = xArch.getAll(link, "Point");
            // Only the first two Points of each link are read.
            String p = (String) xArch.get((ObjRef) xArch.get(points[0], "AnchorOnInterface"), "Href");
            String q = (String) xArch.get((ObjRef) xArch.get(points[1], "AnchorOnInterface"), "Href");
            // Concatenating both Hrefs and comparing against both orders matches the link
            // whichever end comes first; for a = i-bus-out the string checked is "#i-bus-out#"
            // followed by b.
            if ((p + q).equals("#" + a + "#" + b) || (p + q).equals("#" + b + "#" + a)) {
                return link;
            }
        }
        return null;
    }

    private ObjRef[] mappings() {
        // The mappings live in the SubArchitecture of ct-system, not in as-system.
        return xArch.getAll((ObjRef) xArch.get(byId("ct-system"), "SubArchitecture"), "SignatureInterfaceMapping");
    }

    private String interfaceId(String owner, int n) {
        // The Id of the owner's n-th Interface in document order, used once new interfaces get Ids
        // the test cannot know in advance.
        return (String) xArch.get(xArch.getAll(byId(owner), "Interface")[n], "Id");
    }

    @Test
    public void componentRenameRefusesEmptyAndTakenNames() throws Exception {
        showSystem();
        popup(component("c-server"), 50, 50, "Rename...");
        // An empty name is refused with a message.
        answer("Enter new name for Component", "OK", "");
        press(dialog("must enter a name"), "OK");
        popup(component("c-server"), 50, 50, "Rename...");
        // "bus" is the connector's name, so names are checked across components and connectors
        // alike.
        answer("Enter new name for Component", "OK", "bus");
        press(dialog("already exists"), "OK");
        // Both refusals leave the description as it was.
        assertEquals("server", value(byId("c-server"), "Description"));

        popup(component("c-server"), 50, 50, "Rename...");
        answer("Enter new name for Component", "OK", "backend");
        assertEquals("backend", value(byId("c-server"), "Description"));
        assertEquals("backend", component("c-server").getName());
        // The rename reaches the interface description and the description of the link that ends
        // there.
        assertEquals("backend: in", value(byId("i-server-in"), "Description"));
        assertEquals("backend: in to bus: out", value(byId("l-bus-server"), "Description"));
    }

    @Test
    public void componentMakeOptionalRefusesMalformedGuardThenGuardsItsLinks() throws Exception {
        showSystem();
        popup(component("c-client"), 50, 50, "Make Optional...");
        // "cpu ==" has no right-hand side, so the guard is refused and no Optional is added.
        answer("guard of the optional element", "Ok", "cpu ==");
        press(dialog("syntax of the guard is not correct"), "OK");
        assertNull(xArch.get(byId("c-client"), "Optional"));

        popup(component("c-client"), 50, 50, "Make Optional...");
        answer("guard of the optional element", "Ok", "cpu == 2");
        assertEquals("cpu == 2", guard(byId("c-client")));
        assertTrue(component("c-client").isOptional());
        assertEquals("cpu == 2", component("c-client").getToolTipText());
        // The guard is copied onto the component's link l-client-bus.
        assertEquals("cpu == 2", guard(byId("l-client-bus")));
    }

    @Test
    public void componentEditGuardAndMakeMandatoryPassToLinksAndMapping() throws Exception {
        showSystem();
        popup(component("c-server"), 50, 50, "Edit Boolean Guard...");
        JDialog d = dialog("Edit the boolean guard");
        // The edit dialog opens with the current guard.
        assertEquals("os == linux", onEdt(() -> all(d, javax.swing.JTextField.class).get(0).getText()));
        type(d, "os == (");
        press(d, "Ok");
        press(dialog("syntax of the guard is not correct"), "OK");
        // The refused edit keeps the old guard in the document.
        assertEquals("os == linux", guard(byId("c-server")));

        popup(component("c-server"), 50, 50, "Edit Boolean Guard...");
        answer("Edit the boolean guard", "Ok", "os == mac");
        assertEquals("os == mac", guard(byId("c-server")));
        assertEquals("os == mac", component("c-server").getToolTipText());
        assertEquals("os == mac", guard(byId("l-bus-server")));
        // The new guard reaches the link and the signature mapping that point at the server.
        assertEquals("os == mac", guard(mappings()[0]));

        popup(component("c-server"), 50, 50, "Make Mandatory...");
        assertNull(xArch.get(byId("c-server"), "Optional"));
        assertFalse(component("c-server").isOptional());
        assertNull(guard(byId("l-bus-server")));
        // Making the component mandatory clears its guard from the link and from the mapping as
        // well.
        assertNull(guard(mappings()[0]));
    }

    @Test
    public void componentRemoveTakesItsLinksAndMappings() throws Exception {
        showSystem();
        popup(component("c-server"), 50, 50, "Remove....");
        // Removal deletes the component, its own link and the mapping onto its interface, but not
        // the bus's other link.
        assertNull(byId("c-server"));
        assertNull(byId("l-bus-server"));
        assertNotNull(byId("l-client-bus"));
        assertEquals(0, mappings().length);
        // Only the client's box remains drawn.
        assertEquals(1, onEdt(() -> all(menage.getDrawing(), VSAComponent.class).size()).intValue());
    }

    @Test
    public void componentChangeTypeRebuildsInterfacesAndOffersLinksAgain() throws Exception {
        showSystem();
        popup(component("c-server"), 50, 50, "Change Component Type....");
        JDialog d = dialog("Select the new Component Type");
        // List 0 holds component types and list 1 their revisions.
        choose(d, 0, "Platform");
        choose(d, 1, "1.0");
        press(d, "Ok");
        // After the new type is chosen, a second dialog offers links for the new interfaces.
        JDialog links = dialog("Links of server");
        choose(links, 0, "server: in");
        // A cleared source, as a ctrl-click on it leaves, lists no destinations.
        onEdt(() -> {
            all(links, JList.class).get(0).clearSelection();
            return null;
        });
        // With no source selected, the destination list is emptied.
        assertEquals(0, onEdt(() -> all(links, JList.class).get(1).getModel().getSize()).intValue());
        choose(links, 0, "server: in");
        // Choosing the source again preselects the destination that the old link used.
        assertEquals("bus: out", onEdt(() -> all(links, JList.class).get(1).getSelectedValue()));
        press(links, "Ok");

        assertEquals("#ct-platform", xArch.get((ObjRef) xArch.get(byId("c-server"), "Type"), "Href"));
        // The old interface, its link and the mapping onto it are removed.
        assertNull(byId("i-server-in"));
        assertNull(byId("l-bus-server"));
        assertEquals(0, mappings().length);
        // One interface is rebuilt from Platform's signature and gets a new Id but keeps the name
        // "server: in".
        assertEquals(1, xArch.getAll(byId("c-server"), "Interface").length);
        String in = interfaceId("c-server", 0);
        assertEquals("server: in", value(byId(in), "Description"));
        // The new link to the bus carries the component's own guard.
        assertEquals("os == linux", guard(link(in, "i-bus-out")));
        assertNotNull(component("c-server").getInterface(in));
    }

    @Test
    public void draggedBoxesKeepTheirNewPositions() throws Exception {
        showSystem();
        for (Component box : new Component[] {component("c-server"), connector("cn-bus")}) {
            // Each box is pressed, dragged and released in its own coordinates, as a mouse drag
            // would do it.
            mouse(box, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 1, 20, 20);
            mouse(box, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 1, 40, 60);
            mouse(box, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 1, 40, 60);
        }
        settle();
        onEdt(() -> {
            // A redraw rebuilds the boxes from the document, so the locations read next show what
            // was stored.
            menage.getDrawing().redraw();
            return null;
        });
        settle();
        assertEquals(new java.awt.Point(580, 240), component("c-server").getLocation());
        assertEquals(new java.awt.Point(270, 250), connector("cn-bus").getLocation());
        ObjRef position = (ObjRef) xArch.get(byId("cn-bus"), "Position");
        // The connector's stored Position matches its drawn location.
        assertEquals("270,250", xArch.get(position, "X") + "," + xArch.get(position, "Y"));
    }

    @Test
    public void connectorRenameRefusesATakenName() throws Exception {
        showSystem();
        popup(connector("cn-bus"), 50, 30, "Rename...");
        // "server" is a component's name, so the connector may not take it.
        answer("Enter new name for Connector", "OK", "server");
        press(dialog("already exists"), "OK");
        assertEquals("bus", value(byId("cn-bus"), "Description"));

        popup(connector("cn-bus"), 50, 30, "Rename...");
        answer("Enter new name for Connector", "OK", "hub");
        assertEquals("hub", value(byId("cn-bus"), "Description"));
        assertEquals("hub: out", value(byId("i-bus-out"), "Description"));
        // The new name reaches the connector's interface descriptions and its link descriptions.
        assertEquals("client: out to hub: in", value(byId("l-client-bus"), "Description"));
    }

    @Test
    public void connectorGuardsPassToItsLinksAndMappings() throws Exception {
        // A mapping of the System's signature onto the bus, without a guard.
        ObjRef subArch = (ObjRef) xArch.get(byId("ct-system"), "SubArchitecture");
        // A deep copy of the existing mapping, its guard removed and its inner end moved to
        // i-bus-in, gives a mapping onto the bus without a guard.
        ObjRef mapping = xArch.cloneElement(mappings()[0], Integer.MAX_VALUE);
        xArch.clear(mapping, "Optional");
        xArch.set((ObjRef) xArch.get(mapping, "InnerInterface"), "Href", "#i-bus-in");
        xArch.add(subArch, "SignatureInterfaceMapping", mapping);
        showSystem();

        popup(connector("cn-bus"), 50, 30, "Make Optional...");
        answer("guard of the optional element", "Ok", "net ==");
        // A refused guard leaves the connector without an Optional.
        press(dialog("syntax of the guard is not correct"), "OK");
        assertNull(xArch.get(byId("cn-bus"), "Optional"));
        popup(connector("cn-bus"), 50, 30, "Make Optional...");
        answer("guard of the optional element", "Ok", "net == 1");
        assertTrue(connector("cn-bus").isOptional());
        assertEquals("net == 1", connector("cn-bus").getToolTipText());
        assertEquals("net == 1", guard(byId("l-client-bus")));
        // The link to the optional server joins the connector's guard, first, with the server's.
        assertEquals("(net == 1 && os == linux)", guard(byId("l-bus-server")));
        // The guard also reaches the mapping onto the bus.
        assertEquals("net == 1", guard(mapping));

        popup(connector("cn-bus"), 50, 30, "Edit Boolean Guard...");
        answer("Edit the boolean guard", "Ok", "net == 2");
        assertEquals("net == 2", connector("cn-bus").getToolTipText());
        // Editing the guard replaces only the connector's part in the joined guard.
        assertEquals("(net == 2 && os == linux)", guard(byId("l-bus-server")));

        popup(connector("cn-bus"), 50, 30, "Make Mandatory...");
        assertFalse(connector("cn-bus").isOptional());
        assertNull(guard(byId("l-client-bus")));
        assertEquals("os == linux", guard(byId("l-bus-server")));
        // Making the connector mandatory clears its guard from the mapping, and leaves the
        // server's guard on l-bus-server.
        assertNull(guard(mapping));
    }

    @Test
    public void connectorRemoveTakesItsLinks() throws Exception {
        // The signature is mapped to the bus, which the removal leaves without a mapping line.
        ObjRef mapping = xArch.getAll((ObjRef) xArch.get(byId("ct-system"), "SubArchitecture"), "SignatureInterfaceMapping")[0];
        // Points the mapping at the bus, so removing the bus must take the mapping line too.
        xArch.set((ObjRef) xArch.get(mapping, "InnerInterface"), "Href", "#i-bus-in");
        showSystem();
        popup(connector("cn-bus"), 50, 30, "Remove....");
        assertNull(byId("cn-bus"));
        // Both links of as-system end at the bus, so none remain.
        assertEquals(0, links().length);
        assertEquals(0, onEdt(() -> all(menage.getDrawing(), VSAConnector2.class).size()).intValue());
        assertEquals(0, onEdt(() -> all(menage.getDrawing(), SignatureInterfaceConnector.class).size()).intValue());
        // Both component boxes stay drawn.
        assertEquals(2, onEdt(() -> all(menage.getDrawing(), VSAComponent.class).size()).intValue());
    }

    /** A copy of the bus named bus2, below it; the copied interfaces keep the bus's names. */
    private ObjRef secondBus() {
        // A deep copy of cn-bus with Y 400, added to as-system before the drawing is built.
        ObjRef bus2 = xArch.cloneElement(byId("cn-bus"), Integer.MAX_VALUE);
        xArch.set((ObjRef) xArch.get(bus2, "Description"), "Value", "bus2");
        xArch.set((ObjRef) xArch.get(bus2, "Position"), "Y", "400");
        xArch.add(byId("as-system"), "Connector", bus2);
        return bus2;
    }

    @Test
    public void connectorLinkToAnOptionalConnectorIsGuardedAndCanBeRemoved() throws Exception {
        // A second, optional connector below the bus.
        ObjRef bus2 = secondBus();
        // Renames bus2's copied interfaces from "bus: ..." to "bus2: ...".
        for (ObjRef i : xArch.getAll(bus2, "Interface")) {
            ObjRef description = (ObjRef) xArch.get(i, "Description");
            xArch.set(description, "Value", ((String) xArch.get(description, "Value")).replace("bus", "bus2"));
        }
        // bus2 takes a copy of the server's Optional, so its guard is os == linux.
        xArch.set(bus2, "Optional", xArch.cloneElement((ObjRef) xArch.get(byId("c-server"), "Optional"), Integer.MAX_VALUE));
        String bus2In = (String) xArch.get(xArch.getAll(bus2, "Interface")[0], "Id");
        showSystem();

        popup(connector("cn-bus"), 50, 30, "Link to Connector....");
        JDialog d = dialog("Select an interface");
        choose(d, 0, "bus: out");
        choose(d, 1, "bus2: in");
        press(d, "Ok");
        ObjRef link = link("i-bus-out", bus2In);
        assertEquals("bus2: in to bus: out", value(link, "Description"));
        // A link to the optional connector gets that connector's guard.
        assertEquals("os == linux", guard(link));

        popup(connector("cn-bus"), 50, 30, "Remove Connector Link....");
        JDialog remove = dialog("Select a link");
        // Chooses whatever the first listed link is, reading its text from the list itself.
        choose(remove, 0, onEdt(() -> String.valueOf(all(remove, JList.class).get(0).getModel().getElementAt(0))));
        press(remove, "Ok");
        assertNull(link("i-bus-out", bus2In));
        // Only the two original links remain.
        assertEquals(2, links().length);
    }

    @Test
    public void connectorLinkTellsApartASourceAndATargetOfTheSameName() throws Exception {
        // Here bus2's interfaces keep the names "bus: in" and "bus: out".
        String bus2In = (String) xArch.get(xArch.getAll(secondBus(), "Interface")[0], "Id");
        showSystem();
        popup(connector("cn-bus"), 50, 30, "Link to Connector....");
        JDialog d = dialog("Select an interface");
        // Listing bus2's "bus: out" as a target of "bus: in" leaves the bus's own "bus: out" alone.
        choose(d, 0, "bus: in");
        choose(d, 0, "bus: out");
        // This "bus: in" is bus2's interface, listed as a target of the bus's own "bus: out".
        choose(d, 1, "bus: in");
        press(d, "Ok");
        // The link is made to bus2's interface, not to the bus's own one of the same name.
        assertNotNull(link("i-bus-out", bus2In));
    }

    @Test
    public void modifyLinksToComponentAddsAndRemovesLinks() throws Exception {
        showSystem();
        popup(connector("cn-bus"), 50, 30, "Modify Links to Component...");
        JDialog d = dialog("Link to the source");
        onEdt(() -> {
            // The second combo box picks the bus's "out" interface as one end.
            all(d, JComboBox.class).get(1).setSelectedItem("bus: out");
            return null;
        });
        choose(d, 0, "server: reply");
        choose(d, 1, "client: out");
        choose(d, 3, "server: in");
        press(d, "Ok");

        // The server's old link to the bus is removed.
        assertNull(byId("l-bus-server"));
        ObjRef reply = link("i-server-reply", "i-bus-in");
        assertEquals("bus: in to server: reply", value(reply, "Description"));
        // The new link to the optional server carries the server's guard.
        assertEquals("os == linux", guard(reply));
        ObjRef out = link("i-client-out", "i-bus-out");
        assertEquals("bus: out to client: out", value(out, "Description"));
        // The client is not optional, so its new link has no guard.
        assertNull(guard(out));
    }

    @Test
    public void changeConnectorTypeRebuildsInterfacesAndGuardsNewLinksByTheirEnds() throws Exception {
        // The bus type's "in" signature becomes optional; its "out" stays mandatory.
        xArch.set(byId("s-bus-in"), "Optional", xArch.cloneElement((ObjRef) xArch.get(byId("c-server"), "Optional"), Integer.MAX_VALUE));
        showSystem();
        popup(connector("cn-bus"), 50, 30, "Change Connector Type...");
        JDialog d = dialog("Source signature");
        // Lists 0 and 1 choose the type and revision, 2 and 3 the source and target signatures, 4
        // and 5 the component interfaces to link.
        choose(d, 0, "Bus");
        choose(d, 1, "1.0");
        choose(d, 2, "in");
        choose(d, 3, "out");
        choose(d, 4, "client: out");
        choose(d, 5, "client: out");
        press(d, "Ok");

        assertNull(byId("i-bus-in"));
        assertNull(byId("l-client-bus"));
        // The old interface and both old links are removed.
        assertNull(byId("l-bus-server"));
        String in = interfaceId("cn-bus", 0);
        String out = interfaceId("cn-bus", 1);
        assertEquals("bus: in", value(byId(in), "Description"));
        // The link to the new "in" interface takes that signature's guard; the link to "out" has
        // none.
        assertEquals("os == linux", guard(link("i-client-out", in)));
        assertNull(guard(link("i-client-out", out)));
        assertNotNull(connector("cn-bus").getInterface(out));
    }

    @Test
    public void popupsAreOfferedOnlyOnAMutableType() throws Exception {
        // Marks the System node immutable before the drawing is built.
        xArch.set(byId("n-system-1"), "Immutable", "true");
        showSystem();
        for (Component box : new Component[] {component("c-server"), connector("cn-bus")}) {
            mouse(box, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1, 50, 30);
            settle();
            // Unlike the signature test, this counts only popups that are showing, across every
            // window.
            assertFalse(onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    for (JPopupMenu p : all(w, JPopupMenu.class)) {
                        if (p.isShowing()) {
                            return true;
                        }
                    }
                }
                return false;
            }));
        }
    }
}
