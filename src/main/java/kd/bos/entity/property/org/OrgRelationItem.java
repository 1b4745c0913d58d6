/*
 * One org relation entry, wrapping the org whose number names the source field.
 */
package kd.bos.entity.property.org;

public class OrgRelationItem {
	private final OrgRelationItemOrg org;

	public OrgRelationItem(OrgRelationItemOrg org) {
		this.org = org;
	}

	public OrgRelationItemOrg getOrg() {
		return org;
	}
}
