package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

// The header type; its fields map holds the fields of the header, its entries and subentries.
public class MainEntityType extends EntityType {
	private final Map<String, IDataEntityProperty> allFields = new LinkedHashMap<>();

	public MainEntityType(String name) {
		super(name);
	}

	public Map<String, IDataEntityProperty> getAllFields() {
		return allFields;
	}
}
