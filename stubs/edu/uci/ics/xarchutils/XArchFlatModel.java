// Stand-in for the outside document library's in-memory implementation, which can't be had here.
// Written from the editor's calls only: a tree of typed elements holding String properties and
// named, ordered children, read from and written to a plain XML file.
package edu.uci.ics.xarchutils;

import c2.util.UIDGenerator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Keeps each open document as a tree of Element nodes in a map keyed by URL, so only documents
 * registered through createXArch or readXArch can be found. Each node holds String properties plus
 * parallel lists of child names and children. Property names match by folding their first letter
 * to upper case. Files are read and written as plain XML, with each element's type in an xtype
 * attribute. Type checks use only prefixes and suffixes of type names. getByID and getReferences
 * search the whole tree on every call.
 */
public class XArchFlatModel implements XArchFlatInterface {
    /** One element: its type name, String properties and children under their property names. */
    static class Element extends ObjRef {
        String type;
        Element parent;
        boolean documentRoot;
        final Map<String, String> values = new LinkedHashMap<>();
        final List<String> names = new ArrayList<>();
        final List<Element> children = new ArrayList<>();

        Element(String type) {
            this.type = type;
        }
    }

    /** A context only labels the element types made through it. */
    static class Context extends ObjRef {
    }

    private final Map<String, Element> documents = new HashMap<>();

    /** Registers a new, empty document under url. */
    public ObjRef createXArch(String url) {
        Element root = new Element("xArch");
        root.documentRoot = true;
        documents.put(url, root);
        return root;
    }

    /** Reads the document in file f and registers it under url. */
    public ObjRef readXArch(String url, File f) throws IOException {
        org.w3c.dom.Document dom;
        try {
            dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
        } catch (Exception e) {
            throw new IOException("Cannot read " + f + ": " + e.getMessage(), e);
        }
        Element root = (Element) createXArch(url);
        read(dom.getDocumentElement(), root);
        return root;
    }

