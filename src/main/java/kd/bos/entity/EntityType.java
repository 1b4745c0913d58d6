/*
 * Top-level entity type: it has a name, and getParent always returns null.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public class EntityType implements IDataEntityType {
	private final String name;

	public EntityType(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IDataEntityType getParent() {
		return null;
	}
}
