/*
 * Serializable Entity that carries one trouble code's ID, type, description, vehicle and freeze
 * flag.
 */
package com.SoldeLor.nl100.entity;

public class DTCQuery extends Entity {
	public String ID;
	public String Type;
	public String Description;
	public char OnlyString;
	public String Vehicle;
	public boolean freezeFlag;
}
