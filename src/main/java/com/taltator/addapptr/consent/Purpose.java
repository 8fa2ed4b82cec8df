/*
 * Holds one purpose's id, name and description, whether it came from the IAB list, and a mutable
 * enabled flag. parse puts the same Purpose objects into both the purpose list and each vendor's
 * set, so toggling one is seen through both.
 */
package com.taltator.addapptr.consent;

/**
 * A purpose of data use. Equal by id, so the vendors' sets match it. Starts disabled.
 */
public class Purpose implements ConsentActivityListAdapter.Element {
	private final int id;
	private final boolean isIAB;
	private final String name;
	private final String description;
	/**
	 * Affects neither equals nor hashCode, so toggling it never disturbs a set that holds the
	 * purpose.
	 */
	private boolean enabled;

	public Purpose(int id, boolean isIAB, String name, String description) {
		this.id = id;
		this.isIAB = isIAB;
		this.name = name;
		this.description = description;
	}

	int getId() {
		return id;
	}

	public boolean isIAB() {
		return isIAB;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Purpose && ((Purpose) o).id == id;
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
