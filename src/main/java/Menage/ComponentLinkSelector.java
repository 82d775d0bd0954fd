/*
 * Lets the user choose which connector interfaces each of a component's interfaces should be
 * linked to, then writes those links into the open xArch document. The constructor only builds two
 * side-by-side lists. select reads the component's interfaces and every connector interface in the
 * same parent, fills the maps shared with the other methods, pre-fills choices from the given link
 * strings and installs the list listeners. Choosing a source filters the destination list by
 * direction, and a mouse press records the chosen destinations. addLinks, called after select,
 * turns each recorded pair into an OptionalLink whose guard ANDs the optional guards of the
 * interfaces, component and connector involved.
 */
package Menage;

import c2.util.UIDGenerator;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ComponentLinkSelector extends JPanel {

  private JList componentSourceList;
  private DefaultListModel componentSourceModel;

  /**
   * This list keeps the JList default multiple selection, so one source can map to several
   * connector interfaces.
   */
  JList connectorDestinationList;
  private DefaultListModel connectorDestinationModel;

  /**
   * Connector interface descriptions, split by their Direction value into "in", "out" and any
   * other value.
   */
  private ArrayList connectorInInterfaces;
  private ArrayList connectorOutInterfaces;
  private ArrayList connectorInOutUnknownInterfaces;

  /**
   * Entries of the form "type - direction - destination", read by automateLinkSelection.
   */
  private ArrayList currentLinks;

  /**
   * Maps description text to interface id, for both component and connector interfaces. If a
   * description repeats, the last id read wins.
   */
  private HashMap nameToId;
  /**
   * Maps each source interface description to the list of destination descriptions chosen for it.
   * automateLinkSelection and the mouse listener fill it; the selection listener and addLinks read
   * it.
   */
  HashMap connectedInterfaces;
  /**
   * Maps an interface type description to the names of the component's interfaces of that type.
   */
  private HashMap typeToNames;

  /**
   * The source name selected last. The mouse listener stores the chosen destinations under this
   * key.
   */
  String currentlySelectedInterface;

  /**
   * Id of the component in the document whose interfaces are the sources.
   */
  private String id;
  private Menage_2 menage;

  public ComponentLinkSelector (String ci, Menage_2 m,ArrayList links) {
    id          = ci;
    menage      = m;
    currentLinks = links;

    // One row with as many columns as are added, so the two panels sit side by side.
    setLayout (new GridLayout (1,0,5,5));

    componentSourceModel = new DefaultListModel ();
    componentSourceList  = new JList (componentSourceModel);
    // Only one source can be selected at a time, so each destination pick belongs to a single
    // source.
    componentSourceList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);

    JScrollPane componentSourceView = new JScrollPane (componentSourceList);
    componentSourceView.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    componentSourceView.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    JPanel componentSourcePanel = new JPanel ();
    componentSourcePanel.setLayout (new BorderLayout ());
    componentSourcePanel.add ("North", new JLabel ("From Component"));
    componentSourcePanel.add ("Center",componentSourceView);

    add (componentSourcePanel);

    connectorDestinationModel = new DefaultListModel ();
    connectorDestinationList  = new JList (connectorDestinationModel);

    JScrollPane connectorDestinationView = new JScrollPane (connectorDestinationList);
    connectorDestinationView.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    connectorDestinationView.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    JPanel connectorDestinationPanel = new JPanel ();
    connectorDestinationPanel.setLayout (new BorderLayout ());
    connectorDestinationPanel.add ("North", new JLabel ("To Connector"));
    connectorDestinationPanel.add ("Center", connectorDestinationView);

    add (connectorDestinationPanel);
  }

  /**
   * Rebuilds all lookup state from the document, so it must run before addLinks.
   */
  public void select () {
    final XArchFlatInterface xArch = menage.getXArch ();
    final ObjRef archObj = xArch.getOpenXArch (menage.getURL ());

    // The fresh maps discard choices made before this call. automateLinkSelection below refills
    // connectedInterfaces.
    nameToId            = new HashMap();
    connectedInterfaces = new HashMap ();
    typeToNames         = new HashMap ();

    connectorInInterfaces             = new ArrayList ();
    connectorOutInterfaces            = new ArrayList ();
    connectorInOutUnknownInterfaces   = new ArrayList ();

    componentSourceModel.clear ();
    connectorDestinationModel.clear();

    // For each interface of the component, record its id under its description and file its name
    // under the description of its type, found by resolving the Type href.
    ObjRef comp = xArch.getByID( archObj, id );
    ObjRef[] compInterfaces = xArch.getAll( comp, "Interface" );
    for( int i=0; i<compInterfaces.length; i++ ) {
      ObjRef desc = (ObjRef)xArch.get( compInterfaces[i], "Description" );
      String descStr = (String)xArch.get( desc, "Value" );
      String interfaceId = (String)xArch.get( compInterfaces[i], "Id" );
      nameToId.put(descStr,interfaceId);

      ObjRef typeRef = (ObjRef)xArch.get( compInterfaces[i], "Type" );
      String href = (String)xArch.get( typeRef, "Href" );
      ObjRef interfaceType = xArch.resolveHref( archObj, href );
      ObjRef typeDesc = (ObjRef)xArch.get( interfaceType, "Description" );
      String typeDescStr = (String)xArch.get( typeDesc, "Value" );

      // Example: two interfaces "a" and "b" whose types both read "T" end up as T mapped to [a,
      // b].
      ArrayList intNames = (ArrayList)typeToNames.get(typeDescStr);

      if (intNames == null) {
        intNames = new ArrayList();
        intNames.add(descStr);
      }
      else {
        intNames.add(descStr);
      }
      typeToNames.put(typeDescStr,intNames);

      // The source list shows descriptions in document order.
      componentSourceModel.addElement( descStr );
    }

    // Connectors are taken from the component's parent, so only those in the same enclosing
    // element are offered.
    ObjRef arch = xArch.getParent( comp );
    ObjRef[] connectors = xArch.getAll( arch, "Connector" );
    for( int i=0; i<connectors.length; i++ ) {
      ObjRef[] conInterfaces = xArch.getAll( connectors[i], "Interface" );
      for( int j=0; j<conInterfaces.length; j++ ) {
        ObjRef dirRef = (ObjRef)xArch.get( conInterfaces[j], "Direction" );
        String dirStr = (String)xArch.get( dirRef, "Value" );
        ObjRef desc = (ObjRef)xArch.get( conInterfaces[j], "Description" );
        String descStr = (String)xArch.get( desc, "Value" );
        String interfaceId = (String)xArch.get( conInterfaces[j], "Id" );
        nameToId.put(descStr,interfaceId);
        // Exact, case-sensitive match; any other direction value goes to the unknown list.
        if( dirStr.equals("in") ) {
          connectorInInterfaces.add( descStr );
        } else if( dirStr.equals("out") ) {
          connectorOutInterfaces.add( descStr );
        } else {
          connectorInOutUnknownInterfaces.add( descStr );
        }
      }
    }

    // Must come after the maps above are filled, because it looks up types and ids by name.
    automateLinkSelection();

    componentSourceList.addListSelectionListener( new ListSelectionListener () {
      public void valueChanged (ListSelectionEvent e) {
        connectorDestinationModel.clear ();
        currentlySelectedInterface = (String)componentSourceList.getSelectedValue();
        // A cleared or deselected source leaves the destination list empty.
        if (currentlySelectedInterface == null)
          return;

        // The direction is read again from the document, through the id recorded for this name.
        String ifaceId = (String)nameToId.get(currentlySelectedInterface);
        ObjRef ifaceObj = xArch.getByID( archObj, ifaceId );

        ObjRef dirRef = (ObjRef)xArch.get( ifaceObj, "Direction" );
        String dirStr = (String)xArch.get( dirRef, "Value" );
        // An "in" source is offered "out" and unknown connector interfaces, an "out" source "in"
        // and unknown ones, and any other source all three groups. Each group keeps its order.
        if( dirStr.equals("in") ) {
          for( int i=0; i<connectorOutInterfaces.size(); i++ ) {
            connectorDestinationModel.addElement( connectorOutInterfaces.get(i) );
          }
          for( int i=0; i<connectorInOutUnknownInterfaces.size(); i++ ) {
            connectorDestinationModel.addElement(connectorInOutUnknownInterfaces.get(i) );
          }
        } else if( dirStr.equals("out") ) {
          for( int i=0; i<connectorInInterfaces.size(); i++ ) {
            connectorDestinationModel.addElement( connectorInInterfaces.get(i) );
          }
          for( int i=0; i<connectorInOutUnknownInterfaces.size(); i++ ) {
            connectorDestinationModel.addElement(connectorInOutUnknownInterfaces.get(i) );
          }
        } else {
          for( int i=0; i<connectorInInterfaces.size(); i++ ) {
            connectorDestinationModel.addElement( connectorInInterfaces.get(i) );
          }
          for( int i=0; i<connectorOutInterfaces.size(); i++ ) {
            connectorDestinationModel.addElement( connectorOutInterfaces.get(i) );
          }
          for( int i=0; i<connectorInOutUnknownInterfaces.size(); i++ ) {
            connectorDestinationModel.addElement( connectorInOutUnknownInterfaces.get(i) );
          }
        }

        // Rebuilds the highlight from the choices recorded earlier, because clearing the model
        // dropped the old selection.
        int len = connectorDestinationModel.getSize();
        int[] selected = new int[len];

        // Highlight selected links in destination
        if( connectedInterfaces.get(currentlySelectedInterface) != null ) {
          ArrayList inter = (ArrayList)connectedInterfaces.get(currentlySelectedInterface);
          for( int i=0; i<len; i++ ) {
            selected[i] = -1;
            if( inter.contains( (String)connectorDestinationModel.getElementAt(i) ) ) {
              selected[i] = i;
            }
          }
          connectorDestinationList.setSelectedIndices(selected);
        }
      }
    });

    connectorDestinationList.addMouseListener( new MouseAdapter () {
      // Replaces the recorded list for the current source with whatever the destination list holds
      // as selected when the press arrives.
      public void mousePressed (MouseEvent e) {
        ArrayList interfaces = new ArrayList();
        Object[] sel = connectorDestinationList.getSelectedValues();
        for( int i=0; i<sel.length; i++ ) {
          interfaces.add((String)sel[i]);
        }
        connectedInterfaces.put(currentlySelectedInterface,interfaces);
      }
    });
  }

  /**
   * Writes one OptionalLink for each recorded pair of source and destination, and places it in the
   * element that holds the component. It relies on the maps that select built.
   */
  public void addLinks () {
    final XArchFlatInterface xArch = menage.getXArch ();
    final ObjRef archObj = xArch.getOpenXArch (menage.getURL ());

    xArch.createContext( archObj, "types" );
    ObjRef instanceContext = xArch.createContext( archObj, "instance" );

    // Boolean and Variant Context
    ObjRef boolguardContext = xArch.createContext( archObj, "boolguard" );
    ObjRef optionContext = xArch.createContext( archObj, "options" );

    Iterator keys = connectedInterfaces.keySet().iterator ();

    for( ; keys.hasNext (); ) {
      String interfaceName = (String)keys.next();
      String interfaceId = (String)nameToId.get(interfaceName);

      ObjRef interfaceObj = xArch.getByID( archObj, interfaceId );
      ObjRef tempDesc = (ObjRef)xArch.get( interfaceObj, "Description" );
      String tempStr = (String)xArch.get( tempDesc, "Value" );

      ObjRef guard = null;
      boolean interfaceGuard = false;
      ObjRef boolExpTemp = null;

      // Add interface guard along with link
      guard = xArch.create( boolguardContext, "BooleanGuard" );

      // The interface's guard comes first, then the component's guard. With A on the interface and
      // B on the component, guard ends up holding A and B.
      ObjRef interfaceOptional = (ObjRef)xArch.get( interfaceObj, "Optional" );
      if( interfaceOptional != null ) {
        boolExpTemp = (ObjRef)xArch.get( interfaceOptional, "Guard" );
        boolExpTemp = (ObjRef)xArch.get( boolExpTemp, "BooleanExp" );
        guard = addGuard( guard, boolExpTemp );
        interfaceGuard = true;
      }

      // Component guard
      ObjRef comp = xArch.getParent(interfaceObj);
      ObjRef componentOptional = (ObjRef)xArch.get( comp, "Optional" );
      if( componentOptional != null ) {
        boolExpTemp = (ObjRef)xArch.get( componentOptional, "Guard" );
        boolExpTemp = (ObjRef)xArch.get( boolExpTemp, "BooleanExp" );
        guard = addGuard( guard, boolExpTemp );
        interfaceGuard = true;
      }

    // The destination names recorded for this source; each one becomes a separate link.
    ArrayList sigs = (ArrayList)connectedInterfaces.get(interfaceName);
      for( int i=0; i<sigs.size(); i++ ) {
        String connectorStr = (String)nameToId.get( (String)sigs.get(i) );
        ObjRef connectorObj = xArch.getByID( archObj, connectorStr );

        ObjRef guard2 = null;
        boolean connectorGuard = false;
        ObjRef boolExpTemp2 = null;

        // guard2 starts empty for each destination and copies the source side's expression only
        // when there is one. addGuard clones its inputs, so links do not share expression
        // elements.
        guard2 = xArch.create( boolguardContext, "BooleanGuard" );

        // Add interface connection guard along with link
        if( interfaceGuard == true ) {
          guard2 = addGuard( guard2, (ObjRef)xArch.get( guard, "BooleanExp" ) );
        }

        // The connector interface's guard is added next, then the connector's guard. Example: A
        // and B from the source side plus C on the connector interface gives (A and B) and C.
        ObjRef conOptional = (ObjRef)xArch.get( connectorObj, "Optional" );
        if( conOptional != null ) {
          boolExpTemp2 = (ObjRef)xArch.get( conOptional, "Guard" );
          boolExpTemp2 = (ObjRef)xArch.get( boolExpTemp2, "BooleanExp" );
          guard2 = addGuard( guard2, boolExpTemp2 );
          connectorGuard = true;
        }

        // Connector guard
        ObjRef connector = xArch.getParent(connectorObj);
        ObjRef connectorOptional = (ObjRef)xArch.get( connector, "Optional" );
        if( connectorOptional != null ) {
          boolExpTemp2 = (ObjRef)xArch.get( connectorOptional, "Guard" );
          boolExpTemp2 = (ObjRef)xArch.get( boolExpTemp2, "BooleanExp" );
          guard2 = addGuard( guard2, boolExpTemp2 );
          connectorGuard = true;
        }

        ObjRef link;


        link = xArch.create( optionContext, "OptionalLink" );

        // Only create link optional element if needed
        if( interfaceGuard == true || connectorGuard == true ) {
          ObjRef boolPoint = xArch.create( optionContext, "Optional" );
          xArch.set( boolPoint, "Guard", guard2 );
          xArch.set( link, "Optional", boolPoint );
        }

        // The link goes into the element that contains the component.
        ObjRef archiTypes = xArch.getParent(comp);
        xArch.add(archiTypes, "Link", link);

        ObjRef p;
        ObjRef href;

        // Each link gets a freshly generated unique id.
        xArch.set( link, "Id", UIDGenerator.generateUID() );

        // Two Points anchor the link, the first on the source interface and the second on the
        // connector interface, each through a local "#id" href.
        p = xArch.create( instanceContext, "Point" );
        href = xArch.create( instanceContext, "XMLLink" );
        xArch.set( href, "Href", "#" + interfaceId);
        xArch.set( href, "Type", "simple" );
        xArch.set( p, "AnchorOnInterface", href );
        xArch.add( link, "Point", p );

        p = xArch.create( instanceContext, "Point" );
        href = xArch.create( instanceContext, "XMLLink" );
        xArch.set( href, "Href", "#" + connectorStr );
        xArch.set( href, "Type", "simple" );
        xArch.set( p, "AnchorOnInterface", href );
        xArch.add( link, "Point", p );

        ObjRef description = xArch.create(instanceContext,"Description");
        ObjRef descTemp = (ObjRef)xArch.get( connectorObj, "Description" );
        String descStr = (String)xArch.get( descTemp, "Value" );
        String fromStr = tempStr;
        // Orders the two descriptions so that the smaller one by compareTo comes first. "server"
        // and "client" give "client to server", whichever way the link runs.
        if( fromStr.compareTo(descStr) > 0 ) {
          String tempSwap = descStr;
          descStr = fromStr;
          fromStr = tempSwap;
        }
        xArch.set( description, "Value", fromStr + " to " + descStr );
        xArch.set( link, "Description", description );
      }
    }
  }

  /**
   * Returns a new BooleanGuard and leaves the given guard untouched. If the guard has no
   * expression, the result holds a clone of boolExp. Otherwise it holds And(clone of the guard's
   * expression, clone of boolExp), so the result stays separate from the elements it came from.
   */
  private ObjRef addGuard( ObjRef guard, ObjRef boolExp ) {
    XArchFlatInterface xArch = menage.getXArch();
    ObjRef archObj = xArch.getOpenXArch( menage.getURL() );
    ObjRef guardContext = xArch.createContext( archObj, "boolguard" );

    ObjRef tempBoolExp = boolExp;
    // boolExp is reused to hold the resulting expression.
    boolExp = null;

    ObjRef boolExp2 = (ObjRef)xArch.get( guard, "BooleanExp" );
    if( boolExp2 == null ) {
      tempBoolExp = xArch.cloneElement( tempBoolExp, Integer.MAX_VALUE );
      boolExp = tempBoolExp;
    } else {
      ObjRef boolExp2Clone = xArch.cloneElement( boolExp2, Integer.MAX_VALUE );
      ObjRef newBoolExp;
      ObjRef tempBoolExpClone = xArch.cloneElement( tempBoolExp, Integer.MAX_VALUE );

      ObjRef and = xArch.create( guardContext, "And" );
      xArch.set( and, "BooleanExp1", boolExp2Clone );
      xArch.set( and, "BooleanExp2", tempBoolExpClone );

      newBoolExp = xArch.create( guardContext, "BooleanExp" );
      xArch.set( newBoolExp, "And", and );
      boolExp = newBoolExp;
    }

    ObjRef boolGuard = xArch.create( guardContext, "BooleanGuard" );
    xArch.set( boolGuard, "BooleanExp", boolExp );

    return boolGuard;
  }

  /**
   * Pre-fills connectedInterfaces from currentLinks. For each entry, every component interface of
   * the named type whose Direction equals the named direction gets the destination appended. An
   * entry whose type matches no interface is skipped.
   */
  private void automateLinkSelection() {
    final XArchFlatInterface xArch = menage.getXArch ();
    final ObjRef archObj = xArch.getOpenXArch (menage.getURL ());

    for (int i = 0; i < currentLinks.size(); i++) {
      String links = (String)currentLinks.get(i);
      // Each entry needs two " - " separators, or the substring calls throw. Example: "T - out -
      // c1" gives index1 1 and index2 7, so type "T", orientation "out" and destination "c1".
      int index1 = links.indexOf(" - ");
      String type = links.substring(0, index1);
      int index2 = links.indexOf(" - ", index1+2);
      String orientation = links.substring(index1+3, index2);
      String destination = links.substring(index2+3, links.length());


      // Each entry reads "type - direction - destination"; connect every
      // component interface of that type and direction to the destination.

      ArrayList ifaceNames = new ArrayList();
      ifaceNames = (ArrayList)typeToNames.get(type);

      if (ifaceNames != null) {
        for (int j=0; j < ifaceNames.size(); j++) {

          ObjRef ifaceObj = xArch.getByID( archObj, (String)nameToId.get((String)ifaceNames.get(j)) );
          ObjRef dirRef = (ObjRef)xArch.get( ifaceObj, "Direction" );
          String dirStr = (String)xArch.get( dirRef, "Value" );

          if (dirStr.equals(orientation) == true) {
            // An existing list is appended to in place, so a repeated entry adds the destination
            // again.
            ArrayList dest = new ArrayList();
            if (connectedInterfaces.get( (String)ifaceNames.get(j)) == null) {
              dest.add(destination);
            }
            else {
              dest = (ArrayList)connectedInterfaces.get( (String)ifaceNames.get(j));
              dest.add(destination);
            }
            connectedInterfaces.put( (String)ifaceNames.get(j), dest);
          }
        }
      }
    }
  }
}
