package com.alibaba.mobileim.gingko.model.base;

/**
 * A model object that reports which kind of model it is.
 */
public interface TypedModel {

	int getType();
}
