package com.priberix.gawatchtower.event;

/**
 * Base of the events the resource updater posts on EventBus.
 */
public class GAWatchTowerBaseEvent {
}
