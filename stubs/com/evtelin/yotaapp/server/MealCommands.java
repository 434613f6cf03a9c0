// Part of the backend stand-in: Meal scheduling, calendar and weight (issue 11).
package com.evtelin.yotaapp.server;

public class MealCommands {

	void register(BackendServer s) {
	}
}
