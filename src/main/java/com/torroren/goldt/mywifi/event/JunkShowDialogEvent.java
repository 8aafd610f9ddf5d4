/*
 * Empty event class; subscribers react only to its type.
 */
package com.torroren.goldt.mywifi.event;

public class JunkShowDialogEvent {
}
