package uk.ac.draviren.squirrel.api.tabular;

/**
 * Classes implementing Tabular adopt the Tabular interface.
 */
public interface Tabular {

    /**
     * Get the TableManager associated with the active Container.
     *
     * @return TableManager
     */
    public TableManager getTableManager();

    /**
     * Call to register the TableManager with the active Container in the
     * Tabular implementation.
     *
     * @param tabularContainer Table manager associated with this Container
     */
    public void setTableManager(TableManager tabularContainer);
}
