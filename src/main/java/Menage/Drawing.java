package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The canvas that shows one type at a time. Each showType builds the display afresh from the
 * document, so it also serves to redraw after a change.
 */
public class Drawing extends JPanel implements Serializable
{
	private Menage_2 menage;
	private String currentType;
	private int canvasWidth = 800;
	private int canvasHeight = 600;

	public Drawing(Menage_2 menage)
	{
		this.menage = menage;
		// With no layout manager, each display gets its position and size only from the setBounds
		// call in showType.
		setLayout(null);
		setBackground(Color.white);
	}

	/**
	 * Shows the type with this id and makes it current: an interface type, a type with variants,
	 * a connector type or a component type.
	 */
	public void showType(String typeId)
	{
		XArchFlatInterface xArch = menage.getXArch();
		ObjRef type = xArch.getByID(xArch.getOpenXArch(menage.getURL()), typeId);
		JComponent display;
		// The variant test comes before the connector test, so any non-interface type with at
		// least one Variant is drawn as a VariantComponentType.
		if (xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IInterfaceType"))
			display = new InterfaceType(typeId, menage);
		else if (xArch.getAll(type, "Variant").length != 0)
			display = new VariantComponentType(typeId, menage);
		else if (xArch.isInstanceOf(type, "edu.uci.isr.xarch.types.IConnectorType"))
			display = new ConnectorType(typeId, menage);
		else
			display = new ComponentType(typeId, menage);

		// The new display is built before removeAll, so if building it throws, the old one stays
		// shown and currentType is unchanged.
		removeAll();
		currentType = typeId;
		display.setBounds(10, 10, display.getPreferredSize().width, display.getPreferredSize().height);
		add(display);
		revalidate();
		repaint();
	}

	/**
	 * Shows nothing.
	 */
	public void removeType()
	{
		removeAll();
		currentType = null;
		revalidate();
		repaint();
	}

	/**
	 * Shows the current type again, at the current canvas size.
	 */
	public void redraw()
	{
		if (currentType != null)
			showType(currentType);
	}

	public String getCurrentType()
	{
		return currentType;
	}

	public int getCanvasWidth()
	{
		return canvasWidth;
	}

	public int getCanvasHeight()
	{
		return canvasHeight;
	}

	public void setCanvasSize(int width, int height)
	{
		canvasWidth = width;
		canvasHeight = height;
		revalidate();
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(canvasWidth, canvasHeight);
	}
}
