// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Told of every change to any of an account's positions. */
public interface AccountPositionChangeListener extends java.util.EventListener {
    void accountPositionChanged(AccountPositionChangeEvent e);
}
