/*
 * Holds one page's Parameter entries in the public Items array, null until assigned.
 */
package com.pritenor.api.model;

/**
 * One page of parameters.
 */
public class ParameterPagedResult {

	public Parameter[] Items;

}
