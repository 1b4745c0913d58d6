/*
 * Builds an in-memory bill and runs UpdateOrgDelegateAction over it. The header, the entry and the
 * subentry each hold an org field and a delegate org. buildType records which field each delegate
 * is derived from. MemoryModel stores values keyed by field and row and serves
 * OrgDefValueProvider, which reads a delegate's source value and maps it through RELATIONS. run
 * makes one rule pass from a changed field and its rows, and main prints the model after each
 * pass; a subentry value used with parent row -1 lands under the focused entry row, so focus must
 * be set first.
 */
package example;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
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
import kd.bos.entity.rule.BRExecuteContext;
import kd.bos.entity.rule.UpdateOrgDelegateAction;

// Plays the rule engine's part: the model and default provider below stand in for the form's.
public class OrgDelegateExample {
	/**
	 * Each lookup goes one step: HQ gives Sales, not Shop. An org that is not a key, as Till here,
	 * yields a null default.
	 */
	public static final Map<Object, Object> RELATIONS = Map.of("HQ", "Sales", "Sales", "Shop", "Shop", "Till", "Branch", "Depot");

	// Header org -> settleorg, entryorg -> entrysettleorg, suborg -> subsettleorg.
	public static MainEntityType buildType() {
		MainEntityType type = new MainEntityType("bill");
		EntryType entry = new EntryType("entry", type);
		SubEntryType subentry = new SubEntryType("subentry", entry);
		addOrg(type, type, "org", null);
		addOrg(type, type, "settleorg", "org");
		// Delegates also cross levels: entryorg reads the header org and suborg reads entryorg.
		addOrg(type, entry, "entryorg", "org");
		addOrg(type, entry, "entrysettleorg", "entryorg");
		addOrg(type, subentry, "suborg", "entryorg");
		addOrg(type, subentry, "subsettleorg", "suborg");
		return type;
	}

	public static void addOrg(MainEntityType type, IDataEntityType parent, String name, String source) {
		// A null source leaves the field with no relation. The field map is keyed by name, so
		// adding an existing name replaces that field.
		List<OrgRelationItem> relation = source == null ? null : List.of(new OrgRelationItem(new OrgRelationItemOrg(source)));
		type.getAllFields().put(name, new OrgProp(name, parent, relation));
	}

	public static RowDataEntity row(DynamicObject parent, int rowIndex) {
		// ChangeData.getParentRowIndex reads this parent chain, so a subentry row must be built on
		// its entry row's object.
		return new RowDataEntity(rowIndex, new DynamicObject(parent, rowIndex));
	}

	public static void run(IDataModel model, String orgField, RaiseEventType event, RowDataEntity... rows) {
		// Each call makes a fresh action and context, so nothing carries between runs; a null
		// event means a pass not raised by FieldChanged.
		UpdateOrgDelegateAction action = new UpdateOrgDelegateAction();
		action.setParameter(Map.of("orgField", orgField));
		BRExecuteContext context = new BRExecuteContext(model, List.of(rows));
		context._raiseEventTypeFlag = event;
		action.execute(context);
	}

	public static void main(String[] args) {
		MainEntityType type = buildType();
		MemoryModel model = new MemoryModel(type, new OrgDefValueProvider(RELATIONS));
		// Two entry rows, then two subentry rows under entry row 0 and one under entry row 1;
		// focus then puts entry row 0 in front.
		model.setEntryRowCount("entry", -1, 2);
		model.setEntryRowCount("subentry", 0, 2);
		model.setEntryRowCount("subentry", 1, 1);
		model.focus.put("entry", 0);
		RowDataEntity header = row(null, 0);
		RowDataEntity entry0 = row(header.getDataEntity(), 0);
		RowDataEntity entry1 = row(header.getDataEntity(), 1);
		model.setValue("org", "HQ");
		model.setValue("entrysettleorg", "Other", 1, -1);
		run(model, "org", null, header);
		System.out.println("org:       " + model);
		run(model, "entryorg", null, entry0, entry1);
		System.out.println("entryorg:  " + model);
		run(model, "suborg", null, row(entry0.getDataEntity(), 0), row(entry0.getDataEntity(), 1), row(entry1.getDataEntity(), 0));
		System.out.println("suborg:    " + model);
		model.setValue("org", "Branch");
		run(model, "org", RaiseEventType.FieldChanged, header);
		System.out.println("changed:   " + model);
	}

