/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package im.xinda.youdu.sdk.utils

interface OnSelectHelper
