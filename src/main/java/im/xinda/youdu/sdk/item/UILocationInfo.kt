/*
 * Mutable holder for a location's title, text, coordinates, map zoom and file id.
 */
package im.xinda.youdu.sdk.item

class UILocationInfo {
    var title: String = ""

    var content: String = ""

    var lat: Double = 0.0

    var lng: Double = 0.0

    var zoom = 15f

    var fileId: String? = null
}