	// The host's data model, in memory: values by field, parent row and row.
	public static class MemoryModel implements IDataModel {
		public final Map<String, Integer> focus = new HashMap<>();
		/**
		 * TreeMap keeps keys sorted, so toString prints them in a stable order.
		 */
		private final Map<String, Object> values = new TreeMap<>();
		/**
		 * Keyed by entry name plus parent row, e.g. entry-1 or subentry0.
		 */
		private final Map<String, Integer> rowCounts = new HashMap<>();
		private final MainEntityType type;
		private final IDefValueProvider provider;

		public MemoryModel(MainEntityType type, IDefValueProvider provider) {
			this.type = type;
			this.provider = provider;
		}

		// parentRow is -1 for an entry, and the entry row for a subentry.
		public void setEntryRowCount(String entryName, int parentRow, int count) {
			rowCounts.put(entryName + parentRow, count);
		}

		// A subentry's rows sit under an entry row: -1 means the entry's focused row.
		private int parentRow(IDataEntityType entry, int parentRowIndex) {
			if (!(entry instanceof SubEntryType)) {
				return -1;
			}
			return parentRowIndex < 0 ? getEntryCurrentRowIndex(entry.getParent().getName()) : parentRowIndex;
		}

		private String key(String name, int rowIndex, int parentRowIndex) {
			// name must be a registered field. Header fields ignore both indexes, entry fields
			// give name[row] and subentry fields give name[parent.row]: suborg row 1 with parent
			// -1 and entry focus 0 gives suborg[0.1].
			IDataEntityType parent = type.getAllFields().get(name).getParent();
			// MainEntityType extends EntityType and EntryType does not, so only header fields
			// match here.
			if (parent instanceof EntityType) {
				return name;
			}
			int parentRow = parentRow(parent, parentRowIndex);
			return name + "[" + (parentRow < 0 ? "" : parentRow + ".") + rowIndex + "]";
		}

		@Override
		public MainEntityType getDataEntityType() {
			return type;
		}

		@Override
		public <T> T getService(Class<T> serviceClass) {
			// Only the default value provider is served; any other class gets null, and so does a
			// model built with no provider.
			return serviceClass == IDefValueProvider.class ? serviceClass.cast(provider) : null;
		}

		@Override
		public int getEntryRowCount(String entryName) {
			// The entry is found through the owners of registered fields, and an unknown name
			// reads key name-1. A subentry counts the rows under the focused entry row.
			IDataEntityType entry = type.getAllFields().values().stream().map(IDataEntityProperty::getParent)
					.filter(parent -> parent.getName().equals(entryName)).findFirst().orElse(null);
			return rowCounts.getOrDefault(entryName + parentRow(entry, -1), 0);
		}

		@Override
		public int getEntryCurrentRowIndex(String entryName) {
			return focus.getOrDefault(entryName, -1);
		}

		@Override
		public Object getValue(String name, int rowIndex, int parentRowIndex) {
			return values.get(key(name, rowIndex, parentRowIndex));
		}

		@Override
		public void setValue(String name, Object value) {
			setValue(name, value, -1, -1);
		}

		@Override
		public void setValue(String name, Object value, int rowIndex, int parentRowIndex) {
			values.put(key(name, rowIndex, parentRowIndex), value);
		}

		@Override
		public String toString() {
			return values.toString();
		}
	}

	// Derives a delegate's org from its source field's value in the changed row.
	public static class OrgDefValueProvider implements IDefValueProvider {
		private final Map<Object, Object> relations;

		public OrgDefValueProvider(Map<Object, Object> relations) {
			this.relations = relations;
		}

		@Override
		public Object getOrgDefValue(IDataModel model, OrgProp orgProp, ChangeData changeData) {
			// Only the first relation item is read, and its number is taken as the source field's
			// name.
			String source = orgProp.getOrgRelation().get(0).getOrg().getNumber();
			Object sourceOrg = model.getValue(source, changeData.getRowIndex(), changeData.getParentRowIndex());
			// RELATIONS is a Map.of map, whose get throws on null, so a null source returns before
			// the lookup.
			return sourceOrg == null ? null : relations.get(sourceOrg);
		}
	}
}
