package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A tribe as the tribe service keeps it; the service's operations take this type.
 */
public interface Tribe extends TribeInfo {
}
