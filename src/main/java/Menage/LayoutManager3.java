/*
 * Extends the AWT LayoutManager2 contract with location lookup, interface and signature lookup by
 * name, and repositioning.
 */
package Menage;

import java.awt.Component;
import java.awt.LayoutManager2;
import java.awt.Point;

public interface LayoutManager3
extends LayoutManager2
{
	public Point getLocation(Component component);
	public Component getInterface(String interfaceName);
	public Component getSignature(String signatureName);
	public void changeLayoutComponent(Component newComponent, Point newPoint);
}
