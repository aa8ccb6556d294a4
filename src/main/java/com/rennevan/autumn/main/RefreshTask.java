package com.rennevan.autumn.main;

import java.util.TimerTask;

import unnamed.ApiRequests;

/**
 * Timer task: each run asks for the pending notification count for the controller's image store.
 */
final class RefreshTask extends TimerTask {
	private final MainController controller;
	
	RefreshTask(MainController controller) {
		this.controller = controller;
	}
	
	public final void run() {
		ApiRequests.requestPendingNotifications(controller.getImageStore());
	}
}
