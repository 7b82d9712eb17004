package im.xinda.youdu.sdk.jgapi_impl;

import im.xinda.youdu.jgapi.GuidGen;

/**
 * The GuidGen that PlatformApiImpl hands to the core.
 */
public class GuidGenImpl extends GuidGen {
}
