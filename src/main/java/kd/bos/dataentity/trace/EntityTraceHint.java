package kd.bos.dataentity.trace;

// How a span is traced; the one hint keeps the span out of APM.
public class EntityTraceHint {
	private static final EntityTraceHint DIS_LINK_APM = new EntityTraceHint();

	private EntityTraceHint() {
	}

	public static EntityTraceHint getHintDisLinkAPM() {
		return DIS_LINK_APM;
	}
}
