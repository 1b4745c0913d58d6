package kd.bos.dataentity.trace;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

// Logs its name and how long it ran when it is closed.
public class EntityTraceSpan implements AutoCloseable {
	private static final Log log = LogFactory.getLog(EntityTraceSpan.class);
	private final String name;
	private final long start = System.nanoTime();

	EntityTraceSpan(String name) {
		this.name = name;
	}

	@Override
	public void close() {
		log.info(name + " " + (System.nanoTime() - start) / 1000 + " us");
	}
}
