/*
 * Field-less event class; only its type tells receivers what happened.
 */
package com.torroren.goldt.mywifi.event;

public class SpeedTestEvent {
}
