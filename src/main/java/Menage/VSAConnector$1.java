package Menage;

/**
 * Hands the connector whose popup is open to the popup's item listeners.
 */
class VSAConnector$1 {
    final VSAConnector2 connector;

    VSAConnector$1(VSAConnector2 connector) {
        this.connector = connector;
    }
}
