package kd.bos.entity.rule;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

// What the rule engine hands to an action: the model, the rows and the event that raised it.
public class BRExecuteContext {
	public RaiseEventType _raiseEventTypeFlag;
	private final IDataModel model;
	private final List<RowDataEntity> dataEntities;

	public BRExecuteContext(IDataModel model, List<RowDataEntity> dataEntities) {
		this.model = model;
		this.dataEntities = dataEntities;
	}

	public IDataModel getModel() {
		return model;
	}

	public List<RowDataEntity> getDataEntities() {
		return dataEntities;
	}
}
