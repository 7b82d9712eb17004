/*
 * Declares GroupBaseAdapter, an interface with no members, so implementing it requires no methods.
 */
package im.xinda.youdu.ui.adapter.base

interface GroupBaseAdapter {

}
