package Menage;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Panel that shows the roadmap image centred in a label.
 */
public class Roadmap extends JPanel {
	public Roadmap() {
		setLayout(new BorderLayout());
		// The path resolves relative to this class's package, so the image must sit in lib beside
		// Roadmap.
		Image im = Toolkit.getDefaultToolkit()
			.getImage(Roadmap.class.getResource("lib/roadmap.gif"));
		ImageIcon icon = new ImageIcon(im);
		// BorderLayout's centre region lets the label fill all spare space.
		add("Center", new JLabel(icon));
	}
}
