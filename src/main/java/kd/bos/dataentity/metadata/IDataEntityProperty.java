/*
 * A field: its name and the entity type that owns it.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
	String getName();

	IDataEntityType getParent();
}
