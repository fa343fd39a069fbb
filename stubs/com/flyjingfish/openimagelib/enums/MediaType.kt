/*
 * Stand-in for the OpenImage image viewer library (not served): the media type of a viewer item.
 */
package com.flyjingfish.openimagelib.enums

enum class MediaType {
    NONE,
    IMAGE,
}
