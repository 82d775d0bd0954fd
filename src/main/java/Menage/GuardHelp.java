/*
 * A read-only panel that shows fixed help text on writing boolean guards, in a monospaced font
 * inside a 10-pixel margin.
 */
package Menage;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** Panel that explains how boolean guards are written.
 */
public class GuardHelp extends JPanel {
	public GuardHelp() {
		setLayout(new BorderLayout());
		// Lines break only at the embedded newlines, since wrapping is never turned on.
		JTextArea text = new JTextArea(
			"An optional element carries a boolean guard: it is present in a\n"
			+ "configuration whenever its guard holds.\n\n"
			+ "A guard compares a symbol with a value or with another symbol:\n"
			+ "    os == linux        size >= 10        mode != fast\n"
			+ "    (operators: ==  !=  >  >=  <  <=)\n"
			+ "or tests whether a symbol is in a set or in a range:\n"
			+ "    os @ {linux, mac}        size @ [1, 10]\n\n"
			+ "Guards combine with && (and), || (or) and ! (not), and parentheses\n"
			+ "group them:\n"
			+ "    (os == linux && size > 2) || !(mode == fast)\n\n"
			+ "A number or a quoted string is a value; a name is a symbol.\n"
			+ "The guard of a link or a mapping is made by joining with && the\n"
			+ "guards of the elements at its ends.");
		text.setEditable(false);
		// A monospaced font keeps the spaced-out examples lined up in columns.
		text.setFont(new Font("Monospaced", Font.PLAIN, 12));
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// "Center" is the string form of the BorderLayout centre constraint, so the text fills the
		// whole panel.
		add("Center", text);
	}
}
