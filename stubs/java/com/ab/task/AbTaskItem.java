// Stand-in for AndBase's com.ab.task.AbTaskItem (library not served by any Maven registry).
// A unit of background work: the pool runs listener.get() off the main thread, then listener.update() on it.
package com.ab.task;

public class AbTaskItem {

	public AbTaskListener listener;

}
