/*
 * Draws one variant of a varying component or connector type as a layered Swing panel and lets the
 * user edit it. The constructor reads the variant's type from the open xADL document through
 * XArchFlatInterface. It adds tag children for the description, variants, sub-architecture and
 * version, places a VariantInterface for each signature scaled to this panel, and turns the guard
 * expression tree into text used as both label and tooltip. paintComponent draws the box from the
 * shared colour scheme. Mouse listeners drag the panel through the parent's layout, jump into the
 * history on double-click, and offer a popup that edits, removes or retypes this variant's entry
 * in the container's Variant list before redrawing the container.
 */
package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.Serializable;

import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import Menage.Boolguard.BooleanGuardConverter;

public class VariantComponent extends JLayeredPane implements Serializable {

	//------------ instance variables ---------------------------------------

	Menage_2 menage;
	/**
	 * Text drawn centred in the box; the constructor sets it to the guard string.
	 */
	private String name;
	/**
	 * Id of this variant's own type in the xADL document, matched against "#"+typeId in the
	 * container's VariantType hrefs.
	 */
	String typeId;
	/**
	 * Id of the type whose Variant list holds this variant; every popup action edits that list and
	 * redraws this type.
	 */
	String containerId;
	private boolean popupActive;
	/**
	 * Readable guard built by convertBooleanExpression, also handed to BoolGuardSelector as the
	 * starting value.
	 */
	String guard;
	private boolean immutableType;
	/**
	 * Chooses connector or component for the size in getPreferredSize, the colour set in
	 * paintComponent and the type kind offered in the retype dialog.
	 */
	boolean variantConnector;

	// used to remember drag offset across repaint calls; there may be 
	// a more elegant and efficient way of doing this
	int offsetX;
	int offsetY;

	//------------ constructors ---------------------------------------------

