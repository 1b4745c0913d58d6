/*
 * Runs UpdateOrgDelegateAction on OrgDelegateExample's bill and checks the model afterwards. The
 * tests cover which delegates each changed field fills and at which rows, when values are kept or
 * overwritten, which inputs change nothing, and the spans traced in realtime mode. Each test gets
 * a fresh type and model: entry rows 0 and 1, one subentry row under entry row 0 and two under row
 * 1, focus on entry row 1, and header org HQ.
 */
package kd.bos.entity.rule;

import static example.OrgDelegateExample.row;
import static example.OrgDelegateExample.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Test;

import example.OrgDelegateExample;
import example.OrgDelegateExample.MemoryModel;
import example.OrgDelegateExample.OrgDefValueProvider;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

public class UpdateOrgDelegateActionTest {
	private MainEntityType type;
	private MemoryModel model;
	private RowDataEntity header = row(null, 0);
	private RowDataEntity entry0 = row(header.getDataEntity(), 0);
	private RowDataEntity entry1 = row(header.getDataEntity(), 1);

	@Before
	public void setUp() {
		type = OrgDelegateExample.buildType();
		model = newModel(new OrgDefValueProvider(OrgDelegateExample.RELATIONS));
		model.setValue("org", "HQ");
	}

	private MemoryModel newModel(OrgDefValueProvider provider) {
		MemoryModel model = new MemoryModel(type, provider);
		model.setEntryRowCount("entry", -1, 2);
		model.setEntryRowCount("subentry", 0, 1);
		model.setEntryRowCount("subentry", 1, 2);
		// Focus on entry row 1 makes subentry row counts, and lookups with parent row -1, use
		// entry row 1.
		model.focus.put("entry", 1);
		return model;
	}

	@Test
	public void fillsEachPlacement() {
		// HQ maps to Sales, both for settleorg and for entryorg in both entry rows.
		run(model, "org", null, header);
		assertEquals("Sales", model.getValue("settleorg", -1, -1));
		assertEquals("Sales", model.getValue("entryorg", 0, -1));
		assertEquals("Sales", model.getValue("entryorg", 1, -1));

		model.setValue("entryorg", "Shop", 0, -1);
		// Only entry1 is passed. Its entryorg Sales gives Shop for its entrysettleorg and for both
		// subentry rows under it, while entry row 0 and its subentry row stay empty.
		run(model, "entryorg", null, entry1);
		assertEquals("Shop", model.getValue("entrysettleorg", 1, -1));
		assertNull(model.getValue("entrysettleorg", 0, -1));
		assertEquals("Shop", model.getValue("suborg", 0, 1));
		assertEquals("Shop", model.getValue("suborg", 1, 1));
		assertNull(model.getValue("suborg", 0, 0));

		model.setValue("suborg", "HQ", 0, 0);
		// suborg[1.1] is Shop, which gives Till. Row 1.0 was not passed, and the row under entry 0
		// is expected to stay empty though its HQ maps to Sales.
		run(model, "suborg", null, row(entry0.getDataEntity(), 0), row(entry1.getDataEntity(), 1));
		assertEquals("Till", model.getValue("subsettleorg", 1, 1));
		assertNull(model.getValue("subsettleorg", 0, 1));
		assertNull(model.getValue("subsettleorg", 0, 0));
	}

