/*
 * Background thread whose run asks the controller to register its alarm.
 */
package com.rennevan.autumn.main;

final class SyncTask extends Thread {
	private final MainController controller;
	
	SyncTask(MainController controller) {
		this.controller = controller;
	}
	
	public final void run() {
		controller.registerAlarm();
	}
}
