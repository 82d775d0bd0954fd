package Menage;

/**
 * Told which connector type revision was chosen in a ConnectorTypeVersionSelector.
 */
public interface InterfaceConnectorSelector {
    /**
     * @param connectorTypeId the Id of the chosen type, or null
     */
    void select(String connectorTypeId);
}
