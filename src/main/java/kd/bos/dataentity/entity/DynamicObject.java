package kd.bos.dataentity.entity;

// A data row: its own row index and the row it sits under (null for the header).
public class DynamicObject {
	private final DynamicObject parent;
	private final int rowIndex;

	public DynamicObject(DynamicObject parent, int rowIndex) {
		this.parent = parent;
		this.rowIndex = rowIndex;
	}

	public DynamicObject getParent() {
		return parent;
	}

	public int getRowIndex() {
		return rowIndex;
	}
}
