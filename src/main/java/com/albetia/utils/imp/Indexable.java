/*
 * Only the first character of getIndex affects grouping; getName is display text only.
 */
package com.albetia.utils.imp;

/**
 * A row of an IndexAdapter: getIndex gives the spelling whose first letter groups the row,
 * getName the text shown.
 */
public interface Indexable {
	String getIndex();

	String getName();
}
