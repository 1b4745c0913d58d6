/*
 * Creates spans named type.method, which log their elapsed time when closed, and reads the
 * realtime switch.
 */
package kd.bos.dataentity.trace;

public class EntityTracer {
	// 系统属性 entity.trace.realtime=true 时开启实时跟踪
	public static boolean isRealtime() {
		return Boolean.getBoolean("entity.trace.realtime");
	}

	public static EntityTraceSpan create(String type, String method, EntityTraceHint hint) {
		return new EntityTraceSpan(type + "." + method);
	}
}
