package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

class Signature$8 implements ActionListener {
    private final Signature$1 outer;

      Signature$8(Signature$1 outer) {
      this.outer = outer;
    }

    public void actionPerformed(ActionEvent event) {
      Signature signature = outer.this$0;
      // Get the new interface type
      InterfaceSelector selector = new InterfaceSelector(false, signature
                  .menage);
      selector.setDisplayNameField(false);
      selector.select();
      // Cancelling the type selector leaves the model unchanged.
      if (!selector.clickedOk())
        return;

    XArchFlatInterface xArch = signature.menage.getXArch();
    ObjRef xArchRef = xArch.getOpenXArch(signature.menage.getURL());

      ObjRef sigRef = xArch.getByID(xArchRef, signature.signatureId);
      ObjRef typeElementRef = xArch.getParent(sigRef);
      String typeId = (String)xArch.get(typeElementRef, "Id");
      ObjRef typeRef = (ObjRef)xArch.get(sigRef, "Type");
      String oldTypeRef = (String)xArch.get(typeRef, "Href");
      String signatureTypeId = selector.getTypeId();
      String direction = selector.getDirection();
      // Remove any existing mappings that are no longer valid
      ArrayList linksToRemove = new ArrayList();
      ArrayList mappingsToRemove = new ArrayList();
      ArrayList removeDescs = new ArrayList();
      ArrayList mappingsLabels = new ArrayList();
      ArrayList retyped = new ArrayList();
      // These are references to the id of the type that owns this signature. Each attached
      // reference sits in an element whose interfaces may mirror this signature.
      ObjRef[]ERefs = xArch.getReferences(xArchRef, (String)xArch.get(xArch.getParent(sigRef), "Id"));

      for (int j = 0; j != ERefs.length; j++) {
        if (xArch.isAttached(ERefs[j])) {
          ObjRef[] interfaces = xArch.getAll(xArch.getParent(ERefs[j]),
                    "Interface");
          boolean found = false;
          int ii = 0;
          // The loop stops at the first matching interface, so at most one interface per
          // referencing element is retyped.
          while (ii != interfaces.length && !found) {
            String tmpDesc = ((String)xArch.get((ObjRef)xArch.get(interfaces[ii], "Description"), "Value"));
            // Keeps the text after the first ": ", for example "c1: port" gives "port". With no ":
            // ", indexOf returns -1, so the text from index 1 on is compared.
            String desc = tmpDesc.substring(tmpDesc.indexOf(": ") + 2, tmpDesc.length());
            ObjRef currTypeRef = (ObjRef) xArch.get(interfaces[ii], "Type");
            String currHref = (String)xArch.get(currTypeRef, "Href");
            boolean isOpt = ((ObjRef) xArch.get(interfaces[ii], "Optional")) != null;
            String sigDesc = ((String)xArch.get((ObjRef)xArch.get(sigRef, "Description"), "Value"));
            ObjRef currDirection = (ObjRef)xArch.get(interfaces[ii], "Direction");
            String currDir = (String)xArch.get(currDirection, "Value");
                        
            // Do the interface descriptions match?
            if (sigDesc.equals(desc) 
                  && oldTypeRef.equals(currHref) && signature.isOptional == isOpt) {
              found = true;
              // We are going to change it's type
              String refId = (String)xArch.get(interfaces[ii], "Id");
              
              // Change the new type (kept to be put back on Cancel)
              retyped.add(new Object[] {currDirection, currDir, currTypeRef, currHref});
              xArch.set(currDirection, "Value", direction);
              xArch.set(currTypeRef, "Href", "#" + signatureTypeId);
              

              // Remove any invalid connections to it (links or SignatureInterfaceMappings)
              ObjRef[] currRefs = xArch.getReferences(xArchRef, refId);
              for (int k = 0; k != currRefs.length; k++) {
                if (xArch.isAttached(currRefs[k])) {                  
                  ObjRef parentRef = xArch.getParent(currRefs[k]);
                  xArch.getType(parentRef);
                  // If this is a signature interface mapping, it may have to be removed
                  if (xArch.isInstanceOf(parentRef, "edu.uci.isr.xarch.types.ISignatureInterfaceMapping")) {

                          // But only label it if it not the mapping we will recreate afterwards
                          ObjRef outerSignatureRef = xArch.resolveHref(xArchRef, 
                              (String) xArch.get((ObjRef) xArch.get(parentRef, "OuterSignature"), "Href"));
                          String outerSigTypeRef = (String) xArch.get((ObjRef) xArch.get(outerSignatureRef, "Type"),"Href");                          
                          String outerSigDir = (String) xArch.get((ObjRef) xArch.get(outerSignatureRef, "Direction"), "Value");
                          // If we will resuse it, don't include it in the list. Otherwise, remove it and label it.
                         if(!outerSigTypeRef.equals("#"+signatureTypeId) 
                              || !outerSigDir.equals(direction)) { 
                         String connectionDesc = ((String) xArch.get((ObjRef)xArch.get(outerSignatureRef, "Description"), "Value"))
                         + " to " + tmpDesc;
                        mappingsToRemove.add(parentRef);
                         mappingsLabels.add(connectionDesc);
                      }
                  } 
                  // Otherwise, it is a link and we check whether it is still valid
                  else {
                    // Any other reference is an endpoint inside a link. The link is the endpoint's
                    // parent, and it is queued only if isValidLink rejects it.
                    ObjRef linkParent = xArch.getParent(parentRef);
                    if (!signature.isValidLink(xArch, linkParent)) {
                      linksToRemove.add(linkParent);
                      removeDescs.add((String) xArch.get((ObjRef) xArch.get(linkParent, "Description"), "Value"));
                    }
                  }
                }
              }
            }
            ii++;
          }
        }
      }
      
      // Label/Delete the necessary links and connectors
      SplitListPanel panel = new SplitListPanel(signature.menage, removeDescs, mappingsLabels);
      panel.select();
      if(!panel.clickedOk()) {
        for (int i = 0; i < retyped.size(); i++) {
          Object[] old = (Object[]) retyped.get(i);
          xArch.set((ObjRef) old[0], "Value", (String) old[1]);
          xArch.set((ObjRef) old[2], "Href", (String) old[3]);
        }
        return;
      }
      for (int i = 0; i < linksToRemove.size(); i++) {
        ObjRef currLinkRef = (ObjRef) linksToRemove.get(i);
        xArch.remove(xArch.getParent(currLinkRef), "Link", currLinkRef);
      }
      for (int i = 0; i < mappingsToRemove.size(); i++) {
           ObjRef currMapRef = (ObjRef) mappingsToRemove.get(i);
           xArch.remove(xArch.getParent(currMapRef), "SignatureInterfaceMapping", currMapRef);
      }
       // Change the type reference
      xArch.set((ObjRef)xArch.get(sigRef, "Type"), "Href", 
                "#" + signatureTypeId);
      
      // Change the type name, version and tool tip
      ObjRef pointToTypeRef = xArch.getByID(xArchRef, signatureTypeId);
      ObjRef descRef = (ObjRef)xArch.get(pointToTypeRef, "Description");
      signature.interfaceTypeName = (String)xArch.get(descRef, "Value");
      // The version is read from the VersionGraphNode that the new type's href points to.
      ObjRef versionElement = xArch.resolveHref(xArchRef, (String)xArch.get((ObjRef)xArch.get(pointToTypeRef, "VersionGraphNode"), "Href"));
      ObjRef versionIdRef = (ObjRef)xArch.get(versionElement, "VersionID");
      signature.versionNumber = (String)xArch.get(versionIdRef, "Value");
      
      // The guard appears in the tooltip only for optional signatures.
      if (signature.isOptional) {
          signature.setToolTipText("<html>"
                  + "Type: " + signature.interfaceTypeName 
                  + "<p>Name: " + signature.sigName 
                  + "<p>Version: " + signature.versionNumber 
                  + "<p>Guard: " + signature.getGuard() + "</html>");
      } else {
          signature.setToolTipText("<html>" 
                  + "Type: " + signature.interfaceTypeName 
                  + "<p>Name: " + signature.sigName 
                  + "<p>Version: " + signature.versionNumber + "</html>");
      }
      // Kept so it can be compared below to decide whether inner mappings must be redone.
      int oldDir = signature.direction;

      // Set the new direction (0 = in, 1 = out, 2 = inout, 3 = unknown)
      ObjRef dirEl = (ObjRef) xArch.get(sigRef, "Direction");
      xArch.set(dirEl, "Value", direction);
      // Any direction string other than in, out or inout maps to 3.
      if (direction.equals("in")) {
        signature.direction = 0;
      } else if (direction.equals("out")) {
        signature.direction = 1;
      } else if (direction.equals("inout")) {
        signature.direction = 2;
      } else {
        signature.direction = 3;
      }
      
      // Update any interface mappings if necessary
      if ((signature.direction == 3 || 
              signature.direction == 2)
          && oldTypeRef.equals("#" + signatureTypeId)) {
          signature.repaint();
          return;
      }
      if (oldDir == signature.direction && oldTypeRef.equals("#" + signatureTypeId)) {
        signature.repaint();
        return;
      }

      ObjRef subArchElement = (ObjRef)xArch.get(typeElementRef, "SubArchitecture");
      // If we don't have a decomposition, then no need to delete mappings, just redraw
      if (subArchElement == null) {
        signature.repaint();
        return;
      }
      
      ObjRef[] outerRefs = xArch.getReferences(xArchRef, signature.signatureId);
      
      // Remove all mappings (now that we know we want to change them)
      for (int i = 0; i < outerRefs.length; i++) {
        if (xArch.isAttached(outerRefs[i])) {
          ObjRef parent = xArch.getParent(outerRefs[i]);
          xArch.getType(parent);
          if (xArch.isInstanceOf(parent, "edu.uci.isr.xarch.types.ISignatureInterfaceMapping")) {
            xArch.remove(subArchElement ,"SignatureInterfaceMapping", parent);
          }
        }
        
      }
      // The selector now sees the new direction. The old mappings are already gone, so cancelling
      // here leaves this signature with no mappings.
      SignatureMappingSelector selectorInner = new SignatureMappingSelector(signature
                  .signatureId, signature.direction, signature.menage);
      selectorInner.select();
      if (!selectorInner.clickedOk()) {
        signature.menage.getDrawing().showType(typeId);
        return;
      }
      String[] mappingsToAdd = selectorInner.getMappingsToAdd();

      // Get the sub-architecture corresponding to this type
      ObjRef subArchElement2 = (ObjRef)xArch.get(typeElementRef, "SubArchitecture");

      // Add each INNER interface to the architecture
      for (int i = 0; i < mappingsToAdd.length; i++) {
        
        // Same guard combination as the first pass: inner signature, its parent type, then this
        // signature.
        ObjRef innerSigRef = xArch.getByID(xArchRef, mappingsToAdd[i]);
        ObjRef innerSigOpt = (ObjRef)xArch.get(innerSigRef, "Optional");
        ObjRef boolGuard = xArch.create(xArch.createContext(xArchRef,
                  "boolguard"), "BooleanGuard");
        // Add the optional guard for the inner signature's parent type
        ObjRef innerParentOpt = (ObjRef)xArch.get(
                  xArch.getParent(innerSigRef), "Optional");
        boolean isOptHappened = false;
        if (innerSigOpt != null) {
          ObjRef boolGuardRefInc = (ObjRef)xArch.get(innerSigOpt, "Guard");
          ObjRef boolExpRefInc = (ObjRef)xArch.get(boolGuardRefInc, "BooleanExp");
          boolGuard = signature.addGuard(boolGuard, boolExpRefInc);
          isOptHappened = true;
        }
        if (innerParentOpt != null) {
          ObjRef parentBoolGuardRefInc = (ObjRef)xArch.get(innerParentOpt,
                    "Guard");
          ObjRef parentBoolExpRefInc = (ObjRef)xArch.get(parentBoolGuardRefInc,
                    "BooleanExp");
          boolGuard = signature.addGuard(boolGuard, parentBoolExpRefInc);
          isOptHappened = true;
        }

        // Add the optional guard for this signature's parent type
        if (signature.isOptional) {
          ObjRef optionalGuardRef = (ObjRef)xArch.get(sigRef, "Optional");
          ObjRef sigBoolGuardRef = (ObjRef)xArch.get(optionalGuardRef, "Guard");
          ObjRef sigBoolExpRef = (ObjRef)xArch.get(sigBoolGuardRef,
                    "BooleanExp");
          boolGuard = signature.addGuard(boolGuard, sigBoolExpRef);
          isOptHappened = true;
        }
        // Create mapping
        ObjRef optionsCtx = xArch.createContext(xArchRef, "options");
        ObjRef sigMapping = xArch.create(optionsCtx,
                  "OptionalSignatureInterfaceMapping");
        if (isOptHappened) {
          ObjRef opt = xArch.create(optionsCtx, "Optional");
          xArch.set(opt, "Guard", boolGuard);
          xArch.set(sigMapping, "Optional", opt);
        }
          xArch.add(subArchElement2, "SignatureInterfaceMapping", sigMapping);
          ObjRef instanceCtx = xArch.createContext(xArchRef, "instance");
          ObjRef innerLink = xArch.create(instanceCtx, "XMLLink");
          xArch.set(innerLink, "Href", "#" + mappingsToAdd[i]);
          xArch.set(innerLink, "Type", "simple");
          xArch.set(sigMapping, "InnerInterface", innerLink);
          ObjRef outerLink = xArch.create(instanceCtx, "XMLLink");
          xArch.set(outerLink, "Href", "#" + signature.signatureId);
          xArch.set(outerLink, "Type", "simple");
          xArch.set(sigMapping, "OuterSignature", outerLink);
      }
      // typeId is the id of the type that owns this signature, read before any change.
      signature.menage.getDrawing().showType(typeId);
    }
}
