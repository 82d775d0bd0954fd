/*
 * The constructor only stores the two lists, and select does all the building: it lays out one
 * titled, scrolled list per collection, adds an Ok and a Cancel button, centres the dialog and
 * shows it. Because the dialog is modal, show blocks until a button disposes it, so the caller
 * reads clickedOk afterwards. Ok sets the flag to true and Cancel sets it to false. If the window
 * is closed any other way, the flag is left as it was, which is false on a first call.
 */
package Menage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal confirmation that lists, side by side, the links and the signature mappings that a change
 * will delete.
 */
public class SplitListPanel extends JDialog {
    private ArrayList links;
    private ArrayList mappings;
    private boolean clickedOk;

    /**
     * Both lists are held, not copied, and are read only in select, so entries added before select
     * are still shown.
     */
    public SplitListPanel(Menage_2 menage, ArrayList links, ArrayList mappings) {
        super(menage.getMainFrame(), "M\u00e9nage Input", true);
        this.links = links;
        this.mappings = mappings;
    }

    public void select() {
        // One row and two columns with a 10-pixel gap, so the two lists split the width equally.
        JPanel lists = new JPanel(new GridLayout(1, 2, 10, 0));
        lists.add(titledList("Links to be removed", links));
        lists.add(titledList("Mappings to be removed", mappings));
        lists.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The flag is set before dispose so that it is already in place when the blocked
                // show call returns to the caller.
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
        contentPane.add(lists, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setSize(new Dimension(500, 300));
        WindowPlacement.positionWindow(this, WindowPlacement.CENTER);
        // The dialog is modal, so this call does not return until Ok or Cancel disposes it.
        show();
    }

    private static JPanel titledList(String title, ArrayList items) {
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.add(new JLabel(title), BorderLayout.NORTH);
        // toArray takes a snapshot, so changes to the list after this point do not appear in the
        // JList; each item is shown by its toString.
        panel.add(new JScrollPane(new JList(items.toArray())), BorderLayout.CENTER);
        return panel;
    }

    public boolean clickedOk() {
        return clickedOk;
    }
}
