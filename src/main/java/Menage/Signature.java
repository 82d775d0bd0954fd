package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.Serializable;

import javax.swing.JComponent;

/**
 * A signature box on the border of a type. It shows the direction code, draws a dashed outline
 * when optional, and has a tool tip with the interface type, name, version and guard.
 */
public class Signature extends JComponent implements Serializable
{
	public final static Dimension SIZE = new Dimension(14, 14);

	String signatureId;
	/** 0 = in, 1 = out, 2 = inout, 3 = unknown */
	int direction;
	Menage_2 menage;
	/** The Id of the type that owns this signature. */
	String typeId;
	boolean isOptional;
	String interfaceTypeName;
	String versionNumber;
	String sigName;
	int offsetX, offsetY;

	public Signature(String signatureId, Menage_2 m)
	{
		this.signatureId = signatureId;
		menage = m;

		XArchFlatInterface xArch = m.getXArch();
		ObjRef xArchRef = xArch.getOpenXArch(m.getURL());
		ObjRef sig = xArch.getByID(xArchRef, signatureId);
		typeId = (String) xArch.get(xArch.getParent(sig), "Id");
		sigName = (String) xArch.get((ObjRef) xArch.get(sig, "Description"), "Value");

		String dir = (String) xArch.get((ObjRef) xArch.get(sig, "Direction"), "Value");
		if ("in".equals(dir))
			direction = 0;
		else if ("out".equals(dir))
			direction = 1;
		else if ("inout".equals(dir))
			direction = 2;
		else
			direction = 3;

		ObjRef ifType = xArch.resolveHref(xArchRef, (String) xArch.get((ObjRef) xArch.get(sig, "Type"), "Href"));
		interfaceTypeName = (String) xArch.get((ObjRef) xArch.get(ifType, "Description"), "Value");
		ObjRef node = xArch.resolveHref(xArchRef, (String) xArch.get((ObjRef) xArch.get(ifType, "VersionGraphNode"), "Href"));
		versionNumber = (String) xArch.get((ObjRef) xArch.get(node, "VersionID"), "Value");

		isOptional = xArch.get(sig, "Optional") != null;
		String tooltip = "<html>Type: " + interfaceTypeName + "<p>Name: " + sigName + "<p>Version: " + versionNumber;
		if (isOptional)
			tooltip += "<p>Guard: " + getGuard().replace("&", "&amp;").replace("<", "&lt;");
		setToolTipText(tooltip + "</html>");

		addMouseListener(new Signature$1(this));
		addMouseMotionListener(new Signature$9(this));
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(SIZE);
	}

	public String getId()
	{
		return signatureId;
	}

	/**
	 * The text of the signature's guard. The signature must be optional.
	 */
	public String getGuard()
	{
		XArchFlatInterface xArch = menage.getXArch();
		ObjRef sig = xArch.getByID(xArch.getOpenXArch(menage.getURL()), signatureId);
		ObjRef guard = (ObjRef) xArch.get((ObjRef) xArch.get(sig, "Optional"), "Guard");
		return VariantInterface.convertBooleanExpression(xArch, (ObjRef) xArch.get(guard, "BooleanExp"));
	}

	/**
	 * Returns a new BooleanGuard holding a copy of boolExp, ANDed after a copy of guard's
	 * expression when it has one. guard itself is left unchanged.
	 */
	ObjRef addGuard(ObjRef guard, ObjRef boolExp)
	{
		return BoolGuardSelector.addGuard(menage, guard, boolExp);
	}

	/**
	 * A link stays valid when one end can send and the other receive: one end is in, inout or
	 * unknown and the other is out, inout or unknown.
	 */
	boolean isValidLink(XArchFlatInterface xArch, ObjRef link)
	{
		ObjRef xArchRef = xArch.getOpenXArch(menage.getURL());
		ObjRef[] points = xArch.getAll(link, "Point");
		String[] dirs = new String[2];
		for (int i = 0; i < 2; i++) {
			ObjRef anchor = (ObjRef) xArch.get(points[i], "AnchorOnInterface");
			ObjRef iface = xArch.resolveHref(xArchRef, (String) xArch.get(anchor, "Href"));
			dirs[i] = (String) xArch.get((ObjRef) xArch.get(iface, "Direction"), "Value");
		}
		return (receives(dirs[0]) && sends(dirs[1])) || (sends(dirs[0]) && receives(dirs[1]));
	}

	private static boolean receives(String dir)
	{
		return !"out".equals(dir);
	}

	private static boolean sends(String dir)
	{
		return !"in".equals(dir);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		ColorSet colors = menage.getColorScheme().getColorSet("Interface");
		Dimension size = getPreferredSize();

		g.setColor(colors.getFillColor());
		g.fillRect(0, 0, size.width - 1, size.height - 1);

		Graphics2D g2 = (Graphics2D) g;
		if (isOptional) {
			float[] dash = {5.0f, 5.0f};
			g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
		}
		g2.setColor(colors.getLineColor());
		g2.drawRect(0, 0, size.width - 1, size.height - 1);
		g2.setStroke(new BasicStroke());

		String text = new String[] {"i", "o", "io", "?"}[direction];
		g.setColor(colors.getTextColor());
		Font font = g.getFont();
		g.setFont(new Font(font.getName(), font.getStyle(), font.getSize() - 2));
		FontMetrics fm = g.getFontMetrics();
		g.drawString(text, (size.width / 2) - (fm.stringWidth(text) / 2), (size.height / 2) + (fm.getHeight() / 4));
	}
}
