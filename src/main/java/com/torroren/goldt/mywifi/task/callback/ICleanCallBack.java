/*
 * Callback contract with a single hook, startClean, taking no arguments and returning nothing.
 */
package com.torroren.goldt.mywifi.task.callback;

public interface ICleanCallBack {

    void startClean();
}
