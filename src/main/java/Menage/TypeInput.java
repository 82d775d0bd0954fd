/*
 * Collects the name and first version of a new type of the given kind. The kind is used only in
 * the panel's title. getInput builds the form and shows it modally, so it returns only after the
 * dialog is disposed. Ok checks the text, stores it and sets inputEntered, and Cancel clears the
 * flag. The caller then reads inputEntered and, only if it is true, getTypeName and
 * getTypeVersion. Names are checked against the set given to setCurrentNames, which has to be in
 * place before Ok is pressed.
 */
package Menage;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for the name and first version of a new type. A name already in the given
 * set is refused, and so is an empty field.
 */
public class TypeInput extends JDialog {
   /**
    * Starts empty, so no name counts as taken unless setCurrentNames is called. Lookups use the
    * exact text typed, so "Cache" and "Cache " count as different names.
    */
   private HashSet currentNames = new HashSet();
   private boolean inputEntered;
   private String typeName;
   private String typeVersion;
   private String kind;

   public TypeInput(String kind, Menage_2 menage) {
      super(menage.getMainFrame(), "M\u00e9nage Input", true);
      this.kind = kind;
   }

   /**
    * The given set is kept by reference, so later changes to it still affect the check made when
    * Ok is pressed.
    */
   public void setCurrentNames(HashSet names) {
      currentNames = names;
   }

   /**
    * Shows the dialog and returns once it is closed.
    */
   public void getInput() {
      // The fields are final so that the anonymous Ok listener can read them when it runs.
      final JTextField nameField = new JTextField(20);
      final JTextField versionField = new JTextField(20);

      JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
      panel.setBorder(BorderFactory.createTitledBorder("New " + kind));
      panel.add(new JLabel("Name:"));
      panel.add(nameField);
      panel.add(new JLabel("Version:"));
      panel.add(versionField);

      JPanel buttonPanel = new JPanel(new FlowLayout());
      JButton okButton = new JButton("Ok");
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            String name = nameField.getText();
            String version = versionField.getText();
            // After a refusal the dialog stays open for another try.
            if (name.equals("") || version.equals("")) {
               JOptionPane.showMessageDialog(TypeInput.this, "Sorry, you must enter a name and a version", "ERROR", JOptionPane.ERROR_MESSAGE);
            } else if (currentNames.contains(name)) {
               JOptionPane.showMessageDialog(TypeInput.this, "Sorry, a type of this name already exists", "ERROR", JOptionPane.ERROR_MESSAGE);
            } else {
               typeName = name;
               typeVersion = version;
               // The three fields are written together and only here, so typeName and typeVersion
               // stay null unless input was accepted.
               inputEntered = true;
               dispose();
            }
         }
      });
      buttonPanel.add(okButton);
      JButton cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            inputEntered = false;
            dispose();
         }
      });
      buttonPanel.add(cancelButton);

      Container contentPane = getContentPane();
      contentPane.add(panel, BorderLayout.CENTER);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);
      setSize(new Dimension(350, 150));
      WindowPlacement.positionWindow(this, WindowPlacement.CENTER);
      // Because the dialog is modal, this blocks until an accepted Ok or a Cancel calls dispose.
      show();
   }

   public boolean inputEntered() {
      return inputEntered;
   }

   /**
    * Null unless Ok accepted the input; check inputEntered first.
    */
   public String getTypeName() {
      return typeName;
   }

   public String getTypeVersion() {
      return typeVersion;
   }
}
