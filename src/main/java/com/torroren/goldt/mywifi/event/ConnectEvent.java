/*
 * Event object that carries the ConnectAdapter.ConnectModel to connect to, plus a password that
 * can be set after construction.
 */
package com.torroren.goldt.mywifi.event;

import com.torroren.goldt.mywifi.adapter.ConnectAdapter;

public class ConnectEvent {
    private ConnectAdapter.ConnectModel connectModel;
    /**
     * Null until setPassWord is called, because the constructor takes only the model.
     */
    private String passWord;

    public ConnectEvent(ConnectAdapter.ConnectModel connectModel) {
        this.connectModel = connectModel;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public ConnectAdapter.ConnectModel getConnectModel() {
        return connectModel;
    }

    public void setConnectModel(ConnectAdapter.ConnectModel connectModel) {
        this.connectModel = connectModel;
    }

    @Override
    public String toString() {
        // Concatenation prints the model through its toString, or the text null when no model is
        // set.
        return "ConnectEvent{" +
                // The password stays out of the text form, which is logged.
                "connectModel=" + connectModel +
                '}';
    }
}
