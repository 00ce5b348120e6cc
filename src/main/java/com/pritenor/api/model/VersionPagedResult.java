/*
 * Holds one page of Version records in the public Items array.
 */
package com.pritenor.api.model;

/**
 * One page of versions.
 */
public class VersionPagedResult {

	public Version[] Items;

}
