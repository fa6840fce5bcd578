package com.alibaba.mobileim.channel.cloud.itf;

/**
 * A page of a tribe's history, fast mode (cloud command 4099 / 4110, "imcloud/tribe/log/fast"): the
 * parameters of {@link SyncRequest}.
 */
public class FastSyncRequest extends SyncRequest {
}
