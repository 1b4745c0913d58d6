/*
 * Entry type whose parent is an entry, for rows under entry rows.
 */
package kd.bos.entity;

public class SubEntryType extends EntryType {
	public SubEntryType(String name, EntryType parent) {
		super(name, parent);
	}
}
