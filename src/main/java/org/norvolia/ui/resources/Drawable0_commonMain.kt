/*
 * Registers and exposes the ic_app drawable. The collector and the Res.drawable accessor both read
 * the single lazily created instance in CommonMainDrawable0.
 */
package org.norvolia.ui.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // The key matches the accessor name.
  map.put("ic_app", CommonMainDrawable0.ic_app)
}

public val Res.drawable.ic_app: DrawableResource
  get() = CommonMainDrawable0.ic_app

internal fun init_ic_app(): DrawableResource = DrawableResource(
  "drawable:ic_app",
    setOf(
      ResourceItem(
    setOf(),
    "composeResources/org.norvolia.ui.resources/drawable/ic_app.xml", -1, -1),
    )
)
