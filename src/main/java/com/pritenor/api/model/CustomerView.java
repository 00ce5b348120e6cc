package com.pritenor.api.model;

/**
 * A signed-in customer's account.
 */
public class CustomerView {

}
