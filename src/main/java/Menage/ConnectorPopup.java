package Menage;

/**
 * Hands the connector whose popup is open to the popup's item listeners.
 */
class ConnectorPopup {
    /**
     * Set once; every item listener of the popup acts on this connector.
     */
    final VSAConnector2 connector;

    ConnectorPopup(VSAConnector2 connector) {
        this.connector = connector;
    }
}
