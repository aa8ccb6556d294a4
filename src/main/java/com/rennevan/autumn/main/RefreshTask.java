package com.rennevan.autumn.main;

import java.util.TimerTask;

import unnamed.ApiRequests;

/**
 * Timer task: each run passes the controller's image store to handleSpecificAlert.
 */
final class RefreshTask extends TimerTask {
	private final MainController controller;
	
	RefreshTask(MainController controller) {
		this.controller = controller;
	}
	
	public final void run() {
		ApiRequests.handleSpecificAlert(controller.getImageStore());
	}
}
