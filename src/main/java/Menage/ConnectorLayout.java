package Menage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Puts the type tag of a NewVSAConnector just inside the top-left corner of the hub it draws, a
 * 165x75 box centred in the connector.
 */
public class ConnectorLayout implements LayoutManager, Serializable {
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        // The parent must supply its own preferred size; the default Container size would ask this
        // layout again.
        return parent.getPreferredSize();
    }

    public Dimension minimumLayoutSize(Container parent) {
        return parent.getPreferredSize();
    }

    public void layoutContainer(Container parent) {
        Dimension d = parent.getPreferredSize();
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            // 82 and 37 are about half of 165 and 75, plus a 4-pixel margin: a 300x200 connector
            // puts the tag at (72, 67).
            c.setBounds(d.width / 2 - 82 + 4, d.height / 2 - 37 + 4, c.getPreferredSize().width, c.getPreferredSize().height);
        }
    }
}
