/*
 * Serializable Entity that adds one field holding the VIN to query.
 */
package com.SoldeLor.nl100.entity;

/**
 * @ClassName:VinQuery
 * @Description:VIN码查询实体类
 */
public class VinQuery extends Entity {

	public String vin;
}
