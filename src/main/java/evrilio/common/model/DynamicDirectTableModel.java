package evrilio.common.model;

/**
 * Marks a direct table model whose columns (their count and names) change with the state of the
 * objects shown; a {@link evrilio.common.DynamicXTable} rebuilds its columns when they do.
 */
public interface DynamicDirectTableModel {
}
