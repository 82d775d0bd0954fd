package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A small square marker for one interface. It shows the direction code, draws a dashed outline
 * when optional, and has a tool tip built from the xArch document.
 */
public class VariantInterface extends JComponent implements Serializable
{
	/**
	 * The size is fixed at 14x14. getPreferredSize hands out a copy so callers cannot change this
	 * shared value.
	 */
	public final static Dimension SIZE = new Dimension(14,14); 
	
	private String direction;
	private boolean isOptional;
	private ColorScheme colorScheme;
	String interfaceId;
	Menage_2 menage;
	private boolean immutableType;
	int offsetX, offsetY;

	public VariantInterface(String id, String dir, boolean isOptional, Menage_2 menage)
	//	Make a new Interface object.
	{
		// Unrecognised direction strings are drawn as "?".
		if (dir.equals("in"))
			direction = "i";
		else if (dir.equals("out"))
			direction = "o";
		else if (dir.equals("inout"))
			direction = "io";
		else
			direction = "?";
		
		this.isOptional = isOptional;

		interfaceId = id;
		this.menage = menage;
		
		// Get the appropriate interface definition element for finding subsequent information.
		XArchFlatInterface xarch = menage.getXArch();
		ObjRef openXArch = xarch.getOpenXArch(menage.getURL());
		ObjRef interfaceRef = xarch.getByID(openXArch, id);
		
		// Get the Type.
		ObjRef refRef = (ObjRef)xarch.get(interfaceRef, "Type");
		String hRef = (String)xarch.get(refRef, "Href");
		ObjRef ref = xarch.resolveHref(openXArch, hRef);
		
		// Get the descriptive text for the type.
		ObjRef descRef = (ObjRef)xarch.get(ref, "Description");
		String descBuff = (String)xarch.get(descRef, "Value");
		
		// Get the Immutable status for the Interfaces's Type, and its version id.
		ObjRef refyRef = (ObjRef)xarch.get(ref, "VersionGraphNode");
		String hRefy = (String)xarch.get(refyRef, "Href");		ObjRef refy = xarch.resolveHref(openXArch, hRefy);
		
		String immutable = (String)xarch.get(refy, "Immutable");
		// Only the exact string "true" counts as immutable. A missing attribute counts as mutable.
		immutableType = "true".equals(immutable);
		
		ObjRef versionIdRef = (ObjRef)xarch.get(refy, "VersionID");
		String versionIdBuff = (String)xarch.get(versionIdRef, "Value");
	
		// The guard is read only for optional interfaces, since getGuard expects an Optional
		// element to exist.
		if (isOptional)
		{
			// If optional, get the guard expression.
			String guard = getGuard();

			// Create a tool tip that includes descriptions of both the type and the guard.
			String buffer = "<html>Type: " + descBuff;
			buffer = buffer + "<p>Version: " + versionIdBuff;
			buffer = buffer + "<p>Guard: " + guard + "</html>";
			setToolTipText(buffer);
		}
		else
		{
			// Otherwise, just set the tool tip to the type description
			String buffer = "<html>Type: " + descBuff;
			buffer = buffer + "<p>Version: " + versionIdBuff + "</html>";
			setToolTipText(buffer);
		}

		colorScheme = menage.getColorScheme();
	
		setupMouseResponses();
	}

		public Dimension getPreferredSize()
	{
		return(new Dimension(SIZE));
	}
	
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
	
		// Get the colors available for an interface.
		ColorSet colors = colorScheme.getColorSet("Interface");

		Dimension mySize = getPreferredSize();

		g.setColor(colors.getFillColor());
		
		// The unchecked-in colour is used only while the menu option is on and the type is not
		// immutable.
		if (MenuBar.getHighlightUncheckedIn() && !immutableType)
			g.setColor(colors.getUncheckedInColor());
		
		// Width-1 and height-1 keep the rectangle and its border inside the 14x14 area.
		g.fillRect(0, 0, mySize.width-1, mySize.height-1);
		
		g.setColor(colors.getLineColor());

		Graphics2D g2 = (Graphics2D) g;
		if (isOptional)
		{
			float[] dash = { (float)5.0, (float)5.0 };
			
			BasicStroke dashStroke = new BasicStroke( (float)1.0, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, (float)10.0, dash, (float)0.0);

			g2.setStroke(dashStroke);
		}
		g2.setColor(colors.getLineColor());
		g2.drawRect(0, 0, mySize.width-1, mySize.height-1);
		// Reset to a solid stroke so later painting on the same Graphics is not dashed.
		g2.setStroke(new BasicStroke());

		g.setColor(colors.getTextColor());
		
		Font myFont = g.getFont();
		// The text is drawn two points smaller and centred. For a 12-pixel line height the
		// baseline is 7+3=10 in the 14-pixel box.
		g.setFont(new Font(myFont.getName(), myFont.getStyle(), myFont.getSize()-2));
		FontMetrics metrics = g.getFontMetrics();
		int width = metrics.stringWidth(direction);
		int height = metrics.getHeight();
		
