// Stand-in for the vivo push SDK's checked exception (the SDK is served by no registry): the
// messaging core's login callback declares it, so only the type is needed.
package com.vivo.push.util;

public class VivoPushException extends Exception {
}
