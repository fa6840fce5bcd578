package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A tribe as the tribe manager hands it out.
 */
public interface TribeInfo extends Tribe2 {

	long getTribeId();

	String getName();
}
