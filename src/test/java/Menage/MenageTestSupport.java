package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the editor the way its host does, on a copy of the example document, and drives the real
 * window: menu items, popups, dialogs and mouse gestures.
 */
public abstract class MenageTestSupport {
    protected XArchFlatModel xArch;
    protected String url;
    protected File file;
    protected MenageC2Component editor;
    protected Menage_2 menage;
    protected ObjRef doc;
    /**
     * Each element the editor hands to its host callback is appended here, in the order handed
     * over.
     */
    protected final List<ObjRef> focused = new ArrayList<>();

    @Before
    public void startEditor() throws Exception {
        // The test works on a temporary copy, so edits saved by the editor never reach the example
        // document.
        file = File.createTempFile("architecture", ".xml");
        // REPLACE_EXISTING is needed because createTempFile has already created the empty target
        // file, and Files.copy would otherwise refuse to overwrite it.
        Files.copy(new File("examples/architecture.xml").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        xArch = new XArchFlatModel();
        url = file.toURI().toString();
        doc = xArch.readXArch(url, file);
        // The editor's Swing components are built on the event thread; the fields are set before
        // invokeAndWait returns to the test.
        SwingUtilities.invokeAndWait(() -> {
            editor = new MenageC2Component(xArch, url, element -> focused.add((ObjRef) element));
            // The main panel is expected as the first component of the frame's content pane; any
            // other layout makes this cast fail.
            menage = (Menage_2) editor.getMainFrame().getContentPane().getComponent(0);
        });
    }

    @After
    public void closeWindows() throws Exception {
        // Disposed windows stop showing, so dialogs left open by a failed test are not found by
        // the next test's lookups.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        file.delete();
    }

    /** Runs the call on the event thread and returns its result. */
    protected static <T> T onEdt(Callable<T> call) throws Exception {
        // invokeAndWait would wrap a failure in InvocationTargetException, so checked exceptions
        // are kept here and rethrown unwrapped on the calling thread. Errors such as
        // AssertionError are not caught and reach the caller the way invokeAndWait reports them.
        // Callers must not be on the event thread.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Lets pending events run. */
    protected static void settle() throws Exception {
        // The first flush runs events queued so far, the pause lets work they post or start catch
        // up, and the second flush runs what that queued.
        SwingUtilities.invokeAndWait(() -> { });
        Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Clicks the menu bar item at this path, such as "Elements", "Create new Component Type". */
    protected void menu(String... path) throws Exception {
        // The walk starts at the menu bar, and each path entry descends one menu level.
        MenuElement element = editor.getMainFrame().getJMenuBar();
        for (String text : path) {
            element = item(element, text);
            if (element == null) {
                throw new AssertionError("No menu item " + text);
            }
        }
        click((AbstractButton) element);
    }

    private static MenuElement item(MenuElement parent, String text) {
        for (MenuElement child : parent.getSubElements()) {
            // A JMenu's only sub-element is its popup, so the search passes through the popup to
            // the items. Items of deeper menus are matched only by a further path entry, never by
            // recursion into a JMenu.
            if (child instanceof JPopupMenu) {
                MenuElement found = item(child, text);
                if (found != null) {
                    return found;
                }
            } else if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText())) {
                return child;
            }
        }
        return null;
    }

    /** Clicks the button later on the event thread, so that a modal dialog it opens does not block. */
    protected static void click(AbstractButton button) {
        // doClick on a button that opens a modal dialog does not return until the dialog closes;
        // invokeAndWait would hang the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for a showing dialog whose content holds this text, in a label or an option pane. */
    protected static JDialog dialog(String text) throws Exception {
        // 200 tries with a 50 ms pause give a dialog about ten seconds to appear.
        for (int i = 0; i < 200; i++) {
            JDialog found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && holdsText((JDialog) w, text)) {
                        return (JDialog) w;
                    }
                }
                return null;
            });
            if (found != null) {
                // Settling after the dialog is found lets its pending layout and setup events run
                // before the test fills it in.
                settle();
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog showing " + text);
    }

