/*
 * Holds one vendor-list feature's id, name and description for display in the consent list;
 * equality and hash use the id alone, so the parser's sets deduplicate and match features by id.
 */
package com.taltator.addapptr.consent;

/**
 * A feature vendors use. Equal by id, so the vendors' sets match it.
 */
public class Feature implements ConsentActivityListAdapter.Element {
	private final int id;
	private final String name;
	private final String description;

	Feature(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Feature && ((Feature) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