	public VariantComponent(String typeId, String containerId, Container drawing, ObjRef guardExpRef, Menage_2 menage,
							boolean variantConnector) {

		super();

		this.typeId = typeId;
		this.containerId = containerId;
		this.menage = menage;
		this.variantConnector = variantConnector;
		name = "";

		// The layout is built from this panel's fixed preferred size, so the variantConnector flag
		// must already be set here.
		setLayout(new ComponentLayout(getPreferredSize()));

		// fill in the data for this variation
		XArchFlatInterface xarch = menage.getXArch();
		// Every lookup starts from the document open at menage's URL; typeId must name an element
		// in it or later gets fail.
		ObjRef docref = xarch.getOpenXArch(menage.getURL());
		ObjRef basetyperef = xarch.getByID(docref, typeId);

		// display the Short Description in a Type Tag
		ObjRef descref = (ObjRef) xarch.get(basetyperef, "Description");
		String shortDescription = (String) xarch.get(descref, "Value");
		TypeTag typetag = new TypeTag(shortDescription, menage);
		// Tags go on the default layer and interfaces on the palette layer below, which is higher,
		// so interfaces paint over any tag they overlap.
		setLayer(typetag, DEFAULT_LAYER.intValue());
		add(typetag);

		// display a variant tag if the base type has variants
		ObjRef[] baseVariants = xarch.getAll(basetyperef, "Variant");
		// The variant tag only marks that the base type itself has variants; it is left out when
		// there are none.
		if ((baseVariants != null) && (baseVariants.length > 0)) {

			VariantTag variantTag = new VariantTag(menage);
			setLayer(variantTag, DEFAULT_LAYER.intValue());
			add(variantTag);

		}


		// display a sub architecture tag if there is a sub arch
		ObjRef subarchref = (ObjRef) xarch.get(basetyperef, "SubArchitecture");
		if (subarchref != null) {
			SubArchTag subArchTag = new SubArchTag(menage);
			setLayer(subArchTag, DEFAULT_LAYER.intValue());
			add(subArchTag);
		}

		// display the version tag in a revision tag
		ObjRef versionref = (ObjRef) xarch.get(basetyperef, "VersionGraphNode");
		String versionhref = (String) xarch.get(versionref, "Href");
		// The type holds only an href to its version node, so it is resolved before Immutable and
		// VersionID are read.
		versionref = xarch.resolveHref(docref, versionhref);
		// A missing Immutable attribute counts as mutable. This flag only controls the paint
		// colour; the popup menu uses isImmutable() instead.
		immutableType = "true".equals(xarch.get(versionref, "Immutable"));
		ObjRef versionidref = (ObjRef) xarch.get(versionref, "VersionID");
		String versionid = (String) xarch.get(versionidref, "Value");
		RevisionTag revtag = new RevisionTag(versionid, menage);
		setLayer(revtag, DEFAULT_LAYER.intValue());
		add(revtag);

		// Read after the tags are added; the tooltip and the label depend on it.
		guard = convertBooleanExpression(xarch, guardExpRef);

		// The tooltip is HTML, so <p> breaks type, version and guard onto separate lines.
		String variantDetail = "<html>Type: " + shortDescription + "<p>";
		variantDetail = variantDetail + "Version: " + versionid + "<p>";
		variantDetail = variantDetail + "Guard: (" + guard + ")</html>";
		setToolTipText(variantDetail);
		// Replaces the empty name set at the start, so the box shows the guard text.
		name = guard;

		// display all of the interfaces for this particular variation
		ObjRef[] instanceinterfaces = xarch.getAll(basetyperef, "Signature");
		for (int i = 0; i != instanceinterfaces.length; i++) {

			// get the important data for this interface...
			ObjRef directionref = (ObjRef) xarch.get(instanceinterfaces[i], "Direction");
			String direction = (String) xarch.get(directionref, "Value");
	
			// An interface counts as optional when an Optional element is present, whatever its
			// content.
			boolean optional = ((ObjRef) xarch.get(instanceinterfaces[i], "Optional") != null);

			String interfaceid = (String) xarch.get(instanceinterfaces[i], "Id");
			VariantInterface varinterface = new VariantInterface(interfaceid, direction, optional, menage);
			setLayer(varinterface, PALETTE_LAYER.intValue());

			// determine placement
			Dimension preferredSize = getPreferredSize();
			ObjRef positionref = (ObjRef) xarch.get(instanceinterfaces[i], "Position");
			String x = (String)xarch.get(positionref, "X");
			float fltx = Float.parseFloat(x);
			String y = (String)xarch.get(positionref, "Y");
			float flty = Float.parseFloat(y);
			Dimension drawingSize = drawing.getPreferredSize();
			Dimension containerSize = getPreferredSize();
			// Signature positions are in the drawing's coordinates and are scaled into this panel.
			// For example, with a 500x400 drawing and a 170x95 panel, X=250 gives 250*0.34=85 and
			// Y=200 gives 200*0.2375=47.5, which is truncated to 47.
			float xScale = (float)containerSize.width/(float)drawingSize.width;
			float yScale = (float)containerSize.height/(float)drawingSize.height;
			fltx = fltx * xScale;
			flty = flty * yScale;

			// The Point is the constraint read by ComponentLayout for where the interface goes.
			add(varinterface, new Point((int)fltx, (int)flty));	
		}

		// Listeners are attached last, once all children exist.
		setupMouseResponses();

	}

	//------------ Container methods ----------------------------------------

	public Dimension getPreferredSize() {
		if (variantConnector) {
			// Fixed sizes: connectors are wider and shorter than components, and nothing here lets
			// the content change them.
			return new Dimension(265, 70);
		} else {
			return new Dimension(170, 95);
		}
	}

	//------------ JComponent methods ---------------------------------------

