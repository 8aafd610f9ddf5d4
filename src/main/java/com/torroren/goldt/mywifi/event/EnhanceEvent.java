/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.torroren.goldt.mywifi.event;

public class EnhanceEvent {
}
