package Menage;

/**
 * The holder that VSAConnector2's own item listeners take; one object serves both groups.
 */
class VSAConnector2$1 extends VSAConnector$1 {
    VSAConnector2$1(VSAConnector2 connector) {
        super(connector);
    }
}
