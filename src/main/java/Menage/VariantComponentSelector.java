package Menage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that picks a version of a component or connector type and, optionally, a guard
 * expression.
 */
public class VariantComponentSelector extends JDialog {

	//------------ instance variables ---------------------------------------

	private Menage_2 menage;
	private String componentName;
	private String typeId;			// Id of selected component
	private String typeVersionId;	// version Id of selected component
	private String optionalValue;
	private boolean clickedOk;
	private boolean displayOptionField = true;
	private boolean variantConnector = false;

	//------------ constructors ---------------------------------------------

	public VariantComponentSelector(Menage_2 menage, boolean variantConnector) {
		// The dialog is modal, so select() returns only after dispose, and callers then read
		// clickedOk().
		super(menage.getMainFrame(), "M\u00e9nage Input", true);
		this.menage = menage;
		this.variantConnector = variantConnector;
		clickedOk = false;
	}

	//------------ public methods -------------------------------------------

	/**
	  * Activate the component selector dialog.
	  */
	public void select() {

		// create the GUI for the input component
		final JLabel optionLabel = new JLabel("Guard Expression:");
		final JTextField optionalValueInput = new JTextField(50);
		final TypeVersionSelector typeVersionSelectorPane;
		if (variantConnector) {
			typeVersionSelectorPane = new TypeVersionSelector("ConnectorType", menage);
		} else {
			typeVersionSelectorPane = new TypeVersionSelector("ComponentType", menage);
		}

		// create the buttons
		JPanel buttonPane = new JPanel();
		JButton button = new JButton("Ok");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// get the inputs
				typeVersionId = typeVersionSelectorPane.getTypeVersionId();
				optionalValue = optionalValueInput.getText();

				// A chosen version is checked first. An empty guard is rejected only while the
				// field is shown. After either error the dialog stays open.
				if (typeVersionId == null) {
					JOptionPane.showMessageDialog(VariantComponentSelector.this,
												  "Sorry, you need to choose a particular version.", "ERROR",
												  JOptionPane.ERROR_MESSAGE);
					clickedOk = false;
				} else if ((displayOptionField) && (optionalValue.equals(""))) {
					JOptionPane.showMessageDialog(VariantComponentSelector.this,
												  "Sorry, you should provide a value for the optional property.", "ERROR",
												  JOptionPane.ERROR_MESSAGE);
				} else {
					// typeId is set only when OK succeeds, so the getters are meaningful only
					// after clickedOk() is true.
					typeId = typeVersionSelectorPane.getTypeId();
					clickedOk = true;
					dispose();
				}
			}
		});
		buttonPane.add(button);
		button = new JButton("Cancel");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clickedOk = false;
				dispose();
			}
		});
		buttonPane.add(button);

		// lay out the components of this dialog
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		JPanel innerPane = new JPanel();
		innerPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),
															 "Select A Component"));
		GridBagLayout grid0 = new GridBagLayout();
		innerPane.setLayout(grid0);
		GridBagConstraints cons0 = new GridBagConstraints();
		cons0.gridwidth = GridBagConstraints.REMAINDER;
		cons0.fill = GridBagConstraints.BOTH;
		cons0.weightx = 1;
		cons0.weighty = 1;
		cons0.insets = new Insets(10, 10, 25, 10);
		grid0.setConstraints(typeVersionSelectorPane, cons0);
		innerPane.add(typeVersionSelectorPane);
		// setDisplayOptionField must be called before select(), because both this layout and the
		// OK check read the flag.
		if (displayOptionField) {
			// RELATIVE keeps the label on the field's row; the field's REMAINDER then ends that
			// row.
			cons0.gridwidth = GridBagConstraints.RELATIVE;
			cons0.fill = GridBagConstraints.NONE;
			cons0.weightx = 0;
			grid0.setConstraints(optionLabel, cons0);
			innerPane.add(optionLabel);
			cons0.gridwidth = GridBagConstraints.REMAINDER;
			cons0.fill = GridBagConstraints.HORIZONTAL;
			cons0.weightx = 1;
			grid0.setConstraints(optionalValueInput, cons0);
			innerPane.add(optionalValueInput);
		}

		contentPane.add("Center", innerPane);
		contentPane.add("South", buttonPane);

		setSize(new Dimension(510, 350));
		WindowPlacement.positionWindow(VariantComponentSelector.this, WindowPlacement.CENTER);
		show();

	}

	/**
	  * Returns the type Id selected; valid only after a call to
	  * <code>clickedOk()</code> returns true, indicating that the user clicked
	  * the OK button on the selection dialog.
	  */
	public String getTypeId() {
		return typeId;
	}

	/**
	  * Returns the type version Id selected; valid only after a call to
	  * <code>clickedOk()</code> returns true, indicating that the user clicked
	  * the OK button on the selection dialog.
	  */
	public String getTypeVersionId() {
		return typeVersionId;
	}

	/**
	  * Returns the optional value entered; valid only after a call to
	  * <code>clickedOk()</code> returns true, indicating that the user clicked
	  * the OK button on the selection dialog.
	  */
	public String getOptionalValue() {
		return optionalValue;
	}

	/**
	  * Returns whether or not the user clicked Ok.
	  */
	public boolean clickedOk() {
		return clickedOk;
	}

	/**
	  * Sets whether the option field is displayed; default is true.
	  */
	public void setDisplayOptionField(boolean displayOptionField) {
		this.displayOptionField = displayOptionField;
	}

}
