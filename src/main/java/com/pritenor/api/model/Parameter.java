/*
 * A code and a value held in two public strings, with no behaviour.
 */
package com.pritenor.api.model;

public class Parameter {

	public String Code;

	public String Value;

}
