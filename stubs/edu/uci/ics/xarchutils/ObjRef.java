// Stand-in for the outside document library's element reference, which can't be had here.
// Written from the editor's calls only.
package edu.uci.ics.xarchutils;

/**
 * A reference to one element or context of an open document. Each element has exactly one
 * ObjRef, so == and isEquivalent agree.
 */
public class ObjRef {
    /** The "no element" reference. */
    public static final ObjRef NULL = new ObjRef();

    protected ObjRef() {
    }
}
