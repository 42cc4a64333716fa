/*
 * Declares an empty namespace for drawable resources.
 */
package org.norvolia.ui.resources

object Res {
    object drawable
}
