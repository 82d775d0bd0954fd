package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.JLayeredPane;

/**
 * A fixed 251x251 layered pane showing an interface type's description tag and, when the document
 * holds a version graph node for it, the revision and an immutable marker.
 */
public class InterfaceType
extends JLayeredPane
implements Serializable
{
	private Menage_2 menage;

	public InterfaceType(String interfaceTypeID, Menage_2 menage)
	{
		this.menage = menage;
		XArchFlatInterface xArch = menage.getXArch();

		// The layout must be set before any add(), so each tag reaches InterfaceTypeLayout. It
		// takes the size once, here.
		this.setLayout(new InterfaceTypeLayout(this.getPreferredSize()));

		ObjRef doc = xArch.getOpenXArch(menage.getURL());
		ObjRef xArchInterfaceType = xArch.getByID(doc, interfaceTypeID);
		ObjRef description = (ObjRef)xArch.get(xArchInterfaceType, "Description");
		String value = (String)xArch.get(description, "Value");

		TypeTag typeTag = new TypeTag(value, menage);
		this.setLayer(typeTag, JLayeredPane.DEFAULT_LAYER.intValue());
		this.add(typeTag);

		// Process for retrieving the revision string.
		ObjRef implementationContext = xArch.createContext(doc, "implementation");
		ObjRef versionsContext = xArch.createContext(doc, "versions");
		String name = "InterfaceTypeImpl";
		// Promoting through the implementation context and then the versions context yields the
		// proxy that may hold a VersionGraphNode. Without one, only the type tag is shown.
		ObjRef xArchImplementation = xArch.promoteTo(implementationContext, name, xArchInterfaceType);
		String versionGraphProxyName = name + "Vers";
		ObjRef xArchVersionGraphProxy = xArch.promoteTo(versionsContext, versionGraphProxyName, xArchImplementation);
		ObjRef xArchVersionGraphNode = (ObjRef)xArch.get(xArchVersionGraphProxy, "VersionGraphNode");
		if (xArchVersionGraphNode != null)
		{
			String href = (String)xArch.get(xArchVersionGraphNode, "Href");

			// the following looks complicated, but is really pretty straight forward
			// given that there's a single VersionGraphNode below the VersionGraphProxy
			// we resolve it (get the referance to the node the xLink points to)
			// then we get the value of it's VersionID, and the value of the VersionID.
			ObjRef resolve = xArch.resolveHref(doc, href);
			ObjRef versionID = (ObjRef)xArch.get(resolve, "VersionID");
			String revision = (String)xArch.get(versionID, "Value");

			RevisionTag revisionTag = new RevisionTag(revision, menage);
			this.setLayer(revisionTag, JLayeredPane.DEFAULT_LAYER.intValue());
			this.add(revisionTag);

			String immutable = (String)xArch.get(resolve, "Immutable");
			// A missing Immutable value is handled like any value other than "true": no tag is
			// added.
			if (immutable != null)
			{
				// this looks a lot more complicated than it is.  we just compare
				// immutable to the string "true"
				if (immutable.compareTo("true") == 0)
				{
					ImmutableTag immutableTag = new ImmutableTag(menage);
					this.setLayer(immutableTag, JLayeredPane.DEFAULT_LAYER.intValue());
					this.add(immutableTag);
				}
			}
		}
	}

	public Dimension getPreferredSize()
	{
		// Fixed size. The layout and every painted band below derive from it.
		return new Dimension(251, 251);
	}

	public void paintComponent(Graphics g)
	{
		ColorScheme scheme = menage.getColorScheme();
		super.paintComponent(g);

		ColorSet colorSet = scheme.getColorSet("InterfaceType");
		Dimension size = getPreferredSize();

                // draw background
		g.setColor(colorSet.getFillColor());
		g.fillRect(0, 0, size.width - 1, size.height - 1);

                // draw "whiskers" around edge of background
		g.setColor(colorSet.getBoundaryColor());
		// Each whisker is a 5-pixel band inside the frame. With 251, the bottom and right bands
		// start at 251 - 6 = 245.
		g.fillRect(0, 0, size.width - 1, 5);
		g.fillRect(0, size.height - 6, size.width - 1, 5);
		g.fillRect(0, 0, 5, size.height - 1);
		g.fillRect(size.width - 6, 0, 5, size.height - 1);

                // now draw line around edge of component
		g.setColor(colorSet.getLineColor());
		g.drawRect(0, 0, size.width - 1, size.height - 1);
	}
}
