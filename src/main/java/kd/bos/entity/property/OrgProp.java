/*
 * An org field: its name, the header, entry or subentry type that owns it, and its org relation
 * list. In this program the first relation item's number names the source field the delegate is
 * derived from.
 */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.property.org.OrgRelationItem;

public class OrgProp implements IDataEntityProperty {
	private final String name;
	private final IDataEntityType parent;
	// 组织委托关系，为空表示不取其他字段
	private final List<OrgRelationItem> orgRelation;

	public OrgProp(String name, IDataEntityType parent, List<OrgRelationItem> orgRelation) {
		this.name = name;
		this.parent = parent;
		this.orgRelation = orgRelation;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}

	/**
	 * OrgDefValueProvider reads only get(0), so it needs a non-empty list.
	 */
	public List<OrgRelationItem> getOrgRelation() {
		return orgRelation;
	}
}