    private static boolean holdsText(Container c, String text) {
        for (Component child : all(c, Component.class)) {
            // String.valueOf turns a null message or label text into "null" instead of failing.
            if (child instanceof JOptionPane && String.valueOf(((JOptionPane) child).getMessage()).contains(text)) {
                return true;
            }
            if (child instanceof JLabel && String.valueOf(((JLabel) child).getText()).contains(text)) {
                return true;
            }
            if (child instanceof javax.swing.JComponent && ((javax.swing.JComponent) child).getBorder() instanceof javax.swing.border.TitledBorder
                && ((javax.swing.border.TitledBorder) ((javax.swing.JComponent) child).getBorder()).getTitle().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** True while a dialog with this text shows. */
    protected static boolean showing(String text) throws Exception {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && holdsText((JDialog) w, text)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Presses the dialog's button with this text and waits for the events it causes. */
    protected static void press(Container dialog, String text) throws Exception {
        // The button is looked up on the event thread but clicked outside this call, so a modal
        // dialog it opens cannot block the lookup.
        AbstractButton button = onEdt(() -> {
            for (AbstractButton b : all(dialog, AbstractButton.class)) {
                if (text.equals(b.getText())) {
                    return b;
                }
            }
            throw new AssertionError("No button " + text);
        });
        click(button);
        settle();
    }

    /** Types the texts into the dialog's text fields, in order. */
    protected static void type(Container dialog, String... texts) throws Exception {
        onEdt(() -> {
            List<JTextField> fields = all(dialog, JTextField.class);
            // Fields are filled in tree order; extra fields keep their text, and more texts than
            // fields throw IndexOutOfBoundsException.
            for (int i = 0; i < texts.length; i++) {
                fields.get(i).setText(texts[i]);
            }
            return null;
        });
    }

    /** Selects the entries with these texts in the dialog's n-th list, as a mouse press would. */
    protected static void choose(Container dialog, int n, String... texts) throws Exception {
        onEdt(() -> {
            JList list = all(dialog, JList.class).get(n);
            List<Integer> indices = new ArrayList<>();
            // Indices are collected in list order, not in the order of the texts.
            for (int i = 0; i < list.getModel().getSize(); i++) {
                for (String text : texts) {
                    if (text.equals(String.valueOf(list.getModel().getElementAt(i)))) {
                        indices.add(i);
                    }
                }
            }
            // The count differs when a text is absent or matches more than one entry, so each text
            // must name exactly one entry.
            if (indices.size() != texts.length) {
                throw new AssertionError("List " + n + " lacks one of " + String.join(", ", texts));
            }
            list.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
            // The press is aimed at the first selected cell; before layout there are no cell
            // bounds, so it falls back to (1, 1).
            java.awt.Rectangle r = list.getCellBounds(indices.get(0), indices.get(0));
            int x = r == null ? 1 : r.x + 1;
            int y = r == null ? 1 : r.y + 1;
            for (java.awt.event.MouseListener l : list.getMouseListeners()) {
                // Only the editor's own listeners get the press. The look and feel's handler would
                // reset the multi-selection to the one pressed cell.
                if (!l.getClass().getName().startsWith("javax.swing")) {
                    l.mousePressed(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
                }
            }
            return null;
        });
        settle();
    }

    /** Every component of this class inside the container, in tree order. */
    protected static <T> List<T> all(Container c, Class<T> type) {
        // The walk is depth-first, so a parent comes before its children.
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        // A JMenu's items live in its popup, which is not one of the menu's child components, so
        // that popup is walked explicitly.
        if (c instanceof JMenu) {
            found.addAll(all(((JMenu) c).getPopupMenu(), type));
        }
        return found;
    }

    /** The first component of this class in the main window that passes the test. */
    protected <T> T find(Class<T> type, Predicate<T> test) throws Exception {
        return onEdt(() -> {
            // Only the content pane is searched; popups and dialogs are not.
            for (T t : all(editor.getMainFrame().getContentPane(), type)) {
                if (test.test(t)) {
                    return t;
                }
            }
            throw new AssertionError("No " + type.getSimpleName() + " found");
        });
    }

    /** Sends a mouse event of this kind to the component, with the given button and click count. */
    protected static void mouse(Component c, int id, int button, int clicks, int x, int y) throws Exception {
        // Every button other than BUTTON1 gets the BUTTON3 mask.
        int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        // The event is dispatched directly to the component, skipping the event queue. A release
        // carries no modifiers because no button is held after it.
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
            id == MouseEvent.MOUSE_RELEASED ? 0 : mask, x, y, clicks, false, button)));
    }

    /** Right-presses the component and clicks the popup item with this text. */
    protected static void popup(Component c, int x, int y, String item) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1, x, y);
        JMenuItem menuItem = onEdt(() -> {
            // Every window is searched because the popup may be shown in the frame's layered pane
            // or in a window of its own.
            for (Window w : Window.getWindows()) {
                for (JPopupMenu p : all(w, JPopupMenu.class)) {
                    if (p.isShowing()) {
                        for (MenuElement e : p.getSubElements()) {
                            if (((JMenuItem) e).getText().equals(item)) {
                                // The popup is hidden before its item is clicked, so none stays
                                // showing after the action runs.
                                p.setVisible(false);
                                return (JMenuItem) e;
                            }
                        }
                    }
                }
            }
            throw new AssertionError("No popup item " + item);
        });
        click(menuItem);
        settle();
    }

    /** Double-clicks the component with the left button. */
    protected static void doubleClick(Component c) throws Exception {
        // Press and release both carry a click count of 2; no separate first click is sent.
        mouse(c, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 2, 5, 5);
        mouse(c, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 2, 5, 5);
        settle();
    }

    /** The element with this Id in the open document. */
    protected ObjRef byId(String id) {
        return xArch.getByID(doc, id);
    }

    /** Moves the types after the version graphs, so a node's Parent links come before its type's link. */
    protected void typesLast() {
        ObjRef types = xArch.getParent(byId("ct-system"));
        xArch.remove(doc, "Object", types);
        xArch.add(doc, "Object", types);
    }

    /** The String value of the named child's Value, such as a Description. */
    protected String value(ObjRef element, String child) {
        return (String) xArch.get((ObjRef) xArch.get(element, child), "Value");
    }
}
