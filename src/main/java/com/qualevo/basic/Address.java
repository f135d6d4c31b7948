/*
 * Host and port pair, read from server_addresses in the launch JSON.
 */
package com.qualevo.basic;

public class Address {
    public String address;
    public int port;
}
