package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.Dimension;

/**
 * The marker of one interface of a component or connector in a sub-architecture. It is shown as a
 * VariantInterface is; it reads from the interface element whether it is optional.
 */
public class VSAInterface extends VariantInterface
{
	/**
	 * Same size as a VariantInterface. Layout and tests size against this constant.
	 */
	public final static Dimension SIZE = VariantInterface.SIZE;

	private boolean optional;

	public VSAInterface(String id, String direction, Menage_2 menage)
	{
		// The super call must come first, so the lookup cannot be stored beforehand. It is made
		// twice, once for super and once for the field.
		super(id, direction, hasOptional(id, menage), menage);
		optional = hasOptional(id, menage);
	}

	private static boolean hasOptional(String id, Menage_2 menage)
	{
		XArchFlatInterface xarch = menage.getXArch();
		ObjRef interfaceRef = xarch.getByID(xarch.getOpenXArch(menage.getURL()), id);
		// An interface counts as optional when an Optional element is present, whatever that
		// element holds.
		return xarch.get(interfaceRef, "Optional") != null;
	}

	public String getId()
	{
		return interfaceId;
	}

	public boolean isOptional()
	{
		return optional;
	}
}
