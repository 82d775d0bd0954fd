package Menage;

/**
 * Two lists side by side: the types of one kind and the revisions of the chosen type. The host
 * reads the choice through getTypeId and getTypeVersionId.
 */
public class TypeVersionSelector extends ConnectorTypeVersionSelector {
    public TypeVersionSelector(String kind, Menage_2 menage) {
        // The callback does nothing when a type is chosen. The host reads the choice afterwards
        // instead.
        super(kind, new InterfaceConnectorSelector() {
            public void select(String typeId) {
            }
        }, menage);
    }
}
