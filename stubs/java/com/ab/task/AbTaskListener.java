// Stand-in for AndBase's com.ab.task.AbTaskListener (library not served by any Maven registry).
// Callers override get() (runs on a worker thread) and update() (runs afterwards on the main thread).
package com.ab.task;

public class AbTaskListener {

	public void get() {
	}

	public void update() {
	}

}
