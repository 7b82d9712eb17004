package com.garsadex.sdk.appstore;

import androidx.core.content.FileProvider;

/**
 * Stand-in for the security SDK's file provider: content URIs for the files it hands to other apps
 * (the apps it downloads for installing).
 */
public class SFFileProvider extends FileProvider {
}
