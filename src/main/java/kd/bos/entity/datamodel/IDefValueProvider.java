package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.OrgProp;

// Computes default values; the data model serves it.
public interface IDefValueProvider {
	Object getOrgDefValue(IDataModel model, OrgProp orgProp, ChangeData changeData);
}
