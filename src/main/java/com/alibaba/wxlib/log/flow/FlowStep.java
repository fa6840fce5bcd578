package com.alibaba.wxlib.log.flow;

/**
 * One step of a diagnostic flow; FlowTaskThread runs the steps in order and stops after a result
 * with abort set.
 */
public interface FlowStep {

	/**
	 * Short text shown while the step runs.
	 */
	String getName();

	UploadResult execute();
}
