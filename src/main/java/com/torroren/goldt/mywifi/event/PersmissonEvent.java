/*
 * Marker event with no data; only its type identifies it.
 */
package com.torroren.goldt.mywifi.event;

public class PersmissonEvent {
}
