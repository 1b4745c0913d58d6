/*
 * A business-rule action that fills organization fields from a source org field named by the
 * "orgField" parameter, using default values from the model's IDefValueProvider. execute finds
 * every OrgProp whose first configured org relation names the source field, then updates those
 * fields on each row in the execute context. Which rows and indexes are written depends on whether
 * the source and each delegate sit in the header, an entry or a subentry. The overrideVal flag
 * decides whether fields that already hold a value are overwritten or only empty ones are filled.
 * Both lookup and update can run inside an EntityTracer span.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.entity.property.org.OrgRelationItemOrg;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 如果主字段 变更了 那么要委派变更子字段的值
 */
public class UpdateOrgDelegateAction extends BRAction {
	private static final Log log = LogFactory.getLog(UpdateOrgDelegateAction.class);
	// 哪一个字段dispatch其他字段
	private String orgField;
	// 是覆盖更新 还是查询默认值再更新
	private boolean overrideVal = false;

	/**
	 * Only the "orgField" key is read; if it is absent or null, the previously set orgField is
	 * kept, and a non-String value would fail the cast.
	 */
	public void setParameter(Map<String, Object> param) {
		if (param.get("orgField") != null) {
			this.orgField = (String)param.get("orgField");
		}
	}

	@Override
	public void execute(BRExecuteContext executeContext) {
		// A FieldChanged event switches to override mode, so delegate fields are overwritten even
		// when they already have a value; other events only fill empty fields.
		overrideVal = executeContext._raiseEventTypeFlag == RaiseEventType.FieldChanged;
		// Without a source field name, no delegate field can be matched, so the rule stops here.
		if (StringUtils.isEmpty(this.orgField)) {
			log.info("orgField 为空");
			return;
		}
		
		// 更新哪些行
		if (executeContext.getDataEntities() == null || executeContext.getDataEntities().isEmpty()) {
			return;
		}
		// Delegates are resolved against the model's main entity type; an empty list means no org
		// field is delegated from orgField.
		List<OrgProp> delegateOrgs = getDelegateOrgsWithSpan(executeContext.getModel().getDataEntityType(), this.orgField);
		if (delegateOrgs == null || delegateOrgs.isEmpty()) {
			return;
		}
		this.updateDelegateWithSpan(executeContext, delegateOrgs);
	}

	private void updateDelegateWithSpan(BRExecuteContext executeContext, List<OrgProp> delegateOrgs) {
		// Both branches run the same update; the realtime branch only wraps it in a trace span.
		if (!EntityTracer.isRealtime()) {
			this.updateDelegate(executeContext, delegateOrgs);
		} else {
			try (EntityTraceSpan span = EntityTracer.create(this.getClass().getSimpleName(), "updateDelegate", EntityTraceHint.getHintDisLinkAPM());) {
				this.updateDelegate(executeContext, delegateOrgs);
			}
		}
	}
	
	private void updateDelegate(BRExecuteContext executeContext, List<OrgProp> delegateOrgs) {
		IDataModel model = executeContext.getModel();
		// The source property's parent (entity, entry or subentry) selects the branch taken in
		// setDelegateOrgValue.
		IDataEntityProperty srcProp = model.getDataEntityType().getAllFields().get(this.orgField);
		if (srcProp == null) {
			return;
		}
		int currentParentRowIndex = -1;
		// For a source in a subentry, only rows under the currently focused row of the parent
		// entry are updated; -1 means no such filter.
		if (srcProp.getParent() instanceof SubEntryType) {
			currentParentRowIndex = model.getEntryCurrentRowIndex(srcProp.getParent().getParent().getName());
		}
		
		List<RowDataEntity> dataEntities = executeContext.getDataEntities();
		// Each ChangeData carries the row's index and entity with null old and new values, giving
		// getOrgDefValue the row context.
		ChangeData changeDatas[] = new ChangeData[dataEntities.size()];
		for (int i = 0; i < dataEntities.size(); i++) {
			RowDataEntity rowDataEntity = dataEntities.get(i);
			changeDatas[i] = new ChangeData(rowDataEntity.getRowIndex(), rowDataEntity.getDataEntity(), null, null);
		}
		
		// 更新传入的行
		for (ChangeData changeData : changeDatas) {
			// Example: with focused parent row 2, a ChangeData whose parent row index is 0 is
			// skipped.
			if (currentParentRowIndex >= 0 && (currentParentRowIndex != changeData.getParentRowIndex())) {
				// 当前只关注某一分录，changeData不在此分录
				continue;
			}
			this.setDelegateOrgValue(delegateOrgs, model, srcProp, changeData);
		}
	}

