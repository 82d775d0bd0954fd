package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

class Signature$7 implements ActionListener {
    private final Signature$1 outer;

      Signature$7(Signature$1 outer) {
      this.outer = outer;
    }

    public void actionPerformed(ActionEvent event) {
      Signature signature = outer.this$0;

      SignatureMappingSelector selector = new SignatureMappingSelector(signature
                  .signatureId, signature.direction, signature.menage);
      // Cancelling the selector leaves the model unchanged.
      selector.select();
      if (!selector.clickedOk())
        return;
      String[] mappingsToAdd = selector.getMappingsToAdd();
      XArchFlatInterface xArch = signature.menage.getXArch();
      ObjRef xArchRef = xArch.getOpenXArch(signature.menage.getURL());

      // Get the sub-architecture corresponding to this type
      ObjRef typeElement = xArch.getByID(xArchRef, signature.typeId);
      ObjRef subArchElement = (ObjRef)xArch.get(typeElement, "SubArchitecture");

      // Add each INNER interface to the architecture
      for (int i = 0; i < mappingsToAdd.length; i++) {
        ObjRef innerSigRef = xArch.getByID(xArchRef, mappingsToAdd[i]);

        ObjRef innerSigOpt = (ObjRef)xArch.get(innerSigRef, "Optional");
        // A fresh guard for each mapping. Guards are combined in a fixed order: the inner
        // signature's own guard, then its parent type's guard, then this signature's guard. If
        // none applies, this guard is never attached.
        ObjRef boolGuard = xArch.create(xArch.createContext(xArchRef,
                  "boolguard"), "BooleanGuard");
        // Add the optional guard for the inner signature's parent type
        ObjRef innerParentOpt = (ObjRef)xArch.get(
                  xArch.getParent(innerSigRef), "Optional");
        boolean isOpt = false;
        if (innerSigOpt != null) {
          ObjRef boolGuardRef = (ObjRef)xArch.get(innerSigOpt, "Guard");
          ObjRef boolExpRef = (ObjRef)xArch.get(boolGuardRef, "BooleanExp");
          boolGuard = signature.addGuard(boolGuard, boolExpRef);
          isOpt = true;
        }
        if (innerParentOpt != null) {
          ObjRef parentBoolGuardRef = (ObjRef)xArch.get(innerParentOpt,
                    "Guard");
          ObjRef parentBoolExpRef = (ObjRef)xArch.get(parentBoolGuardRef,
                    "BooleanExp");
          boolGuard = signature.addGuard(boolGuard, parentBoolExpRef);
          isOpt = true;
        }

        // Add the optional guard for this signature's parent type
        if (signature.isOptional) {
          ObjRef sigRef = xArch.getByID(xArchRef, signature.signatureId);
          ObjRef optionalGuardRef = (ObjRef)xArch.get(sigRef, "Optional");
          ObjRef sigBoolGuardRef = (ObjRef)xArch.get(optionalGuardRef, "Guard");
          ObjRef sigBoolExpRef = (ObjRef)xArch.get(sigBoolGuardRef,
                    "BooleanExp");
          boolGuard = signature.addGuard(boolGuard, sigBoolExpRef);
          isOpt = true;
        }
        // Create mapping
        ObjRef optionsCtx = xArch.createContext(xArchRef, "options");
        ObjRef sigMapping = xArch.create(optionsCtx,
                  "OptionalSignatureInterfaceMapping");
        // The mapping gets an Optional element only if at least one guard was combined. A mapping
        // without one has no guard.
        if (isOpt) {
          ObjRef optRef = xArch.create(optionsCtx, "Optional");
          xArch.set(optRef, "Guard", boolGuard);
          xArch.set(sigMapping, "Optional", optRef);
        }
          xArch.add(subArchElement, "SignatureInterfaceMapping", sigMapping);
          ObjRef instanceCtx = xArch.createContext(xArchRef, "instance");
          ObjRef innerLink = xArch.create(instanceCtx, "XMLLink");
          // Hrefs are the target id with a leading "#". The removal pass below strips that
          // character again.
          xArch.set(innerLink, "Href", "#" + mappingsToAdd[i]);
          xArch.set(innerLink, "Type", "simple");
          xArch.set(sigMapping, "InnerInterface", innerLink);
          ObjRef outerLink = xArch.create(instanceCtx, "XMLLink");
          xArch.set(outerLink, "Href", "#" + signature.signatureId);
          xArch.set(outerLink, "Type", "simple");
          xArch.set(sigMapping, "OuterSignature", outerLink);

      }

      // Remove mappings that are no longer required
      ObjRef[] currentMappings = xArch.getAll(subArchElement,
              "SignatureInterfaceMapping");
      ArrayList toRemoveIds = selector.getMappingsToRemove();
      for (int i = 0; i < currentMappings.length; i++) {
          String innerId = (String)xArch.get((ObjRef)
              xArch.get(currentMappings[i], "InnerInterface"), "Href");
          String outerHref = (String)xArch.get((ObjRef)xArch.get(currentMappings[i], "OuterSignature"), "Href");
          // substring(1) turns "#abc" into "abc" for comparison with the selector's ids. Only
          // mappings whose outer signature is this one are removed, even if other mappings share
          // the same inner interface.
          if (toRemoveIds.contains(innerId.substring(1, innerId.length())) 
              && (outerHref.equals("#" + signature.signatureId))) {
              xArch.remove(subArchElement, "SignatureInterfaceMapping", currentMappings[i]);
          }
      }

      // Redraws the type so added and removed mappings appear.
      signature.menage.getDrawing().showType(signature.typeId);
    }
}
