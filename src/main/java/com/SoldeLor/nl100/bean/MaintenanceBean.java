package com.SoldeLor.nl100.bean;

/**
 * Item type of the maintenance page's (unused) list; no caller reads a member of it.
 */
public class MaintenanceBean {
}