	/**
	 * Only five source/delegate placements are handled; any other pairing, such as a delegate in
	 * the header with a source in an entry, leaves that delegate untouched.
	 */
	private void setDelegateOrgValue(List<OrgProp> delegateOrgs, IDataModel model, IDataEntityProperty srcProp, ChangeData changeData) {
		IDefValueProvider defValueProvider = model.getService(IDefValueProvider.class);
		// Without a provider no defaults can be computed, so nothing is written.
		if (defValueProvider == null) {
			return;
		}
		
		// 逐个更新委派组织字段
		for (int i = 0; i < delegateOrgs.size(); i++) {
			OrgProp delegateOrg = delegateOrgs.get(i);
			if ((delegateOrg.getParent() instanceof SubEntryType) && (srcProp.getParent() instanceof SubEntryType)) {
				// 源字段与委派字段在同行
				if (this.isOverrideVal(model, delegateOrg.getName(), changeData.getRowIndex(), changeData.getParentRowIndex())) {
					Object defOrgValue = defValueProvider.getOrgDefValue(model, delegateOrg, changeData);
					if (defOrgValue != null) {
						model.setValue(delegateOrg.getName(), defOrgValue, changeData.getRowIndex(), changeData.getParentRowIndex());
					}
				}
			} else if ((delegateOrg.getParent() instanceof SubEntryType) && (srcProp.getParent() instanceof EntryType)) {
				// 主分录带子分录
				int count = model.getEntryRowCount(delegateOrg.getParent().getName());
				// The default is fetched once, for the first row that needs it, and then reused
				// for every later row. A null default ends the loop, because no row could receive
				// a value. Example: with 3 rows where row 1 is already filled and override mode is
				// off, the provider is called at row 0, and rows 0 and 2 are set.
				Object defOrgValue = null;
				for (int index = 0; index < count; index++) {
					if (this.isOverrideVal(model, delegateOrg.getName(), index, changeData.getParentRowIndex())) {
						if (defOrgValue == null) {
							defOrgValue = defValueProvider.getOrgDefValue(model, delegateOrg, changeData);
							if (defOrgValue == null) {
								break; // 如果取不到值，就不用继续再取了
							}
						}
						model.setValue(delegateOrg.getName(), defOrgValue, index, changeData.getParentRowIndex());
					}
				}
			} else if ((delegateOrg.getParent() instanceof EntryType) && (srcProp.getParent() instanceof EntryType)) {
				// 同层同行，主分录到主分录
				if (this.isOverrideVal(model, delegateOrg.getName(), changeData.getRowIndex(), changeData.getParentRowIndex())) {
					Object defOrgValue = defValueProvider.getOrgDefValue(model, delegateOrg, changeData);
					if (defOrgValue != null) {
						model.setValue(delegateOrg.getName(), defOrgValue, changeData.getRowIndex(), changeData.getParentRowIndex());
					}
				}
			} else if ((delegateOrg.getParent() instanceof EntryType) && (srcProp.getParent() instanceof EntityType)){
				// 主字段带主分录
				Object defOrgValue = null;
				// The source is a header field, so every row of the delegate's entry gets the same
				// default, using the same lazy single fetch as the subentry case.
				int count = model.getEntryRowCount(delegateOrg.getParent().getName());
				for (int index = 0; index < count; index++) {
					if (this.isOverrideVal(model, delegateOrg.getName(), index, changeData.getParentRowIndex())) {
						if (defOrgValue == null) {
							defOrgValue = defValueProvider.getOrgDefValue(model, delegateOrg, changeData); // 第一次查询就好
							if (defOrgValue == null) {
								break; // 如果取不到值，就不用继续再取了
							}
						}
						model.setValue(delegateOrg.getName(), defOrgValue, index, changeData.getParentRowIndex());
					}
				}
			} else if ((delegateOrg.getParent() instanceof EntityType) && (srcProp.getParent() instanceof EntityType)) {
				// 主字段带主字段
				if (this.isOverrideVal(model, delegateOrg.getName(), -1, -1)) {
					// Indexes -1,-1 read the header value, and setValue is called without a row
					// index.
					Object defOrgValue = defValueProvider.getOrgDefValue(model, delegateOrg, changeData);
					if (defOrgValue != null) {
						model.setValue(delegateOrg.getName(), defOrgValue);
					}
				}
			}
		}
	}

	private List<OrgProp> getDelegateOrgsWithSpan(MainEntityType dataEntityType, String orgName) {
		if (!EntityTracer.isRealtime()) {
			return this.getDelegateOrgs(dataEntityType, orgName);
		} else {
			try (EntityTraceSpan span = EntityTracer.create(this.getClass().getSimpleName(), "getDelegateOrgs", EntityTraceHint.getHintDisLinkAPM());) {
				return this.getDelegateOrgs(dataEntityType, orgName);
			}
		}
	}
	
	// 获取哪些字段是取orgName字段进行委派
	private List<OrgProp> getDelegateOrgs(MainEntityType dataEntityType, String orgName) {
		// The initial capacity of 4 only presizes the list; any number of matches is collected.
		List<OrgProp> delegateOrgs = new ArrayList<>(4);
		
		Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
		for (Map.Entry<String, IDataEntityProperty> entry : allFields.entrySet()) {
			IDataEntityProperty prop = entry.getValue();
			if (prop instanceof OrgProp) {
				List<OrgRelationItem> orgRelation = ((OrgProp)prop).getOrgRelation();
				if (orgRelation == null || orgRelation.isEmpty()) {
					// 没配置组织委托关系的，不处理！
					continue;
				}
				
				// Only the first relation item is checked, and it matches when its org number
				// equals the source field name.
				OrgRelationItemOrg org = orgRelation.get(0).getOrg();
				if (orgName.equals(org.getNumber())) {
					delegateOrgs.add((OrgProp)prop);
				}
			}
		}
		
		return delegateOrgs;
	}
	
	private boolean isOverrideVal(IDataModel model, String propName, int index, int parentRowIndex) {
		// The method returns false only in non-override mode when the field already has a value.
		// Example: a stored value with overrideVal false gives false; a null value gives true in
		// either mode.
		Object value = model.getValue(propName, index, parentRowIndex);
		if (!this.overrideVal && (value != null)) { // 非覆盖模式且已有值，就不更新
			return false;	
		}
		return true;
	}
}