	@Test
	public void fillsEmptyOverwritesOnFieldChangedAndSkipsNullDefault() {
		model.setValue("settleorg", "Kept");
		// Without an event only empty delegates are filled: Kept stays, and the entryorg rows get
		// Sales.
		run(model, "org", null, header);
		assertEquals("Kept", model.getValue("settleorg", -1, -1));
		assertEquals("Sales", model.getValue("entryorg", 0, -1));

		model.setValue("org", "Branch");
		// FieldChanged overwrites filled delegates: Branch maps to Depot.
		run(model, "org", RaiseEventType.FieldChanged, header);
		assertEquals("Depot", model.getValue("settleorg", -1, -1));
		assertEquals("Depot", model.getValue("entryorg", 1, -1));

		model.setValue("org", "Nowhere");
		// Nowhere has no mapping, so the null default leaves Depot in place.
		run(model, "org", RaiseEventType.FieldChanged, header);
		assertEquals("Depot", model.getValue("settleorg", -1, -1));
		assertEquals("Depot", model.getValue("entryorg", 0, -1));

		// One action runs a FieldChanged pass, then, with org back to HQ, a pass with no event;
		// settleorg is not empty, so Depot is expected to stay.
		UpdateOrgDelegateAction action = new UpdateOrgDelegateAction();
		action.setParameter(Map.of("orgField", "org"));
		BRExecuteContext changed = new BRExecuteContext(model, List.of(header));
		changed._raiseEventTypeFlag = RaiseEventType.FieldChanged;
		action.execute(changed);
		model.setValue("org", "HQ");
		action.execute(new BRExecuteContext(model, List.of(header)));
		assertEquals("Depot", model.getValue("settleorg", -1, -1));
	}

	@Test
	public void earlyStopsChangeNothing() {
		OrgDelegateExample.addOrg(type, type, "orphan", "gone");
		MemoryModel noProvider = newModel(null);
		noProvider.setValue("org", "HQ");
		// Each run stops on one input: an empty field name, no rows, a field no delegate reads, an
		// unregistered field, or a model serving no provider.
		run(model, "", null, header);
		run(model, "org", null);
		run(model, "subsettleorg", null, header);
		run(model, "gone", null, header);
		run(noProvider, "org", null, header);
		// First no parameter set, then a null row list.
		UpdateOrgDelegateAction action = new UpdateOrgDelegateAction();
		action.execute(new BRExecuteContext(model, List.of(header)));
		action.setParameter(Map.of("orgField", "org"));
		action.execute(new BRExecuteContext(model, null));
		for (MemoryModel m : List.of(model, noProvider)) {
			assertNull(m.getValue("settleorg", -1, -1));
			assertNull(m.getValue("entryorg", 0, -1));
			assertNull(m.getValue("orphan", -1, -1));
		}
	}

	@Test
	public void setParameterWithoutOrgFieldKeepsIt() {
		UpdateOrgDelegateAction action = new UpdateOrgDelegateAction();
		action.setParameter(Map.of("orgField", "org"));
		action.setParameter(Map.of());
		action.execute(new BRExecuteContext(model, List.of(header)));
		assertEquals("Sales", model.getValue("settleorg", -1, -1));
	}

	@Test
	public void headerDelegateOfEntrySourceStaysUntouched() {
		OrgDelegateExample.addOrg(type, type, "headerorg", "entryorg");
		model.setValue("entryorg", "Sales", 0, -1);
		// headerorg reads entryorg but sits on the header; the entry row change fills
		// entrysettleorg with Shop, from Sales, and leaves headerorg empty.
		run(model, "entryorg", null, entry0);
		assertEquals("Shop", model.getValue("entrysettleorg", 0, -1));
		assertNull(model.getValue("headerorg", -1, -1));
	}

	@Test
	public void realtimeTracingLogsSpans() {
		List<String> messages = new ArrayList<>();
		Logger logger = Logger.getLogger(EntityTraceSpan.class.getName());
		// ArrayList.add returns true, so each record is captured and still passed on to the
		// handlers.
		logger.setFilter(record -> messages.add(record.getMessage()));
		System.setProperty("entity.trace.realtime", "true");
		try {
			run(model, "org", null, header);
		} finally {
			// Cleared in finally, so later tests are not traced even if run throws.
			System.clearProperty("entity.trace.realtime");
			logger.setFilter(null);
		}
		assertEquals("Sales", model.getValue("settleorg", -1, -1));
		// A span logs its name, a space and its microseconds, so each prefix ends in a space;
		// spans log in the order they close.
		assertEquals(2, messages.size());
		assertTrue(messages.get(0).startsWith("UpdateOrgDelegateAction.getDelegateOrgs "));
		assertTrue(messages.get(1).startsWith("UpdateOrgDelegateAction.updateDelegate "));
	}
}
