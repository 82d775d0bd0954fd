/*
 * Opens the example through the base class and checks that the main window shows its five menus in
 * order and that the three type trees list the example's types with their revisions.
 */
package Menage;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.Test;

public class StartTest extends MenageTestSupport {
    /** The labels of the tree's folders, each followed by its revisions in brackets. */
    static List<String> entries(JTree tree) {
        // Reads only the first two levels of the tree model; List.toString produces the brackets,
        // as in "Request [1.0, 1.1]".
        TreeModel model = tree.getModel();
        List<String> entries = new ArrayList<>();
        Object root = model.getRoot();
        for (int i = 0; i < model.getChildCount(root); i++) {
            Object folder = model.getChild(root, i);
            List<String> revisions = new ArrayList<>();
            for (int j = 0; j < model.getChildCount(folder); j++) {
                revisions.add(model.getChild(folder, j).toString());
            }
            entries.add(folder + " " + revisions);
        }
        return entries;
    }

    @Test
    public void opensTheExampleWithItsTypesInTheTrees() throws Exception {
        List<String> menus = onEdt(() -> {
            List<String> texts = new ArrayList<>();
            // Only the top-level JMenus of the bar are collected, in bar order.
            for (JMenu m : all(editor.getMainFrame().getJMenuBar(), JMenu.class)) {
                texts.add(m.getText());
            }
            return texts;
        });
        assertEquals(List.of("Elements", "Versioning", "Check In", "Drawing", "Help"), menus);
        // In the order found, the trees hold the component types, the connector types and then the
        // interface types.
        List<JTree> trees = onEdt(() -> all(menage.getVersionedArchitecture(), JTree.class));
        assertEquals(List.of("Client [1.0]", "Platform [1.0]", "Server [1.0]", "System [1.0]"), entries(trees.get(0)));
        assertEquals(List.of("Bus [1.0]"), entries(trees.get(1)));
        assertEquals(List.of("Reply [1.0]", "Request [1.0, 1.1]"), entries(trees.get(2)));
    }
}