	/**
	  * Paints this component.
	  * @param g The graphics context in which to paint.
	  */
	public void paintComponent(Graphics g) {

		super.paintComponent(g);

		ColorScheme colors = menage.getColorScheme();
		ColorSet cs;
		if (variantConnector) {
			cs = colors.getColorSet("Connector");
		} else {
			cs = colors.getColorSet("Component");
		}

		// draw
		Dimension dim = getPreferredSize();
		// The box is inset by half an interface size on every side, so interfaces placed on its
		// edge stick out past the border.
		dim.width -= VSAInterface.SIZE.width;
		dim.height -= VSAInterface.SIZE.height;
		g.setColor(cs.getFillColor());
		// When the menu option to highlight unchecked-in work is on, mutable types are filled with
		// the unchecked-in colour instead.
		if ((MenuBar.getHighlightUncheckedIn()) && (!immutableType)) {
			g.setColor(cs.getUncheckedInColor());
		}
		g.fillRect(0 + VSAInterface.SIZE.width/2 , 0 + VSAInterface.SIZE.height/2, dim.width-1, dim.height-1);
		g.setColor(cs.getBoundaryColor());
		// The four 5-pixel bars draw a thick frame just inside the fill, offset by one pixel.
		g.fillRect(1 + VSAInterface.SIZE.width/2, 1 + VSAInterface.SIZE.height/2, dim.width-2, 5); // TOP
		g.fillRect(1 + VSAInterface.SIZE.width/2, dim.height-6 + VSAInterface.SIZE.height/2, dim.width-2, 5); // BOTTOM
		g.fillRect(1 + VSAInterface.SIZE.width/2, 1 + VSAInterface.SIZE.height/2, 5, dim.height-2); // LEFT
		g.fillRect(dim.width-6 + VSAInterface.SIZE.width/2, 1 + VSAInterface.SIZE.height/2, 5, dim.height-2); // RIGHT

		g.setColor(cs.getTextColor());

		Font font = g.getFont();
		// Bold version of the current font at the same size.
		g.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));

		FontMetrics metrics = g.getFontMetrics();
		int graphiclength = metrics.stringWidth(name);
		int graphicheight = metrics.getHeight();
		// Centres the name horizontally; adding a quarter of the line height to the midline lowers
		// the baseline so the text sits about halfway down.
		g.drawString(name, dim.width/2-graphiclength/2 + VSAInterface.SIZE.width/2, 
						   dim.height/2+graphicheight/4 + VSAInterface.SIZE.height/2);


		g.setColor(cs.getLineColor());
		g.drawRect(0 + VSAInterface.SIZE.width/2, 0 + VSAInterface.SIZE.height/2, dim.width-1, dim.height-1);

	}

	//------------ private methods ------------------------------------------

	private void setupMouseResponses() {

		// Anonymous listeners' own this is the listener, so the panel is captured here for
		// dialogs, popups and the layout call.
		final VariantComponent finalThis = this; // needed to get inside inner class

		// add responses to mouse presses: start of a drag, double click to
		// show the type and its history, and a popup menu for editing
		addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
			
				if (SwingUtilities.isLeftMouseButton(e)) {
	
					// A single press only records where the pointer went down; mouseDragged uses
					// it as the origin.
					if (e.getClickCount() == 1) {
	
						// could be the start of a drag event, so store current mouse location
						offsetX = e.getX();
						offsetY = e.getY();
		
					} else if (e.getClickCount() == 2) {
	
						// double left click, show the tree this comes from in the history and highlight it
						XArchFlatInterface xarch = menage.getXArch();

						ObjRef docref = xarch.getOpenXArch(menage.getURL());
						ObjRef basetyperef = xarch.getByID(docref, typeId);
						ObjRef versionref = (ObjRef) xarch.get(basetyperef, "VersionGraphNode");
						String versionhref = (String) xarch.get(versionref, "Href");
						versionref = xarch.resolveHref(docref, versionhref);
						// The version node's Id picks the revision to highlight, and its parent's
						// Id names the version tree that holds it.
						String versionId = (String) xarch.get(versionref, "Id");
						String treeId = (String) xarch.get(xarch.getParent(versionref), "Id");
						// The order matters: show the type, highlight it in the versioned
						// architecture, then switch the history to its tree before highlighting in
						// that tree's graph.
						menage.getDrawing().showType(typeId);
						menage.getVersionedArchitecture().highlightRevision(typeId);
						History history = menage.getHistory();
						history.showTree(treeId);
						RevisionForestGraph forest = history.getCurrentVersionTree();
						forest.highlightRevision(versionId);

					}
				} else if (SwingUtilities.isRightMouseButton(e)) {

					JPopupMenu popup = new JPopupMenu();

					// only add these popups if this type is not immutable
					if(!isImmutable()) {
						JMenuItem editItem = new JMenuItem("Edit Boolean Guard...");
						popup.add(editItem);
						editItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
	
								// get the new boolean guard
								BoolGuardSelector bgSelector = new BoolGuardSelector(guard, menage);
								bgSelector.select();
								// Cancelling the dialog leaves the document untouched.
								if (!bgSelector.clickedOk()) {
									return;
								}
								String newGuard = bgSelector.getNewGuard();
	
								// update XADL
								XArchFlatInterface xarch = menage.getXArch();
								ObjRef docref = xarch.getOpenXArch(menage.getURL());
								// The variants, options and instance contexts are created before
								// the Optional element that receives the parsed guard.
								xarch.createContext(docref, "variants");
								ObjRef optionsref = xarch.createContext(docref, "options");
								xarch.createContext(docref, "instance");
								ObjRef optionalref = xarch.create(optionsref, "Optional");
								try {
									// Any parse or conversion exception is shown as a syntax
									// error, and the Variant is not changed.
									BooleanGuardConverter.toXML(newGuard, optionalref, menage);
								} catch (Exception exc) {
									javax.swing.JOptionPane.showMessageDialog(finalThis,
											"Sorry, the syntax of the guard was not correct", "ERROR",
											javax.swing.JOptionPane.ERROR_MESSAGE);
									return;
								}
								ObjRef guardref = (ObjRef) xarch.get(optionalref, "Guard");

								// now actually set the boolean guard for this variant
								ObjRef containerref = xarch.getByID(docref, containerId);
								ObjRef[] variants = xarch.getAll(containerref, "Variant");
								boolean done = false;
								// Only the first Variant whose VariantType href is "#"+typeId is
								// changed, so a duplicate entry for the same type keeps its old
								// guard.
								for (int i = 0; (i != variants.length) && (!done); i++) {

									ObjRef variantTypeRef = (ObjRef) xarch.get(variants[i], "VariantType");
									String variantTypeHref = (String) xarch.get(variantTypeRef, "Href");
									if (variantTypeHref.equals("#"+typeId)) {
										done = true;
										// The old Guard is cleared before the new one is set, so
										// the Variant holds exactly one.
										xarch.clear(variants[i], "Guard");
										xarch.set(variants[i], "Guard", guardref);
									}
								}
	
								// rerender
								menage.getDrawing().showType(containerId);

							}
						});

						JMenuItem deleteItem = new JMenuItem("Remove....");
						popup.add(deleteItem);
						deleteItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
	
								// update XADL
								XArchFlatInterface xarch = menage.getXArch();
								ObjRef docref = xarch.getOpenXArch(menage.getURL());
								ObjRef containerref = xarch.getByID(docref, containerId);
								ObjRef[] variants = xarch.getAll(containerref, "Variant");

								// now actually remove this variant from the architecture
								boolean done = false;
								// Only the first matching Variant is removed; the container is
								// redrawn even when nothing matched.
								for (int i = 0; (i != variants.length) && (!done); i++) {

									ObjRef variantTypeRef = (ObjRef) xarch.get(variants[i], "VariantType");
									String variantTypeHref = (String) xarch.get(variantTypeRef, "Href");
									if (variantTypeHref.equals("#"+typeId)) {
										done = true;
										xarch.remove(containerref, "Variant", variants[i]);
									}
								}

								// rerender
								menage.getDrawing().showType(containerId);
							}
						});
	
						JMenuItem changeVariantTypeItem = new JMenuItem("Change Variant Type...");
						popup.add(changeVariantTypeItem);
						changeVariantTypeItem.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {

								VariantComponentSelector selector = new VariantComponentSelector(menage, variantConnector);
								// The guard field is hidden, so the dialog accepts a version
								// without asking for a guard.
								selector.setDisplayOptionField(false);
								selector.select();
								if (!selector.clickedOk()) {
									return;
								}

								XArchFlatInterface xarch = menage.getXArch();
								ObjRef docref = xarch.getOpenXArch(menage.getURL());
								ObjRef baseref = xarch.getByID(docref, containerId);
								ObjRef[] variants = xarch.getAll(baseref, "Variant");

								// Only the VariantType reference is kept, so retyping changes the
								// href and leaves the guard as it was.
								ObjRef modifyRef = null;
								boolean done = false;
								for (int i = 0; (i != variants.length) && (!done); i++) {

									ObjRef variantTypeRef = (ObjRef) xarch.get(variants[i], "VariantType");
									String variantTypeHref = (String) xarch.get(variantTypeRef, "Href");
									if (variantTypeHref.equals("#"+typeId)) {
										done = true;
										modifyRef = variantTypeRef;
									}
								}

								if (modifyRef != null) {
									// The selector returns a bare type id, so "#" is added to form
									// the same href pattern the searches match.
									xarch.set(modifyRef, "Href", "#"+selector.getTypeId());
								}

								// rerender
								menage.getDrawing().showType(containerId);


							}
						});
	
						// The popup is shown even when empty, because the items are only added for
						// a mutable container.
						popup.show(finalThis, e.getX(), e.getY());
	
					}

				}

			}

		});

		// Add the ability to drag the component
		addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseDragged(MouseEvent e) {

				if (SwingUtilities.isLeftMouseButton(e)) {

					Container container = getParent();
					// The parent's layout must be a LayoutManager3, otherwise this cast throws.
					LayoutManager3 layoutManager = (LayoutManager3)container.getLayout();
					// The point given is the pointer's distance from where it was pressed, in this
					// panel's coordinates; the layout manager decides how that moves the panel.
					Point newLocation = new Point(e.getX() - offsetX, e.getY() - offsetY);
					layoutManager.changeLayoutComponent(finalThis, newLocation);
	
					// Invalidating the parent makes it lay out again with the changed position
					// before it repaints.
					container.invalidate();
					container.repaint();

				}
			}

		});

	}
	
	public boolean isImmutable() {
		
		XArchFlatInterface xarch = menage.getXArch();

		ObjRef docref = xarch.getOpenXArch(menage.getURL());
		// Reads the container's version node, not the version of this variant's own type that
		// immutableType reflects.
		ObjRef baseref = xarch.getByID(docref, containerId);

		ObjRef versionref = (ObjRef) xarch.get(baseref, "VersionGraphNode");
		String versionhref = (String) xarch.get(versionref, "Href");
		versionref = xarch.resolveHref(docref, versionhref);
		String immutableString = (String) xarch.get(versionref, "Immutable");
		
		// Comparing the constant with equals gives false when Immutable is missing or null.
		return ("true".equals(immutableString));
	}
	

	/**
	  *	Converts a boolean expression into a readable format built from
	  * the symbols and values of the predicates in the boolean expression.
	  *
	  * @param xarch The XArch API through which the expression is read.
	  * @param ref The reference to the object being converted.
	  */
	private String convertBooleanExpression(XArchFlatInterface xarch, ObjRef ref) {

		// The result builds recursively: an And of Equals(os, linux) and Not(GreaterThan(mem, 2))
		// becomes "(os == linux && !(mem > 2))".
		String result = null;

		// check for And
		ObjRef andRef = (ObjRef)xarch.get(ref, "And");
		// Operators are tried in a fixed order and the first one present wins; each branch returns
		// at once.
		if (andRef != null) {
			ObjRef op1Ref = (ObjRef)xarch.get(andRef, "BooleanExp1");
			ObjRef op2Ref = (ObjRef)xarch.get(andRef, "BooleanExp2");
			return "("+convertBooleanExpression(xarch, op1Ref)+" && "
						+convertBooleanExpression(xarch, op2Ref)+")";
		}

		// check for Or
		ObjRef orRef = (ObjRef)xarch.get(ref, "Or");
		if (orRef != null) {
			ObjRef op1Ref = (ObjRef)xarch.get(orRef, "BooleanExp1");
			ObjRef op2Ref = (ObjRef)xarch.get(orRef, "BooleanExp2");
			return "("+convertBooleanExpression(xarch, op1Ref)+" || "
						+convertBooleanExpression(xarch, op2Ref)+")";
		}

		// check for Not
		ObjRef notRef = (ObjRef)xarch.get(ref, "Not");
		if (notRef != null) {
			ObjRef opRef = (ObjRef)xarch.get(notRef, "BooleanExp");
			return "!("+convertBooleanExpression(xarch, opRef)+")";
		}

		// check for Equals
		ObjRef equalsRef = (ObjRef)xarch.get(ref, "Equals");
		if (equalsRef != null) {
			return convertRelationalExpression(xarch, equalsRef, "==");
		}

		// check for NotEquals
		ObjRef notEqualsRef = (ObjRef)xarch.get(ref, "NotEquals");
		if (notEqualsRef != null) {
			return convertRelationalExpression(xarch, notEqualsRef, "!=");
		}

		// check for GreaterThan
		ObjRef greaterThanRef = (ObjRef)xarch.get(ref, "GreaterThan");
		if (greaterThanRef != null) {
			return convertRelationalExpression(xarch, greaterThanRef, ">");
		}

		// check for GreaterThanOrEquals
		ObjRef greaterThanOrEqualsRef = (ObjRef)xarch.get(ref, "GreaterThanOrEquals");
		if (greaterThanOrEqualsRef != null) {
			return convertRelationalExpression(xarch, greaterThanOrEqualsRef, ">=");
		}

		// check for LessThan
		ObjRef lessThanRef = (ObjRef)xarch.get(ref, "LessThan");
		if (lessThanRef != null) {
			return convertRelationalExpression(xarch, lessThanRef, "<");
		}

		// check for LessThanOrEquals
		ObjRef lessThanOrEqualsRef = (ObjRef)xarch.get(ref, "LessThanOrEquals");
		if (lessThanOrEqualsRef != null) {
			return convertRelationalExpression(xarch, lessThanOrEqualsRef, "<=");
		}

		// check for In Set
		ObjRef inSetRef = (ObjRef)xarch.get(ref, "InSet");
		if (inSetRef != null) {
			ObjRef symbolRef = (ObjRef)xarch.get(inSetRef, "Symbol");
			String symbol = (String)xarch.get(symbolRef, "Value");
			// Set membership is written with "@" and braces. For values a, b and c the loop adds
			// "a, " and "b, ", then the last value and the closing brace give "sym @ {a, b, c}".
			String result1 = symbol+" @ {";
			ObjRef[] valueRefs = xarch.getAll(inSetRef, "Value");
			int k;
			for (k=0; k!=valueRefs.length-1; k++) {
				String value = (String)xarch.get(valueRefs[k], "Value");
				result1 = result1 + value + ", ";
			}
			// After the loop, k points at the last value, which is added without a trailing comma.
			String value = (String)xarch.get(valueRefs[k], "Value");
			result1 = result1 + value + "}";
			return result1;
		}

		// check for In Range
		ObjRef inRangeRef = (ObjRef)xarch.get(ref, "InRange");
		if (inRangeRef != null) {
			ObjRef symbolRef = (ObjRef)xarch.get(inRangeRef, "Symbol");
			String symbol = (String)xarch.get(symbolRef, "Value");
			String result1 = symbol+" @ [";
			ObjRef[] valueRefs = xarch.getAll(inRangeRef, "Value");
			// A range uses the first two Value children in order as minimum and maximum, giving
			// "sym @ [min, max]".
			String minValue = (String)xarch.get(valueRefs[0], "Value");
			String maxValue = (String)xarch.get(valueRefs[1], "Value");
			result1 = result1 + minValue + ", " + maxValue + "]";
			return result1;
		}

		// An expression with none of the known operators yields an empty string, so the label is
		// blank.
		return "";
		
	}

	/**
	  * A side function needed for converting a boolean expression. Handles
	  * relational parts.
	  */
	private String convertRelationalExpression(XArchFlatInterface xarch, ObjRef equalsRef, String operator) {
		ObjRef symbolRef = (ObjRef)xarch.get(equalsRef, "Symbol");
		String symbol = (String)xarch.get(symbolRef, "Value");
		ObjRef symbol2Ref = (ObjRef)xarch.get(equalsRef, "Symbol2");
		String symbol2;
		// The right-hand side is another symbol when Symbol2 exists and otherwise a literal Value.
		// For example, Symbol "os" with Value "linux" and "==" gives "os == linux".
		if (symbol2Ref != null) { 
			symbol2 = (String)xarch.get(symbol2Ref, "Value");
		} else {
			symbol2 = (String)xarch.get((ObjRef)xarch.get(equalsRef, "Value"), "Value");
		}
		return symbol + " " + operator + " " + symbol2;
	}

}
