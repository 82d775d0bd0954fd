package Menage;

import edu.uci.ics.xarchutils.ObjRef;
import edu.uci.ics.xarchutils.XArchFlatInterface;

import java.io.Serializable;

import javax.swing.JLayeredPane;

/**
 * A component or connector type that has variants is displayed as a connector type is, with a
 * variant tag and one box per variant, named after the variant's guard.
 */
public class VariantComponentType extends ConnectorType implements Serializable {

    public VariantComponentType(String typeId, Menage_2 m) {
        super(typeId, m);

        VariantTag variantTag = new VariantTag(m);
        setLayer(variantTag, JLayeredPane.DEFAULT_LAYER.intValue());
        add(variantTag);

        XArchFlatInterface xarch = m.getXArch();
        ObjRef type = xarch.getByID(xarch.getOpenXArch(m.getURL()), typeId);
        // Whether the type is a connector type decides what kind of box each variant is drawn as.
        boolean connector = xarch.isInstanceOf(type, "edu.uci.isr.xarch.types.IConnectorType");
        ObjRef[] variants = xarch.getAll(type, "Variant");
        // A type with no variants gets only the variant tag.
        for(int i = 0; i != variants.length; ++i) {
            // The first character of the href is dropped, so "#ct-client" gives the Id
            // "ct-client". The href must therefore have at least one character.
            String href = (String) xarch.get((ObjRef) xarch.get(variants[i], "VariantType"), "Href");
            ObjRef guard = (ObjRef) xarch.get((ObjRef) xarch.get(variants[i], "Guard"), "BooleanExp");
            VariantComponent variant = new VariantComponent(href.substring(1), typeId, this, guard, m, connector);
            setLayer(variant, JLayeredPane.DEFAULT_LAYER.intValue());
            add(variant);
        }
    }
}
