/*
 * Event that raised a rule pass; FieldChanged is the only value.
 */
package kd.bos.entity.datamodel;

public enum RaiseEventType {
	FieldChanged
}
