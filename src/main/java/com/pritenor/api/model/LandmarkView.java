package com.pritenor.api.model;

/**
 * The last selected landmark, kept as JSON.
 */
public class LandmarkView {

}
