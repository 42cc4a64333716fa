/*
 * Holds ic_app, created by init_ic_app on first read and reused afterwards.
 */
package org.norvolia.ui.resources

import org.jetbrains.compose.resources.DrawableResource

internal object CommonMainDrawable0 {
  public val ic_app: DrawableResource by lazy { init_ic_app() }
}