		g.drawString(direction, (mySize.width / 2) - (width / 2), (mySize.height / 2) + (height / 4));
	}
	
	public String getGuard()
//		Returns the Boolean expression string of this interface's guard.
	{
		XArchFlatInterface xarch = menage.getXArch();
		ObjRef openXArch = xarch.getOpenXArch(menage.getURL());
		
		ObjRef interfaceRef = xarch.getByID(openXArch, interfaceId);
		ObjRef optionalRef = (ObjRef)xarch.get(interfaceRef, "Optional");
		ObjRef guardRef = (ObjRef)xarch.get(optionalRef, "Guard");
		ObjRef booleanRef = (ObjRef)xarch.get(guardRef, "BooleanExp");
		
		return(convertBooleanExpression(xarch, booleanRef));
	}
	
	/**
	 * Element kinds are checked in a fixed order and the first one present wins. If none is found,
	 * the result is the empty string. BooleanExp1 is printed to the left of the operator.
	 */
	static String convertBooleanExpression(XArchFlatInterface xarch, ObjRef ref)
	{
		String expression = null;
		
		// First, check for And expression.
		ObjRef temp = (ObjRef)xarch.get(ref, "And");
		
		if (temp != null)
		{	// This is an And expression, so manufacture the And operator
			ObjRef leftRef = (ObjRef)xarch.get(temp, "BooleanExp1");
			ObjRef rightRef = (ObjRef)xarch.get(temp, "BooleanExp2");
			return("(" + convertBooleanExpression(xarch, leftRef) + " && " + convertBooleanExpression(xarch, rightRef) + ")");
		}
		
			
		// Check for Or expression.
		temp = (ObjRef)xarch.get(ref, "Or");
		if (temp != null)
		{	// This is an Or expression, so manufacture the Or operator
			ObjRef leftRef = (ObjRef)xarch.get(temp, "BooleanExp1");
			ObjRef rightRef = (ObjRef)xarch.get(temp, "BooleanExp2");
			return("(" + convertBooleanExpression(xarch, leftRef) + " || " + convertBooleanExpression(xarch, rightRef) + ")");
		}

		
		// Check for Not expression.
		temp = (ObjRef)xarch.get(ref, "Not");
		if (temp != null)
		{	// This is a Not expression, so manufacture the Not operator
			ObjRef rightRef = (ObjRef)xarch.get(temp, "BooleanExp");
			return("!(" + convertBooleanExpression(xarch, rightRef) + ")");
		}	


		// Check for "Equals" expression.
		temp = (ObjRef)xarch.get(ref, "Equals");
		if (temp != null)
		{
			return(convertRelationalExpression(xarch, temp, "=="));
		}

		// Check for "Not Equals" expression.
		temp = (ObjRef)xarch.get(ref, "NotEquals");
		if (temp != null)
		{
			return(convertRelationalExpression(xarch, temp, "!="));
		}

		// Check for "Greater Than" expression.
		temp = (ObjRef)xarch.get(ref, "GreaterThan");
		if (temp != null)
		{
			return(convertRelationalExpression(xarch, temp, ">"));
		}

		
		// Check for the "Greater Than Or Equals" expression.
		temp = (ObjRef)xarch.get(ref, "GreaterThanOrEquals");
		if (temp != null)
		{
			return(convertRelationalExpression(xarch, temp, ">="));
		}

		
		// Check for the "Less Than" expression.
		temp = (ObjRef)xarch.get(ref, "LessThan");
		if (temp != null)
		{
			return(convertRelationalExpression(xarch, temp, "<"));
		}

		
		// Check for the "Less Than Or Equals" expression.
		temp = (ObjRef)xarch.get(ref, "LessThanOrEquals");
		if (temp != null)
		{
			return(convertRelationalExpression(xarch, temp, "<="));
		}

		
		// Check for the "In Set" expression.
		temp = (ObjRef)xarch.get(ref, "InSet");
		if (temp != null)
		{
			// Extract the symbol name.
			ObjRef symbolRef = (ObjRef)xarch.get(temp, "Symbol");
			String symName = (String)xarch.get(symbolRef, "Value");
			// Prints as "sym @ {a, b, c}". The loop stops before the last value so no comma
			// follows it, which requires at least one value.
			String returnValue = symName + " @ {";
			ObjRef arr[] = xarch.getAll(temp, "Value");
			int i;
			for (i = 0; i != arr.length-1; ++i)
			{
			 	String value = (String)xarch.get(arr[i], "Value");
			 	returnValue = returnValue + value + ", ";
			}
			String value = (String)xarch.get(arr[i], "Value");
			returnValue = returnValue + value + "}";
			return(returnValue);
		}

		
		// Check for the "In Range" expression.
		temp = (ObjRef)xarch.get(ref, "InRange");
		if (temp != null)
		{
			// Extract the symbol name.
			ObjRef symbolRef = (ObjRef)xarch.get(temp, "Symbol");
			String symName = (String)xarch.get(symbolRef, "Value");

			// Prints as "sym @ [lo, hi]" using the first two Value children, so both must exist.
			String returnValue = symName + " @ [";
			ObjRef arr[] = xarch.getAll(temp, "Value");
			
			String value = (String)xarch.get(arr[0], "Value");
			returnValue = returnValue + value + ", ";
			
			value = (String)xarch.get(arr[1], "Value");
			returnValue = returnValue + value + "]";
			return(returnValue);
		}
		
		return("");
	}
	
	/**
	 * The right operand is Symbol2 when present, otherwise the literal Value.
	 */
	private static String convertRelationalExpression(XArchFlatInterface xarch, ObjRef ref, String relation)
	{
		// First, get the left symbol name.
		ObjRef temp = (ObjRef)xarch.get(ref, "Symbol");
		String leftSymbol = (String)xarch.get(temp, "Value");
		String rightSymbol;
		
		// Next, get the right symbol name or value, as appropriate
		temp = (ObjRef)xarch.get(ref, "Symbol2");
		if (temp != null)
		{
			rightSymbol = (String)xarch.get(temp, "Value");
		}
	
		else
		{
			temp = (ObjRef)xarch.get(ref, "Value");
			rightSymbol = (String)xarch.get(temp, "Value");
		}

		return(leftSymbol + " " + relation + " " + rightSymbol);
	}

	private void setupMouseResponses()
	//	Make sure that both double-clicking on a component and dragging a component work.
	{
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				if (SwingUtilities.isLeftMouseButton(evt))
				{	// Make sure that this is a left-button event.
					// A single press records the grab point that mouseDragged subtracts to get the
					// move delta. A double click instead shows this interface's type and revision
					// in the drawing, history and architecture views.
					if (evt.getClickCount() == 1) {
						System.out.println("testing");
						offsetX = evt.getX();
						offsetY = evt.getY();
					} else if (evt.getClickCount() == 2) {
						System.out.println("TESTING");
					
						XArchFlatInterface xarch = menage.getXArch();
						ObjRef openXArch = xarch.getOpenXArch(menage.getURL());
						
						// Get the appropriate interface definition element for finding subsequent information.
						ObjRef interfaceRef = xarch.getByID(openXArch, interfaceId);

						// Get the Type.
						ObjRef refRef = (ObjRef)xarch.get(interfaceRef, "Type");
						String hRef = (String)xarch.get(refRef, "Href");
						ObjRef ref = xarch.resolveHref(openXArch, hRef);

						// Get the id of the type
						String typeId = (String)xarch.get(ref, "Id");

						// Get the revision node definition.
						ObjRef refyRef = (ObjRef)xarch.get(ref, "VersionGraphNode");
						String hRefy = (String)xarch.get(refyRef, "Href");
						ObjRef refy = xarch.resolveHref(openXArch, hRefy);

						// Get the version id for the revision.
						String versionId = (String)xarch.get(refy, "Id");

						// Get the id of the revision's parent.
						String parentId = (String)xarch.get(xarch.getParent(refy), "Id");

						// Show the type in the drawing display.
						menage.getDrawing().showType(typeId);
						
						// Show the revision in the history and highlight it.
						History history = menage.getHistory();
						history.showTree(parentId);
						history.getCurrentVersionTree().highlightRevision(versionId);

						// Highlight the chosen type in the architecture.
						menage.getVersionedArchitecture().highlightRevision(typeId);
					}
				}
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent evt) {
				if (SwingUtilities.isLeftMouseButton(evt))
				{	// Make sure that this is a left-button event.
					Container parent = getParent();
					LayoutManager3 layout = (LayoutManager3)parent.getLayout();
					
					// The component follows the drag, so the delta is measured from the same grab
					// point each time.
					Point delta = new Point(evt.getX()-offsetX,evt.getY()-offsetY);
					
					layout.changeLayoutComponent(VariantInterface.this,delta);
					
					layout.layoutContainer(parent);
					parent.invalidate();
					parent.repaint();
				
					// The grandparent is laid out too so that its view reflects the moved
					// component. Both layouts must be LayoutManager3 instances.
					Container parenty = parent.getParent();
					LayoutManager3 layouty = (LayoutManager3)parenty.getLayout();
					layouty.layoutContainer(parenty);
					parenty.invalidate();
					parenty.repaint();
				}
			}
		});
	}
	
	private boolean isImmutable()
	{
		Container parent = getParent();
		if (parent instanceof VariantComponentType)
			return(((VariantComponentType)parent).isImmutable());
		else
			return(false);
	}
}
