package com.torroren.goldt.mywifi.listener;

/**
 * The type of ItemFragment's listener; the device list reports nothing back yet.
 */
public interface OnListFragmentInteractionListener {
}
