/*
 * One changed row: its index and row object, with the parent row index read off the object's
 * parent chain.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeData {
	private final int rowIndex;
	private final DynamicObject dataEntity;

	public ChangeData(int rowIndex, DynamicObject dataEntity, Object oldValue, Object newValue) {
		this.rowIndex = rowIndex;
		this.dataEntity = dataEntity;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	// 子分录行所属的分录行号；单据头与分录行为 -1
	public int getParentRowIndex() {
		DynamicObject parent = dataEntity.getParent();
		// Depth decides: a row with both a parent and a grandparent is a subentry row, so a row
		// built on entry1's object returns 1.
		return parent != null && parent.getParent() != null ? parent.getRowIndex() : -1;
	}
}
