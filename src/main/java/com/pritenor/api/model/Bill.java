package com.pritenor.api.model;

import java.io.Serializable;

/**
 * A bill carried by a message; it travels in Intent extras.
 */
public class Bill implements Serializable {

}
