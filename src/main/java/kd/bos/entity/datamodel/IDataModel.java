package kd.bos.entity.datamodel;

import kd.bos.entity.MainEntityType;

// The form's data model, handed in by the rule engine.
public interface IDataModel {
	MainEntityType getDataEntityType();

	<T> T getService(Class<T> serviceClass);

	int getEntryRowCount(String entryName);

	int getEntryCurrentRowIndex(String entryName);

	Object getValue(String name, int rowIndex, int parentRowIndex);

	void setValue(String name, Object value);

	void setValue(String name, Object value, int rowIndex, int parentRowIndex);
}
