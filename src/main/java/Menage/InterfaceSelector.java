/*
 * Builds a modal dialog that collects a signature's name, direction and interface type revision,
 * plus a guard when the signature is optional. The fields shown depend on the displayNameField and
 * optional flags, so setSignatureNames and setDisplayNameField must be called before select. On Ok
 * the checks run in order (name present, name unused, revision chosen, guard present), and the
 * first failure is shown while the dialog stays open. select blocks until Ok succeeds or Cancel is
 * pressed; callers then check clickedOk before reading the getters.
 */
package Menage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for a signature's name, direction and interface type revision, and for an
 * optional signature its guard. A name already used by another signature of the type is refused.
 */
public class InterfaceSelector extends JDialog {
    private Menage_2 menage;
    private boolean optional;
    /**
     * True by default, so the name row is shown unless setDisplayNameField(false) is called first.
     */
    private boolean displayNameField = true;
    /**
     * Starts empty, so the duplicate-name check passes every name when setSignatureNames is never
     * called.
     */
    private HashMap signatureNames = new HashMap();
    private boolean clickedOk;
    private String name;
    private String direction;
    private String typeId;
    private String optionalValue;

    public InterfaceSelector(boolean optional, Menage_2 menage) {
        super(menage.getMainFrame(), "M\u00e9nage Input", true);
        this.menage = menage;
        this.optional = optional;
    }

    /**
     * Takes the names of the type's signatures, keyed by signature Id.
     */
    public void setSignatureNames(HashMap names) {
        // Only the map's values are compared against the entered name, so its keys play no part
        // here. The map is held by reference rather than copied.
        signatureNames = names;
    }

    /**
     * Must be called before select().
     */
    public void setDisplayNameField(boolean display) {
        displayNameField = display;
    }

    public void select() {
        final JTextField nameField = new JTextField(20);
        // The combo starts with "in" selected.
        final JComboBox directionBox = new JComboBox(new String[] {"in", "out", "inout", "unknown"});
        final JTextField guardField = new JTextField(20);
        final TypeVersionSelector typePane = new TypeVersionSelector("InterfaceType", menage);

        // Zero rows lets the grid grow to as many two-column rows as the flags add: from one row
        // (direction only) to three.
        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        if (displayNameField) {
            fields.add(new JLabel("Name:"));
            fields.add(nameField);
        }
        fields.add(new JLabel("Direction:"));
        fields.add(directionBox);
        if (optional) {
            fields.add(new JLabel("Guard Expression:"));
            fields.add(guardField);
        }

        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String message = null;
                // After a refusal the dialog stays open for another try.
                if (displayNameField && nameField.getText().equals("")) {
                    message = "Sorry, you must enter a name.";
                } else if (displayNameField && signatureNames.containsValue(nameField.getText())) {
                    message = "Sorry, a signature of this name already exists.";
                } else if (typePane.getTypeVersionId() == null) {
                    message = "Sorry, you need to choose a particular version.";
                } else if (optional && guardField.getText().equals("")) {
                    message = "Sorry, you should provide a value for the optional property.";
                }
                if (message != null) {
                    JOptionPane.showMessageDialog(InterfaceSelector.this, message, "ERROR", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // When the name row is hidden, the untouched field yields "", which getName then
                // returns.
                name = nameField.getText();
                direction = (String) directionBox.getSelectedItem();
                typeId = typePane.getTypeId();
                // Stored even for a non-optional signature, where the hidden guard field yields
                // "".
                optionalValue = guardField.getText();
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

        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(fields, BorderLayout.NORTH);
        panel.add(typePane, BorderLayout.CENTER);
        Container contentPane = getContentPane();
        contentPane.add(panel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setSize(new Dimension(510, 350));
        WindowPlacement.positionWindow(this, WindowPlacement.CENTER);
        show();
    }

    public boolean clickedOk() {
        return clickedOk;
    }

    /**
     * Overrides Component.getName, so on this dialog it returns the entered name; it is null until
     * Ok succeeds.
     */
    public String getName() {
        return name;
    }

    /**
     * One of "in", "out", "inout" and "unknown".
     */
    public String getDirection() {
        return direction;
    }

    /**
     * The Id of the chosen revision of the interface type.
     */
    public String getTypeId() {
        return typeId;
    }

    /**
     * The guard text, or "" when the signature is not optional.
     */
    public String getOptionalValue() {
        return optionalValue;
    }
}
