/*
 * Stand-in for the Tapstream SDK, which no package registry here serves: only the members that
 * the keyboard calls. It records the account and sends nothing.
 */
package com.tapstream.sdk;

public class Config {

    final String accountName;
    final String developerSecret;

    public Config(String accountName, String developerSecret) {
        this.accountName = accountName;
        this.developerSecret = developerSecret;
    }
}
