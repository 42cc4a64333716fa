/*
 * Exposes name-keyed maps of drawable, string, string-array, plural-string and font resources as
 * read-only properties on Res. Each backing map is built lazily on its first read. The drawable
 * map is filled once by _collectCommonMainDrawable0Resources, while the other four start empty.
 */
package org.norvolia.ui.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Kotlin's default lazy is synchronized, so the collector runs at most once even under concurrent
 * first access.
 */
private val drawableResourcesCache: MutableMap<String, DrawableResource> by lazy { mutableMapOf<String, DrawableResource>().also {
    _collectCommonMainDrawable0Resources(it)
} }


/**
 * Returns the cached mutable map typed as Map, so callers see the same instance through a
 * read-only view.
 */
@ExperimentalResourceApi public val Res.allDrawableResources: Map<String, DrawableResource> get() =
    drawableResourcesCache
private val stringResourcesCache: MutableMap<String, StringResource> by lazy { mutableMapOf() }
@ExperimentalResourceApi public val Res.allStringResources: Map<String, StringResource> get() =
    stringResourcesCache
private val stringArrayResourcesCache: MutableMap<String, StringArrayResource> by lazy { mutableMapOf() }
@ExperimentalResourceApi public val Res.allStringArrayResources: Map<String, StringArrayResource> get() =
    stringArrayResourcesCache
private val pluralStringResourcesCache: MutableMap<String, PluralStringResource> by lazy { mutableMapOf() }
@ExperimentalResourceApi public val Res.allPluralStringResources: Map<String, PluralStringResource> get() =
    pluralStringResourcesCache
private val fontResourcesCache: MutableMap<String, FontResource> by lazy { mutableMapOf() }
@ExperimentalResourceApi public val Res.allFontResources: Map<String, FontResource> get() =
    fontResourcesCache