    private void read(org.w3c.dom.Element from, Element to) {
        org.w3c.dom.NamedNodeMap attributes = from.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            org.w3c.dom.Node a = attributes.item(i);
            if (!a.getNodeName().equals("xtype")) {
                to.values.put(fold(a.getNodeName()), a.getNodeValue());
            }
        }
        for (org.w3c.dom.Node n = from.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element) {
                org.w3c.dom.Element e = (org.w3c.dom.Element) n;
                Element child = new Element(e.getAttribute("xtype"));
                append(to, e.getTagName(), child);
                read(e, child);
            }
        }
    }

    /** Writes the document registered under url to file f. */
    public void writeXArch(String url, File f) throws IOException {
        try (Writer w = new OutputStreamWriter(Files.newOutputStream(f.toPath()), StandardCharsets.UTF_8)) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xArch>\n");
            Element root = documents.get(url);
            for (int i = 0; i < root.children.size(); i++) {
                write(w, root.names.get(i), root.children.get(i), "  ");
            }
            w.write("</xArch>\n");
        }
    }

    private void write(Writer w, String tag, Element e, String indent) throws IOException {
        w.write(indent + "<" + tag + " xtype=\"" + escape(e.type) + "\"");
        for (Map.Entry<String, String> v : e.values.entrySet()) {
            w.write(" " + v.getKey() + "=\"" + escape(v.getValue()) + "\"");
        }
        if (e.children.isEmpty()) {
            w.write("/>\n");
            return;
        }
        w.write(">\n");
        for (int i = 0; i < e.children.size(); i++) {
            write(w, e.names.get(i), e.children.get(i), indent + "  ");
        }
        w.write(indent + "</" + tag + ">\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
    }

    /** Property names match with the first letter in either case. */
    private static String fold(String name) {
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static Element element(ObjRef ref) {
        return ref instanceof Element ? (Element) ref : null;
    }

    private static void append(Element parent, String name, Element child) {
        detach(child);
        parent.names.add(fold(name));
        parent.children.add(child);
        child.parent = parent;
    }

    private static void detach(Element child) {
        Element p = child.parent;
        if (p != null) {
            for (int i = 0; i < p.children.size(); i++) {
                if (p.children.get(i) == child) {
                    p.children.remove(i);
                    p.names.remove(i);
                    break;
                }
            }
            child.parent = null;
        }
    }

    public ObjRef getOpenXArch(String url) {
        return documents.get(url);
    }

    public ObjRef createContext(ObjRef xArchRef, String contextName) {
        return new Context();
    }

    public ObjRef create(ObjRef context, String typeName) {
        return new Element(typeName);
    }

    public ObjRef getElement(ObjRef context, String typeName, ObjRef xArchRef) {
        for (ObjRef o : getAll(xArchRef, "Object")) {
            if (isA((Element) o, typeName)) {
                return o;
            }
        }
        return null;
    }

    public ObjRef promoteTo(ObjRef context, String typeName, ObjRef ref) {
        Element e = element(ref);
        if (!isA(e, typeName)) {
            e.type = typeName;
        }
        return e;
    }

    public Object get(ObjRef ref, String name) {
        Element e = element(ref);
        if (e == null) {
            return null;
        }
        String n = fold(name);
        if (e.values.containsKey(n)) {
            return e.values.get(n);
        }
        int i = e.names.indexOf(n);
        return i < 0 ? null : e.children.get(i);
    }

    public void set(ObjRef ref, String name, String value) {
        if (value == null) {
            element(ref).values.remove(fold(name));
        } else {
            element(ref).values.put(fold(name), value);
        }
    }

    public void set(ObjRef ref, String name, ObjRef child) {
        Element c = element(child);
        if (c != null) {
            detach(c);
        }
        clear(ref, name);
        if (c != null) {
            append(element(ref), name, c);
        }
    }

    public void add(ObjRef ref, String name, ObjRef child) {
        append(element(ref), name, element(child));
    }

    public void remove(ObjRef ref, String name, ObjRef child) {
        Element e = element(ref);
        Element c = element(child);
        if (e != null && c != null && c.parent == e && e.names.get(e.children.indexOf(c)).equals(fold(name))) {
            detach(c);
        }
    }

    public void clear(ObjRef ref, String name) {
        Element e = element(ref);
        String n = fold(name);
        e.values.remove(n);
        for (int i = e.children.size() - 1; i >= 0; i--) {
            if (e.names.get(i).equals(n)) {
                detach(e.children.get(i));
            }
        }
    }

    public ObjRef[] getAll(ObjRef ref, String name) {
        Element e = element(ref);
        List<ObjRef> result = new ArrayList<>();
        if (e != null) {
            String n = fold(name);
            for (int i = 0; i < e.children.size(); i++) {
                if (e.names.get(i).equals(n)) {
                    result.add(e.children.get(i));
                }
            }
        }
        return result.toArray(new ObjRef[0]);
    }

    public ObjRef getParent(ObjRef ref) {
        Element e = element(ref);
        return e == null ? null : e.parent;
    }

    public ObjRef getByID(ObjRef xArchRef, String id) {
        if (id == null) {
            return null;
        }
        List<Element> all = new ArrayList<>();
        walk(element(xArchRef), all);
        for (Element e : all) {
            if (id.equals(e.values.get("Id"))) {
                return e;
            }
        }
        return null;
    }

    /** Every element of the tree below e, e first, in document order. */
    private static void walk(Element e, List<Element> into) {
        if (e != null) {
            into.add(e);
            for (Element c : e.children) {
                walk(c, into);
            }
        }
    }

    public ObjRef resolveHref(ObjRef xArchRef, String href) {
        return href == null ? null : getByID(xArchRef, href.substring(href.lastIndexOf('#') + 1));
    }

    public ObjRef[] getReferences(ObjRef xArchRef, String id) {
        List<Element> all = new ArrayList<>();
        List<ObjRef> result = new ArrayList<>();
        if (id != null) {
            walk(element(xArchRef), all);
        }
        for (Element e : all) {
            if (("#" + id).equals(e.values.get("Href"))) {
                result.add(e);
            }
        }
        return result.toArray(new ObjRef[0]);
    }

    public boolean isAttached(ObjRef ref) {
        Element e = element(ref);
        while (e != null && e.parent != null) {
            e = e.parent;
        }
        return e != null && e.documentRoot;
    }

    /**
     * True when the class's simple name, less its leading "I", is the element's type or one of
     * the types it was made from: an "Optional" or "Variant" prefix, or an "Impl", "Vers" or
     * "Position" suffix, taken off.
     */
    public boolean isInstanceOf(ObjRef ref, String className) {
        String name = className.substring(className.lastIndexOf('.') + 1);
        if (name.length() > 1 && name.charAt(0) == 'I' && Character.isUpperCase(name.charAt(1))) {
            name = name.substring(1);
        }
        return isA(element(ref), name);
    }

    private static boolean isA(Element e, String typeName) {
        if (e == null) {
            return false;
        }
        Set<String> ancestors = new HashSet<>();
        ancestors(e.type, ancestors);
        return ancestors.contains(typeName);
    }

    private static void ancestors(String type, Set<String> into) {
        into.add(type);
        for (String prefix : new String[] {"Optional", "Variant"}) {
            if (type.startsWith(prefix) && type.length() > prefix.length()) {
                ancestors(type.substring(prefix.length()), into);
            }
        }
        for (String suffix : new String[] {"Vers", "Impl", "Position"}) {
            if (type.endsWith(suffix) && type.length() > suffix.length()) {
                ancestors(type.substring(0, type.length() - suffix.length()), into);
            }
        }
    }

    public boolean isEquivalent(ObjRef ref1, ObjRef ref2) {
        return ref1 == ref2;
    }

    /** A detached deep copy in the same order; every copied element with an Id gets a new one. */
    public ObjRef cloneElement(ObjRef ref, int depth) {
        Element e = element(ref);
        Element copy = new Element(e.type);
        copy.values.putAll(e.values);
        if (copy.values.containsKey("Id")) {
            copy.values.put("Id", UIDGenerator.generateUID());
        }
        if (depth > 0) {
            for (int i = 0; i < e.children.size(); i++) {
                append(copy, e.names.get(i), (Element) cloneElement(e.children.get(i), depth - 1));
            }
        }
        return copy;
    }

    public String getType(ObjRef ref) {
        Element e = element(ref);
        return e == null ? null : e.type;
    }
}
