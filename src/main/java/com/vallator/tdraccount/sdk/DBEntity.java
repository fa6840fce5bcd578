package com.vallator.tdraccount.sdk;

import com.vallator.tdraccount.sdk.contentprovide.UriConstants;

/**
 * Tables of the account provider, each with its content URI.
 */
public enum DBEntity {
    CURRENTUSER(UriConstants.getCurrentUserUri()),
    USER(UriConstants.getUserUri()),
    DEVICE(UriConstants.getDeviceInfoUri()),
    DEVICELINKUSER(UriConstants.getDeviceLinkUserUri());

    private final String uri;

    DBEntity(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
