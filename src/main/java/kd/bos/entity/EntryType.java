/*
 * Entry type nested under a parent type; it is not an EntityType, which lets MemoryModel tell
 * entry fields from header fields.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public class EntryType implements IDataEntityType {
	private final String name;
	private final IDataEntityType parent;

	public EntryType(String name, IDataEntityType parent) {
		this.name = name;
		this.parent = parent;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}
}
