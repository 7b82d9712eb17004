package app.model

/**
 * An item that ItemClassComparator orders by its runtime class.
 */
interface SortableItem
