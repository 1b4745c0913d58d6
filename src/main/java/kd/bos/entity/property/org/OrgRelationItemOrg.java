package kd.bos.entity.property.org;

// The source of an org relation; its number is the source field's name.
public class OrgRelationItemOrg {
	private final String number;

	public OrgRelationItemOrg(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
