// Stand-in for the ASIO host library: the states of a driver, from unloaded up to running.
package com.velvino.jasiohost;

public enum AsioDriverState {
    UNLOADED, LOADED, INITIALIZED, PREPARED, RUNNING
}
