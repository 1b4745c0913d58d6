package kd.bos.entity.rule;

// A business-rule action that the rule engine runs.
public abstract class BRAction {
	public abstract void execute(BRExecuteContext executeContext);
}
