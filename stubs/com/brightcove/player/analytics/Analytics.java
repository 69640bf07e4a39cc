// Stand-in for the Brightcove player SDK's analytics: keeps the account id, sends nothing.
package com.brightcove.player.analytics;

public class Analytics {
    private String account;

    public void setAccount(String account) { this.account = account; }
}
