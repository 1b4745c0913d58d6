/*
 * An entity type: its name and the type it nests under.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
	String getName();

	IDataEntityType getParent();
}
