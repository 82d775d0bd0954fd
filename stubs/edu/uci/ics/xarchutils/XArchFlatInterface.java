// Stand-in for the outside document library's flat interface, which can't be had here.
// It holds the members the editor calls, no more; XArchFlatModel implements it in memory.
package edu.uci.ics.xarchutils;

public interface XArchFlatInterface {
    ObjRef getOpenXArch(String url);

    ObjRef createContext(ObjRef xArchRef, String contextName);

    ObjRef create(ObjRef context, String typeName);

    ObjRef getElement(ObjRef context, String typeName, ObjRef xArchRef);

    ObjRef promoteTo(ObjRef context, String typeName, ObjRef ref);

    Object get(ObjRef ref, String name);

    void set(ObjRef ref, String name, String value);

    void set(ObjRef ref, String name, ObjRef child);

    void add(ObjRef ref, String name, ObjRef child);

    void remove(ObjRef ref, String name, ObjRef child);

    void clear(ObjRef ref, String name);

    ObjRef[] getAll(ObjRef ref, String name);

    ObjRef getParent(ObjRef ref);

    ObjRef getByID(ObjRef xArchRef, String id);

    ObjRef resolveHref(ObjRef xArchRef, String href);

    ObjRef[] getReferences(ObjRef xArchRef, String id);

    boolean isAttached(ObjRef ref);

    boolean isInstanceOf(ObjRef ref, String className);

    boolean isEquivalent(ObjRef ref1, ObjRef ref2);

    ObjRef cloneElement(ObjRef ref, int depth);

    String getType(ObjRef ref);
}
