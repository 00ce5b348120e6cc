/*
 * A plain record of one published app version; its dates use JsonEncoder's date format when it is
 * read through JsonDecoder.
 */
package com.pritenor.api.model;

import java.util.Date;

public class Version {

	public int Number;

	public String Name;

	/**
	 * Address of the package to download.
	 */
	public String Uri;

	public String Description;

	public Date UpdateTime;

	public Date SubmitTime;

	/**
	 * false forces the update.
	 */
	public boolean Compatible;

	/**
	 * JSON of the app's configuration.
	 */
	public String Config;

}
